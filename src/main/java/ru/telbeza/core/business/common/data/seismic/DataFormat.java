/*
 * Integer codes for sample data formats. CST_DF_F1 and CST_DF_F2 share the values 1 and 2 with
 * CST_DF_BYTE and CST_DF_SHORT, and the type codes from CST_DF_INT on are distinct powers of two.
 */
package ru.telbeza.core.business.common.data.seismic;

public interface DataFormat {
    int CST_DF_F1 = 1;
    int CST_DF_F2 = 2;
    int CST_DF_F3 = 3;
    int CST_DF_BYTE = 1;
    int CST_DF_SHORT = 2;
    int CST_DF_INT = 4;
    int CST_DF_FLOAT = 16;
    int CST_DF_IBM_FLOAT = 32;
    int CST_DF_DOUBLE = 64;
    int CST_DF_NIBBLE = 256;
    int CST_DF_UBYTE = 512;
    int CST_DF_USHORT = 1024;
    int CST_DF_UINT = 2048;
}
