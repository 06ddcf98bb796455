/*
 * Handles one Libris resource as one file. init decodes the URI into directory and file name and
 * keeps the URI, and the resource's only sibling is its own URI.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.business.io.file.AbstractFileResourceHandler;

/**
 * Implements the basic operations for a LIBRIS resource.
 * 
 */
public class LibrisResourceHandler extends AbstractFileResourceHandler {

    /** The URI of the Libris resource */
    private URI uri_;

    @Override
    public void init(URI uri) throws IOException {
        LibrisURIConfig cfg = (LibrisURIConfig) LibrisURIEncoder.instance().decode(uri);
        // The file path is the directory, a separator and the stored file name joined as they are.
        setFile(new File(cfg.getDirectoryPath() + File.separator + cfg.getFileName()));
        uri_ = uri;
    }

    @Override
    public List<URI> getResourceSiblings() throws IOException {
        // init must run first; before it, the single entry is null.
        List<URI> result = new ArrayList<URI>(1);
        result.add(uri_);
        return result;
    }

}
