package ilog.views.eclipse.graphlayout.runtime.link.longlink;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutReport;

public class IlvLongLinkLayoutReport extends IlvGraphLayoutReport 
{
	/**
	 * Counts links routed by the fallback mechanism. It starts at 0, and only code in this package
	 * can set or increment it.
	 */
	private	int fallbackLinkCount = 0;

	protected IlvLongLinkLayoutReport()
	{
		super();
	}

	final void setFallbackLinkCount( int c )
	{
		fallbackLinkCount = c;
	}
	
	final void incrementFallbackLinkCount()
	{
		fallbackLinkCount ++;
	}

	/**
	 * Returns the number of links that were routed by the fallback
	 * mechanism.
	 * @return number of fallback links
	 */
	public int getNumberOfFallbackLinks()
	{
		return fallbackLinkCount;
	}
}
