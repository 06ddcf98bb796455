package ru.telbeza.core.foundation.common.io;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Writes data to a URI. init sets the output, then either dump is called or pipe is used for
 * streaming.
 */
public interface WriterI {

    /** Initialize the writer with the current output selection. This is used to amend the output def LL -> XY.
     * @return status.ok if the check is successful */
    Status init ( URI uri ) ;

    Status dump () throws IOException ;

    /**
     * Checks whether the given data can be written with this config before dump is called.
     */
    Status canDump ( Object data, URIConfig config ) ;

    /** Start pipeline mode by piping the input(reader):  a state which allows the writer to do internal caching. */
    WriterPipeI pipe ( ReaderI input ) throws IOException ;
}
