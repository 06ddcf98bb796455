/*
 * Drives the add-profiles dialog: it builds the view on start, binds the dialog buttons, radio
 * buttons and key events to handler methods, and turns the dialog's fields into new Profil objects
 * for the model's current table. Apply either takes one name from TEXT_R1 or generates a numbered
 * series from the start, end, increment, group size, prefix, suffix and zero-padding width fields.
 * It rejects the whole batch if any name contains a blank or already exists in the model. When
 * LABEL_TYPE reads "tapes", name lengths are compared to tape_limit and the user is asked to
 * confirm nonstandard lengths. Ok applies then closes; Cancel and window closing only close.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.AppendTable;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.AddProfileView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

/**
 * This is the Add profiles controller
 */

public class AddProfileController extends SubController implements SubscriberI {

    private static final Logger LOGGER = Logger.getLogger(AddProfileController.class);
    protected AsproModel _model = null;
    protected AddProfileView _view = null;
    /**
     * Name length the "tapes" checks compare against: start pre-fills TEXT_DIGIT with it, doApply
     * warns on other lengths, and textEndClicked derives the padding width from it minus the
     * prefix length.
     */
    private int tape_limit = 6;

    /**
     * Add profiles controller constructor.
     *
     * @param ctx Application context.
     * @param model Aspro model.
     * @param parentMaskName Aspro main mask name.
     */
    public AddProfileController(GDContext ctx, AsproModel model, String parentMaskName) {
        // The superclass gets the parent mask name and the AppendTable GUI class; the model is
        // kept for reading the current table and for adding profiles.
        super(ctx, parentMaskName, AppendTable.class);

        this._model = model;
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    @SuppressWarnings({"Unchecked","rawtypes"})
    public void addTargetActions() {

        // The root component is cast to GenericDialog to reach its OK, Apply and Cancel buttons,
        // so the mask's root must be of that type.
        GenericDialog dialog = (GenericDialog) getMask().getRootComponent();

        addTargetAction(dialog.getOkButton(), ActionListener.class, "doOk");
        addTargetAction(dialog.getApplyButton(), ActionListener.class, "doApply");
        addTargetAction(dialog.getCancelButton(), ActionListener.class, "doCancel");
        addTargetAction(dialog, WindowListener.class, "doClose");

        String maskName = this.getMaskName();

        // Each component name is bound to the handler method of this class named by the last
        // argument, which receives a Message.
        addTargetAction(maskName, "RDIGIT_BUTTON", ActionListener.class, "rdigit");
        // Both series-mode radio buttons route to r1, which reads only ONEP_BUTTON's state; key
        // events in TEXT_END and TEXT_PREFIX both refresh the padding width.
        addTargetAction(maskName, "ONEP_BUTTON", ActionListener.class, "r1");
        addTargetAction(maskName, "SERIE_BUTTON", ActionListener.class, "r1");
        addTargetAction(maskName, "TEXT_END", KeyListener.class, "textEndClicked");
        addTargetAction(maskName, "TEXT_PREFIX", KeyListener.class, "textEndClicked");
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public String getRootMaskName() {
        return "ADD_PROFILE_DIALOG";
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public boolean start() {
        try {
            // The view is built first; the mask fields below then get their defaults before the
            // dialog is shown.
            _view = new AddProfileView(_model, getMaskName());
            _view.init();

            Mask mask = getMask();
            JLabel labelType = (JLabel) mask.getComponent("LABEL_TYPE");
            JRadioButton rdigit = (JRadioButton) mask.getComponent("RDIGIT_BUTTON");
            JTextField textDigit = (JTextField) mask.getComponent("TEXT_DIGIT");
            // Series mode with zero padding is the default; for tapes the padding width starts at
            // tape_limit, so with no prefix the generated names reach that length.
            rdigit.setSelected(true);
            if (labelType.getText().equals("tapes") ) {
                textDigit.setText("" + tape_limit);
            }
            _view.showView();
            return true;
        } catch (Exception ex) {
            LOGGER.error("start", ex);
            return false;
        }
    }

    /**
     * See : AbstractController.
     *
     */
    @Override
    public boolean stop() {
        // _view stays null if start never ran or its view constructor failed, so hiding is skipped
        // then.
        if (_view != null) {
            _view.hideView();
        }
        return true;
    }

    @Override
    public void receive(Message msg) {}

    /**
     * Set digit limit denpending of text field limit.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void rdigit(Message message) {
        Mask mask = getMask();

        JTextField textEnd = (JTextField) mask.getComponent("TEXT_END");
        JTextField textDigit = (JTextField) mask.getComponent("TEXT_DIGIT");
        JRadioButton rdigit = (JRadioButton) mask.getComponent("RDIGIT_BUTTON");

        // The padding width follows the number of characters typed as end value; e.g. an end of
        // 250 gives width 3, so 7 would later be padded to 007.
        int nbdig = textEnd.getText().length();

        textDigit.setText("" + nbdig);
        // TEXT_DIGIT is editable only while zero padding is chosen.
        if (!rdigit.isSelected()) {
            textDigit.setEnabled(false);
        }else {
            textDigit.setEnabled(true);
        }
    }

    @SuppressWarnings("rawType")
    /**
     *  r1 catching event. Disable text fields when TEXT_R1 is selected.
     *
     * @param message Message sent.
     */
    public void r1(Message message) {
        Mask mask = getMask();

        JRadioButton r1 = (JRadioButton) mask.getComponent("ONEP_BUTTON");
        JTextField text_r1 = (JTextField) mask.getComponent("TEXT_R1");
        JTextField text_start = (JTextField) mask.getComponent("TEXT_START");
        JTextField text_end = (JTextField) mask.getComponent("TEXT_END");
        JRadioButton rdigit = (JRadioButton) mask.getComponent("RDIGIT_BUTTON");
        // With single-profile mode off, the series fields are enabled and zero padding is
        // re-selected; with it on, only TEXT_R1 stays editable and padding is deselected.
        if (!r1.isSelected()) {
            text_r1.setEnabled(false);
            text_start.setEnabled(true);
            text_end.setEnabled(true);
            rdigit.setSelected(true);
        }else {
            text_r1.setEnabled(true);
            text_start.setEnabled(false);
            text_end.setEnabled(false);
            rdigit.setSelected(false);
        }
    }

    /**
     * Apply button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void doApply(Message message) {

        try {
            String profileName = "";
            int Nb_profiles = 0;
            int start_profile = 0;
            int end_profile = 0;
            int incr = 0;
            int nbdigit = 0;
            int group = 0;
            Profil profile;
            // A blank prefix is the default, but series mode overwrites it from TEXT_PREFIX.
            String prefix = " ";
            String suffix = "";
            AsproTable table = _model.getTable();

            Mask mask = getMask();

            JTextField textStart = (JTextField) mask.getComponent("TEXT_START");
            JTextField textEnd = (JTextField) mask.getComponent("TEXT_END");
            JTextField textIncr = (JTextField) mask.getComponent("TEXT_INCR");
            JTextField textGroup = (JTextField) mask.getComponent("TEXT_GROUP");
            JTextField textPrefix = (JTextField) mask.getComponent("TEXT_PREFIX");
            JTextField textSuffix = (JTextField) mask.getComponent("TEXT_SUFFIX");
            JTextField textDigit = (JTextField) mask.getComponent("TEXT_DIGIT");
            JLabel labelType = (JLabel) mask.getComponent("LABEL_TYPE");
            JTextField text_r1 = (JTextField) mask.getComponent("TEXT_R1");
            JRadioButton r1 = (JRadioButton) mask.getComponent("ONEP_BUTTON");
            Component component =  (Component) mask.getRootComponent();

            Vector<String> nameProfiles = new Vector<String>();

            // Choosing profiles modifying mode
            if (r1.isSelected()) {
                // Single mode: the typed name is checked for emptiness and blanks before being
                // queued as the only candidate.
                String name = text_r1.getText();
                if (name.equals("")) {
                    JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_EMPTY_PROFILE_NAME_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (name.contains(" ")) {
                    JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_BLANKS_IN_PROFILE_NAME_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // A tape name of the wrong length is only a warning; 1 is JOptionPane.NO_OPTION,
                // so answering No aborts, while Yes or closing the prompt continues.
                if (labelType.getText().equals("tapes") && name.length() != tape_limit) {
                    int val = JOptionPane.showConfirmDialog(component,String.format(Translator.translate("ASPRO_INCORRECT_NUMBERIC_VALUE_MSG"),tape_limit),Translator.translate("WARNING"),JOptionPane.YES_NO_OPTION);
                    if(val == 1){
                        return;
                    }

                }
                nameProfiles.addElement(name);

            } else {
                try {
                    // Parsing is guarded by this catch, so non-numeric input is logged and
                    // reported to the user.
                    if (textStart.getText().equals("") || textEnd.getText().equals("") || textIncr.getText().equals("") || textGroup.getText().equals("")) {
                        JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_EMPTY_PROFILE_VALUES_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Parsing happens only after the empty checks, so an empty field gets its own
                    // message while non-numeric text reaches the catch below.
                    start_profile = Integer.parseInt(textStart.getText());
                    end_profile = Integer.parseInt(textEnd.getText());
                    incr = Integer.parseInt(textIncr.getText());
                    group = Integer.parseInt(textGroup.getText());
                    // Range rules: start at least 1 and end not below start; e.g. start 5 with end
                    // 3 is rejected.
                    if ((start_profile < 1) || (end_profile < start_profile)) {
                        JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Group size must lie between 1 and incr, so consecutive groups cannot overlap
                    // and each generated number is distinct; e.g. incr 5 with group 2 takes two
                    // numbers out of every five.
                    if ( (group < 1) || (incr < 1) || (incr  < group)) {
                        JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_INCORRECT_GROUP_OR_INCR_VALUES_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Prefix and suffix are read only in series mode.
                    prefix = textPrefix.getText();
                    suffix = textSuffix.getText();
                }catch(Exception ex) {
                    LOGGER.error("doApply ",ex);
                    JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // This re-check keeps the while loop below from running with incr at 0, where
                // it would never advance.
                if ( (start_profile <= end_profile) && (incr > 0) ) {

                    // Detecting the check boxes char number
                    JRadioButton rdigit = (JRadioButton) mask.getComponent("RDIGIT_BUTTON");
                    // nbdigit stays 0 when padding is off, which turns padding off in the loop
                    // below.
                    if (rdigit.isSelected()) {
                        try {
                            nbdigit = Integer.parseInt(textDigit.getText());
                        } catch (NumberFormatException ex) {
                            LOGGER.error("doApply ", ex);
                            JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_INCORRECT_PROFILE_VALUES_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (labelType.getText().equals("tapes") ) {
                        // The length check counts padding width plus prefix only; e.g. prefix "T"
                        // with width 5 gives 6 and passes without a prompt when tape_limit is 6.
                        int nbtot = nbdigit + textPrefix.getText().length();
                        if (nbtot != tape_limit ) {
                            int val = JOptionPane.showConfirmDialog(component,String.format(Translator.translate("ASPRO_TAPE_VALUE_NONSTANDARD_LENGTH_MSG"),tape_limit),Translator.translate("WARNING"),JOptionPane.YES_NO_OPTION);
                            if(val == 1){
                                return;
                            }

                        }
                    }

                    // Each pass emits up to group numbers starting at i, then jumps i by incr.
                    // Trace: start 1, end 10, incr 5, group 2, prefix "P", width 3 gives P001,
                    // P002, P006, P007; i then becomes 11 and the loop ends.
                    int i = start_profile;
                    while (i <= end_profile ) {
                        for (int j = 0; j < group; j++) {
                            String texti = "";
                            String textij = "" + (i + j);
                            // Zeros are prepended until the number has nbdigit characters; numbers
                            // already that long or longer are left as they are.
                            if (nbdigit > 0) {
                                if (textij.length() < nbdigit) {
                                    for (int k = 0; k < nbdigit - textij.length(); k++) {
                                        texti = texti + "0";
                                    }
                                }
                            }

                            String profname = prefix + texti + (i + j);
                            profname = profname + suffix;
                            nameProfiles.addElement(profname);

                            // Stops a group at the end value; e.g. start 1, end 3, incr 2, group 2
                            // yields 1, 2, 3 rather than also producing 4.
                            if ( (i + j) >= end_profile) {
                                break;
                            }
                        }
                        i = i + incr;
                    }
                }
            }

            Nb_profiles = nameProfiles.size();

            // The whole batch is validated before anything is added: one blank-containing name or
            // one name already in the model discards every candidate, so no partial insert occurs.
            for (int ipr = 0; ipr < Nb_profiles; ipr++) {
                profileName = nameProfiles.elementAt(ipr);
                // In series mode this catches blanks coming from the prefix or suffix, which were
                // not checked when read.
                if (profileName.contains(" ")) {
                    JOptionPane.showMessageDialog(component, Translator.translate("ASPRO_BLANKS_IN_PROFILE_NAME_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
                    nameProfiles.clear();
                    return;
                }
                // Profile already exist
                if (_model.containsProfil(profileName)) {
                    JOptionPane.showMessageDialog(component, String.format(Translator.translate("ASPRO_PROFILE_EXISTS_MSG"), profileName), Translator.translate("ERROR"), JOptionPane.INFORMATION_MESSAGE);
                    nameProfiles.clear();
                    return;
                }

            }

            ArrayList<Profil> profiles =  new ArrayList<Profil>();

            // Each new profile is tied to the model's current table, and all are handed to the
            // model in one call.
            for (int ipr = 0; ipr < Nb_profiles; ipr++) {
                profile = new Profil();
                profile.setName(nameProfiles.elementAt(ipr));
                profile.setIdent_table(table.getIdent_table());
                profiles.add(profile);
            }

            _model.addProfiles(profiles);

        }catch(Exception ex) {
            LOGGER.error("doApply ",ex);
        }
    }

    /**
     * Ok button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void doOk(Message message) {
        // doApply reports no outcome, so the dialog is passivated after every apply attempt,
        // including one stopped by a validation message.
        doApply(message);
        passivate();
    }

    /**
     * Cancel button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void doCancel(Message message) {
        passivate();
    }

    /**
     * Display name parts.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void textEndClicked(Message message) {
        try {
            Mask mask = getMask();
            JTextField textEnd = (JTextField) mask.getComponent("TEXT_END");
            JTextField textDigit = (JTextField) mask.getComponent("TEXT_DIGIT");
            JTextField textPrefix = (JTextField) mask.getComponent("TEXT_PREFIX");
            JTextField textSuffix = (JTextField) mask.getComponent("TEXT_SUFFIX");
            JLabel labelType = (JLabel) mask.getComponent("LABEL_TYPE");

            // For types other than tapes the width equals the end value's length, as in rdigit.
            if (!labelType.getText().equals("tapes")) {
                int nbdig = textEnd.getText().length();

                textDigit.setText("" + nbdig);
            } else {

                // A tape name longer than tape_limit only triggers a warning; the width is still
                // set below.
                if ((textEnd.getText().length() + textPrefix.getText().length() + textSuffix.getText().length()) > tape_limit) {

                    JOptionPane.showMessageDialog((JDialog) mask.getRootComponent(), String.format(Translator.translate("ASPRO_TAPE_VALUE_LIMIT_MSG"),tape_limit), Translator.translate("WARNING"), JOptionPane.WARNING_MESSAGE);

                }
                // The width fills what the prefix leaves; e.g. prefix "AB" with tape_limit 6 gives
                // 4. A prefix longer than tape_limit gives a negative width, and doApply pads only
                // for positive widths.
                int nbdig = tape_limit - textPrefix.getText().length();

                 textDigit.setText("" + nbdig);

            }

        }catch(Exception ex) {
            LOGGER.error("textEndClicked ",ex);
        }
    }

    /**
     * Close button action catching.
     *
     * @param message Message sent.
     */
    @SuppressWarnings("rawType")
    public void doClose(Message message) {
        // The window listener receives every window event; only WINDOW_CLOSING passivates, and the
        // others are ignored.
        WindowEvent e = (WindowEvent) message.getUserData();
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.passivate();
        }
    }

}
