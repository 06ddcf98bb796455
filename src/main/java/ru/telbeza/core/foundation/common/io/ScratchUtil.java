/*
 * Chooses a scratch directory in this order: the gaia.scratch_dir system property if it is set,
 * then the first writable directory among /scr and /s0, and finally the JVM temp directory.
 */
package ru.telbeza.core.foundation.common.io;

import java.io.File;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.SizeConverter;

public class ScratchUtil {

    private static Logger LOGGER = Logger.getLogger(ScratchUtil.class);
    private static String PROPERTY = "gaia.scratch_dir";

    public static String getScratchRoot () {
        String scr = System.getProperty(ScratchUtil.PROPERTY);
        if (scr != null)
            return scr;
        /************* List of explored/first-found scratch directories ********************/
        final String[] paths = {"/scr", "/s0"};
        for (String path : paths) {
            File dir = new File(path);
            if (dir.isDirectory() && dir.canWrite())
                return dir.getAbsolutePath();
        }
        // fall back to the JVM temp dir
        scr = System.getProperty("java.io.tmpdir", "/tmp");
        // Only the temp-directory fallback is stored in the property, so later calls return it at
        // once; a directory found among /scr and /s0 is searched for again on each call.
        System.setProperty(ScratchUtil.PROPERTY, scr);
        long freeSpace = new File(scr).getFreeSpace();
        // Warns when fewer than 2,000,000 bytes are free. A temp path that does not exist reports
        // 0 free bytes and so also triggers the warning.
        if (freeSpace < 2000000)
            ScratchUtil.LOGGER.warn("No suitable scratch directory was found, fall back to /tmp, but it may be too small. Free space = "
                    +SizeConverter.convertBytesToHumanReadable(freeSpace));
        return scr;
    }
}
