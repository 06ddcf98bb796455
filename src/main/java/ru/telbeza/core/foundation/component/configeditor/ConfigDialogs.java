/*
 * Shows modal dialogs that ask the user for one integer, a path, a string with a preselected
 * range, or a whole custom configuration. Each helper puts its value into a StaticConfig, or takes
 * the caller's ConfigI, and hands it to a ConfigDialog. The ConfigDialog wraps a ConfigEditor in a
 * scroll pane and lets its controller decide the result: Cancel sets a flag, and OK first writes
 * the editor values into the config. The caller then reads the same config object back through
 * getAnswer, which returns null after a cancel.
 */
package ru.telbeza.core.foundation.component.configeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.StringEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.utils.Translator;

/** Utility class to perform some common modal dialogs. */
public final class ConfigDialogs
{
    /**
     * Pairs PreselectionStringEditor with SelectionString values, so askString can show its text
     * with a range already selected.
     */
    private static PropertyType SELECTION_STRING =
        PropertyTypes.createCustomPropertyType(PreselectionStringEditor.class, new SelectionString());


    /** Ask for an integer using a simple dialog. */
    public static Integer askInteger(Container parent, String message, int initialValue)
    {
        StaticConfig cfg = new StaticConfig();
        cfg.setProperty(Translator.translate("Value"), initialValue, PropertyTypes.INTEGER);
        // Direct edition mode writes each validated value into cfg at once. With this single
        // property, the constructor also closes the dialog on explicit validation.
        ConfigDialog<StaticConfig> dialog = new ConfigDialog<StaticConfig>(parent, message, cfg, true);
        dialog.setVisible(true);

        ConfigI answer = dialog.getAnswer();
        // A null answer means the dialog was cancelled, so the method returns null rather than the
        // initial value.
        return answer == null? null : (Integer) answer.getProperty(Translator.translate("Value"));
    }

    public static String askDirectoryPath(Container parent, String message)
    {
        // Starts from the user's home directory and passes true, so the property uses the
        // directory path type.
        return askFilePath(parent, message, System.getProperty("user.home"), true);
    }

    /** Ask for a file path using a simple dialog. */
    public static String askFilePath(
        Container parent,
        String message,
        String initialDirectory,
        boolean isDirectory)
    {
        StaticConfig cfg = new StaticConfig();
        cfg.setProperty(
            Translator.translate("Path"),
            initialDirectory,
            isDirectory? PropertyTypes.PATH_TO_DIRECTORY : PropertyTypes.PATH_TO_FILE);

        ConfigDialog<StaticConfig> dialog = new ConfigDialog<StaticConfig>(parent, message, cfg, true);
        dialog.setVisible(true);

        ConfigI answer = dialog.getAnswer();
        return answer == null? null : (String) answer.getProperty(Translator.translate("Path"));
    }


    /** Creates a modal {@link ConfigDialog GenericDialog} for custom configurations. */
    public static <T extends ConfigI> T askCustomConfig(
        Container parent,
        String message,
        T customConfig)
    {
        // Uses non-direct mode and the default button labels. In this mode the editors' values
        // reach customConfig only when OK runs applyEdition.
        return askCustomConfig(parent, message, customConfig, false, null);
    }


    /** Creates a modal {@link ConfigDialog ConfigDialog} for custom configurations. */
    public static <T extends ConfigI> T askCustomConfig(
        Container parent,
        String message,
        T customConfig,
        boolean directEditionMode,
        String[] buttonLabels)
    {
        ConfigDialog<T> dialog = new ConfigDialog<T>(parent, message, customConfig, directEditionMode);
        // A non-null array needs at least two entries: index 0 labels OK and index 1 labels
        // Cancel. A shorter array throws ArrayIndexOutOfBoundsException.
        if (buttonLabels != null)
        {
            GenericDialog gui = (GenericDialog) dialog.getGUI();
            gui.getOkButton().setText(buttonLabels[0]);
            gui.getCancelButton().setText(buttonLabels[1]);
        }
        
        ((GenericDialog) dialog.getSource()).setModal(true);
        dialog.setVisible(true);
        // Returns the same customConfig object, filled in place, or null after a cancel. In direct
        // mode each validated edit has already been written into it, so a null answer does not
        // mean the object is unchanged.
        return dialog.getAnswer();
    }

    
    /** Creates a modal {@link ConfigDialog GenericDialog} for custom configurations. */
    public static <T extends ConfigI> T askCustomConfig(
        Container parent,
        String message,
        T customConfig,
        boolean modal)
    {
        // Always builds the dialog in direct edition mode and makes it modal, whatever the last
        // argument says.
        ConfigDialog<T> dialog = new ConfigDialog<T>(parent, message, customConfig, true);
        ((GenericDialog) dialog.getSource()).setModal(true);
        dialog.setVisible(true);
        return dialog.getAnswer();
    }


