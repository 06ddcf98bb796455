/*
 * Static helpers that move values between typed buffers and generic Java forms. Each method reads
 * an element type, usually from buffer.getType(), and branches over the same eight cases (int,
 * float, double, long, byte, short, char and String) to the matching typed getter or setter. The
 * conversion and cloning methods build new Buffer objects and copy over the name and attribute
 * type. The reader methods return strings, boxed objects, a row-by-column Vector table or a
 * min/max pair, and parseString goes the other way, from text to a boxed value. No state is kept
 * between calls.
 */
package ru.telbeza.core.business.common.data.collections.services;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Vector;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.buffer.ByteLevelAccessorI;
import ru.telbeza.core.business.common.data.collections.buffer.ByteLevelAccessors;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.utils.Translator;

public final class BufferServices {

	/**
	 * Builds a float buffer of the same length and fills it from the source, converting each
	 * element. Unlike the methods below, it picks the branch from the source's attribute
	 * descriptor rather than from source.getType().
	 */
	public static BufferI convertToFloat(BufferI source) {
		// The long size is narrowed to int here because the new Buffer is built from this int
		// length.
		int n = (int) source.getSize();
		Buffer buf = new Buffer(float.class, n);
		buf.setName(source.getName());
		buf.setAttributeType(source.getAttributeType());
		AttributeDesc attributeDesc_ = source.getAttributeDesc();

		if (attributeDesc_.getType() == int.class) // Converting int to float
		{
			for (int i = n - 1; i >= 0; i--) {
				// Converting int to float keeps only 24 bits of precision, so 16777217 is stored
				// as 16777216. The same applies to the long branch below.
				buf.setFloat(i, source.getInt(i));
			}
		} else if (attributeDesc_.getType() == float.class) // Converting float
															// to float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, source.getFloat(i));
			}
		} else if (attributeDesc_.getType() == double.class) // Converting
																// double to
																// float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, (float) source.getDouble(i));
			}
		} else if (attributeDesc_.getType() == long.class) // Converting long to
															// float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, source.getLong(i));
			}
		} else if (attributeDesc_.getType() == byte.class) // Converting byte to
															// float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, source.getByte(i));
			}
		} else if (attributeDesc_.getType() == short.class) // Converting short
															// to float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, source.getShort(i));
			}
		} else if (attributeDesc_.getType() == char.class) // Converting char to
															// float
		{
			for (int i = n - 1; i >= 0; i--) {
				buf.setFloat(i, source.getChar(i));
			}
		} else if (attributeDesc_.getType() == String.class) // Converting
																// String to
																// float
		{
			for (int i = n - 1; i >= 0; i--) {
				// Float.parseFloat throws NumberFormatException on non-numeric text, which ends
				// the whole conversion partway through.
				buf.setFloat(i, Float.parseFloat(source.getString(i)));
			}
		}
		// If the descriptor type matched none of the branches, the new buffer is returned without
		// any of its n slots having been written.
		return buf;
	}
        
        /**
         * create a float copy of a double source buffer, or null if source is not double
         */
        public static BufferI convertDoubleToFloat(BufferI source) {
            // The check compares class identity, so any element type other than double gives null,
            // and the caller has to test for it.
            if(source.getType() != double.class) return null;
            
            int n = (int) source.getSize();
            Buffer buf = new Buffer(float.class, n);
            buf.setName(source.getName());
            buf.setAttributeType(source.getAttributeType());
            // Narrowing double to float rounds to the nearest float, and values beyond the float
            // range, such as 1e39, become Infinity.
            for (int i = 0; i < n; ++i) 
                buf.setFloat(i, (float)source.getDouble(i));
            
            return buf;
        }
        
        /**
         * create a double copy of a float source buffer, or null if source is not float
         */
        public static BufferI convertFloatToDouble(BufferI source) {
            // Identity check on the element type; any type other than float gives null.
            if(source.getType() != float.class) return null;
            
            int n = (int) source.getSize();
            Buffer buf = new Buffer(double.class, n);
            buf.setName(source.getName());
            buf.setAttributeType(source.getAttributeType());
            // Widening float to double is exact, so each value keeps its float value.
            for (int i = 0; i < n; ++i) 
                buf.setDouble(i, (double)source.getFloat(i));
            
            return buf;
        }        

	/**
	 * Uses each wrapper's default toString for primitives and returns String elements unchanged.
	 * Any other type gives null.
	 */
	public static String GetDataAsString(BufferI buffer, long i) {
		Class<?> type = buffer.getType();

		if (type == int.class) {
			return Integer.toString(buffer.getInt(i));
		}
		if (type == float.class) {
			return Float.toString(buffer.getFloat(i));
		}
		if (type == double.class) {
			return Double.toString(buffer.getDouble(i));
		}
		if (type == long.class) {
			return Long.toString(buffer.getLong(i));
		}
		if (type == byte.class) {
			return Byte.toString(buffer.getByte(i));
		}
		if (type == short.class) {
			return Short.toString(buffer.getShort(i));
		}
		if (type == char.class) {
			return Character.toString(buffer.getChar(i));
		}
		if (type == String.class) {
			return buffer.getString(i);
		}
		return null;
	}

	/**
	 * Numeric types go through the supplied NumberFormat, which boxes the value before formatting
	 * it. char and String elements skip the format and come out as plain text. Any other type
	 * gives null.
	 */
	public static String GetDataAsFormattedString(BufferI buffer, long i, NumberFormat format) {
		Class<?> type = buffer.getType();

		if (type == int.class) {
			return format.format(buffer.getInt(i));
		}
		if (type == float.class) {
			return format.format(buffer.getFloat(i));
		}
		if (type == double.class) {
			return format.format(buffer.getDouble(i));
		}
		if (type == long.class) {
			return format.format(buffer.getLong(i));
		}
		if (type == byte.class) {
			return format.format(buffer.getByte(i));
		}
		if (type == short.class) {
			return format.format(buffer.getShort(i));
		}
		if (type == char.class) {
			return Character.toString(buffer.getChar(i));
		}
		if (type == String.class) {
			return buffer.getString(i);
		}
		return null;
	}

	/**
	 * Returns the element boxed in its wrapper class, so the caller can compare the result with
	 * getBoxingClass(buffer.getType()). Any other type gives null.
	 */
	public static Object getDataAsObject(BufferI buffer, long i) {
		Class<?> type = buffer.getType();

		if (type == int.class) {
			return buffer.getInt(i);
		}
		if (type == float.class) {
			return new Float(buffer.getFloat(i));
		}
		if (type == double.class) {
			return new Double(buffer.getDouble(i));
		}
		if (type == long.class) {
			return buffer.getLong(i);
		}
		if (type == byte.class) {
			return buffer.getByte(i);
		}
		if (type == short.class) {
			return buffer.getShort(i);
		}
		if (type == char.class) {
			return buffer.getChar(i);
		}
		if (type == String.class) {
			return buffer.getString(i);
		}
		return null;
	}

	/**
	 * Maps a wrapper class to its primitive, for example Integer.class to int.class. Any other
	 * class, including String.class or a class that is already primitive, is returned unchanged.
	 */
	public static Class<?> getPrimitiveClass(Class<?> type) {
		if (type == Integer.class) {
			return int.class;
		}
		if (type == Float.class) {
			return float.class;
		}
		if (type == Double.class) {
			return double.class;
		}
		if (type == Long.class) {
			return long.class;
		}
		if (type == Byte.class) {
			return byte.class;
		}
		if (type == Short.class) {
			return short.class;
		}
		if (type == Character.class) {
			return char.class;
		}
		return type;
	}

	/**
	 * Inverse of getPrimitiveClass: double.class becomes Double.class, and a class that is not one
	 * of the seven primitives, such as String.class, is returned as is.
	 */
	public static Class<?> getBoxingClass(Class<?> primitiveClass) {
		if (primitiveClass == int.class) {
			return Integer.class;
		}
		if (primitiveClass == float.class) {
			return Float.class;
		}
		if (primitiveClass == double.class) {
			return Double.class;
		}
		if (primitiveClass == long.class) {
			return Long.class;
		}
		if (primitiveClass == byte.class) {
			return Byte.class;
		}
		if (primitiveClass == short.class) {
			return Short.class;
		}
		if (primitiveClass == char.class) {
			return Character.class;
		}
		return primitiveClass;
	}

	/**
	 * The value is cast to the wrapper for the buffer's type and then unboxed. A value of another
	 * wrapper type, such as an Integer into a double buffer, throws ClassCastException, and null
	 * throws NullPointerException for the primitive types. For an unsupported buffer type the call
	 * does nothing.
	 */
	public static void setDataAsObject(BufferI buffer, long i, Object value) {
		Class<?> type = buffer.getType();

		if (type == int.class) {
			buffer.setInt(i, (Integer) value);
		} else if (type == float.class) {
			buffer.setFloat(i, (Float) value);
		} else if (type == double.class) {
			buffer.setDouble(i, (Double) value);
		} else if (type == long.class) {
			buffer.setLong(i, (Long) value);
		} else if (type == byte.class) {
			buffer.setByte(i, (Byte) value);
		} else if (type == short.class) {
			buffer.setShort(i, (Short) value);
		} else if (type == char.class) {
			buffer.setChar(i, (Character) value);
		} else if (type == String.class) {
			buffer.setString(i, (String) value);
		}
	}

	public static ByteLevelAccessorI getByteLevelAccessor(BufferI buffer) {
		return ByteLevelAccessors.createFor(buffer);
	}

	/**
	 * The row count comes from buffer 0, so the set needs at least one buffer, and every other
	 * buffer is read up to that length. For example, three buffers of five elements give five row
	 * vectors of three objects each.
	 */
	public static Vector<Vector<Object>> getDataAsVectorOfVector(BufferSet bufferSet) {
		int nbLines = (int) bufferSet.getBuffer(0).getSize();
		int nbCol = bufferSet.size();
		Vector<Vector<Object>> table = new Vector<Vector<Object>>(nbLines);

		for (int i = 0; i < nbLines; i++) {
			Vector<Object> line = new Vector<Object>(nbCol);

			for (int j = 0; j < nbCol; j++) {
				line.add(getDataAsObject(bufferSet.getBuffer(j), i));
			}
			table.add(line);
		}
		return table;
	}

	/**
	 * The extremes start at Double.MAX_VALUE and -Double.MAX_VALUE. An empty buffer therefore
	 * returns [MAX_VALUE, -MAX_VALUE], with min greater than max. String and other types give null
	 * rather than a pair.
	 */
	public static double[] getMinMax(BufferI buffer) {
		double[] result = new double[2];
		Class<?> type = buffer.getType();
		long size = buffer.getSize();
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		if (type == int.class) {
			for (long i = 0; i < size; i++) {
				int value = buffer.getInt(i);
				// NaN float or double values fail both comparisons, so they never become the min
				// or the max. Long values above 2^53 lose precision once they are widened to
				// double.
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == float.class) {
			for (long i = 0; i < size; i++) {
				float value = buffer.getFloat(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == double.class) {
			for (long i = 0; i < size; i++) {
				double value = buffer.getDouble(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == long.class) {
			for (long i = 0; i < size; i++) {
				long value = buffer.getLong(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == byte.class) {
			for (long i = 0; i < size; i++) {
				byte value = buffer.getByte(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == short.class) {
			for (long i = 0; i < size; i++) {
				short value = buffer.getShort(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else if (type == char.class) {
			for (long i = 0; i < size; i++) {
				char value = buffer.getChar(i);
				min = value < min ? value : min;
				max = value > max ? value : max;
			}
		} else {
			return null;
		}

		result[0] = min;
		result[1] = max;
		return result;
	}

	/**
	 * Copies each buffer through its typed array export into a new BufferArray, whatever the input
	 * set's own class is. Name and attribute type are carried over.
	 */
	public static BufferSet cloneBufferSet(BufferSet bs) {
		BufferSet result = new BufferArray();

		for (BufferI inputBuf : bs.toArray()) {
			Class<?> type = inputBuf.getType();
			Buffer outputBuf = null;

			if (type == int.class) {
				outputBuf = new Buffer(inputBuf.toIntArray());
			} else if (type == float.class) {
				outputBuf = new Buffer(inputBuf.toFloatArray());
			} else if (type == double.class) {
				outputBuf = new Buffer(inputBuf.toDoubleArray());
			} else if (type == long.class) {
				outputBuf = new Buffer(inputBuf.toLongArray());
			} else if (type == byte.class) {
				outputBuf = new Buffer(inputBuf.toByteArray());
			} else if (type == short.class) {
				outputBuf = new Buffer(inputBuf.toShortArray());
			} else if (type == char.class) {
				outputBuf = new Buffer(inputBuf.toCharArray());
			} else if (type == String.class) {
				outputBuf = new Buffer(inputBuf.toStringArray());
			} else {
				// A single unsupported buffer type makes the whole clone return null, and the
				// buffers already copied are discarded.
				return null;
			}
			outputBuf.setName(inputBuf.getName());
			outputBuf.setAttributeType(inputBuf.getAttributeType());
			result.addBuffer(outputBuf);
		}
		return result;
	}

	/**
	 * Returns the boxed value for the given primitive or String type, or null for any other type.
	 * Integer-like types use the wrapper constructors, which throw NumberFormatException on bad
	 * text such as "12a".
	 */
	public static Object parseString(String string, Class<?> type) {
		if (type == int.class) {
			return new Integer(string);
		}
		if (type == float.class) {
			new DecimalFormatSymbols(Translator.getBundle().getLocale());
                        // Accept ',' as decimal separator
                        String converted = string.replace(',', '.');

			// After the comma swap, "3,5" becomes "3.5" and parses to 3.5f. Text that has both
			// grouping and decimal marks, such as "1,234.5", turns into "1.234.5" and throws
			// NumberFormatException.
			return new Float(converted);
		}
		if (type == double.class) {
			new DecimalFormatSymbols(Translator.getBundle().getLocale());
                        // Accept ',' as decimal separator
                        String converted = string.replace(',', '.');

			return new Double(converted);
		}
		if (type == long.class) {
			return new Long(string);
		}
		if (type == byte.class) {
			return new Byte(string);
		}
		if (type == short.class) {
			return new Short(string);
		}
		if (type == char.class) {
			// Only the first character is kept, so "abc" gives 'a'. An empty string throws
			// StringIndexOutOfBoundsException.
			return string.charAt(0);
		}
		if (type == String.class) {
			return string;
		}
		return null;
	}

}
