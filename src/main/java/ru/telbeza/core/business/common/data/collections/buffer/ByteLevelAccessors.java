/*
 * Turns one cell of a BufferI into a byte array. createFor picks an accessor class by the buffer's
 * primitive or String type. Each accessor reads the cell through the matching typed getter every
 * time getBytesAt is called, so the bytes follow the buffer's current contents. Numbers are
 * written most significant byte first at their Java width of 1, 2, 4 or 8 bytes; Strings use
 * String.getBytes().
 */
package ru.telbeza.core.business.common.data.collections.buffer;

/** Static factory for byte accessor based on a BufferI implementation.
  * The byte structure depends of the type.
  */
public class ByteLevelAccessors
{
    /** Create the byte level accessor for the buffer's type, or null if the
      * type is not supported. Numeric values are returned most significant
      * byte first; Strings use the platform default charset.
      * The length of the cell depends of the type (*4 for Integer, *8 for
      * Double, ...).   */
    public static ByteLevelAccessorI createFor(BufferI buffer)
    {
        // Only the eight exact classes below match; wrapper classes such as Integer.class, or any
        // other type, fall through to null, so callers must check the result.
        Class type = buffer.getType();
        if ( type == int.class )      return new ByteLevelAccessorForInteger(buffer);
        if ( type == float.class )    return new ByteLevelAccessorForFloat(buffer);
        if ( type == double.class )   return new ByteLevelAccessorForDouble(buffer);

        if ( type == long.class )     return new ByteLevelAccessorForLong(buffer);
        if ( type == byte.class )     return new ByteLevelAccessorForByte(buffer);
        if ( type == short.class )    return new ByteLevelAccessorForShort(buffer);
        if ( type == char.class )     return new ByteLevelAccessorForCharacter(buffer);
        if ( type == String.class )   return new ByteLevelAccessorForString(buffer);

        return null;
    }

    /**
     * Holds the buffer by reference; no value is read or copied at creation.
     */
    private abstract static class ByteLevelAccessor implements ByteLevelAccessorI
    {
        protected BufferI buffer_;
        public ByteLevelAccessor(BufferI buffer)      {buffer_ = buffer;}
    }

    private static class ByteLevelAccessorForInteger extends ByteLevelAccessor
    {
        public ByteLevelAccessorForInteger(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            int v = buffer_.getInt(index);
            byte[] b = new byte[4];
            // Most significant byte first.
            int shift = 24;
            // Each pass takes the top remaining byte: for v = 0x01020304 the shifts 24, 16, 8, 0
            // give 01 02 03 04. The arithmetic shift carries the sign in, but the 0xff mask keeps
            // only the low eight bits, so -1 gives FF FF FF FF.
            for (int level = 0; level < 4; level ++)
            {
                b[level] = (byte)(0xff & (v >> shift));
                shift -= 8;
            }
            return b;
        }
    }

    private static class ByteLevelAccessorForFloat extends ByteLevelAccessor
    {
        public ByteLevelAccessorForFloat(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            // Float.floatToIntBits gives the IEEE 754 bit pattern, mapping every NaN to one
            // canonical value; 1.0f becomes 0x3F800000, written as 3F 80 00 00.
            int v = Float.floatToIntBits( buffer_.getFloat(index) );
            byte[] b = new byte[4];
            // Most significant byte first.
            int shift = 24;
            for (int level = 0; level < 4; level ++)
            {
                b[level] = (byte)(0xff & (v >> shift));
                shift -= 8;
            }
            return b;
        }
    }

    private static class ByteLevelAccessorForDouble extends ByteLevelAccessor
    {
        public ByteLevelAccessorForDouble(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            // use same code as int...
            long v = Double.doubleToLongBits( buffer_.getDouble(index) );
            byte[] b = new byte[8];
            // Most significant byte first.
            int shift = 56;
            for (int level = 0; level < 8; level ++)
            {
                // The 0xffL mask keeps the arithmetic in long; 1.0 has bits 0x3FF0000000000000, so
                // the array is 3F F0 followed by six zero bytes.
                b[level] = (byte)(0xffL & (v >> shift));
                shift -= 8;
            }
            return b;
        }
    }

    private static class ByteLevelAccessorForLong extends ByteLevelAccessor
    {
        public ByteLevelAccessorForLong(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            // use same code as int...
            long v = buffer_.getLong(index);
            byte[] b = new byte[8];
            // Most significant byte first.
            int shift = 56;
            // The same eight-step loop as for double, applied to the raw long value; -1L gives
            // eight FF bytes.
            for (int level = 0; level < 8; level ++)
            {
                b[level] = (byte)(0xffL & (v >> shift));
                shift -= 8;
            }
            return b;
        }
    }

    private static class ByteLevelAccessorForByte extends ByteLevelAccessor
    {
        public ByteLevelAccessorForByte(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            byte v = buffer_.getByte(index);
            return new byte[] { v };
        }
    }

    private static class ByteLevelAccessorForShort extends ByteLevelAccessor
    {
        public ByteLevelAccessorForShort(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            short v = buffer_.getShort(index);
            // High byte first: v >> 8 sign-extends and the mask trims it, so -2 (0xFFFE) yields FF
            // FE.
            return new byte[] { (byte)( 0xff & (v>>8) )
                              , (byte)( 0xff &  v )
                              };
        }
    }

    private static class ByteLevelAccessorForCharacter extends ByteLevelAccessor
    {
        public ByteLevelAccessorForCharacter(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            // The cast to short keeps all 16 bits of the char, so 'A' (0x0041) yields 00 41, and
            // chars above 0x7FFF still give their own two bytes after masking.
            short v = (short)buffer_.getChar(index);
            return new byte[] { (byte)( 0xff & (v>> 8) )
                              , (byte)( 0xff &  v )
                              };
        }
    }

    private static class ByteLevelAccessorForString extends ByteLevelAccessor
    {
        public ByteLevelAccessorForString(BufferI buffer) {super(buffer);}
        @Override
        public byte[] getBytesAt(int index)
        {
            // Note that this method uses the platform default charset.
            String s = buffer_.getString(index);
            // Unlike the fixed widths above, the length varies with the text and the charset, so
            // the same String can give different bytes on platforms with different defaults.
            return s.getBytes();
        }
    }

}
