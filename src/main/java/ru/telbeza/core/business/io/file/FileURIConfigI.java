package ru.telbeza.core.business.io.file;

import ru.telbeza.core.foundation.io.IOFormat;

/**
 * Properties of a file URI
 */
public interface FileURIConfigI {

    /** Property key for file path */
    public static final String FILE_PATH_KEY = "File path";

    /** Property key for file extension */
    public static final String FILE_EXTENSION_KEY = "File extension";

    //--- Public methods ----------------------------------------------------------------------------------------------

    /**
     * Gets the path of the file.
     * @return the file path.
     */
    public String getFilePath();

    /**
     * Gets the name of the file.
     * @return the file name
     */
    public String getFileName();

    /**
     * Gets the format of the file.
     * @return The format.
     */
    public IOFormat getFormat();

}
