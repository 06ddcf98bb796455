package ru.telbeza.core.foundation.common.io;

import java.net.URI;

/**
 * Turns a URI into a command line by filling in a pattern; what the pattern syntax looks like is
 * left to each implementation.
 */
public interface CommandPatternDecoderI {

    /** Decode the URI according to the given pattern and returns the resulting command line */
    String commandPatternDecoder ( String pattern, URI uri ) ;

}
