/*
 * Drives a Swing dialog that collects file naming, tape, level and range settings and turns them
 * into one LibriTRGenerator per applicable profile. start builds the view and wires its buttons,
 * combos, bound fields, register list and window to handler methods named by string, so renaming a
 * handler means changing its string in addActions too. On Apply or OK, doApply reads and validates
 * the form, resolves #n# register markers in the file name and in the bounds against each
 * profile's register values through the model, and collects flat groups of five strings as
 * selection criteria. The caret handler and the register list share _selectedTextField, so a
 * register picked in the list is written into whichever bound field last had its caret moved.
 */
package ru.telbeza.planner.component.production.controller;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.gui.tapes.LibriTRGUI;
import ru.telbeza.planner.component.production.model.LibriTRGenerator;
import ru.telbeza.planner.component.production.model.TapesModel;
import ru.telbeza.planner.component.production.view.LibriGeneratorView;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.utils.Translator;

/**
 * Relies on state prepared by the superclass's initialize, such as _model, _tapes,
 * _selectedProfiles and _modelFile, which start reads before building the view.
 */
public class LibriGeneratorController extends GenLibriController {
    private static final Logger LOGGER = Logger.getLogger(LibriGeneratorController.class);

    /**
     * Last min/max bound field whose caret moved; null until the user touches one, and selectReg
     * does nothing while it is null.
     */
    private JTextField _selectedTextField;
    /**
     * Created in start; stays null if initialize fails, which is why stop and doCancel check it
     * before hiding the view.
     */
    private LibriGeneratorView _view;

    /**
     * Only forwards to the superclass, passing LibriTRGUI.class along with the context, model and
     * selections; no view is built until start runs.
     */
    public LibriGeneratorController(GDContext ctx, Mask parentMask, TapesModel model, String tapesName, List<Profil> selectedProfiles, int[] selectedModels) {
        super(ctx, parentMask, model, LibriTRGUI.class, tapesName, selectedProfiles, selectedModels);
    }

    /**
     * Returns false without creating a view when initialize fails. The mask is taken from the view
     * after init, and addActions must follow setMask because it reads the dialog and component
     * names through getMask.
     */
    public boolean start() {
        if (!initialize()) return false;
        _view = new LibriGeneratorView(getContext(), _model, _tapes, getModelFile(), get_tapesNode(), _parentMask);
        _view.init();
        setMask(_view.getMask());
        addActions();
        return true;
    }

    /**
     * Hides the view and removes it as an observer of the model, so model changes stop reaching a
     * closed dialog; returns true even when start never created a view.
     */
    public boolean stop() {
        if (_view != null) {
            _view.hideView();
            _model.deleteObserver(_view);
        }
        return true;
    }

    /**
     * The OK, Apply and Cancel buttons come from the GenericDialog root, while the other listeners
     * are attached by component name within the mask; the last call listens on the mask's own
     * root, under the mask name, for window events.
     */
    private void addActions() {
        GenericDialog dialog = (GenericDialog) this.getMask().getRootComponent();
        this.addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
        this.addTargetAction(dialog.getApplyButton(), ActionListener.class, "doApply");
        this.addTargetAction(dialog.getCancelButton(), ActionListener.class, "doCancel");

        String maskName = getMaskName();
        // The processing combo is forwarded to the view, while the library combo shows or hides
        // the register combo that doApply reads when library index 1 is chosen.
        this.addTargetAction(maskName, "PROCESSING_TAPES_COMBO", ActionListener.class, "updateProcessing");
        this.addTargetAction(maskName, "TAPES_LIBRARY_COMBO", ActionListener.class, "updateLibrary");

        // Each min/max bound field reports caret movement to selectTextfield, which remembers it
        // as the target for a register picked in REG_LIST; the GROUP_WORD fields and the file
        // fields are not registered.
        this.addTargetAction(maskName, "MIN_LINE_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_LINE_TEXT", CaretListener.class, "selectTextfield");

        this.addTargetAction(maskName, "MIN_WORD_A_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_WORD_A_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MIN_WORD_B_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_WORD_B_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MIN_WORD_C_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_WORD_C_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MIN_WORD_D_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_WORD_D_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MIN_FLAG_TEXT", CaretListener.class, "selectTextfield");
        this.addTargetAction(maskName, "MAX_FLAG_TEXT", CaretListener.class, "selectTextfield");

        this.addTargetAction(maskName, "REG_LIST", ListSelectionListener.class, "selectReg");
        this.addTargetAction(maskName, maskName, WindowListener.class, "close");
    }

