package ilog.views.eclipse.graphlayout.runtime;

/**
 * This class defines a generic exception that is thrown when the
 * layout of the graph doesn't succeed.
 * 
 * Several exceptions can be chained together with setNext,
 * and the series can be walked using the getNext() method.
 */
public class IlvGraphLayoutException  extends Exception
{
    /**
     * The chain is singly linked through next. If it loops back to an earlier exception, a walk
     * with getNext never reaches null.
     */
    private IlvGraphLayoutException next;

    /**
     * Constructs a new graph layout exception.
     */
    public IlvGraphLayoutException()
    { 
	super();
    }

    /**
     * Constructs a new graph layout exception with the specified message.
     */
    public IlvGraphLayoutException(String s)
    { 
	super(s);
    }

    /**
     * Allow to chain several exception together.
     * The null value indicates the end of the series of exception.
     * @param e The next exception in the series.
     */
    public void setNext(IlvGraphLayoutException e)
    {
	// Replaces any existing successor instead of appending. To build a longer chain, call setNext
	// on the current last exception.
	next = e;
    }
    
    /**
     * Allow to walk through the series of exception contained in this exception.
     * @return the next exception in the series. 
     * Returns null if this exception is the last one.
     */
    public IlvGraphLayoutException  getNext()
    {
	return next;
    }
}
