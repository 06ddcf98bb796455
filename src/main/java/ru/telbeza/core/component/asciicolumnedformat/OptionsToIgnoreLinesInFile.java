/*
 * Wizard step that shows an AsciiColumnedFormatConfig, held as the component's model, in an
 * OptionsToIgnoreLinesInFilePanel and writes the user's choices back to it. updateView copies the
 * config into the controls and then calls updateEnabled, which works out each field's editability
 * and the visible card from the current selections. The inner controller calls updateEnabled and
 * notifies the wizard on every option change, and it notifies the wizard on key presses in the
 * validated fields. Before moving on, prepareInfoBeforeNextStep runs checkOptions and writes to
 * the config only when that returns null, so its parsing never sees an invalid entry.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.foundation.component.wizard.WizardComponentI;
import ru.telbeza.core.foundation.component.wizard.WizardI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

/**
 * First wizard step: the file mode (tabulated columns with a model file, or columns separated by
 * a character with their number), the header lines to skip and the lines to ignore: those
 * beginning, or not beginning, with listed strings, characters or a number, or those matching a
 * regular expression. The choices are written to the AsciiColumnedFormatConfig that the reader
 * and the next steps use.
 */
public class OptionsToIgnoreLinesInFile extends GUIComponent implements WizardComponentI {

    /** Combo index of each way of ignoring lines. */
    static final int BEGINNING_OPTION = 0;
    static final int NOT_BEGINNING_OPTION = 1;
    static final int REGEX_OPTION = 2;

    /** The number option ignores lines whose first character is a digit. */
    private static final String DIGITS = "0123456789";

    /**
     * Set through setWizard and null until then; each use checks for null, and updateView also
     * takes the default file path from it when it is an AsciiColumnedFormatWizard.
     */
    private WizardI wizard_;

    public OptionsToIgnoreLinesInFile(Container parent, ModelI model) {
        super(parent, null, model, false);
    }