    /**
     * doApply returns nothing, so the dialog is passivated even when doApply stopped on a
     * validation message.
     */
    public void doOk(Message message) {
        doApply(message);
        passivate();
    }

    /**
     * Forwards the processing combo's event to the view unchanged.
     */
    public void updateProcessing(Message message) {
        _view.updateProcessing(message);
    }

    /**
     * Reads and validates the whole form, then for each applicable profile builds the file name
     * and the list of selection criteria and constructs a LibriTRGenerator with them. A failed
     * check shows a message and returns, so nothing later in the method runs.
     */
    public void doApply(Message message) {
        boolean st = false;
        List<Profil> selectedProfiles = _selectedProfiles;
        // Keeps only the profiles the process manager reports as applicable to the model file; the
        // loop below runs once per remaining profile.
        selectedProfiles = _model.getProcessManager().getProfilesApplicable(selectedProfiles, _modelFile);

        Mask mask = this.getMask();
        JTextField fileName = (JTextField) mask.getComponent("FILENAME_TEXT");
        JTextField fileNumber = (JTextField) mask.getComponent("FILE_NUMBER_TEXT");
        JComboBox boxTapesType = (JComboBox) mask.getComponent("TAPES_TYPE_COMBO");
        JComboBox boxTapesProcessing = (JComboBox) mask.getComponent("PROCESSING_TAPES_COMBO");
        JComboBox boxTypeLibrary = (JComboBox) mask.getComponent("TAPES_LIBRARY_COMBO");

        JTextField minLine = (JTextField) mask.getComponent("MIN_LINE_TEXT");
        JTextField maxLine = (JTextField) mask.getComponent("MAX_LINE_TEXT");

        JTextField minWordA = (JTextField) mask.getComponent("MIN_WORD_A_TEXT");
        JTextField maxWordA = (JTextField) mask.getComponent("MAX_WORD_A_TEXT");
        JTextField minWordB = (JTextField) mask.getComponent("MIN_WORD_B_TEXT");
        JTextField maxWordB = (JTextField) mask.getComponent("MAX_WORD_B_TEXT");
        JTextField minWordC = (JTextField) mask.getComponent("MIN_WORD_C_TEXT");
        JTextField maxWordC = (JTextField) mask.getComponent("MAX_WORD_C_TEXT");
        JTextField minWordD = (JTextField) mask.getComponent("MIN_WORD_D_TEXT");
        JTextField maxWordD = (JTextField) mask.getComponent("MAX_WORD_D_TEXT");
        JTextField minFlag = (JTextField) mask.getComponent("MIN_FLAG_TEXT");
        JTextField maxFlag = (JTextField) mask.getComponent("MAX_FLAG_TEXT");
        JTextField incWordA = (JTextField) mask.getComponent("GROUP_WORD_A_TEXT");
        JTextField incWordB = (JTextField) mask.getComponent("GROUP_WORD_B_TEXT");
        JTextField incWordC = (JTextField) mask.getComponent("GROUP_WORD_C_TEXT");
        JTextField incWordD = (JTextField) mask.getComponent("GROUP_WORD_D_TEXT");

        JTextArea otherParameters = (JTextArea) mask.getComponent("OTHER_TEXT");

        JCheckBox staged = (JCheckBox) mask.getComponent("STAGED_BUTTON");
        JRadioButton pvr = (JRadioButton) mask.getComponent("ALTAIR_BUTTON");
        JRadioButton geocluster = (JRadioButton) mask.getComponent("GEOCLUSTER_BUTTON");

        JLabel wordA = (JLabel) mask.getComponent("WORD_A_LABEL");
        JLabel wordB = (JLabel) mask.getComponent("WORD_B_LABEL");
        JLabel wordC = (JLabel) mask.getComponent("WORD_C_LABEL");
        JLabel wordD = (JLabel) mask.getComponent("WORD_D_LABEL");

        String Fnumber = null;
        String fileNameText = fileName.getText().trim();
        String incWordAText = incWordA.getText().trim();
        String incWordBText = incWordB.getText().trim();
        String incWordCText = incWordC.getText().trim();
        String incWordDText = incWordD.getText().trim();

        // An empty file name stops here; the file number must then be non-blank and parse as an
        // int, and the same missing-field message is shown for a blank number.
        if (fileNameText.equals("")) {
            JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("THE_FIELD_FILE_NAME_IS_MANDATORY") + (char) 32, Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
            ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            return;
        } else {
            String fileNumberText = fileNumber.getText();
            if (fileNumberText.trim().equals("")) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("THE_FIELD_FILE_NAME_IS_MANDATORY") + (char) 32, Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            try {
                // Only validates; the parsed value is discarded and the trimmed text builds
                // Fnumber. parseInt gets the untrimmed text, so a number with surrounding spaces
                // is rejected here.
                Integer.parseInt(fileNumberText);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("FILE_NUMBER_IS_AN_INTEGER_TYPE"), Translator.translate("INFORMATION"), JOptionPane.INFORMATION_MESSAGE);
                ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            String typeTapes = (String) boxTapesType.getSelectedItem();
            // Keeps the text before the first colon minus one more character, the space expected
            // before it: "TR1 : desc" has its colon at index 4 and yields substring(0, 3) = "TR1".
            int index = typeTapes.indexOf(":", 0);
            typeTapes = typeTapes.substring(0, index - 1);
            // For file number 12 this gives "F12".
            Fnumber = "F" + fileNumber.getText().trim();
            String process = (String) boxTapesProcessing.getSelectedItem();

            String textMinLine = minLine.getText().trim();
            String textMaxLine = maxLine.getText().trim();

            String textMinWordA = minWordA.getText().trim();
            String textMaxWordA = maxWordA.getText().trim();
            String textMinWordB = minWordB.getText().trim();
            String textMaxWordB = maxWordB.getText().trim();
            String textMinWordC = minWordC.getText().trim();
            String textMaxWordC = maxWordC.getText().trim();
            String textMinWordD = minWordD.getText().trim();
            String textMaxWordD = maxWordD.getText().trim();
            String textMinFlag = minFlag.getText().trim();
            String textMaxFlag = maxFlag.getText().trim();
            String otherParams = otherParameters.getText();
            JComboBox libraryCountINMRG = null;
            // Index 1 of the library combo selects the mode that reads LIBRI_COUNT_COMBO, collects
            // each generator's getLastlibTR and ends with _model.updateLibriINMRG; any other index
            // skips all three.
            int typeLibri = boxTypeLibrary.getSelectedIndex();
            String updateLibriINMRG = null;

            if (typeLibri == 1) {
                libraryCountINMRG = (JComboBox) mask.getComponent("LIBRI_COUNT_COMBO");
                updateLibriINMRG = (String) libraryCountINMRG.getSelectedItem();
            }

            if (staged.isSelected()) {
                st = true;
            }
            // One of the two level buttons must be selected; ALTAIR_BUTTON gives level "altairm",
            // otherwise "5000", and level 5000 later prefixes word register names with "WORD".
            if ((!pvr.isSelected()) && (!geocluster.isSelected())) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("U_HAVE_CHOOSE_PVR_OR_GEOCLUSTER_LEVEL"), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                return;
            }
            String level;
            if (pvr.isSelected()) level = "altairm";
            else level = "5000";
            // Each word label is expected to contain "Word " and the text after it names the word
            // register: a label "Word 7" gives indexOf 0, so substring(5) is "7", and at level
            // 5000 the register becomes "WORD7".
            String prefixw = "Word ";
            int ind = 0;
            int l = prefixw.length();
            ind = wordA.getText().indexOf(prefixw);
            String WORDA = wordA.getText().substring(ind + l);

            ind = wordB.getText().indexOf(prefixw);
            String WORDB = wordB.getText().substring(ind + l);

            ind = wordC.getText().indexOf(prefixw);
            String WORDC = wordC.getText().substring(ind + l);
            ind = wordD.getText().indexOf(prefixw);
            String WORDD = wordD.getText().substring(ind + l);
            // In update mode holds one getLastlibTR value per profile, in the order of
            // selectedProfiles, for the single updateLibriINMRG call after the loop.
            ArrayList<String> updateValues = new ArrayList<String>();
            for (int i = 0; i < selectedProfiles.size(); i++) {
                ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.WAIT_CURSOR));
                final Profil profil = selectedProfiles.get(i);
                // Built afresh for each profile, because bounds given as #n# markers resolve to
                // this profile's register values and can differ between profiles. Groups of five
                // strings are appended: register, min, max, type, increment.
                Vector<String> selectedWords = new Vector<String>();
                // A null name means a #n# marker in the file name could not be resolved for this
                // profile; the whole apply stops, though generators for earlier profiles have
                // already been constructed.
                String nameLibri = this.getLibriName(fileNameText, profil);
                if (nameLibri == null) {
                    JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_WRONG_FORMAT_FOR_LIBRI_NAME"), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                    ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    return;
                }

