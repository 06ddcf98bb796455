/*
 * Builds the input form for defining a new table: a name, a type picked from three translated
 * items, prefix and suffix text, first and last values, a digit count with its check box,
 * increment, group, register number, three mutually exclusive radio options and a file field. The
 * constructor sets the title and icon, then initViewGUI creates every widget and places it on one
 * GridBagLayout panel, one row at a time, using a single shared constraints object. It then sets
 * the initial enabled and visible states from the starting selections and hands the panel to the
 * dialog. No listeners are registered here, so those states reflect only the selections at
 * construction time.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

/**
 * The widgets are kept as fields so they can still be reached after initViewGUI returns; nothing
 * in this class reads their values back.
 */
public class NewTable extends GenericDialog {
    private JLabel label_name = null;
    private JLabel label_type = null;
    private JLabel label_prefix = null;
    private JLabel label_suffix = null;
    private JLabel label_start = null;
    private JLabel label_end = null;
    private JLabel label_incr = null;
    private JLabel label_group = null;
    private JLabel label_reg_nb = null;
    private JLabel label_registers = null;
    private JLabel label_file = null;

    private JComboBox type_combo = null;
    /**
     * These three radio buttons share typeGroup, so selecting one clears the others.
     */
    private JRadioButton automaticRadio = null;
    private JRadioButton asproModelRadio = null;
    private JRadioButton tapeModelRadio = null;
    private ButtonGroup typeGroup = null;
    private JCheckBox rdigit = null;

    private JTextField text_name = null;
    private JTextField text_profiles = null;
    private JTextField text_prefix = null;
    private JTextField text_suffix = null;
    private JTextField text_start = null;
    private JTextField text_end = null;
    private JTextField text_digit = null;
    private JTextField text_incr = null;
    private JTextField text_group = null;
    private JTextField text_registers = null;
    private JTextField text_file = null;

    /**
     * The cast on null picks the superclass constructor overload that takes a Dialog owner;
     * initViewGUI runs once the title and icon are set.
     */
    public NewTable() {
        super((Dialog) null, Translator.translate("ASPRO_NEW_TABLE"), false);
        this.setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
        initViewGUI();
    }

