/*
 * Lists the column-based ASCII file formats held by the shared FileFormatManager in a dialog and
 * lets the user create, edit, delete and inspect them. FormatEditor is the view: createSource
 * builds the ManageFormatsDialog, createModel returns the manager singleton,
 * createDefaultController installs ManageFormatsCtrl, and createSubComponent makes an
 * AsciiColumnedFormatWizard whose creation signal registers a new IOFormat and reloads the list.
 * The controller binds the dialog's buttons and list to actions that open the wizard, destroy a
 * stored config or notify the model with a named signal, and update reacts to those signals by
 * refreshing the list or the details panel. The file path is held by the editor and passed on to
 * the wizard whenever the wizard exists, so it may be set before or after the wizard is built.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Observable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileFormatManager;
import ru.telbeza.core.business.io.file.ascii.AsciiColumnedFormatConfig;
import ru.telbeza.core.business.io.file.ascii.FileAsciiColumnedReader;
import ru.telbeza.core.business.io.file.ascii.FileAsciiColumnedWriter;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent;
import ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.utils.Translator;

/**
 * Format Editor
 */
public class FormatEditor extends GenericDialogComponent
{
    /**
     * Signal for format selection
     */
    public static final String FORMAT_SELECTION_ITEM = "FORMAT_SELECTION_ITEM";

    /**
     * Select format signal
     */
    public static final String SELECT_FORMAT_SIGNAL = "SELECT_FORMAT_SIGNAL";

    /**
     * Remove format signal
     */
    public static final String REMOVE_FORMAT_SIGNAL = "REMOVE_FORMAT_SIGNAL";

    /**
     * Transparence color
     */
    private final static Color TRANSPARENT = new Color(3);

    /**
     * Format management dialog
     */
    public static class ManageFormatsDialog extends GenericDialog
    {
        /**
         * Delete button.
         */
        private JButton deleteButton_;

        /**
         * Edit button.
         */
        private JButton editButton_;

        /**
         * Group text field.
         */
        private JTextField groupTextField_;

        /**
         * Label text Field.
         */
        private JTextField labelTextField_;

        /**
         * Name text field.
         */
        private JTextField nameTextField_;

        /**
         * New button.
         */
        private JButton newButton_;

        /**
         * Format list.
         */
        private JList formatsList_;

        /**
         * Construct the dialog with an owner.
         * 
         * @param owner the owner of the dialog
         * @param modal if the dialog is modal
         * @throws HeadlessException if GraphicsEnvironment.isHeadless()
         */
        public ManageFormatsDialog(Dialog owner, boolean modal)
            throws HeadlessException
        {
            // The parent constructor runs first because initComponents reaches the inherited Ok,
            // Apply and Cancel buttons through their getters and places the content with
            // setCenterComponent.
            super(owner, modal);

            initComponents();
        }

        /**
         * Construct the dialog with no owner.
         * 
         * @throws HeadlessException if GraphicsEnvironment.isHeadless()
         */
        public ManageFormatsDialog()
            throws HeadlessException
        {
            super();

            initComponents();
        }

        /**
         * Return the format list.
         * 
         * @return the format list
         */
        public JList getFormatList()
        {
            // FormatEditor and the controller reach every widget only through these getters; the
            // list's selection drives the details panel and the edit and delete actions.
            return formatsList_;
        }

        /**
         * Return the New button.
         * 
         * @return the New button
         */
        public JButton getNewFormatButton()
        {
            return newButton_;
        }

        /**
         * Return the Delete button.
         * 
         * @return the Delete button
         */
        public JButton getDeleteFormatButton()
        {
            return deleteButton_;
        }

        /**
         * Return the Edit button.
         * 
         * @return the Edit button
         */
        public JButton getEditFormatButton()
        {
            return editButton_;
        }

        /**
         * Return the format name text field
         * 
         * @return the format name text field
         */
        public JTextField getFormatNameText()
        {
            // The three text fields are filled from the selected format by updatePanel, which also
            // makes them read-only on every call.
            return nameTextField_;
        }

        /**
         * Return the format label text field
         * 
         * @return the format label text field
         */
        public JTextField getFormatLabelText()
        {
            return labelTextField_;
        }

        /**
         * Return the format group text field
         * 
         * @return the format group text field
         */
        public JTextField getFormatGroupText()
        {
            return groupTextField_;
        }

