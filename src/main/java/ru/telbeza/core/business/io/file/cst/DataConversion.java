package ru.telbeza.core.business.io.file.cst;

/**
 * Used to correctly interpret byte buffers typecasted as certain data types, and
 * byte-swapped byte buffers typecasted as certain data types.
 *
 */
public class DataConversion {

    /**
     * Used to correctly interpret 4 byte buffers as floats.
     *
     * @param source The buffer to correctly interpret.
     * @param offset The position in the buffer at which the interpretation should be started
     * @return The first four bytes from the buffer, correctly interpreted as a float.
     */
    public static float typecastToFloat(byte[] source, int offset) {
        // The four bytes are read big-endian, so the float's bit pattern comes from source[offset]
        // as the most significant byte.
        int bval = typecastToInt(source, offset);
        return Float.intBitsToFloat(bval);
    }

    /**
     * Fills a float array with correctly interpreted values taken from a given byte array.
     *
     * @param source The byte-sourced values to correctly interpret.
     * @param dest The array to fill with correctly interpreted float values.
     * @param offset The position in the byte-based array to begin correctly interpreting the values.
     * @param nbvals The number of values to correctly interpret and transfer to the float array.
     */
    public static void typecastToFloatArray(byte[] source, float[] dest, int offset, int nbvals) {
        int pos = offset;
        for (int i = 0; i < nbvals; i++, pos += 4) {
            dest[i] = typecastToFloat(source, pos);
        }
    }

    /**
     * Used to correctly interpret 4 byte buffers as ints.
     *
     * @param source The buffer to correctly interpret.
     * @param offset The position in the buffer at which the interpretation should be started
     * @return The first four bytes from the buffer, correctly interpreted as a int.
     */
    public static int typecastToInt(byte[] source, int offset) {
        // Each byte is masked with 0xFF so that sign extension does not spill into the higher
        // bits.
        return ((source[offset] & 0xFF) << 24)
                | ((source[offset + 1] & 0xFF) << 16) | ((source[offset + 2] & 0xFF) << 8)
                | (source[offset + 3] & 0xFF);
    }


    /**
     * Correctly interprets byte-swapped values from a byte array to a float array.
     *
     * @param source Byte array with byte-swapped values.
     * @param dest The float array to copy the correctly interpreted values into.
     * @param offset The position in the byte-source at which to begin the correct interpretation of values.
     * @param nbvals The number of values to correctly interpret and transfer to the float array.
     */
    public static void byteSwapToFloatArray(byte[] source, float[] dest, int offset, int nbvals) {
        int pos = offset;
        for (int i = 0; i < nbvals; i++, pos += 4) {
            dest[i] = byteSwapToFloat(source, pos);
        }
    }

    /**
     * Correctly interprets byte-swapped values from a byte array to a float.
     *
     * @param source Byte array with byte-swapped value.
     * @param offset The position in the byte-source at which to begin the correct interpretation of value.
     * @return The float value.
     */
    public static float byteSwapToFloat(byte[] source, int offset) {
        int bval = byteSwapToInt(source, offset);
        return Float.intBitsToFloat(bval);
    }

    /**
     * Correctly interprets byte-swapped values from a byte array to an int.
     *
     * @param source Byte array with byte-swapped values.
     * @param offset The position in the byte-source at which to begin the correct interpretation of value.
     * @return The int value.
     */
    public static int byteSwapToInt(byte[] source, int offset) {
        int b1 = source[offset] & 0xFF;
        int b2 = source[offset + 1] & 0xFF;
        int b3 = source[offset + 2] & 0xFF;
        int b4 = source[offset + 3] & 0xFF;
        // The int is first assembled big-endian, and the return below reverses its bytes. The net
        // effect is a little-endian read. For example, bytes 01 02 03 04 give 0x04030201.
        int ival = (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;

        return ((ival & 0x000000FF) << 24) | ((ival & 0x0000FF00) << 8)
                | ((ival & 0x00FF0000) >>> 8) | ((ival & 0xFF000000) >>> 24);
    }
}
