// Stand-in for the JDK's Windows look and feel class com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which
// only Windows JDKs ship. jide-oss's styled label UI tests the current look and feel against it on every paint;
// without the class each paint of a chooser's tree throws NoClassDefFoundError.
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicLookAndFeel;

public class WindowsLookAndFeel extends BasicLookAndFeel {

    /**
     * Always true here; the JDK class has a setter that changes it.
     */
    private static boolean isMnemonicHidden = true;

    /** Mnemonics stay hidden until the Alt key shows them, as on Windows. */
    public static boolean isMnemonicHidden() {
        return isMnemonicHidden;
    }

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "The Windows look and feel, not available on this platform";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
