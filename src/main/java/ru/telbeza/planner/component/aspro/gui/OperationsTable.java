/*
 * Lays out a window for editing and running a list of commands. It shows a header of status
 * labels, two selection radio options, a table in a scroll pane with a column of help and insert
 * buttons beside it, a row of check-and-lock, apply and cancel buttons, and a read-only message
 * area. The constructor sets the translated title and icon, then initGUI builds each component and
 * adds it straight to the content pane with one GridBagLayout and one reused GridBagConstraints.
 * The labels start with no text, the table keeps JTable's default model, and no listeners are
 * attached, so this class builds only the view.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class OperationsTable extends JFrame {
    /**
     * The header labels are created empty and named; their text is not set in this class.
     */
    private JLabel labelName = null;
    private JLabel profiles = null;
    private JLabel locked = null;
    private JLabel registers = null;
    private JLabel commons = null;

    private JTextArea msgtxt = null;

    private JButton select = null;
    private JButton apply = null;
    private JButton cancel = null;
    private JButton cmd = null;
    private JButton com = null;
    private JButton operationButton = null;
    private JButton insert = null;
    /**
     * The two radios share selectionGroup, so only one is selected at a time; newSelectionRadio
     * starts selected.
     */
    private JRadioButton myProfilesRadio = null;
    private JRadioButton newSelectionRadio = null;
    private ButtonGroup selectionGroup = null;
    private JPanel p1 = null;

    /**
     * The table starts with JTable's default empty model; initGUI sets its row height to 25
     * pixels.
     */
    private JTable table = null;

    public OperationsTable() {
        super(Translator.translate("ASPRO_OPERATIONS_TABLE"));
        this.setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
        initGUI();
    }

    /**
     * Grid plan: row 0 holds the name label across columns 1 to 3, row 1 the three counters, and
     * row 2 the locked label and both radios. Rows 4 to 13 hold the table in columns 1 and 2
     * beside the column-3 buttons in rows 4 to 7, row 15 the action buttons, and rows 16 and 17
     * the message area. Rows 3 and 14 hold nothing, so GridBagLayout gives them no height.
     * setConstraints stores a copy, so each placement uses the values set just before it.
     */
    protected void initGUI() {
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        int y = 0;
        constraints.gridx = 0;
        constraints.gridy = y;
        // The gridheight of 20 is only a starting value; it is reset to 1 before the first
        // component is added. The weightx of 1.0 stays in force for every component up to the
        // table.
        constraints.gridwidth = 5;
        constraints.gridheight = 20;
        constraints.weightx = 1.0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.ipadx = 0;
        constraints.ipady = 0;
        this.getContentPane().setLayout(grid);
        labelName = new JLabel();
        labelName.setName("LABEL_NAME");
        profiles = new JLabel();
        profiles.setName("PROFILES");
        locked = new JLabel();
        locked.setName("LOCKED");
        registers = new JLabel();
        registers.setName("REGISTERS");
        commons = new JLabel();
        commons.setName("COMMONS");
        table = new JTable();
        table.setName("MODEL");

        select = new JButton(Translator.translate("ASPRO_CHECK_AND_LOCK"));
        select.setName("CHECK_AND_LOCK_BUTTON");

        apply = new JButton(Translator.translate("ASPRO_APPLY_COMMANDS"));
        apply.setName("APPLY_BUTTON");

        cancel = new JButton(Translator.translate("CANCEL"));
        cancel.setName("CANCEL_BUTTON");

        cmd = new JButton(Translator.translate("ASPRO_COMMAND_HELP"));
        cmd.setName("CMD_BUTTON");

        com = new JButton(Translator.translate("ASPRO_VIEW_PARAMETERS"));
        com.setName("COMMON_BUTTON");

        operationButton = new JButton(Translator.translate("ASPRO_OPERATION_HELP"));
        operationButton.setName("OPERATION_BUTTON");

        insert = new JButton(Translator.translate("ASPRO_INSERT_COMMAND"));
        insert.setName("INSERT_BUTTON");

        // Five rows by forty columns is the area's preferred size; it is read-only and starts with
        // a single space.
        msgtxt = new JTextArea(" ", 5, 40);
        msgtxt.setEditable(false);
        msgtxt.setName("MSG_TXT");

        selectionGroup = new ButtonGroup();

        myProfilesRadio = new JRadioButton(Translator.translate("ASPRO_USE_MY_PROFILES"));
        // The white radio backgrounds match the content pane, which is also set to white.
        myProfilesRadio.setBackground(Color.WHITE);
        myProfilesRadio.setName("MY_PROF_RADIO_BUTTON");

        newSelectionRadio = new JRadioButton(Translator.translate("ASPRO_DEFINE_NEW_SELECTION"), true);
        newSelectionRadio.setName("NEW_SELEC_RADIO_BUTTON");
        newSelectionRadio.setBackground(Color.WHITE);

        selectionGroup.add(myProfilesRadio);
        selectionGroup.add(newSelectionRadio);

        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = y;

        p1 = new JPanel();
        p1.setLayout(new GridLayout(2, 1));

        // Row 0: the name label spans three columns so it sits above the whole header.
        y = 0;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 3;
        grid.setConstraints(labelName, constraints);
        this.getContentPane().add(labelName);

        y = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = y;
        grid.setConstraints(profiles, constraints);
        this.getContentPane().add(profiles);
        constraints.gridx = 2;
        grid.setConstraints(registers, constraints);
        this.getContentPane().add(registers);
        constraints.gridx = 3;
        grid.setConstraints(commons, constraints);
        this.getContentPane().add(commons);

        // Row 2 has the locked label in column 1 and the two radios in columns 2 and 3, under the
        // counters.
        y = 2;
        constraints.gridwidth = 1;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridx = 1;
        grid.setConstraints(locked, constraints);
        this.getContentPane().add(locked);

        constraints.gridwidth = 1;
        constraints.gridx = 2;
        grid.setConstraints(myProfilesRadio, constraints);
        this.getContentPane().add(myProfilesRadio);
        constraints.gridx = 3;
        grid.setConstraints(newSelectionRadio, constraints);
        this.getContentPane().add(newSelectionRadio);

        // The buttons stack in column 3 from row 4 down, level with the top of the table, which
        // takes columns 1 and 2 from the same row.
        y = 4;
        constraints.gridx = 3;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        grid.setConstraints(cmd, constraints);
        this.getContentPane().add(cmd);
        y++;
        constraints.gridy = y;
        grid.setConstraints(operationButton, constraints);
        this.getContentPane().add(operationButton);
        y++;
        constraints.gridy = y;
        grid.setConstraints(com, constraints);
        this.getContentPane().add(com);
        y++;
        constraints.gridy = y;

        grid.setConstraints(insert, constraints);
        this.getContentPane().add(insert);

        this.getContentPane().setBackground(Color.WHITE);

        // The table spans ten rows and gets weighty 1, the largest vertical weight, so it takes
        // most of the spare height. BOTH fill lets the scroll pane grow in both directions, and
        // the JScrollPane also displays the table header.
        y = 4;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 2;
        constraints.gridheight = 10;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        table.setRowHeight(25);
        JScrollPane scrol = new JScrollPane(table);
        grid.setConstraints(scrol, constraints);
        this.getContentPane().add(scrol);
        this.getContentPane().setBackground(Color.WHITE);
        y = 15;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        // Weights go back to 0 so the action buttons keep their preferred height and add no weight
        // of their own.
        constraints.weightx = 0;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        grid.setConstraints(select, constraints);
        this.getContentPane().add(select);
        constraints.gridx = 2;
        grid.setConstraints(apply, constraints);
        this.getContentPane().add(apply);
        constraints.gridx = 3;
        grid.setConstraints(cancel, constraints);
        this.getContentPane().add(cancel);
        this.getContentPane().setBackground(Color.WHITE);

        y = 16;
        constraints.gridx = 1;
        constraints.gridy = y;
        constraints.gridwidth = 3;
        // weighty 0.5 gives the message area half the table's vertical weight, so it grows less
        // when the window gets taller.
        constraints.gridheight = 2;
        constraints.weightx = 1;
        constraints.weighty = 0.5;
        constraints.fill = GridBagConstraints.BOTH;
        JScrollPane scrolmsg = new JScrollPane(msgtxt);
        grid.setConstraints(scrolmsg, constraints);
        this.getContentPane().add(scrolmsg);
        // The window is fixed at 750 by 800 pixels at position 300,300.
        this.setLocation(300, 300);
        this.setSize(750, 800);
    }

}