    /**
     * Shows the options held by the config; a config with no model file takes the file given to
     * the wizard.
     */
    @Override
    public void updateView() {
        // createModel supplies no model, so getModel() can be null; in that case the view is left
        // unchanged.
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig) getModel();
        if (config == null) {
            return;
        }
        OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) getGUI();

        gui.getTabulatedRadioB().setSelected(config.isTabulated());
        gui.getSeparatedRadioB().setSelected(!config.isTabulated());

        String path = config.getModelFilePath();
        // The config's own path wins, and the wizard's file path is only a fallback when the
        // config has none.
        if (path == null && wizard_ instanceof AsciiColumnedFormatWizard) {
            path = ((AsciiColumnedFormatWizard) wizard_).getFilePath();
        }
        gui.getSelectFileTextField().setText(path == null ? "" : path);
        gui.getSeparatorText().setText(String.valueOf(config.getSeparator()));
        // A column count of 0 or less is shown as an empty field rather than "0".
        gui.getNbColumnTextField().setText(config.getNbColumns() > 0 ? String.valueOf(config.getNbColumns()) : "");

        // The skip box is ticked only for a positive count, so a stored 0 shows as an unticked,
        // empty field.
        gui.getSkipLineCheck().setSelected(config.getNbLinesToSkip() > 0);
        gui.getSkipLineText().setText(config.getNbLinesToSkip() > 0 ? String.valueOf(config.getNbLinesToSkip()) : "");

        String strings = config.getStringsListToIgnore() == null ? "" : config.getStringToIgnore();
        String chars = config.getCharListToIgnore() == null ? "" : config.getStringCharToIgnore();
        if (config.isNumberOption()) {
            // prepareInfoBeforeNextStep appends DIGITS to the stored character list when the
            // number option is on, so digits 0-9 are removed here and the number checkbox shows
            // that option instead.
            chars = chars.replaceAll("[0-9]", "");
        }
        boolean startWith = config.isStartWithOption();
        // For example, a stored regex selects REGEX_OPTION (2) whatever the start-with flag is;
        // with no regex, a true flag gives BEGINNING_OPTION (0) and a false one gives
        // NOT_BEGINNING_OPTION (1).
        int option = config.getRegularExpression() != null ? REGEX_OPTION : startWith ? BEGINNING_OPTION : NOT_BEGINNING_OPTION;
        gui.getRegularExpressionText().setText(option == REGEX_OPTION ? config.getRegularExpression() : "");
        // The regex option passes beginning as false, so any stored strings and characters would
        // land in the not-beginning fields; prepareInfoBeforeNextStep stores none of them for that
        // option.
        setIgnoreOptions(gui, option == BEGINNING_OPTION, strings, chars, config.isNumberOption());
        gui.getOptionIgnoreLinesCombo().setSelectedIndex(option);

        // Editability and the card are refreshed first, and the wizard is then notified of the
        // refreshed step.
        updateEnabled();
        if (wizard_ != null) {
            wizard_.notify(this);
        }
    }

    /**
     * One set of strings, characters and number flag goes to the beginning group or to the
     * not-beginning group, and the other group is cleared and unticked; for example, beginning
     * false with strings "#" ticks the not-beginning strings box and fills it with "#".
     */
    private void setIgnoreOptions(OptionsToIgnoreLinesInFilePanel gui, boolean beginning, String strings, String chars,
            boolean number) {
        // A box is ticked only when its group is the chosen one and its text is non-empty.
        gui.getListStringsCheck().setSelected(beginning && strings.length() > 0);
        gui.getListStringsText().setText(beginning ? strings : "");
        gui.getListCharactersCheck().setSelected(beginning && chars.length() > 0);
        gui.getListCharactersText().setText(beginning ? chars : "");
        gui.getNumberCheck().setSelected(beginning && number);
        gui.getListNotBStringsCheck().setSelected(!beginning && strings.length() > 0);
        gui.getListNotBStringsText().setText(beginning ? "" : strings);
        gui.getListNotBCharactersCheck().setSelected(!beginning && chars.length() > 0);
        gui.getListNotBCharactersText().setText(beginning ? "" : chars);
        gui.getNumberNotBCheck().setSelected(!beginning && number);
    }

    /**
     * Each field is editable only when its option is chosen, and the card of the chosen way of
     * ignoring lines is shown.
     */
    void updateEnabled() {
        OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) getGUI();
        // Tabulated mode uses the model file controls, and separated mode uses the separator and
        // column count, so only one of the two sets is active at a time.
        boolean tabulated = gui.getTabulatedRadioB().isSelected();
        gui.getSelectFileButton().setEnabled(tabulated);
        gui.getSelectFileTextField().setEnabled(tabulated);
        gui.getSeparatorText().setEditable(!tabulated);
        gui.getNbColumnTextField().setEditable(!tabulated);
        gui.getSkipLineText().setEditable(gui.getSkipLineCheck().isSelected());
        gui.getListStringsText().setEditable(gui.getListStringsCheck().isSelected());
        gui.getListCharactersText().setEditable(gui.getListCharactersCheck().isSelected());
        gui.getListNotBStringsText().setEditable(gui.getListNotBStringsCheck().isSelected());
        // Next, the card is looked up by the combo's selected text, so each card must be
        // registered under the text of its combo item; an unknown name leaves the current card
        // shown.
        gui.getListNotBCharactersText().setEditable(gui.getListNotBCharactersCheck().isSelected());
        ((CardLayout) gui.getOptionIgnoreLinesPanel().getLayout()).show(gui.getOptionIgnoreLinesPanel(),
                (String) gui.getOptionIgnoreLinesCombo().getSelectedItem());
    }

    @Override
    protected Component createSource(Object parent) {
        return new OptionsToIgnoreLinesInFilePanel();
    }

    @Override
    protected ControllerI createDefaultController() {
        // The controller is an inner class so that its handlers can reach updateEnabled and
        // wizard_.
        return new OptionsToIgnoreLinesInFileCtrl();
    }

    @Override
    protected void createSubComponent() {
        // no sub component
    }

    @Override
    protected ModelI createModel() {
        // No model is created here, so getModel() stays null unless a config is set on the
        // component.
        return null;
    }

    /**
     * Writes the options to the config; an invalid entry is reported and keeps the wizard on
     * this step.
     */
    public boolean prepareInfoBeforeNextStep() {
        // Validation comes first so that none of the parsing below can throw: a one-character
        // separator, a numeric column count above 0 and, when ticked, a non-negative skip count
        // are all guaranteed.
        String error = checkOptions();
        if (error != null) {
            JOptionPane.showMessageDialog(getGUI(), error, Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            // Returning before any setter is called leaves the config untouched.
            return false;
        }
        OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) getGUI();
        AsciiColumnedFormatConfig config = (AsciiColumnedFormatConfig) getModel();

        boolean tabulated = gui.getTabulatedRadioB().isSelected();
        config.setTabulated(tabulated);
        String path = gui.getSelectFileTextField().getText().trim();
        // A blank path is stored as null, and separated mode always clears it; for example, "  "
        // in tabulated mode gives null.
        config.setModelFilePath(tabulated && path.length() > 0 ? path : null);
        // In tabulated mode the separator, column count and example keep their earlier values.
        if (!tabulated) {
            config.setSeparator(gui.getSeparatorText().getText().charAt(0));
            config.setNbColumns(Integer.parseInt(gui.getNbColumnTextField().getText().trim()));
            config.setExample(null);
        }
        // An unticked skip box stores 0, which updateView shows as an empty, unticked field.
        config.setNbLinesToSkip(gui.getSkipLineCheck().isSelected() ? Integer.parseInt(gui.getSkipLineText().getText().trim()) : 0);

        int option = gui.getOptionIgnoreLinesCombo().getSelectedIndex();
        // These defaults cover the regex option: no strings, no characters and no number.
        String strings = "";
        String chars = "";
        boolean number = false;
        if (option == BEGINNING_OPTION) {
            strings = gui.getListStringsCheck().isSelected() ? gui.getListStringsText().getText() : "";
            chars = gui.getListCharactersCheck().isSelected() ? gui.getListCharactersText().getText() : "";
            number = gui.getNumberCheck().isSelected();
        } else if (option == NOT_BEGINNING_OPTION) {
            strings = gui.getListNotBStringsCheck().isSelected() ? gui.getListNotBStringsText().getText() : "";
            chars = gui.getListNotBCharactersCheck().isSelected() ? gui.getListNotBCharactersText().getText() : "";
            number = gui.getNumberNotBCheck().isSelected();
        }
        // With a regular expression the matching lines are ignored, as with the beginning option.
        config.setStartWithOption(option != NOT_BEGINNING_OPTION);
        // Only the regex option stores an expression, and a non-null expression is what makes
        // updateView reselect that option.
        config.setRegularExpression(option == REGEX_OPTION ? gui.getRegularExpressionText().getText() : null);
        config.setNumberOption(number);
        config.setStringsListToIgnore(splitStrings(strings));
        // Whitespace is dropped and digits are added for the number option; for example, "# ;"
        // with number ticked gives "#;0123456789".
        String charList = (chars.replaceAll("\\s", "") + (number ? DIGITS : ""));
        // An empty list is stored as null, not as an empty array.
        config.setCharListToIgnore(charList.length() > 0 ? charList.toCharArray() : null);
        return true;
    }

    /**
     * The strings are separated by commas, e.g. "#, END" gives {"#", "END"}; the reader matches
     * them as regular expressions.
     */
    private static String[] splitStrings(String text) {
        // Pieces that are blank after trimming are dropped, so " , " or "" gives null rather than
        // an empty array; checkOptions relies on that null to detect an empty list.
        List<String> list = new ArrayList<String>();
        for (String s : text.split(",")) {
            if (s.trim().length() > 0) {
                list.add(s.trim());
            }
        }
        return list.isEmpty() ? null : list.toArray(new String[list.size()]);
    }

    /**
     * @return the message of the first invalid entry, or null when the options can be applied
     */
    String checkOptions() {
        // The checks run in a fixed order and the first failure wins: separator, then column
        // count, then skip lines, then the chosen ignore option.
        OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) getGUI();
        if (gui.getSeparatedRadioB().isSelected()) {
            // The length is checked untrimmed, so a single space is accepted as separator while ""
            // or ";;" is refused.
            if (gui.getSeparatorText().getText().length() != 1) {
                return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.ERR_SEP_STRING_KEY);
            }
            // toInt maps a non-number to -1, so "abc", "" and "0" all fail here.
            if (toInt(gui.getNbColumnTextField().getText()) <= 0) {
                return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.NUMBEROF_COLUMNS_KEY);
            }
        }
        // "0" is accepted here; only a negative or non-numeric count fails.
        if (gui.getSkipLineCheck().isSelected() && toInt(gui.getSkipLineText().getText()) < 0) {
            return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.SKIP_LINES_KEY);
        }
        int option = gui.getOptionIgnoreLinesCombo().getSelectedIndex();
        if (option == REGEX_OPTION) {
            String regex = gui.getRegularExpressionText().getText();
            try {
                // A syntax error is reported together with its description from the exception.
                Pattern.compile(regex);
            } catch (PatternSyntaxException e) {
                return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.REG_EXP_KEY) + ": "
                        + e.getDescription();
            }
            // An empty text compiles without error, so it needs this separate check.
            if (regex.length() == 0) {
                return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.REG_EXP_KEY);
            }
        } else if (option == NOT_BEGINNING_OPTION
                && !(gui.getNumberNotBCheck().isSelected()
                        || gui.getListNotBStringsCheck().isSelected() && splitStrings(gui.getListNotBStringsText().getText()) != null
                        || gui.getListNotBCharactersCheck().isSelected() && gui.getListNotBCharactersText().getText().trim().length() > 0)) {
            // Without anything to begin with, every line would be ignored.
            return OptionsToIgnoreLinesInFilePanel.LABEL_NAMES.getString(OptionsToIgnoreLinesInFilePanel.NOT_BEGINNING_OPTION_KEY);
        }
        return null;
    }

    /**
     * -1 works as the failure value because every caller treats a negative result as invalid.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean initInfoAfterPreviousStep() {
        // The controls are refreshed from the config each time the step is entered, and entering
        // is always allowed.
        updateView();
        return true;
    }

    public boolean processingBeforeFinishAction() {
        return true;
    }

    public boolean processingBeforeCancelAction() {
        return true;
    }

    public boolean checkBackContext() {
        return false;
    }

    public boolean checkNextContext() {
        // Same validation as prepareInfoBeforeNextStep, but silent: no dialog is shown.
        return checkOptions() == null;
    }

    public boolean checkFinishContext() {
        return false;
    }

    public void setWizard(WizardI wizard) {
        wizard_ = wizard;
    }

    public String getTitle() {
        return "Options";
    }

    public class OptionsToIgnoreLinesInFileCtrl extends Controller {
        @Override
        protected void initActions() {
            OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) OptionsToIgnoreLinesInFile.this.getGUI();
            // All option controls share doChangeOption, so editability and the card are worked out
            // again whatever changed.
            addTargetAction(this, "doChangeOption", gui.getTabulatedRadioB());
            addTargetAction(this, "doChangeOption", gui.getSeparatedRadioB());
            addTargetAction(this, "doChangeOption", gui.getSkipLineCheck());
            addTargetAction(this, "doChangeOption", gui.getListStringsCheck());
            addTargetAction(this, "doChangeOption", gui.getListCharactersCheck());
            addTargetAction(this, "doChangeOption", gui.getNumberCheck());
            addTargetAction(this, "doChangeOption", gui.getListNotBStringsCheck());
            addTargetAction(this, "doChangeOption", gui.getListNotBCharactersCheck());
            addTargetAction(this, "doChangeOption", gui.getNumberNotBCheck());
            addTargetAction(this, "doChangeOption", gui.getOptionIgnoreLinesCombo());
            addTargetAction(this, "doSelectFile", gui.getSelectFileButton());
            // Key events are bound only on the six text fields that checkOptions reads, so the
            // wizard is told after each key press in a validated field.
            addTargetAction(this, "checkOutText", gui.getSeparatorText(), KeyEvent.class);
            addTargetAction(this, "checkOutText", gui.getNbColumnTextField(), KeyEvent.class);
            addTargetAction(this, "checkOutText", gui.getSkipLineText(), KeyEvent.class);
            addTargetAction(this, "checkOutText", gui.getListNotBStringsText(), KeyEvent.class);
            addTargetAction(this, "checkOutText", gui.getListNotBCharactersText(), KeyEvent.class);
            addTargetAction(this, "checkOutText", gui.getRegularExpressionText(), KeyEvent.class);
        }

        public void doChangeOption(ActionEvent e) {
            updateEnabled();
            notifyWizard();
        }

        public void doSelectFile(ActionEvent e) {
            OptionsToIgnoreLinesInFilePanel gui = (OptionsToIgnoreLinesInFilePanel) OptionsToIgnoreLinesInFile.this.getGUI();
            // The chooser starts from the typed path, or from its parent folder when the path is a
            // file.
            JFileChooser chooser = new JFileChooser(gui.getSelectFileTextField().getText());
            if (chooser.showOpenDialog(gui) == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice replaces the text, while the wizard is notified either
                // way.
                gui.getSelectFileTextField().setText(chooser.getSelectedFile().getAbsolutePath());
            }
            notifyWizard();
        }

        public void checkOutText(KeyEvent e) {
            notifyWizard();
        }

        private void notifyWizard() {
            if (wizard_ != null) {
                wizard_.notify(OptionsToIgnoreLinesInFile.this);
            }
        }
    }
}
