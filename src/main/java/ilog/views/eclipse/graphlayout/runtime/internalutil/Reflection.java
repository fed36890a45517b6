package ilog.views.eclipse.graphlayout.runtime.internalutil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class for reflection work
 */
public final class Reflection {

	/* return values */
	public static final int SUCCESS = 0x1;
	/**
	 * Flags combine, e.g. an ambiguous but successful call returns SUCCESS | AMBIGUOUS, which is
	 * 0x3.
	 */
	public static final int AMBIGUOUS = 0x2;
	public static final int CLASS_MISMATCH = 0x4;
	public static final int METHOD_MISMATCH = 0x8;
	public static final int EXCEPTION = 0x10;

	/**
	 * The two arrays are parallel and ordered by widening; primitiveRank depends on both the
	 * pairing and the order.
	 */
	private static Class[] PRIMITIVE_TYPES = {
			boolean.class, char.class, byte.class, short.class, int.class,
			long.class, float.class, double.class };
	private static Class[] WRAPPER_TYPES = {
			Boolean.class, Character.class, Byte.class, Short.class,
			Integer.class, Long.class, Float.class, Double.class };

	/**
	 * look for a method of the class of the source object whose parameters
	 * match those of the given object array, and invoke it. If the method was
	 * invoked with success, bit 0x1 is set in the return value. If several
	 * methods match and the chosen one is not more specific than all the
	 * others, bit 0x2 is set. Bit 0x8 means irrelevant method (i.e. not public
	 * or static), non-existent method for the given arguments or failed
	 * invocation. Bit 0x10 means the invoked method threw an exception.
	 */
	public static int SearchAndInvoke(String methodName, Object source, Object[] args) {
		int success = 0;
		try {
			// getDeclaredMethods excludes inherited methods, so only methods declared by the
			// runtime class itself are candidates.
			Method[] methods = source.getClass().getDeclaredMethods();
			if (methods != null) {
				Method bestMatch = null;
				Class[] bestMatchPTypes = null;
				Vector matches = new Vector();
				for (int i = 0; i < methods.length; i++) {
					int modif = methods[i].getModifiers();
					String name = methods[i].getName();
					Class[] ptypes = methods[i].getParameterTypes();

					if (name.equals(methodName)
						&& ptypes != null
						&& ptypes.length == args.length
						&& Modifier
							.isPublic(modif)
						&& !Modifier
							.isStatic(modif)
						&& argumentsMatch(ptypes, args)) {
						matches.addElement(methods[i]);
						// The first match is kept unless a later one is more specific. Java does
						// not specify the order of getDeclaredMethods, so among equally specific
						// matches the choice is not stable.
						if (bestMatch == null
							|| parameterTypesMoreSpecific(ptypes, bestMatchPTypes)) {
							bestMatch = methods[i];
							bestMatchPTypes = ptypes;
						} // if (bestMatch == null || moreSpecific)
					} // if
				} // for methods
				if (bestMatch != null) {
					Enumeration e = matches.elements();
					while (e.hasMoreElements()) {
						Method m = (Method) e.nextElement();
						Class[] ptypes = m.getParameterTypes();
						// Ambiguity is only flagged; the best match is still invoked.
						if (m != bestMatch
							&& !parameterTypesMoreSpecific(bestMatchPTypes, ptypes)) {
							success |= AMBIGUOUS;
						}
					}

					try {
						bestMatch.invoke(source, args);
						success |= SUCCESS;
					} // try
					catch (InvocationTargetException ex) {
						// InvocationTargetException is caught before Exception, so a throw from
						// the invoked method is told apart from an access or argument failure.
						success |= EXCEPTION;
					}
					catch (Exception ex) {
						success |= METHOD_MISMATCH;
					}

				} // if special bestMatch
				else {
					success |= METHOD_MISMATCH;
				}
			} // if
			else {
				success |= METHOD_MISMATCH;
			}
		}
		// catch security fail
		catch (SecurityException e) {
			success |= METHOD_MISMATCH;
		}
		return success;
	}

	//
	// @return true if each value is an instance of the respectuve type.
	//
	private static boolean argumentsMatch(Class[] ptypes, Object[] args) {
		for (int i = 0; i < ptypes.length; i++) {
			// primitive types must not match null.
			if (args[i] != null || ptypes[i].isPrimitive()) {
				if (!isValueOfType(
					args[i],
					ptypes[i])) {

					// A boxed number may widen to a primitive of equal or higher rank: an Integer
					// (rank 4) matches a long (rank 5) parameter, but not a short.
					if (args[i] instanceof Number) {
						int r1 = primitiveRank(args[i].getClass());
						int r2 = primitiveRank(ptypes[i]);
						if (ptypes[i].isPrimitive() && r1 >= 2 && r1 <= r2)
							continue;
					}
					return false;
				}
			}
		}
		return true;
	}

	//
	// Each paremeter type is more specific
	//
	private static boolean parameterTypesMoreSpecific(Class[] ptypes1, Class[] ptypes2) {
		for (int j = 0; j < ptypes1.length; j++) {
			if (ptypes1[j] != ptypes2[j]
				&& !isAssignable(
					ptypes1[j],
					ptypes2[j])) {
				// Two distinct numeric primitives compare by rank, so (int) is more specific than
				// (long); boolean and char never count as more specific.
				if (ptypes1[j].isPrimitive()
					&& ptypes2[j].isPrimitive()) {
					int r1 = primitiveRank(ptypes1[j]);
					int r2 = primitiveRank(ptypes2[j]);
					if (r1 >= 2
						&& r2 >= 2) {
						if (!(r1 < r2)) {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	//
	// Verifies is a class implements an interface or extends a superclass.
	// Both original and target class can be primitive classes.
	//
	private static boolean isAssignable(Class classFrom, Class classTo) {
		if (classFrom == null) {
			return false;
		}

		if (classFrom.equals(classTo)) {
			return true;
		}

		Class[] ifs = classFrom.getInterfaces();
		for (int i = 0; i < ifs.length; i++) {
			if (isAssignable(ifs[i], classTo)) {
				return true;
			}
		}
		Class superClass = classFrom.getSuperclass();
		if (isAssignable(superClass, classTo)) {
			return true;
		}

		return false;
	}

	private static boolean isValueOfType(Object value, Class type) {
		if (type.isInstance(value)) {
			return true;
		}
		if (!type.isPrimitive()) {
			return false;
		}

		for (int i = 0; i < PRIMITIVE_TYPES.length; i++)
			if (type.equals(PRIMITIVE_TYPES[i]) && WRAPPER_TYPES[i].isInstance(value)) {
				return true;
			}

		return false;
	}

	private static int primitiveRank(Class type) {
		// Starting at 2 leaves boolean and char at -1, giving byte 2 through double 7.
		for (int i = 2; i < PRIMITIVE_TYPES.length; i++) {
			if (type.equals(PRIMITIVE_TYPES[i]) || type.equals(WRAPPER_TYPES[i])) {
				return i;
			}
		}
		return -1;
	}
}
