package ru.telbeza.core.foundation.component.useremail;

import java.awt.Container;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Static utilities that assist in retrieving, editing, saving
 * the e-mail address of the GAIA user.
 */
public class UserEmailAddressUtil{

    //CLASS ATTRIBUTES
    public static String ADDRESS_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
    private static final Logger LOGGER = Logger.getLogger(UserEmailAddressUtil.class);
    
    //CONSTRUCTION
    private UserEmailAddressUtil(){}
    

    //OPERATIONS
    
    /**
     * Displays a modal dialog for editing the user's e-mail address, retrieving
     * the currently stored address and some suggestions if any are found.
     * @param parent the parent component of the dialog
     * @return the email address
     */
    public static String showEditorDialog(Container parent){
        final UserEmailAddressEditor editor = new UserEmailAddressEditor();
        editor.initFromConfig();
        // Started before the modal dialog blocks, so suggestions can arrive while it is open.
        editor.startSuggestionsRetriever();
        final SimpleDialog dialog = new SimpleDialog(parent, true, true);
        dialog.setContent(editor.getGUI());
        dialog.getDialogGUI().setTitle(Translator.translate("PLEASE_FILL_YOUR_EMAIL"));
        dialog.getDialogGUI().pack();
        dialog.setVisibleActions("Ok");
        // Collects the result from the OK handler; stays empty if the dialog is cancelled.
        final StringBuffer result = new StringBuffer();
        dialog.setValidator(new ValidatorI(){
            public boolean validate(){
                UserEmailAddress model = editor.getModel();
                String address = model.getAddress();
                // Returning false keeps the dialog open after the error message.
                if(address != null && address.matches(ADDRESS_PATTERN)){
                    return true;
                }
                else{
                    JOptionPane.showMessageDialog(
                        dialog.getGUI(), 
                        Translator.translate("INVALID_ADDRESS"),
                        Translator.translate("ERROR"),
                        JOptionPane.ERROR_MESSAGE
                    );
                    return false;
                }
            }
        });
        dialog.connectOkSignalTo(new SignalListener(){
            public void signalPerformed(SignalEvent ev){
                UserEmailAddress address = editor.getModel();
                // A failed save is only logged; the entered address is still returned.
                Status s = address.dump();
                if(s.hasFailed()){
                    LOGGER.error("Failed to dump address: " + s.getShortMsg());
                }
                result.append(address.getAddress());
            }
        });
        // Blocks until the modal dialog closes, so result is complete afterwards.
        dialog.setVisible(true);
        return result.toString();
    }
    
    
    /**
     * Returns the stored e-mail address of the current user, showing
     * if necessary, and only if necessary, a modal dialog for prompting
     * and saving it.
     * @param parent a parent component for the dialog, which is required
     * @return the address, or an empty string if the dialog was cancelled.
     * @throws IllegalArgumentException if parent is null.
     */
    public static String getAddressAndPromptIfUnknown(Container parent){
        if(parent == null){
            throw new IllegalArgumentException("Null parent");
        }
        
        UserEmailAddress model = new UserEmailAddress();
        Status s = model.load();
        // Any failure, including a missing file, leads to the prompt; a loaded empty address is
        // returned without prompting.
        if(s.isOK()){
            return model.getAddress();
        }
        //else prompt user
        return showEditorDialog(parent);
    }
}