        // ////////////// INIT //////////////////

        /**
         * Init components.
         */
        private void initComponents()
        {
            // APPLY BUTTON
            getApplyButton().setVisible(false);
            // CANCEL
            getCancelButton().setVisible(false);
            // OK
            getOkButton().setText(Translator.translate("CLOSE"));

            // INFO
            final JPanel infoPanel = new JPanel(new BorderLayout());
            // The right-hand panel shows the name, label and group of the selected format.
            final Border infoPanelBorder = new TitledBorder(Translator.translate("INFO"));
            infoPanel.setBorder(infoPanelBorder);

            // fields info panel
            final JPanel fieldsInfoPanel = new JPanel();
            // A two-column grid: labels go in column 0 with weight .1 and text fields in column 1
            // with weight 1, so of any spare width the field column gets 1/1.1, about 91%, and the
            // label column about 9%.
            fieldsInfoPanel.setLayout(new GridBagLayout());

            // One constraints object is reused for all six cells, so every field that differs
            // between cells (grid position, weights, insets) is set again before each add.
            final GridBagConstraints c = new GridBagConstraints();

            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.NORTHWEST;

            // The label's inset has no right padding and the field's has no left padding, so each
            // pair sits flush while keeping 5 px on the outer sides and between rows.
            final Insets inset1 = new Insets(5, 5, 5, 0);
            final Insets inset2 = new Insets(5, 0, 5, 5);

            // name
            final JLabel nameLabel = new JLabel(Translator.translate("NAME") + " :");
            c.weightx = .1;
            c.weighty = .1;
            c.gridx = 0;
            c.gridy = 0;
            c.insets = inset1;
            fieldsInfoPanel.add(nameLabel, c);

            nameTextField_ = new JTextField();
            // A preferred width of 150 px keeps the empty field from collapsing before any text is
            // set.
            nameTextField_.setPreferredSize(new Dimension(150, 24));
            c.weightx = 1.;
            c.weighty = 1.;
            c.gridx = 1;
            c.gridy = 0;
            c.insets = inset2;
            fieldsInfoPanel.add(nameTextField_, c);

            // label
            final JLabel labelFormatLabel = new JLabel(Translator.translate("LABEL") + " :");
            c.weightx = .1;
            c.weighty = .1;
            c.gridx = 0;
            c.gridy = 1;
            c.insets = inset1;
            fieldsInfoPanel.add(labelFormatLabel, c);

            labelTextField_ = new JTextField();
            labelTextField_.setPreferredSize(new Dimension(150, 24));
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 1.;
            c.weighty = 1.;
            c.insets = inset2;
            fieldsInfoPanel.add(labelTextField_, c);

            // group
            final JLabel groupLabel = new JLabel(Translator.translate("GROUP") + " :");
            c.weightx = .1;
            c.weighty = .1;
            c.gridx = 0;
            c.gridy = 2;
            c.insets = inset1;
            fieldsInfoPanel.add(groupLabel, c);

            groupTextField_ = new JTextField();
            groupTextField_.setPreferredSize(new Dimension(150, 24));
            c.gridx = 1;
            c.gridy = 2;
            c.weightx = 1.;
            c.weighty = 1.;
            c.insets = inset2;
            fieldsInfoPanel.add(groupTextField_, c);

            // Placing the grid at NORTH keeps the rows at their preferred height at the top
            // instead of stretching them over the whole panel.
            infoPanel.add(fieldsInfoPanel, BorderLayout.NORTH);

            // FORMATS PANEL
            final JPanel formatsPanel = new JPanel();
            formatsPanel.setLayout(new BorderLayout());
            formatsPanel.setBorder(BorderFactory.createCompoundBorder(
                new TitledBorder(Translator.translate("FORMATS")), BorderFactory.createEmptyBorder(5,
                    5, 5, 5)));
            // The list is filled by updateList with IOFormat objects, which updatePanel,
            // activeFileFormatWizard and doDeleteFormat cast back from the selected value.
            formatsList_ = new JList();
            formatsList_.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
            formatsPanel.add(new JScrollPane(formatsList_), BorderLayout.CENTER);
            // A JPanel uses FlowLayout by default, so the three buttons sit side by side in a
            // centred row under the list.
            JPanel buttonsPanel_ = new JPanel();
            // NEW
            final Dimension d = new Dimension(32, 32);
            newButton_ = new JButton();
            // The icon path is resolved relative to the package of the FormatEditor class.
            newButton_.setIcon(new ImageIcon(FormatEditor.class
                .getResource("images/add.png")));
            newButton_.setPreferredSize(d);
            // An empty border with 5 px left and right padding replaces the button frame, and the
            // button is made non-opaque so that only the icon is drawn.
            newButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
            newButton_.setOpaque(false);
            newButton_.setBackground(TRANSPARENT);
            buttonsPanel_.add(newButton_);
            // DELETE
            deleteButton_ = new JButton();
            deleteButton_.setIcon(new ImageIcon(FormatEditor.class
                .getResource("images/trash.png")));
            deleteButton_.setPreferredSize(d);
            deleteButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
            deleteButton_.setOpaque(false);
            deleteButton_.setBackground(TRANSPARENT);
            buttonsPanel_.add(deleteButton_);
            // EDIT
            editButton_ = new JButton();
            editButton_.setIcon(new ImageIcon(FormatEditor.class
                .getResource("images/config.png")));
            editButton_.setPreferredSize(d);
            editButton_.setBorder(new EmptyBorder(new Insets(0, 5, 0, 5)));
            editButton_.setOpaque(false);
            editButton_.setBackground(TRANSPARENT);
            buttonsPanel_.add(editButton_);
            formatsPanel.add(buttonsPanel_, BorderLayout.SOUTH);

            // ALL COMPONENTS
            final Box allComponentsbox = new Box(BoxLayout.X_AXIS);
            allComponentsbox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            allComponentsbox.add(formatsPanel);
            allComponentsbox.add(Box.createRigidArea(new Dimension(5, 0)));
            allComponentsbox.add(infoPanel);

            setCenterComponent(allComponentsbox);

            // Packing sizes the dialog from its components' preferred sizes, so it has to come
            // after every component is added.
            pack();
        }
    }

