/*
 * Checks that a GVT project is found from a directory below the one holding the .gvtProject file,
 * and that its resources resolve through application-qualified keys. It also checks that
 * analysePath expands variables and the home sign. A malformed project line, a rejected level and
 * an undefined variable are each expected to raise GVTProjectException.
 */
package ru.telbeza.toolkit.gct.gvtproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GVTProjectTest {

    @TempDir
    Path root;

    /**
     * Creates the directory first so that nested paths work, then writes the text as UTF-8 into
     * its .gvtProject file.
     */
    private void writeProject(Path dir, String text) throws IOException {
        Files.createDirectories(dir);
        Files.write(dir.resolve(".gvtProject"), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsTheResourcesOfTheApplication() throws IOException, GVTProjectException {
        Path survey = root.resolve("P1");
        // For AltairMSPS the qualified Level of 3 is expected to win over the generic *Level of 2.
        // Other*Project belongs to another application and leaves Project at XP1, and the blank
        // line must be tolerated.
        writeProject(survey, "# survey P1\n"
                + "Home: $proj_root/P1\n"
                + "Project: XP1\n"
                + "*Level: 2\n"
                + "AltairMSPS*Level: 3\n"
                + "Other*Project: XOTHER\n"
                + "\n"
                + "LISTS: lists/current\n");
        Files.createDirectories(survey.resolve("JOBS/j1"));

        // The project is opened two levels below P1, so the project file has to be found in an
        // ancestor, and that ancestor's absolute path is returned.
        GVTProject project = new GVTProject(survey.resolve("JOBS/j1").toString(), "AltairMSPS", 3);
        assertEquals(survey.toAbsolutePath().toString(), project.getGVTProjectFilePath());
        assertEquals("XP1", project.getRessourceString("Project"));
        assertEquals("3", project.getRessourceString("Level"));
        assertEquals("lists/current", project.getRessourceString("LISTS"));
        // A key absent from the file gives null, not an exception.
        assertNull(project.getRessourceString("Planner"));

        assertThrows(GVTProjectException.class,
                () -> new GVTProject(survey.resolve("JOBS/j1").toString(), "AltairMSPS", 2));
        // Without the colon the line does not parse, so the constructor must throw.
        writeProject(root.resolve("bad"), "Home /somewhere\n");
        assertThrows(GVTProjectException.class, () -> new GVTProject(root.resolve("bad").toString(), "AltairMSPS", 1));
    }

    @Test
    void analysePathExpandsHomeAndVariables() throws GVTProjectException {
        // The variable is set as a system property, so the expansion is expected to look it up
        // there.
        System.setProperty("GVT_TEST_ROOT", "/data/projects");
        assertEquals("/data/projects/P1/DATA", GVTProject.analysePath("$GVT_TEST_ROOT/P1/DATA"));
        assertEquals("/data/projects/P1", GVTProject.analysePath("${GVT_TEST_ROOT}/P1"));
        assertEquals(System.getProperty("user.home") + "/P1", GVTProject.analysePath("~/P1"));
        assertEquals("/abs/path", GVTProject.analysePath("/abs/path"));
        // An undefined variable throws instead of expanding to nothing.
        assertThrows(GVTProjectException.class, () -> GVTProject.analysePath("$GVT_TEST_UNDEFINED_VAR/P1"));
    }
}
