/*
 * Runs the kernel's main entry with given arguments while capturing standard output, and checks
 * that -version prints the product name and version and that an unknown argument, or none, prints
 * a usage text.
 */
package ru.telbeza.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class GaiaKernelMainTest {

    /**
     * Swaps System.out for a UTF-8 buffer and restores it in finally, so output returns to the
     * console even when main throws.
     */
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            GaiaKernelMain.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    void versionComesFromTheBundle() {
        assertEquals("GaiaKernel 1.0", run("-version").trim());
    }

    @Test
    void otherArgumentsOrNonePrintUsage() {
        assertTrue(run("-v").startsWith("Usage:"));
        assertTrue(run().startsWith("Usage:"));
    }
}
