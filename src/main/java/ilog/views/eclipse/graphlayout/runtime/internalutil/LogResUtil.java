package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateGraphException;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.IlvResourceUtil;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gather methods to log and throw exceptions with translated messages.
 * 
 */
public final class LogResUtil {
	
	/** If <code>true</code>, the error is logged before the exception 
	 * gets thrown. If <code>false</code>, nothing is logged.
	 */
	public static boolean logExceptions = true;
	
	/** If <code>true</code>, a stack trace gets logged. */
	public static boolean logStackTrace = false;

	/** If the code runs within an applet, the messages are translated
	 * through the "messages" bundle before logging; otherwise the logger
	 * translates them with the bundle of the class's package.
	 */
	private static boolean inApplet = IlvResourceUtil.isInApplet();
	
	/** The default logging level for error messages. */
	private static Level logLevel = Level.SEVERE;

	public static void logAndThrowRuntimeExc(Class cl, String messId) {
	    logAndThrowRuntimeExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowRuntimeExc(Class cl, String messId,
			Object[] params) {
		// The entry is logged before the message is built, so it is written even though a throw
		// always follows. Setting logExceptions to false silences the log, but the exception is
		// still thrown.
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		// getMessage returns null only when messId is null. In that case the exception carries no
		// message.
		if (mess != null) {
			throw new RuntimeException(mess);
		}
		throw new RuntimeException();
	}
	
	public static void logAndThrowRuntimeExc(Class cl, String messId,
			int thirdParam) {
		// Wraps the value in a one-element params array, so it fills placeholder {0} of the
		// message pattern.
		logAndThrowRuntimeExc(cl, messId, new Object[] { new Integer(thirdParam) });
	}


	public static void logAndThrowIllegalArgExc(Class cl, String messId) {
	    logAndThrowIllegalArgExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowIllegalArgExc(Class cl, String messId,
			Object[] params) {
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		if (mess != null) {
			throw new IllegalArgumentException(mess);
		}
		throw new IllegalArgumentException();
	}

	public static void logAndThrowIllegalArgExc(Class cl, String messId,
			boolean thirdParam) {
		logAndThrowIllegalArgExc(cl, messId, new Object[] { new Boolean(thirdParam) });
	}
	
	public static void logAndThrowIllegalArgExc(Class cl, String messId,
			int thirdParam) {
		logAndThrowIllegalArgExc(cl, messId, new Object[] { new Integer(thirdParam) });
	}
	
	public static void logAndThrowIllegalArgExc(Class cl, String messId,
			float thirdParam) {
		logAndThrowIllegalArgExc(cl, messId, new Object[] { new Float(thirdParam) });
	}
	
	public static void logAndThrowIllegalArgExc(Class cl, String messId,
			double thirdParam) {
		logAndThrowIllegalArgExc(cl, messId, new Object[] { new Double(thirdParam) });
	}

	public static void logAndThrowIllegalStateExc(Class cl, String messId) {
	    logAndThrowIllegalStateExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowIllegalStateExc(Class cl, String messId,
			Object[] params) {
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		if (mess != null) {
			throw new IllegalStateException(mess);
		}
		throw new IllegalStateException();
	}


	public static void logAndThrowClassCastExc(Class cl, String messId) {
	    logAndThrowClassCastExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowClassCastExc(Class cl, String messId,
			Object[] params) {
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		if (mess != null) {
			throw new ClassCastException(mess);
		}
		throw new ClassCastException();
	}


	public static void logAndThrowNoSuchElementExc(Class cl, String messId) {
	    logAndThrowNoSuchElementExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowNoSuchElementExc(Class cl, String messId,
			Object[] params) {
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		if (mess != null) {
			throw new NoSuchElementException(mess);
		}
		throw new NoSuchElementException();
	}


	public static void logAndThrowUnsupportedOpExc(Class cl, String messId) {
	    logAndThrowUnsupportedOpExc(cl, messId, (Object[]) null);
	}

	public static void logAndThrowUnsupportedOpExc(Class cl, String messId,
			Object[] params) {
		logSevere(cl, messId, params);

		// Must throw excs in appropriate languages as well
		String mess = getMessage(cl, messId, params);
		if (mess != null) {
			throw new UnsupportedOperationException(mess);
		}
		throw new UnsupportedOperationException();
	}

	/**
	 * Log and throw a graph layout exception.
	 * 
	 * @param callerClass
	 *            Your class.
	 * @param keyPrefix
	 *            The message key prefix.
	 */
	public static void logAndThrowGraphLayoutExc(Class callerClass, String keyPrefix) throws IlvGraphLayoutException {
		// Passes null parameters, so the message is looked up with no substitutions.
		logAndThrowGraphLayoutExc(callerClass, keyPrefix, null);
	}

	/**
	 * Log and throw a graph layout exception.
	 * 
	 * @param callerClass
	 *            Your class.
	 * @param keyPrefix
	 *            The message key prefix.
	 * @param msgParams
	 *            The message parameters.
	 */
	public static void logAndThrowGraphLayoutExc(Class callerClass, String keyPrefix, Object[] msgParams)
		throws IlvGraphLayoutException {
		// Every path below throws, so this method never returns normally. Logging comes first so
		// the severe entry is recorded before control leaves.
		logSevere(callerClass, keyPrefix, msgParams);
		// The same key and parameters feed both the log entry and the exception text. A null
		// message falls back to the constructor without text.
		String msg = getMessage(callerClass, keyPrefix, msgParams);
		if (msg != null) {
			throw new IlvGraphLayoutException(msg);
		} else {
			throw new IlvGraphLayoutException();
		}
	}

	/**
	 * Log and throw an inappropriate graph exception.
	 * 
	 * @param callerClass
	 *            Your class.
	 * @param gm
	 *            The graph model.
	 * @param gl
	 *            The graph layout module.
	 * @param keyPrefix
	 *            The message key prefix.
	 * @param msgParams
	 *            The message parameters.
	 */
	public static void logAndThrowInapprGraphExc(Class callerClass, IlvGraphModel gm, IlvGraphLayout gl,
													String keyPrefix, Object[] msgParams)
		throws IlvInappropriateGraphException {
		logSevere(callerClass, keyPrefix, msgParams);
		String msg = getMessage(callerClass, keyPrefix, msgParams);
		if (msg == null) {
			// Without a resolved message the exception carries only the model and the layout.
			throw new IlvInappropriateGraphException(gm, gl);
		} else {
			throw new IlvInappropriateGraphException(gm, gl, msg);
		}
	}

	/**
	 * Log and throw an inappropriate link exception.
	 * 
	 * @param callerClass
	 *            Your class.
	 * @param gm
	 *            The graph model.
	 * @param gl
	 *            The graph layout module.
	 * @param id
	 *            The link id.
	 * @param keyPrefix
	 *            The message key prefix.
	 * @param msgParams
	 *            The message parameters.
	 */
	public static void logAndThrowInapprLinkExc(Class callerClass, IlvGraphModel gm, IlvGraphLayout gl, int id,
												String keyPrefix, Object[] msgParams)
		throws IlvInappropriateLinkException {
		logSevere(callerClass, keyPrefix, msgParams);
		String msg = getMessage(callerClass, keyPrefix, msgParams);
		if (msg == null) {
			// The link id is passed in both branches so the offending link stays identifiable.
			throw new IlvInappropriateLinkException(gm, gl, id);
		} else {
			throw new IlvInappropriateLinkException(gm, gl, msg, id);
		}

	}


	
	
	/** Return the internationalized text given by the String identifier,
	 * read from the "messages" bundle of the class's package.
	 * 
	 * @param cl the class for which a problem must be logged.
	 * @param messId the key identifying the message.
	 * @param params the potential parameters of the message, as defined 
	 * 								in the <code>messages_lll_CCC.properties</code> file(s).
	 * @return The message text, or its ID if the key was not found.
	 */
	public static String getMessage(Class cl, String messId, Object[] params) {
		String mess = messId;
		if (messId != null) {
			try {
				// The locale is read on every call, so a locale change affects later messages. A
				// key missing from the bundle leaves mess as messId.
				ResourceBundle rb = IlvResourceUtil.getBundle("messages", cl, IlvLocaleUtil.getCurrentLocale());
				mess = rb.getString(messId);
				// Formatting is skipped for null or empty params, so the pattern is returned as
				// written, quotes and braces included. If formatting fails, the unformatted
				// pattern is returned.
				if (params != null && params.length > 0) {
					try {
						mess = MessageFormat.format(mess, params);
					}
					catch (Exception f) {
						System.err.println("Should not happen: Message format \"" + mess + "\", with " + params.length + " arguments");
						f.printStackTrace();
					}
				}
			} 
			catch (MissingResourceException f) {
				System.err.println("Should not happen: Key " + messId + 
						" not found in bundle " + cl.getPackage().getName() + ".messages");
				f.printStackTrace();
			}
		}
		
		return mess;
	}
	
	
	/** Logs the error, if <code>logExceptions</code> is set.
	 * @param cl the class source of the exception to be logged.
	 * @param messId the ID of the message to be logged.
	 * @param params the potential parameters of the message, as defined 
	 * 								in the <code>messages_lll_CCC.properties</code> file(s).
	 */
	public static void logSevere(Class cl, String messId, Object[] params) {
		// This flag only controls logging. The logAndThrow methods throw whatever its value.
		if ( ! logExceptions) {
			return;
		}
		
		// Retrieve the corresponding resource bundle.
		// It will be null outside an applet.
		ResourceBundle rb = getResourceBundle(cl);
		// If the key is missing from the bundle, the ID itself is logged.
		String mess = messId;
		if (rb != null) {
			try {
				mess = rb.getString(messId);
			}
			catch (MissingResourceException f) {
				// Keep the message ID
			}
		}
		
		// Log
		Logger logger = getLogger(cl, (rb != null));
		// Outside an applet rb is null, so mess is still the key. The logger then carries the
		// package's messages bundle, and java.util.logging looks up and formats the text with
		// params. In an applet mess is already translated, and the plain logger only fills in
		// params.
		logger.log(logLevel, mess, params);  // without a translated message, the logger localizes the text
		if (logStackTrace) {
			// Additional method to print the stack trace
			Exception stackTrace = new Exception("Stack trace");
			// The new Exception captures the current call stack, including the code that raised
			// the error. It is logged as a second record after the message.
			logger.log(logLevel, "Stack trace of previous message", stackTrace);
		}
	}
	
	
	private static Logger getLogger(Class cl, boolean logTranslatedMessage) {
		// The logger is named after the package, so all classes in one package share a single
		// logger.
		String bundleName = cl.getPackage().getName();
		if (logTranslatedMessage) {
			return Logger.getLogger(bundleName);
		}
		else {
			// java.util.logging rejects a request for an existing logger that already has a
			// different resource bundle.
			return Logger.getLogger(bundleName, cl.getPackage().getName() + ".messages");
		}
	}
	
	
	private static ResourceBundle getResourceBundle(Class cl) {
		// inApplet is fixed once, when the class is loaded. Outside an applet this always returns
		// null, which tells logSevere to let the logger translate.
		if (inApplet) {
			try {
				return IlvResourceUtil.getBundle("messages", cl, IlvLocaleUtil.getCurrentLocale());
			}
			catch (MissingResourceException f) {
				return null;
			}
		}
		else {
			return null;
		}
	}
}
