package ru.telbeza.core.component.databoard.command;

import java.io.File;
import java.io.IOException;

/**
 * Factories creating directories and empty files.
 * 
 */
final class FileFactories {

    /**
     * Creates an empty directory in file system with specified file name.
     * 
     */
    static class DirectoryFactory implements FileFactoryI {

        /**
         * Creates a real directory in file system with physical location same as specified
         * file name.
         * 
         * @param newFile
         *            the directory to create.
         * @throws IOException
         *             if the directory could not be created.
         */
        @Override
        public void createFile(File newFile) throws IOException {
            // mkdir() returns false if the directory already exists or its parent is missing, so
            // both cases throw.
            boolean ok;
            ok = newFile.mkdir();
            if (!ok) {
                throw new IOException("Failed to create directory: " + newFile);
            }
        }

        @Override
        public String getFileType() {
            return "directory";
        }
    }

    /**
     * Creates an empty file in file system with specified file name.
     * 
     */
    static class EmptyFileFactory implements FileFactoryI {

        /**
         * Creates a real empty file in file system with physical location same as specified file name.
         * 
         * @param newFile
         *            the file to create.
         * @throws IOException
         *             if the file could not be created.
         */
        @Override
        public void createFile(File newFile) throws IOException {
            // createNewFile() returns false if the file already exists, so an existing file is
            // reported as a failure rather than reused.
            boolean ok;
            ok = newFile.createNewFile();
            if (!ok) {
                throw new IOException("Failed to create file: " + newFile);
            }
        }

        @Override
        public String getFileType() {
            return "empty file";
        }
    }
}