    /**
     * Creates every widget, places them in a label column (gridx 1) and an input column (gridx 2)
     * on rows counted by y, applies the initial enabled and visible states, and installs the
     * panel. GridBagLayout.setConstraints stores a copy of the constraints, so reusing one object
     * is fine. Each change affects only components registered after it, which is why every row
     * block sets gridx, gridy and gridwidth again.
     */
    protected void initViewGUI() {
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // The row counter is incremented before each new row, so the rows run from 0 (name) to 14
        // (file).
        int y = 0;
        // Starting values for the shared constraints: weightx 1.0 lets cells take spare width,
        // weighty 0 keeps every row at its preferred height, and HORIZONTAL fill stretches the
        // inputs. The gridx 0 and gridwidth 3 set here are overwritten before any component is
        // placed.
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.gridwidth = 3;
        constraints.gridheight = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.PAGE_START;
        // This sets a 5-pixel gap around each cell; only the radio rows change it later.
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.ipadx = 0;
        constraints.ipady = 0;
        JPanel panelCenter = new JPanel();
        panelCenter.setLayout(grid);

        // The name and type labels get a colon and no component name; the labels given setName can
        // be looked up by that name through getName.
        label_name = new JLabel(Translator.translate("NAME") + ":");
        label_type = new JLabel(Translator.translate("TYPE") + ":");

        label_prefix = new JLabel(Translator.translate("ASPRO_PREFIX"));
        label_prefix.setName("LABEL_PREFIX");

        label_suffix = new JLabel(Translator.translate("ASPRO_SUFFIX"));
        label_suffix.setName("LABEL_SUFFIX");

        label_start = new JLabel(Translator.translate("ASPRO_FIRST_VALUE"));
        label_start.setName("LABEL_FIRST_VALUE");

        label_end = new JLabel(Translator.translate("ASPRO_LAST_VALUE"));
        label_end.setName("LABEL_LAST_VALUE");

        label_incr = new JLabel(Translator.translate("ASPRO_INCREMENT"));
        label_group = new JLabel(Translator.translate("ASPRO_GROUP"));
        label_reg_nb = new JLabel(Translator.translate("ASPRO_REGISTER_NUMBER"));
        label_registers = new JLabel(Translator.translate("ASPRO_REGISTER_LABELS"));
        label_file = new JLabel(Translator.translate("FILE") + " :");
        label_file.setName("LABEL_FILE");

        // automaticRadio is created selected, so the group starts with that choice and
        // asproModelRadio is unselected.
        typeGroup = new ButtonGroup();
        automaticRadio = new JRadioButton(Translator.translate("ASPRO_TYPE_AUTOMATIC"), true);
        automaticRadio.setName("RADIO_AUTOMATIC");

        asproModelRadio = new JRadioButton(Translator.translate("ASPRO_TYPE_ASPRO_MODEL"));
        asproModelRadio.setName("RADIO_ASPRO_MODEL");

        tapeModelRadio = new JRadioButton(Translator.translate("ASPRO_TYPE_STANDARD_TAPE"));
        tapeModelRadio.setName("RADIO_TAPE_MODEL");

        typeGroup.add(automaticRadio);
        typeGroup.add(asproModelRadio);
        typeGroup.add(tapeModelRadio);
        // The box is created checked, so the check at the digit row leaves text_digit enabled.
        rdigit = new JCheckBox(Translator.translate("ASPRO_CONSTANT_NUM_OF_DIGITS"), true);
        rdigit.setName("RADIO_DIGIT");

        text_name = new JTextField();
        text_name.setName("TEXT_NAME");

        text_prefix = new JTextField("");
        text_prefix.setName("TEXT_PREFIX");

        text_suffix = new JTextField("");
        text_suffix.setName("TEXT_SUFFIX");

        // setDocument replaces the field's content, so each numeric field gets its FormatNumeric
        // document first and setText("1") afterwards; the reverse order would drop the initial
        // text. The column count of 1 only sets the preferred width, and the HORIZONTAL fill
        // widens the field.
        text_profiles = new JTextField(1);
        text_profiles.setDocument(new FormatNumeric(false, false, this));
        text_profiles.setText("1");

        text_start = new JTextField(1);
        // The start and end fields pass true as the second FormatNumeric flag, while the
        // increment, group, digit and register fields pass false.
        text_start.setDocument(new FormatNumeric(false, true, this));
        text_start.setText("1");
        text_start.setName("TEXT_START");

        text_end = new JTextField(1);
        text_end.setDocument(new FormatNumeric(false, true, this));
        text_end.setText("1");
        text_end.setName("TEXT_END");

        text_incr = new JTextField(1);
        text_incr.setDocument(new FormatNumeric(false, false, this));
        text_incr.setText("1");
        text_incr.setName("TEXT_INCR");

        text_group = new JTextField(1);
        text_group.setDocument(new FormatNumeric(false, false, this));
        text_group.setText("1");
        text_group.setName("TEXT_GROUP");

        text_digit = new JTextField(1);
        text_digit.setDocument(new FormatNumeric(false, false, this));
        text_digit.setText("1");
        text_digit.setName("TEXT_DIGIT");

        text_registers = new JTextField();
        text_registers.setDocument(new FormatNumeric(false, false, this));
        text_registers.setText("1");
        text_registers.setName("TEXT_REGISTER");

        text_file = new JTextField();
        text_file.setText("");
        text_file.setName("TEXT_FILE");

        // The item order fixes the combo indices 0 to 2; JComboBox selects the first item, the
        // profiles type, at first.
        String[] typeItems = {
                Translator.translate("ASPRO_TYPE_PROFILES"),
                Translator.translate("ASPRO_TYPE_TAPES"),
                Translator.translate("ASPRO_TYPE_OTHER")
        };
        type_combo = new JComboBox(typeItems);
        type_combo.setName("ASPRO_TYPE_COMBO");

        // Row 0: the name field spans columns 2 and 3 (gridwidth 2), and every later input goes
        // back to width 1.
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridy = y;
        grid.setConstraints(label_name, constraints);
        panelCenter.add(label_name);
        constraints.gridwidth = 2;
        constraints.gridx = 2;
        grid.setConstraints(text_name, constraints);
        panelCenter.add(text_name);

        // The shared constraints still hold the previous row's column and width, so each row
        // resets gridx to the label column and moves y down.
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_type, constraints);
        panelCenter.add(label_type);
        constraints.gridwidth = 1;
        constraints.gridx = 2;
        grid.setConstraints(type_combo, constraints);
        panelCenter.add(type_combo);

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_prefix, constraints);
        panelCenter.add(label_prefix);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_prefix, constraints);
        panelCenter.add(text_prefix);

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_suffix, constraints);
        panelCenter.add(label_suffix);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_suffix, constraints);
        panelCenter.add(text_suffix);

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_start, constraints);
        panelCenter.add(label_start);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_start, constraints);
        panelCenter.add(text_start);

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_end, constraints);
        panelCenter.add(label_end);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_end, constraints);
        panelCenter.add(text_end);

        // Row 6 puts the check box itself in the label column and pairs it with the digit-count
        // field.
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(rdigit, constraints);
        panelCenter.add(rdigit);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_digit, constraints);
        panelCenter.add(text_digit);

        // The digit field is enabled from the box's state at this moment; because rdigit starts
        // checked, the field starts enabled, and toggling the box later changes nothing here.
        if (!rdigit.isSelected()) {
            text_digit.setEnabled(false);
        } else {
            text_digit.setEnabled(true);
        }

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_incr, constraints);
        panelCenter.add(label_incr);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_incr, constraints);
        panelCenter.add(text_incr);

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        grid.setConstraints(label_group, constraints);
        panelCenter.add(label_group);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_group, constraints);
        panelCenter.add(text_group);

        // Row 9 holds the register-number label and its field; row 10 holds only the
        // register-labels caption, with column 2 left empty.
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        grid.setConstraints(label_reg_nb, constraints);
        panelCenter.add(label_reg_nb);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_registers, constraints);
        panelCenter.add(text_registers);
        constraints.gridwidth = 1;

        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        grid.setConstraints(label_registers, constraints);
        panelCenter.add(label_registers);
        constraints.gridwidth = 1;

        // The three radios fill rows 11 to 13 in column 1, with a 40-pixel left inset that indents
        // them under the register-labels caption.
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        constraints.insets = new Insets(5, 40, 5, 5);
        grid.setConstraints(automaticRadio, constraints);
        panelCenter.add(automaticRadio);
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        grid.setConstraints(asproModelRadio, constraints);
        panelCenter.add(asproModelRadio);
        constraints.gridx = 1;
        y++;
        constraints.gridy = y;
        grid.setConstraints(tapeModelRadio, constraints);
        panelCenter.add(tapeModelRadio);

        if (type_combo.getSelectedItem() != Translator.translate("ASPRO_TYPE_TAPES")) {
            tapeModelRadio.setVisible(false);
        } else {
            tapeModelRadio.setVisible(true);
        }

        // Row 14 restores the 5-pixel insets; without this, the file label would inherit the
        // 40-pixel indent of the radio rows.
        y++;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(5, 5, 5, 5);
        grid.setConstraints(label_file, constraints);
        panelCenter.add(label_file);
        constraints.gridx = 2;
        constraints.gridwidth = 1;
        grid.setConstraints(text_file, constraints);
        panelCenter.add(text_file);

        // The file label and field are shown only when asproModelRadio is selected; since
        // automaticRadio starts selected, both start hidden.
        if (!asproModelRadio.isSelected()) {
            label_file.setVisible(false);
            text_file.setVisible(false);
        } else {
            label_file.setVisible(true);
            text_file.setVisible(true);
        }

        // Puts the panel in the GenericDialog north slot, hides the inherited help and apply
        // buttons, and fixes the window at 400 by 570 pixels at position 500,300.
        setNorthComponent(panelCenter);
        getHelpButton().setVisible(false);
        getApplyButton().setVisible(false);
        setLocation(500, 300);
        setSize(400, 570);
    }
}