    /** Ask for a string in a simple dialog. The propertName is used as property name
     * when a configuration is passed to the dialog. */
    public static String askString(
        Container parent,
        String message,
        String propertyName,
        String initialValue,
        int selectionStart,
        int selectionEnd)
    {
        // Wraps the text and its selection bounds in a SelectionString. The SELECTION_STRING type
        // then makes the editor select that range when it shows the field.
        StaticConfig config = new StaticConfig();
        SelectionString value = new SelectionString();
        value.string = initialValue;
        value.start = selectionStart;
        value.end = selectionEnd;
        config.setProperty(propertyName, value, SELECTION_STRING);

        // There is one property in direct mode, so an explicit validation in the field triggers OK
        // without a button press.
        ConfigI answer = askCustomConfig(parent, message, config, true, null);
        if (answer == null)
            return null;
        // The value read back was built by PreselectionStringEditor.getValue, so only its text is
        // meaningful; start and end are 0.
        value = (SelectionString) answer.getProperty(propertyName);
        return value.string;
    }


    public static String askString(
        Container parent,
        String message,
        String propertyName,
        String initialValue)
    {
        // Selects the whole initial text. For example, "report.txt" gives the range 0 to 10.
        // initialValue must not be null because its length is read.
        return askString(parent, message, propertyName, initialValue, 0, initialValue.length());
    }
    


    /** A generic dialog to configure preferences and properties. */
    public static class ConfigDialog<T extends ConfigI> extends GenericDialogComponent
    {
        /**
         * Field initializers run after the super constructor, so getSource() already returns the
         * dialog's container when the editor is created.
         */
        ConfigEditor editor_ = new ConfigEditor((Container) getSource());
        /**
         * Set only by ConfigDialogCtrl.doCancel. Once it is true, getAnswer returns null.
         */
        boolean cancelled_;
        /**
         * Stays null unless the focus-following behaviour is switched on.
         */
        PropertyChangeListener focusListener_;


        /** Build the dialog. */
        public ConfigDialog(Container parent, String message, T config, boolean directEditionMode)
        {
            super(parent, true, true);

            // setConfig builds one editor per property whose type is not NONE. It has to run
            // before the editor GUI is wrapped and before the visible property count is checked.
            editor_.setConfig(config);
            editor_.setDirectEditionMode(directEditionMode);

            GenericDialog gui = (GenericDialog) getGUI();
            // The first line of the message becomes the title, and each later line becomes a label
            // above the editor. For example, "Rename\nEnter a name" gives the title "Rename" and
            // one label.
            String[] msgArray = message.split("\n");
            gui.setTitle(Translator.translate(msgArray[0]));
            
            JScrollPane scroll = new JScrollPane(new InternalPanel(editor_.getGUI(), msgArray));
            scroll.setBorder(BorderFactory.createEmptyBorder());
            // Each wheel or arrow step scrolls 16 pixels instead of the default step.
            scroll.getVerticalScrollBar().setUnitIncrement(16);
            
            gui.setCenterComponent(scroll);
            gui.getApplyButton().setVisible(false);
            gui.getHelpButton().setVisible(false);


            // This behaviour is opt-in: it runs only when the system property read here equals
            // "true", and the default is "false".
            if (System.getProperty("gaia.config_dialogs.scroll_follows_focus","false").equals("true"))
                makeScrollpaneFollowFocusedComponent(gui, scroll);


            // If there is only one property, the dialog closes as soon as the value is validated
            if (editor_.getVisiblePropertiesCount() == 1)
            {
                editor_.connectEditionListener(new EditionListener() {
                    public void propertyEdited(EditionInfo info)
                    {
                        // Only explicit validations close the dialog. Ordinary value changes in
                        // direct mode also send signals but are ignored here, and doOk then
                        // applies the edition and closes.
                        if (info.isExplicitValidation())
                            ((GenericCtrl) getController()).doOk(null);
                    }
                });
            }

            // Packs to the preferred size and then adds 20 pixels each way as margin. For example,
            // a packed 300x120 dialog becomes 320x140.
            gui.pack();
            int width = gui.getWidth();
            int height = gui.getHeight();
            gui.setSize(width + 20, height + 20);
            gui.setLocationRelativeTo(parent);
        }
        
        
        /** Makes the scrollpane containing the editor follow the focused components. */
        private void makeScrollpaneFollowFocusedComponent(GenericDialog gui, final JScrollPane scroll)
        {
            KeyboardFocusManager focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            
            focusListener_ = new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    String prop = e.getPropertyName();
                    if ("focusOwner".equals(prop))
                    {
                        // The new focus owner is null when focus leaves every component, and that
                        // case is ignored.
                        Container cont = (Container) e.getNewValue();
                        int y = 0;
                        if (cont == null)
                            return;

                        // Adds up the y offsets up the parent chain until the scroll pane is
                        // reached. For example, a field at y=40 inside a panel at y=300 gives 340.
                        while (cont != null && cont != scroll)
                        {
                            y += cont.getY();
                            cont = cont.getParent();
                        }
                        
                        // Asks the viewport to show a strip starting at the focused component and
                        // half the scroll pane tall, so the component sits in view with room below
                        // it.
                        scroll.getViewport().scrollRectToVisible(new Rectangle(0, y, 10, scroll.getHeight()/2));
                    }
                }
            };
            
