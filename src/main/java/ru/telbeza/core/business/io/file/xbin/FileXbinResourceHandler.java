/*
 * Lists every file that makes up an xbin resource. An XbinReader opened on the main file supplies
 * the names of its .dat files, and the main file is added as the last entry.
 */
package ru.telbeza.core.business.io.file.xbin;

import java.io.File;

import ru.telbeza.core.business.io.file.MultiFileResourceHandler;

public class FileXbinResourceHandler extends MultiFileResourceHandler {

    @Override
    protected File[] getFiles() {

        final XbinReader r = new XbinReader();
        r.init(this.getFile().getAbsolutePath());
        final String[] fileNames = r.getDotDatFileNames();

        // One extra slot holds the main file after the .dat files, so the .dat file at index i of
        // the name list keeps index i.
        final File[] files = new File[fileNames.length + 1];

        for (int i = fileNames.length - 1; i >= 0; i--) {
            final File f = new File(fileNames[i]);
            files[i] = f;
        }
        files[fileNames.length] = this.getFile();

        return files;

    }
}
