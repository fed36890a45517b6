/*
 * Holds the product's release date, which is reached only through a static getter.
 */
package ilog.views.eclipse.graphlayout;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The graph layout product. The layouts hand its release date to the licence
 * manager when they are first created.
 */
public final class IlvGraphLayoutEclipseProduct {
	/**
	 * The release date of this version: the date of its source tree.
	 */
	private static final Date RELEASE_DATE = new GregorianCalendar(2026, 11, 14).getTime();

	private IlvGraphLayoutEclipseProduct() {
	}

	/**
	 * Returns the release date of the product.
	 */
	public static Date getReleaseDate() {
		// Date is mutable, so each call returns a new Date and callers can never change the stored
		// constant.
		return new Date(RELEASE_DATE.getTime());
	}
}
