/*
 * Property editors for a file-system path, built from a text field with file-name completion and a
 * browse button that opens a JFileChooser. A folder-only variant adds a button that cuts the path
 * back to its parent. Each editor reports to the observer handed to init, sending code 1 when a
 * value is committed by Enter, chooser approval or the up button, and code 16 on every text edit.
 * All editors share one static last-visited directory, so a chooser opens where the previous one
 * in any editor was left.
 */
package ru.telbeza.planner.component.tree;

import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.gui.HTMLToolTipBuilder;
import ru.telbeza.utils.Translator;

public class BeanPathEditors {

    //--------------------------------------------------- CLASSES ----------------------------------------------------
    public static class BeanPathEditor implements PropertyEditorI, ActionListener, BeanPathPropertyEditorI {
        protected JTextField text_;
        private JPanel mainPanel_;
        protected FileIntelliHints hints_;
        private Object userObject_;
        protected JButton browseButton_;
        /**
         * Observer set by init; every notification goes through it, so init must run before the
         * user presses Enter, edits the text or approves a chooser.
         */
        protected PropertyEditorObserverI master_;

        public BeanPathEditor() {
            text_ = new JTextField();
            hints_ = new FileIntelliHints(text_);
            mainPanel_ = new JPanel(new BorderLayout());
            browseButton_ = new JButton(ImageIconService.get(ClassLoader.getSystemResource("images/dialog.png")));
            mainPanel_.add(text_, BorderLayout.CENTER);
            // The east component is built only after browseButton_ and hints_ exist, because
            // subclasses override buildEastComponent and use both during this constructor call.
            JComponent eastComponent = buildEastComponent();
            mainPanel_.add(eastComponent, BorderLayout.EAST);
            browseButton_.addActionListener(this);
            browseButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("BROWSE"),
                                                                               Translator.translate("OPENS_A_DIRECTORY_CHOOSER_IN_A_SEPARATE_WINDOW")));
            SelectAllUtils.install(text_);
            hints_.setFollowCaret(true);
            hints_.setShowFullPath(false);
        }

        public JTextField getTextField() {
            return text_;
        }

        public Object getValue() {
            return text_.getText();
        }

        public void setValue(Object o) {
            updateControls(o);
        }

        /**
         * String.valueOf turns null into the text "null"; the caret is then placed at the end of
         * the new text.
         */
        protected void updateControls(Object newValue) {
            String str = String.valueOf(newValue);
            text_.setText(str);
            text_.setCaretPosition(str.length());
        }

        protected JComponent buildEastComponent() {
            return browseButton_;
        }

        protected int getFileSelectionMode() {
            return JFileChooser.FILES_AND_DIRECTORIES;
        }
        protected String getTitle() {
            return "Please choose a Folder or Process";
        }
        /**
         * The chooser starts at the shared LAST_DIR unless the field already holds an existing
         * directory, which then wins; a file path or nonexistent path in the field is ignored.
         */
        public void actionPerformed(ActionEvent e) {
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(LAST_DIR);
            chooser.setFileSelectionMode(getFileSelectionMode());
            chooser.setDialogTitle(getTitle());
            String currentPath = text_.getText();
            if (currentPath != null && !currentPath.equals("")) {
                File currentDir = new File(currentPath);
                if (currentDir.isDirectory())
                    chooser.setCurrentDirectory(currentDir);
            }
            int returnVal = chooser.showDialog(mainPanel_,"Ok");
            // The directory is remembered whether the dialog was approved or cancelled.
            LAST_DIR = chooser.getCurrentDirectory();
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                setValue(f.getAbsolutePath());
                master_.notifyUpdate(this, 1);
            }
        }

        /**
         * Valid means only that the text is non-empty; the path is not checked on disk.
         */
        public boolean isValid() {
            return (text_.getText() != null && text_.getText().length() != 0);
        }

        /**
         * Read-only mode also hides the browse button, so the chooser can't change the value.
         */
        public void allowEdition(boolean b) {
            text_.setEditable(b);
            browseButton_.setVisible(b);
        }

        public Component getEditorComponent() {
            return mainPanel_;
        }

        /**
         * Enter in the field notifies with code 1, and each insert, removal or attribute change in
         * its document notifies with code 16. Because of that, setValue also causes code 16
         * notifications through the document.
         */
        public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
            master_ = observer;
            text_.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    master_.notifyUpdate(BeanPathEditor.this, 1);
                }
            });
            text_.getDocument().addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    master_.notifyUpdate(BeanPathEditor.this, 16);
                }

                public void insertUpdate(DocumentEvent e) {
                    master_.notifyUpdate(BeanPathEditor.this, 16);
                }

                public void removeUpdate(DocumentEvent e) {
                    master_.notifyUpdate(BeanPathEditor.this, 16);
                }
            });
        }

        /**
         * Does nothing here; the shown value changes only through setValue or user input.
         */
        public void reset(PropertyType pt, Object value) {
        }

        public boolean hasFixedHeight() {
            return true;
        }

        public Object getUserObject() {
            return userObject_;
        }

        public void setUserObject(Object userObj) {
            userObject_ = userObj;
        }

        public Component[] getCustomComponents() {
            return new Component[0];
        }

        public void refresh() {}
    }

    /**
     * Folder-only variant; its toolbar puts the up button before the shared browse button.
     */
    public static class BrowseBeanPathEditor extends BeanPathEditor {

        /**
         * Assigned inside buildEastComponent, which runs during the superclass constructor; the
         * field has no initializer, so that assignment is kept.
         */
        private JButton upButton_;

        protected String getTitle() {
            return "Please choose a Folder";
        }
        protected JComponent buildEastComponent() {
            hints_.setFolderOnly(true);
            JPanel panel = new JPanel(new BorderLayout());
            JToolBar buttonsPanel = new JToolBar();
            buttonsPanel.setFloatable(false);
            upButton_ = new JButton(ImageIconService.getGaiaIcon("up.gif"));
            upButton_.setToolTipText(HTMLToolTipBuilder.fromTitleAndDetail(Translator.translate("UP_TO_PARENT"),
                                                                           Translator.translate("JUMP_UP_TO_PARENT_DIRECTORY")));
            panel.add(buttonsPanel, BorderLayout.EAST);
            buttonsPanel.add(upButton_);
            buttonsPanel.add(browseButton_);
            upButton_.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only '/' counts as a separator: "/a/b" becomes "/a", "/a" becomes the empty
                    // string, and "abc" has no parent, so the toolkit beeps and nothing is
                    // notified.
                    String path = (String)getValue();
                    int slash = path.lastIndexOf('/');
                    // no separator means there is no parent to go up to
                    String parentPath = slash >= 0 ? path.substring(0, slash) : null;
                    if (parentPath != null) {
                        setValue(parentPath);
                        master_.notifyUpdate(BrowseBeanPathEditor.this, 1);
                    } else {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            });
            return panel;
        }
        /**
         * Hides the up button along with the browse button when editing is turned off.
         */
        public void allowEdition(boolean b) {
            super.allowEdition(b);
            upButton_.setVisible(b);
        }
    }

    //****************************************** MEMBERS ******************************************************************
    private static File LAST_DIR = new File(System.getProperty("user.dir"));
    private static final Dimension DIMICON = new Dimension(16,16);

    /**
     * Adds refresh to PropertyEditorI; BeanPathEditor's refresh is empty.
     */
    private interface BeanPathPropertyEditorI extends PropertyEditorI {
        public void refresh();
    }

}
