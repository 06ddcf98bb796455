package ru.telbeza.core.foundation.common.io;

import java.net.URI;

import ru.telbeza.core.foundation.common.Status;

/**
 * Reads data from a URI: init is called first to check the URI, then load.
 */
public interface ReaderI {

    /** Check data can be read for the specified URI.
     * @return status.ok if the check is successful */
    Status init ( URI uri ) ;

    Status load () ;
}
