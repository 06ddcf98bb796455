package ru.telbeza.toolkit.gui.palette.management;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser of a project: it opens in a given directory and its dialog has, on the left, a
 * button named after the project that goes to the project directory.
 */
public class PVRFileChooser extends JFileChooser {

    private final File projectDir_;

    private final String projectName_;

    /**
     * Opens in the project directory.
     *
     * @param projectDir the project directory
     * @param projectName the project name, shown on the button
     */
    public PVRFileChooser(String projectDir, String projectName) {
        // The chooser opens in the project directory.
        this(projectDir, projectDir, projectName);
    }

    /**
     * @param currentDir the directory the chooser opens in
     * @param projectDir the project directory
     * @param projectName the project name, shown on the button
     */
    public PVRFileChooser(String currentDir, String projectDir, String projectName) {
        super(currentDir);
        // Without a project directory, the dialog gets no project button.
        projectDir_ = (projectDir == null) ? null : new File(projectDir);
        projectName_ = projectName;
    }

    public File getProjectDirectory() {
        return projectDir_;
    }

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        JDialog dialog = super.createDialog(parent);
        if (projectDir_ != null) {
            JButton projectButton = new JButton(projectName_);
            projectButton.setToolTipText(projectDir_.getPath());
            projectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // This moves the chooser; it does not choose the directory.
                    setCurrentDirectory(projectDir_);
                }
            });
            JPanel palette = new JPanel(new BorderLayout());
            palette.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0));
            palette.add(projectButton, BorderLayout.NORTH);
            dialog.getContentPane().add(palette, BorderLayout.WEST);
            // super.createDialog already packed and placed the dialog. Adding the panel changes
            // its size, so it is packed and centred again.
            dialog.pack();
            dialog.setLocationRelativeTo(parent);
        }
        return dialog;
    }

    /**
     * Accepts the directories, so that the chooser can go into them, and the files whose names end
     * with an extension.
     */
    public static class SimpleFileFilter extends FileFilter {

        private final String extension_;

        private final String description_;

        /**
         * @param extension the end of the accepted names, such as ".gdk"
         * @param description the text shown for the filter
         */
        public SimpleFileFilter(String extension, String description) {
            extension_ = extension;
            description_ = description;
        }

        @Override
        public boolean accept(File file) {
            // The test is a plain, case-sensitive endsWith. ".gdk" does not accept "A.GDK", and an
            // extension without its dot would also match the end of a longer name.
            return file.isDirectory() || file.getName().endsWith(extension_);
        }

        @Override
        public String getDescription() {
            return description_;
        }

        public String getExtension() {
            return extension_;
        }
    }
}