                // Line bounds go through checkSelectedValuesForLines, which does not require
                // numbers, under the fixed register "Reg 2" with no increment.
                if ((!textMinLine.equals("")) || (!textMaxLine.equals(""))) {
                    Vector<String> wordValues = null;
                    wordValues = this.checkSelectedValuesForLines(textMinLine, textMaxLine, "", "Reg 2", profil, "lineNumber");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                // A word criterion is built when either bound is filled, the missing bound copying
                // the other. A null result means checkSelectedValues has already shown why.
                if ((!textMinWordA.equals("")) || (!textMaxWordA.equals(""))) {
                    Vector<String> wordValues = null;
                    String regWordA = WORDA;
                    if (level.equals("5000")) regWordA = "WORD" + WORDA;
                    wordValues = this.checkSelectedValues(textMinWordA, textMaxWordA, incWordAText, regWordA, profil, "wordA");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                if ((!textMinWordB.equals("")) || (!textMaxWordB.equals(""))) {
                    Vector<String> wordValues = null;
                    String regWordB = WORDB;
                    if (level.equals("5000")) regWordB = "WORD" + WORDB;
                    wordValues = this.checkSelectedValues(textMinWordB, textMaxWordB, incWordBText, regWordB, profil, "wordB");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                if ((!textMinWordC.equals("")) || (!textMaxWordC.equals(""))) {
                    Vector<String> wordValues = null;
                    String regWordC = WORDC;
                    if (level.equals("5000")) regWordC = "WORD" + WORDC;
                    wordValues = this.checkSelectedValues(textMinWordC, textMaxWordC, incWordCText, regWordC, profil, "wordC");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                if ((!textMinWordD.equals("")) || (!textMaxWordD.equals(""))) {
                    Vector<String> wordValues = null;
                    String regWordD = WORDD;
                    if (level.equals("5000")) regWordD = "WORD" + WORDD;
                    wordValues = this.checkSelectedValues(textMinWordD, textMaxWordD, incWordDText, regWordD, profil, "wordD");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                // Flags use the fixed register "Reg 20" and no increment, but unlike lines their
                // bounds must be integers.
                if ((!textMinFlag.equals("")) || (!textMaxFlag.equals(""))) {
                    Vector<String> wordValues = null;
                    wordValues = this.checkSelectedValues(textMinFlag, textMaxFlag, "", "Reg 20", profil, "Flag");
                    if (wordValues == null) {
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                    selectedWords.addAll(wordValues);
                }

                // The combo item has the "name : description" form built by createDescForRegs, so
                // only the name before the colon is kept: "R4 : depth" becomes "R4". From the
                // second profile on the value is already stripped, indexOf returns -1 and it stays
                // unchanged. Names starting with R1 are refused.
                if (typeLibri == 1) {
                    int n = updateLibriINMRG.indexOf(":", 0);
                    if (n != -1) updateLibriINMRG = updateLibriINMRG.substring(0, n).trim();
                    if (updateLibriINMRG.startsWith("R1")) {
                        JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("U_CANT_CHANGE_THE_FIRST_REGISTER"), Translator.translate("INFORMATION_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                        ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        return;
                    }
                }

                // With every bound field empty no criteria exist, so generation is refused and the
                // whole apply ends here.
                if (selectedWords.size() == 0) {
                    JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("DEFINE_SOME_LIMITS_FOR_THE_SELECTION"), Translator.translate("INFORMATION_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // The generator receives everything collected for this profile; nameModel is a
                // superclass field. In update mode its getLastlibTR result is kept for the model
                // update.
                LibriTRGenerator libTr = new LibriTRGenerator(getContext(), _tapes, _model, nameModel, typeLibri, level, nameLibri, Fnumber, st, process, typeTapes, selectedWords, otherParams, (Component) _view.getMask().getRootComponent());
                if (typeLibri == 1) {
                    updateValues.add(libTr.getLastlibTR());
                }
            }
            // Reached only after every profile passed its checks, with the register name and the
            // per-profile values gathered in the loop.
            if (typeLibri == 1) {
                _model.updateLibriINMRG(selectedProfiles, updateLibriINMRG, updateValues);
            }
            ((Component) _view.getMask().getRootComponent()).setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }


    }

    // Replaces each #n# register marker in the file name with the profile's register value
    private String getLibriName(final String textFieldName, final Profil profile) {
        // Everything from the first dot on is the extension, defaulting to ".ltr" when there is no
        // dot: "out_#3#.dat" splits into "out_#3#" and ".dat", and "out_#3#" alone gets ".ltr".
        // Markers are searched only in the part before the dot.
        String extension = ".ltr";
        String name = "";
        final int index = textFieldName.indexOf(".", 0);
        if (index != -1) {
            extension = textFieldName.substring(index, textFieldName.length());
            name = textFieldName.substring(0, index);

        } else {
            name = textFieldName;
        }
        // Each #digits# match is mapped to a register name and looked up for this profile; a
        // marker whose name or value cannot be found makes the method return null, which doApply
        // reports as a wrong name format.
        List<Register> registers = _model.getAsproRegisters();
        try {
            RE regexparser = null;
            StringBuffer expressions = new StringBuffer();
            expressions.append("#\\d+#");
            regexparser = new RE(expressions.toString());
            REMatch[] regs = regexparser.getAllMatches(name);
            String[] regsValue = new String[regs.length];
            for (int i = 0; i < regs.length; i++) {
                String regIndication = regs[i].toString();
                String regName = GeoUtils.getRegisterName(regIndication);
                if (regName == null) return null;
                Register register = this.getRegisterByName(registers, regName);
                GValue value = _model.getAsproValue(profile, register);
                String regValue = ((value == null) ? null : value.getValue());
                if (regValue == null) return null;
                regsValue[i] = regValue;
            }
            // substitute from index 0 replaces only the first remaining match, so one call per
            // value fills markers left to right: "a#1#b#2#" with values x and y becomes "axb#2#",
            // then "axby". This holds while no value itself contains a #digits# marker.
            for (int i = 0; i < regsValue.length; i++) {
                name = regexparser.substitute(name, regsValue[i], 0);
            }
            return (name + extension);

        } catch (Exception ex) {
            LOGGER.error("getLibriName ", ex);
            return null;
        }
    }

    /**
     * Validates one min/max pair and returns it as a five-string group, or null after showing a
     * warning. A bound starting with # is replaced by this profile's register value; both bounds
     * must then parse as int and min must not exceed max. The returned strings are the resolved
     * texts, not the parsed numbers.
     */
    public Vector<String> checkSelectedValues(String textMin, String textMax, String inc, String reg, final Profil profile, final String type) {
        // Both empty returns null without a message; doApply calls only when at least one bound is
        // filled. A single bound is used for both ends, so min "" and max "7" select 7 to 7.
        if (textMin.equals("") && textMax.equals("")) return null;
        if (textMin.equals("")) textMin = textMax;
        if (textMax.equals("")) textMax = textMin;
        Vector<String> wordValues = new Vector<String>();
        // Both are overwritten by parsing before the order check, so that check is skipped only
        // when min parses to Integer.MIN_VALUE or max parses to Integer.MAX_VALUE.
        int minValue = Integer.MIN_VALUE;
        int maxValue = Integer.MAX_VALUE;
        if (textMin.startsWith("#")) {
            String nameRegister = GeoUtils.getRegisterName(textMin);
            if (nameRegister == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMin + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
            List<Register> registers = _model.getAsproRegisters();
            Register register = this.getRegisterByName(registers, nameRegister);
            GValue value = _model.getAsproValue(profile, register);
            // A null value from the model for this profile ends in the not-found warning naming
            // the table node.
            textMin = ((value == null) ? null : value.getValue());
            if (textMin == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_THE_REGISTER") + (char) 32 + nameRegister + (char) 32 + Translator.translate("NOT_FOUND_IN_THE_TABLE") + (char) 32 + _tableNode.getName(), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        // A bound typed directly, or read from its register, that is not a number shows a warning
        // and returns null.
        try {
            minValue = Integer.parseInt(textMin);
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMin + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // The max bound is resolved and parsed only after min has passed, so a bad min is the one
        // reported when both are wrong.
        if (textMax.startsWith("#")) {
            String nameRegister = GeoUtils.getRegisterName(textMax);
            if (nameRegister == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMax + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
            List<Register> registers = _model.getAsproRegisters();
            Register register = this.getRegisterByName(registers, nameRegister);
            GValue value = _model.getAsproValue(profile, register);
            textMax = ((value == null) ? null : value.getValue());
            if (textMax == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_THE_REGISTER") + (char) 32 + nameRegister + (char) 32 + Translator.translate("NOT_FOUND_IN_THE_TABLE") + (char) 32 + _tableNode.getName(), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        try {
            maxValue = Integer.parseInt(textMax);
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMax + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
            return null;
        }

        // Rejects reversed ranges such as min 9 and max 3; equal bounds pass.
        if ((minValue != Integer.MIN_VALUE) && (maxValue != Integer.MAX_VALUE)) {
            if (minValue > maxValue) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_MAX_VALUE_MUST_BE_GREATER_THAN_MIN_VALUE_IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        // Always five strings in this order, so selectedWords in doApply holds a multiple of five
        // entries.
        wordValues.add(reg);
        wordValues.add(textMin);
        wordValues.add(textMax);
        wordValues.add(type);
        wordValues.add(inc);
        return wordValues;
    }

    /**
     * Resolves # bounds the same way as checkSelectedValues, but the resolved texts are neither
     * parsed nor compared, so line bounds may be any text and min may exceed max.
     */
    public Vector<String> checkSelectedValuesForLines(String textMin, String textMax, String inc, String reg, final Profil profile, final String type) {
        if (textMin.equals("") && textMax.equals("")) return null;
        if (textMin.equals("")) textMin = textMax;
        if (textMax.equals("")) textMax = textMin;
        Vector<String> wordValues = new Vector<String>();
        if (textMin.startsWith("#")) {
            String nameRegister = GeoUtils.getRegisterName(textMin);
            if (nameRegister == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMin + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
            List<Register> registers = _model.getAsproRegisters();
            Register register = this.getRegisterByName(registers, nameRegister);
            GValue value = _model.getAsproValue(profile, register);
            textMin = ((value == null) ? null : value.getValue());
            if (textMin == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_THE_REGISTER") + (char) 32 + nameRegister + (char) 32 + Translator.translate("NOT_FOUND_IN_THE_TABLE") + (char) 32 + _tableNode.getName(), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }

        if (textMax.startsWith("#")) {
            String nameRegister = GeoUtils.getRegisterName(textMax);
            if (nameRegister == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_NOT_GOOD_FORMAT_SELECTION_FOR_THE") + (char) 32 + textMax + (char) 32 + Translator.translate("IN") + (char) 32 + type, Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
            List<Register> registers = _model.getAsproRegisters();
            Register register = this.getRegisterByName(registers, nameRegister);
            GValue value = _model.getAsproValue(profile, register);
            textMax = ((value == null) ? null : value.getValue());
            if (textMax == null) {
                JOptionPane.showMessageDialog((Component) _view.getMask().getRootComponent(), Translator.translate("CANNOT_CREATE_LIBRI_THE_REGISTER") + (char) 32 + nameRegister + (char) 32 + Translator.translate("NOT_FOUND_IN_THE_TABLE") + (char) 32 + _tableNode.getName(), Translator.translate("WARNING_MESSAGE"), JOptionPane.WARNING_MESSAGE);
                return null;
            }
        }
        wordValues.add(reg);
        wordValues.add(textMin);
        wordValues.add(textMax);
        wordValues.add(type);
        wordValues.add(inc);
        return wordValues;
    }

    /**
     * Passivates first, then hides the view only when start created one.
     */
    public void doCancel(Message message) {
        this.passivate();
        if (_view != null) {
            _view.hideView();
        }
    }

    /**
     * The mask's window listener forwards window events here; only WINDOW_CLOSING passivates, and
     * other events are ignored.
     */
    public void close(Message message) {
        WindowEvent e = (WindowEvent) message.getUserData();
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.passivate();
        }
    }

    /**
     * Produces the "name : description" items for the register combo; doApply relies on the colon
     * to recover the name.
     */
    protected ArrayList<String> createDescForRegs() {
        List<Register> registers = _model.getAsproRegisters();
        ArrayList<String> desc = new ArrayList<String>();
        for (Register register : registers) {
            desc.add(register.getName() + " : " + register.getDescription());
        }
        return desc;
    }

    /**
     * Index 1 shows the register combo and its label and appends one item per register to whatever
     * the combo already holds; any other index just hides both.
     */
    public void updateLibrary(Message message) {
        Mask mask = this.getMask();
        JComboBox boxTypeLibrary = (JComboBox) mask.getComponent("TAPES_LIBRARY_COMBO");
        JLabel labelReturnLibri = (JLabel) mask.getComponent("LIBRARY_COUNT_LABEL");
        JComboBox boxReturnLibriCount = (JComboBox) mask.getComponent("LIBRI_COUNT_COMBO");
        if (boxTypeLibrary.getSelectedIndex() == 1) {
            labelReturnLibri.setVisible(true);
            boxReturnLibriCount.setVisible(true);
            ArrayList<String> data = this.createDescForRegs();
            for (int i = 0; (data != null) && (i < data.size()); i++)
                boxReturnLibriCount.addItem(data.get(i));
        } else {
            labelReturnLibri.setVisible(false);
            boxReturnLibriCount.setVisible(false);
        }
    }

    /**
     * The source is the bound field whose caret moved, as registered in addActions; it stays the
     * target until another such field reports a caret move.
     */
    public void selectTextfield(Message message) {
        CaretEvent e = (CaretEvent) message.getUserData();
        _selectedTextField = (JTextField) e.getSource();
    }

    /**
     * Writes the register picked in REG_LIST, passed through setRegisterName, into the last
     * remembered bound field, replacing its text; with no remembered field the selection is
     * ignored.
     */
    public void selectReg(Message message) {
        if (_selectedTextField != null) {
            JList listReg = (JList) this.getMask().getComponent("REG_LIST");
            String reg = (String) listReg.getSelectedValue();
            reg = setRegisterName(reg);
            _selectedTextField.setText(reg);
        }
    }
}
