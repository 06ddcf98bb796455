/*
 * Tests the wizard step that decides which lines of an ASCII columned file are ignored. openStep
 * gives each test comma-separated, two-column options. A test sets more of the panel's controls,
 * and prepareInfoBeforeNextStep copies them into the shared AsciiColumnedFormatConfig. The read
 * helper then passes a temp file through AsciiColumnedReader with that config, and the test
 * compares the kept lines. checkNextContext is tested on its own, for options that must block
 * Next.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedReader;

class OptionsToIgnoreLinesInFileTest {

    @TempDir
    Path dir;

    /**
     * The step writes this config and the reader reads it, which links the GUI options to the
     * lines read.
     */
    private AsciiColumnedFormatConfig config;

    private OptionsToIgnoreLinesInFile step;

    private OptionsToIgnoreLinesInFilePanel gui;

    @BeforeEach
    void openStep() {
        config = new AsciiColumnedFormatConfig(null);
        step = new OptionsToIgnoreLinesInFile(null, config);
        step.setVisible(true);
        gui = (OptionsToIgnoreLinesInFilePanel) step.getGUI();
        gui.getSeparatedRadioB().setSelected(true);
        gui.getSeparatorText().setText(",");
        gui.getNbColumnTextField().setText("2");
    }

    /** Significant lines as the reader gives them to the next steps, split into values. */
    private List<String> read(String... lines) throws Exception {
        // Every call overwrites the same file.
        File file = dir.resolve("data.txt").toFile();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        AsciiColumnedReader reader = new AsciiColumnedReader(file.getPath());
        reader.setConfig(config);
        List<String> values = new ArrayList<String>();
        // Asking for as many lines as were written leaves room for every kept line; null entries
        // are dropped.
        for (String line : reader.readFirstSignificativeData(lines.length)) {
            if (line != null) {
                // The values of a line are joined with "|" so a whole result compares as one
                // string.
                values.add(String.join("|", AsciiColumnedReader.splitLine(config, line)));
            }
        }
        return values;
    }

    @Test
    void headerAndLinesBeginningWithTheListedStringsCharactersOrANumberAreSkipped() throws Exception {
        gui.getSkipLineCheck().setSelected(true);
        gui.getSkipLineText().setText("1");
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(OptionsToIgnoreLinesInFile.BEGINNING_OPTION);
        gui.getListStringsCheck().setSelected(true);
        gui.getListStringsText().setText("END, REM");
        gui.getListCharactersCheck().setSelected(true);
        gui.getListCharactersText().setText("#*");
        gui.getNumberCheck().setSelected(true);
        assertTrue(step.prepareInfoBeforeNextStep());

        assertFalse(config.isTabulated());
        assertEquals(',', config.getSeparator());
        assertEquals(2, config.getNbColumns());
        assertEquals(Arrays.asList("a|1", "b|2"),
                read("name,value", "#comment", "a,1", "*star", "12,number", "END,x", "REM,y", "b,2"));
    }

    @Test
    void linesNotBeginningWithTheListedStringsAreSkipped() throws Exception {
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(OptionsToIgnoreLinesInFile.NOT_BEGINNING_OPTION);
        gui.getListNotBStringsCheck().setSelected(true);
        gui.getListNotBStringsText().setText("a");
        assertTrue(step.prepareInfoBeforeNextStep());

        // Only lines beginning with "a" are kept: "a,1" and "ab,3", while "b,2" is dropped.
        assertEquals(Arrays.asList("a|1", "ab|3"), read("a,1", "b,2", "ab,3"));
    }

    @Test
    void linesMatchingTheRegularExpressionAreSkipped() throws Exception {
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(OptionsToIgnoreLinesInFile.REGEX_OPTION);
        gui.getRegularExpressionText().setText(".*skip.*");
        assertTrue(step.prepareInfoBeforeNextStep());

        // The expression matches the whole line "b,skip me", so only that line is dropped.
        assertEquals(Arrays.asList("a|1", "c|3"), read("a,1", "b,skip me", "c,3"));
    }

    @Test
    void optionsShownAgainFromTheConfigGiveTheSameConfig() {
        gui.getListCharactersCheck().setSelected(true);
        gui.getListCharactersText().setText("#");
        gui.getNumberCheck().setSelected(true);
        assertTrue(step.prepareInfoBeforeNextStep());
        // Kept so the config can be compared after a second step has rewritten it.
        char[] chars = config.getCharListToIgnore();

        // A new step built on the same config must show the options saved by the first one.
        OptionsToIgnoreLinesInFile again = new OptionsToIgnoreLinesInFile(null, config);
        again.setVisible(true);
        OptionsToIgnoreLinesInFilePanel againGui = (OptionsToIgnoreLinesInFilePanel) again.getGUI();
        assertEquals("#", againGui.getListCharactersText().getText());
        assertTrue(againGui.getNumberCheck().isSelected());
        assertTrue(again.prepareInfoBeforeNextStep());
        assertArrayEquals(chars, config.getCharListToIgnore());
    }

    @Test
    void nextIsRefusedForIncompleteOptions() {
        // The options from openStep alone are enough for Next.
        assertTrue(step.checkNextContext());
        gui.getSeparatorText().setText("");
        assertFalse(step.checkNextContext());
        gui.getSeparatorText().setText(";");
        // A column count that is not a number blocks Next.
        gui.getNbColumnTextField().setText("x");
        assertFalse(step.checkNextContext());
        gui.getNbColumnTextField().setText("3");
        // not beginning with nothing would ignore every line
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(OptionsToIgnoreLinesInFile.NOT_BEGINNING_OPTION);
        assertFalse(step.checkNextContext());
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(OptionsToIgnoreLinesInFile.REGEX_OPTION);
        // "(" opens a group it never closes, so it does not compile as a regular expression.
        gui.getRegularExpressionText().setText("(");
        assertFalse(step.checkNextContext());
    }
}
