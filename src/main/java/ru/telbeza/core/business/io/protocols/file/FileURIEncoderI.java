package ru.telbeza.core.business.io.protocols.file;

import java.net.URI;

import ru.telbeza.core.foundation.common.io.URIEncoderI;

/**
 * Adds direct access to the complete file path of a file URI.
 */
public interface FileURIEncoderI extends URIEncoderI {

    /**
     * @return String Return the complete file path
     */
    public String getFilePath(URI uri);

}