    /**
     * Main for testing.
     * 
     * @param args command arguments
     */
    public static void main(String[] args)
    {
        // The first command argument, when one is given, becomes the file path passed to the
        // wizard; the editor has no parent container.
        new FormatEditor(null, args != null && args.length > 0 ? args[0] : null).setVisible(true);
    }

    /**
     * Logger
     */
    private static final Logger LOGGER = Logger.getLogger(FormatEditor.class);

    // ////////////// ATTRIBUTES //////////////////

    /**
     * File format wizard.
     */
    private AsciiColumnedFormatWizard fileFormatWiz_;

    /**
     * File path.
     */
    private String filePath_;

    // ////////////// CONSTRUCTOR //////////////////

    /**
     * Constructs a new instance.
     * 
     * @param parent parent
     */
    public FormatEditor(Container parent)
    {
        super(parent);
    }

    /**
     * Constructs a new instance.
     * 
     * @param parent parent
     * @param filePath the file path
     */
    private FormatEditor(Container parent, String filePath)
    {
        super(parent);

        setFilePath(filePath);
    }

    // ////////////// PUBLIC METHODS //////////////////

    /**
     * Add the controller to listen to properties selection update
     * 
     * @param listener listener to connect
     * @return the connection
     */
    public Connection connectFormatSelectionListener(PropertiesSelectionSignalListener listener)
    {
        // The cast requires the installed controller to be a Controller; the connection calls the
        // listener's propertiesSelected when the FORMAT_SELECTION_ITEM signal is sent, which apply
        // does with the manager under that same key.
        final Controller ctrl = (Controller)getController();

        return ctrl.addConnection(listener, "propertiesSelected", FORMAT_SELECTION_ITEM,
            PropertiesSelectionSignalEvent.class);
    }

