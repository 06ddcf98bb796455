/*
 * Lets the user pick an application icon: a file chooser limited to images, with a preview, opens
 * in the icons directory when one is configured. On approval it stores the chosen absolute path as
 * the value, shows it on the button and notifies the master editor.
 */
package ru.telbeza.core.foundation.application;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.editors.swing.IconEditor;
import ru.telbeza.utils.Translator;

public class AppIconEditor extends IconEditor
    {

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e)
        {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle(Translator.translate("CHOOSE_AN_ICON"));
        chooser.setAccessory(new FilePreviewer(chooser));
        chooser.setFileFilter(new ImageFilter());

        //on ouvre le chooser dans le repertoire des icônes des applications
        String currentPath = ru.telbeza.core.foundation.application.GenericAppConfig.ICONS_PATH;
        // A null or empty ICONS_PATH leaves the chooser in its default directory.
        if ( currentPath != null && !currentPath.equals(""))
            {
            File currentDir = new File(currentPath);
            chooser.setCurrentDirectory(currentDir);
            }

        int returnVal = chooser.showDialog(getEditorComponent(),
        "Ok");
        if (returnVal == JFileChooser.APPROVE_OPTION)
            {
            File f = chooser.getSelectedFile();
            setValue(f.getAbsolutePath());
            // The icon and tooltip are read back from the value just set, so the value must remain
            // a path String.
            getButton().setIcon(new ImageIcon((String)getValue()));
            getButton().setToolTipText((String)getValue());
            getButton().setText("");
            // The master is notified only after the button reflects the new path, as an explicit
            // validation.
            getMaster().notifyUpdate(this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
            }
        }

    }
