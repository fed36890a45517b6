package ilog.views.eclipse.graphlayout.runtime.internalutil;

import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayout;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphLayoutException;
import ilog.views.eclipse.graphlayout.runtime.IlvGraphModel;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateGraphException;
import ilog.views.eclipse.graphlayout.runtime.IlvInappropriateLinkException;

/**
 * A set of static methods used for easy log of resource messages and
 * corresponding exception throwing.
 */
public final class LogResUtil2 {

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
		LogResUtil.logSevere(callerClass, keyPrefix, msgParams);
		// The same key and parameters feed both the log entry and the exception text. A null
		// message falls back to the constructor without text.
		String msg = LogResUtil.getMessage(callerClass, keyPrefix, msgParams);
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
		LogResUtil.logSevere(callerClass, keyPrefix, msgParams);
		String msg = LogResUtil.getMessage(callerClass, keyPrefix, msgParams);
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
		LogResUtil.logSevere(callerClass, keyPrefix, msgParams);
		String msg = LogResUtil.getMessage(callerClass, keyPrefix, msgParams);
		if (msg == null) {
			// The link id is passed in both branches so the offending link stays identifiable.
			throw new IlvInappropriateLinkException(gm, gl, id);
		} else {
			throw new IlvInappropriateLinkException(gm, gl, msg, id);
		}

	}
}
