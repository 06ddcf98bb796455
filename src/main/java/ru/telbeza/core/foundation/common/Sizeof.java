package ru.telbeza.core.foundation.common;

/**
 * Sizes in bytes of the Java primitive types.
 */
public final class Sizeof {

	private Sizeof() {
	}

	/**
	 * Returns the size in bytes of a primitive type (or of its wrapper class).
	 * 
	 * @throws IllegalArgumentException if the class is not a primitive type
	 */
	public static int size_prim(Class type) {
		// Boolean is counted as one byte. Each primitive and its wrapper give the same size.
		if (type == Byte.TYPE || type == Byte.class || type == Boolean.TYPE || type == Boolean.class) return 1;
		if (type == Short.TYPE || type == Short.class || type == Character.TYPE || type == Character.class) return 2;
		if (type == Integer.TYPE || type == Integer.class || type == Float.TYPE || type == Float.class) return 4;
		if (type == Long.TYPE || type == Long.class || type == Double.TYPE || type == Double.class) return 8;
		// void.class, String and any other class fall through to this point.
		throw new IllegalArgumentException("Not a primitive type: " + type);
	}
}