    /**
     * setter for filePath
     * 
     * @param filePath file path for setting
     */
    public void setFilePath(String filePath)
    {
        // The path is stored so that createSubComponent can hand it to a wizard built later, and
        // it is forwarded at once when the wizard already exists.
        filePath_ = filePath;

        if (fileFormatWiz_ != null)
        {
            fileFormatWiz_.setFilePath(filePath_);
        }
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#createSource(java.lang.Object)
     * @param parent parent
     * @return {@link Component}
     */
    @Override
    protected Component createSource(Object parent)
    {
        // When the parent GUI is a Dialog the manager dialog is created modal and owned by it; any
        // other parent, including null, gives an ownerless dialog.
        final Object parentGui = getParentGUI();

        return parentGui instanceof Dialog ? new ManageFormatsDialog((Dialog)parentGui, true)
            : new ManageFormatsDialog();
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#createDefaultController()
     * @return {@link ControllerI}
     */
    @Override
    protected ControllerI createDefaultController()
    {
        // The controller wires the buttons and list; see ManageFormatsCtrl.initActions.
        return new ManageFormatsCtrl();
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#createSubComponent()
     */
    @Override
    protected void createSubComponent()
    {
        // PASS THE MANAGE FORMATS FRAME TO ACHIEVE DEPENDENCE
        fileFormatWiz_ = new AsciiColumnedFormatWizard(null,
            (ManageFormatsDialog)getGUI());

        // Hands over a path stored before the wizard existed, such as the one given to the private
        // constructor.
        if (filePath_ != null)
        {
            fileFormatWiz_.setFilePath(filePath_);
        }

        // The wizard fires this listener when it finishes creating a format.
        fileFormatWiz_.connectFormatCreationListener(new PropertiesSelectionSignalListener()
        {
            /**
             * @see ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalListener#propertiesSelected(ru.telbeza.core.foundation.model.event.PropertiesSelectionSignalEvent)
             * @param ev event
             */
            public void propertiesSelected(PropertiesSelectionSignalEvent ev)
            {
                // The selection carries the wizard's config under the key FORMAT_CREATION_ITEM,
                // and the cast requires it to be an AsciiColumnedFormatConfig.
                final Properties p = ev.getSelection();

                LOGGER.debug("OK OK new format");

                final AsciiColumnedFormatConfig config =
                    (AsciiColumnedFormatConfig)p.get("FORMAT_CREATION_ITEM");
                config.dump();

                IOFormat format = null;
                // The family string ColumnedASCII is the same one updateList groups by, so a
                // format built here shows up in the list after the refresh below; reading and
                // writing use the columned ASCII reader and writer classes.
                format =
                    new IOFormat(config.getFormatExtension(), "ColumnedASCII",
                        config.getFormatLabel(), null, FileAsciiColumnedReader.class,
                        FileAsciiColumnedWriter.class);

                // The format goes into the singleton manager, which is also this component's
                // model.
                FileFormatManager.instance().addFormat(format);
                FileFormatManager.instance().dump();

                // updates the formats list
                updateList();
            }

            /**
             * @see ru.telbeza.core.foundation.model.event.SignalListener#signalPerformed(ru.telbeza.core.foundation.model.event.SignalEvent)
             * @param ev event
             */
            public void signalPerformed(SignalEvent ev)
            {
            }
        });
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#createModel()
     * @return {@link ModelI}
     */
    @Override
    protected ModelI createModel()
    {
        // The model is the process-wide singleton, so every FormatEditor instance shows and
        // changes the same set of formats.
        return FileFormatManager.instance();
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#update(java.util.Observable,
     *      java.lang.Object)
     * @param o observe
     * @param arg the parameter
     */
    @Override
    public void update(Observable o, Object arg)
    {
        LOGGER.debug("View notified");

        // A remove signal reloads the list and a select signal refreshes only the details panel;
        // any notification that is not a SignalEvent reloads the list.
        if (arg instanceof SignalEvent)
        {
            final SignalEvent e = (SignalEvent)arg;

            if (e.getName() == REMOVE_FORMAT_SIGNAL)
            {
                updateList();
            }
            if (e.getName() == SELECT_FORMAT_SIGNAL)
            {
                updatePanel();
            }
        }
        else
        {
            updateList();
        }
    }

    /**
     * Update the details panel and the formats list.
     */
    @Override
    public void updateView()
    {
        // Refreshes the details from the current selection, then reloads the list from the model.
        updatePanel();
        updateList();
    }

    // ////////////// PRIVATE METHODS //////////////////

    /**
     * Update the editing panel.
     */
    private void updatePanel()
    {
        // An empty selection gives null here, which clears all three fields; otherwise they show
        // the format's name, label and group ID.
        final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();

        final JList list = gui.getFormatList();

        final IOFormat format = (IOFormat)list.getSelectedValue();

        if (format == null)
        {
            gui.getFormatNameText().setText("");
            gui.getFormatLabelText().setText("");
            gui.getFormatGroupText().setText("");
        }
        else
        {
            gui.getFormatNameText().setText(format.getName());
            gui.getFormatLabelText().setText(format.getLabel());
            gui.getFormatGroupText().setText(format.getGroupID());
        }

        // The fields are for display only; changes to a format go through the wizard.
        gui.getFormatNameText().setEditable(false);
        gui.getFormatLabelText().setEditable(false);
        gui.getFormatGroupText().setEditable(false);
    }

    /**
     * Update the list.
     */
    private void updateList()
    {
        // Rebuilds the list from the ColumnedASCII family of the manager's current formats.
        final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();
        final FileFormatManager fmgr = (FileFormatManager)getModel();

        final JList list = gui.getFormatList();
        list.removeAll();

        // The group is built again on each call, so it reflects additions and removals made since
        // the last refresh.
        final IOFormatGroup format_group = fmgr.buidFormatGroupFromFamily("ColumnedASCII");

        // A group with no format gives null: the list is then emptied.
        final IOFormat[] formats = format_group.getFormats() == null ? new IOFormat[0] : format_group.getFormats();

        if (formats != null)
        {
            for (int i = 0; i <= formats.length; i++)
            {
                // setListData replaces the list's whole content with the given array; an empty
                // array leaves the list empty.
                list.setListData(formats);
            } // for
        } // if
    }

    /**
     * active the files format wizard.
     * 
     * @param edition edition
     */
    public void activeFileFormatWizard(boolean edition)
    {
        // The wizard exists only after createSubComponent has run; before that the call does
        // nothing.
        if (fileFormatWiz_ != null)
        {
            final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();

            AsciiColumnedFormatConfig config;

            final JList list = gui.getFormatList();

            final IOFormat format = (IOFormat)list.getSelectedValue();

            // Editing needs a selected format and returns without opening the wizard when none is
            // selected; it loads the saved config named after the format's name.
            if (edition)
            {
                if (format == null)
                {
                    return;
                }

                config = new AsciiColumnedFormatConfig(format.getName());
                config.load();

                fileFormatWiz_.setModel(config);
            }
            else
            {
                // A new format starts from a config with a null name, which the wizard fills in.
                config = new AsciiColumnedFormatConfig(null);
                fileFormatWiz_.setModel(config);
            }

            // When the user finishes, the wizard's creation signal reaches the listener set up in
            // createSubComponent, which registers the format and reloads the list.
            fileFormatWiz_.setVisible(true);
        }
    }

    /**
     * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#dispose()
     */
    @Override
    public void dispose()
    {
        // The wizard is disposed before the dialog itself.
        fileFormatWiz_.dispose();
        super.dispose();
    }

    /**
     * Format manager controller.
     */
    public static class ManageFormatsCtrl extends GenericCtrl
    {
        // ////////////// INIT ////////////////

        /**
         * @see ru.telbeza.core.foundation.component.genericdialog.GenericCtrl#initActions()
         */
        @Override
        public void initActions()
        {
            // init super
            super.initActions();

            // The actions name methods of this class by string, so renaming doNewFormat,
            // doEditFormat, doDeleteFormat, doSelectFormat or checkSelectedFormat means changing
            // these strings too; edit and delete are tied to checkSelectedFormat.
            final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();

            // new
            addTargetAction(this, "doNewFormat", gui.getNewFormatButton());

            // edit
            addTargetAction(
                this,
                "doEditFormat",
                "checkSelectedFormat",
                gui.getEditFormatButton(),
                true);

            // delete
            addTargetAction(
                this,
                "doDeleteFormat",
                "checkSelectedFormat",
                gui.getDeleteFormatButton(),
                false);

            // select
            addTargetAction(this, "doSelectFormat", gui.getFormatList(), ListSelectionEvent.class);
        }

        // ////////////// PUBLIC METHODS ////////////////

        /**
         * Returns is selected.
         * 
         * @return if a format is selected
         */
        public boolean checkSelectedFormat()
        {
            // True as soon as the list has any selected row; edit and delete are bound to this
            // check.
            final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();

            final JList list = gui.getFormatList();

            return !list.isSelectionEmpty();
        }

        // ////////////// GENERIC CTRL ////////////////

        /**
         * Be notified the ok button is hit. Sends the format manager to the selection listeners.
         * 
         * @param e Action event
         */
        @Override
        public void doOk(ActionEvent e)
        {
            // APPLY SELECTION
            apply();

            // The manager is sent to the selection listeners before the inherited Ok handling
            // runs.
            super.doOk(e);
        }

        /**
         * Be notified the apply button is hit. Sends the format manager to the selection listeners.
         * 
         * @param e Action event
         */
        @Override
        public void doApply(ActionEvent e)
        {
            // APPLY SELECTION
            apply();

            // As with Ok, listeners get the manager before the inherited Apply handling.
            super.doApply(e);
        }

        // ////////////// FORMATS ACTIONS ////////////////

        /**
         * Add a new format
         * 
         * @param e event
         */
        public void doNewFormat(ActionEvent e)
        {
            // Opens the wizard with an empty config.
            final FormatEditor manageFormats = (FormatEditor)getView();
            manageFormats.activeFileFormatWizard(false);
        }

        /**
         * Edit the selected format.
         * 
         * @param e event
         */
        public void doEditFormat(ActionEvent e)
        {
            // Opens the wizard on the saved config of the selected format.
            final FormatEditor manageFormats = (FormatEditor)getView();
            manageFormats.activeFileFormatWizard(true);
        }

        /**
         * Delete the selected format.
         * 
         * @param e event
         */
        public void doDeleteFormat(ActionEvent e)
        {
            // The model is the FileFormatManager singleton returned by createModel.
            final FileFormatManager f = (FileFormatManager)getView().getModel();
            final ManageFormatsDialog gui = (ManageFormatsDialog)getGUI();

            LOGGER.debug("Delete format");

            final JList list = gui.getFormatList();

            final IOFormat format = (IOFormat)list.getSelectedValue();

            // confirmation dialog
            final int status =
                JOptionPane.showOptionDialog(
                    getGUI(),
                    Translator.translate("DO_U_REALLY_WANT_DELETE_FORMAT"),
                    Translator.translate("CONFIRM"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE,
                    null,
                    null,
                    null);

            // Only a Yes answer deletes; No or closing the confirmation dialog, which returns
            // CLOSED_OPTION, keeps the format.
            if (status == JOptionPane.YES_OPTION)
            {
                // The stored config is looked up by the selected format's name and destroyed
                // first; if that throws, the error is shown and the method returns before the
                // format leaves the manager, so list and storage stay in step.
                final AsciiColumnedFormatConfig config =
                    new AsciiColumnedFormatConfig(format.getName());

                try
                {
                    config.destroy();
                }
                catch (IOException ex)
                {
                    JOptionPane.showMessageDialog(getGUI(),
                        Translator.translate("ERROR") + ": " + ex.getMessage(),
                        Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // After removal the REMOVE signal makes update reload the list, and checkEnable
                // re-evaluates the edit and delete bindings now that the selection has changed.
                f.removeFormat(format);
                f.dump();

                f.notify(REMOVE_FORMAT_SIGNAL);

                checkEnable();
            }
        }

        /**
         * Select the selected format.
         * 
         * @param e event
         */
        public void doSelectFormat(ListSelectionEvent e)
        {
            // The SELECT signal makes update refresh the panel; the panel is also refreshed
            // directly here, and checkEnable re-evaluates the edit and delete bindings for the new
            // selection.
            final FileFormatManager fmgr = (FileFormatManager)getView().getModel();

            fmgr.notify(SELECT_FORMAT_SIGNAL);

            // UPDATES THE DETAILS PANEL
            final FormatEditor manageFormats = (FormatEditor)getView();
            manageFormats.updatePanel();
            checkEnable();
        }

        // ////////////// PRIVATE METHODS ////////////////

        /**
         * Send the format manager to the selection listeners.
         */
        private void apply()
        {
            // Wraps the manager in Properties under FORMAT_SELECTION_ITEM and sends it on the
            // signal of the same name, which is what connectFormatSelectionListener subscribes to.
            final FileFormatManager fmgr = (FileFormatManager)getView().getModel();
            Properties p = null;

            p = new Properties();
            p.put(FORMAT_SELECTION_ITEM, fmgr);

            final String signal = FORMAT_SELECTION_ITEM;

            if (p != null)
            {
                send(signal, p);
            }
        }
    }
}
