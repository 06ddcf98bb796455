/*
 * Describes Tango trace headers to the seismic layer from a list of attribute descriptors. There
 * is one header word per attribute: its label is the attribute name, its type code comes from
 * getType, and every word counts as four bytes. Only format index 0 has a trace header, and there
 * is no line header. Line labels and types reuse the trace ones, and convert leaves dataArray
 * untouched.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.nio.ByteBuffer;
import java.util.List;

import ru.telbeza.core.business.common.data.seismic.GaiaStandardFormat;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

public class TangoStandardFormat extends GaiaStandardFormat {

    /**
     * The constructor sets this to the attribute count; -1 shows only before that.
     */
    public int CHF_HEADLENGTH = -1;
    /**
     * Every word size and header size uses this one width, whatever the attribute type.
     */
    private int _sizeWord = 4;
    private List<AttributeDesc> attributeList_;

    public TangoStandardFormat(List<AttributeDesc> attrList) {
        attributeList_ = attrList;
        CHF_HEADLENGTH = attributeList_.size();
    }

    public void convert(int format, ByteBuffer traceBuffer, int numSamples, float[] dataArray, int shift) {
    }

    public String[] getTraceWordLabels() {
        String[] wordLabels = new String[attributeList_.size()];
        int i = 0;
        for (AttributeDesc attribute : attributeList_) {
            
            wordLabels[i] = attribute.getName();
            i++;            
        }
        return wordLabels;        
    }

    public int[] getTraceWordTypes() {
        int[] wordTypes = new int[attributeList_.size()];        
        int i = 0;
        for (AttributeDesc attribute : attributeList_) {
            
            wordTypes[i] = getType(attribute.getType());
            i++;            
        }
        return wordTypes;
    }
    
      /**
       * Maps a primitive class to its type code. Any other class, such as long or a boxed type,
       * falls back to the int code.
       */
      public static int getType(Class type) {
        
        int code;
        if (type == int.class) {
            code = 4;
        } else if (type == float.class) {
            code = 16;
        } else if (type == short.class) {
            code = 2;
        } else if (type == double.class) {
            code = 64;        
        } else if (type == byte.class) {
            code = 1;        
        } else {
            
            code = 4;
        }
        return code;
    }

    public int getWordSize(int wordIndex) {
        return _sizeWord;
    }

    public int getLineHeaderLenght(int formatIndex) {
        return 0;
    }

    public int getLineHeaderFormatsNumber() {
        return 1;
    }

    public int getLineHeaderSize(int formatIndex) {
        // The line header length is 0, so this size is always 0.
        return getLineHeaderLenght(formatIndex) * _sizeWord;
    }

    public int getTraceHeaderLenght(int formatIndex) {
        // For example, with 12 attributes format 0 has 12 words, which getTraceHeaderSize turns
        // into 48 bytes; every other index gives 0.
        return (formatIndex == 0) ? CHF_HEADLENGTH : 0;
    }

    public int getTraceHeaderFormatsNumber() {
        return 1;
    }

    public int getTraceHeaderSize(int formatIndex) {
        return getTraceHeaderLenght(formatIndex) * getWordSize(0);
    }
    
    public List<AttributeDesc> getAttributeList() {
        return attributeList_;
    }
    
    public String[] getLineWordLabels() {

        // Line headers reuse the trace labels, so both describe the same attributes.
        return getTraceWordLabels();
    }

    public int[] getLineWordTypes() {

        return getTraceWordTypes();
    }
}
