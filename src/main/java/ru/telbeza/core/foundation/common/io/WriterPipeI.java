package ru.telbeza.core.foundation.common.io;

import java.io.IOException;

/**
 * Returned by WriterI.pipe. It receives data from the reader that was piped in.
 */
public interface WriterPipeI {

    /** Dump the data from the input. This may be called multiple time if the reader encounters layers. */
    public void dumpData () throws IOException ;

}
