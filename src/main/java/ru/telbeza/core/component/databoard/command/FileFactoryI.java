package ru.telbeza.core.component.databoard.command;

import java.io.File;
import java.io.IOException;

/**
 * Provides operation to create a file or directory.
 * 
 */
public interface FileFactoryI {

    /**
     * Creates a real file in file system with physical location same as specified file name.
     * 
     * @param newFile
     *            the file to create.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public void createFile(File newFile) throws IOException;

    /**
     * Gets a human readable name of the file type.
     * 
     * @return name of the file type. For example: "empty file" or "directory" etc.
     */
    public String getFileType();
}
