package ru.telbeza.core.foundation.common.io;

/**
 * Describes data as readable text, one line for each sub-item.
 */
public interface TranscriptorI {

    /** Returns a string containing one line for each piece of sub-INFO in the given 'data'. */
    String getDataInfo ( Object data ) ;

}