            // The global focus listener is registered only while this dialog is active. Focus
            // changes in other windows therefore never scroll it, and the listener does not stay
            // attached after deactivation.
            gui.addWindowListener(new WindowAdapter()
            {
                public void windowActivated(WindowEvent e)
                {
                    focusManager.addPropertyChangeListener(focusListener_);
                }


                public void windowDeactivated(WindowEvent e)
                {
                    focusManager.removePropertyChangeListener(focusListener_);
                }
            });

        }

        
        @Override
        public void dispose()
        {
            // Disposes the embedded editor before the dialog itself is torn down.
            editor_.dispose();
            super.dispose();
        }


        /**
         * Replaces the default controller so that OK and Cancel update this dialog's state before
         * closing.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected ControllerI createDefaultController() { return new ConfigDialogCtrl(); }

        
        /** Returns the configuration filled using the dialog, or <code>null</code> if the
         * edition has been cancelled. */
        @SuppressWarnings("unchecked")
        public T getAnswer() { return cancelled_? null : (T) editor_.getConfig(); }


        /** The controller associated to the dialog. */
        public class ConfigDialogCtrl extends GenericCtrl
        {
            @Override
            public void doCancel(ActionEvent e)
            {
                // The flag is set before the inherited cancel closes the dialog, so getAnswer
                // already returns null when the caller resumes.
                cancelled_ = true;
                super.doCancel(e);
            }


            @Override
            public void doOk(ActionEvent e)
            {
                // applyEdition copies every editor value into the config and hides the reset
                // buttons; this must happen before the inherited OK closes the dialog. In direct
                // mode the values are already in the config, and they are written again.
                editor_.applyEdition();
                super.doOk(e);
            }
        }
        

        private static class InternalPanel extends JPanel
        {
            InternalPanel(Component content, String[] msgArray)
            {
                // Counts every message line after the title. For example, a three-line message
                // gives two labels.
                int nbSmallLines = msgArray.length - 1;

                setLayout(new BorderLayout());
                setBorder(BorderFactory.createEmptyBorder());
                add(content, BorderLayout.CENTER);

                JPanel top = new JPanel();
                top.setBorder(BorderFactory.createEmptyBorder());
                top.setLayout(new BorderLayout());
                // A plain JPanel uses FlowLayout, so the labels sit side by side and wrap when the
                // width runs out.
                JPanel messages = new JPanel();

                // Starts at index 1 because index 0 was used as the window title.
                for (int i = 1; i <= nbSmallLines; i++)
                {
                    JLabel smallLabel = new JLabel(Translator.translate(msgArray[i]));
                    messages.add(smallLabel);
                }
                top.add(messages, BorderLayout.CENTER);
                add(top, BorderLayout.NORTH);
            }
        }
    }


    /** A property editor for editing strings with a selection. */
    public static class PreselectionStringEditor extends StringEditor
    {
        @Override
        public Object getValue(String text)
        {
            // Only the text is carried back. start and end stay 0 because the field's current
            // selection is not read.
            SelectionString value = new SelectionString();
            value.string = text;
            return value;
        }


        @Override
        public void setValue(Object o)
        {
            // o must be a SelectionString, or the cast throws ClassCastException, and a null value
            // fails when its bounds are read. Its start and end become the text field's selection
            // after the value is set.
            SelectionString ss = (SelectionString) o;
            super.setValue(ss);
            getTextField().setSelectionStart(ss.start);
            getTextField().setSelectionEnd(ss.end);
        }
    }
    
    
    /** A class wrapping a string with a selection, used in custom configuration as a property. */
    private static class SelectionString
    {
        /**
         * Starts as an empty string, so toString never returns null unless a caller assigns null.
         */
        String string = "";
        int start, end;

        /**
         * Returns only the text, without the selection bounds.
         */
        public String toString() { return string; }
    }
}
