/*
 * Ties a UserEmailAddress model to a ConfigEditor hosted inside a UserEmailAddressPanel, and can
 * fetch address suggestions in the background. The constructor builds the GUI, then initFromConfig
 * or initFromModel must bind a model before use, and startSuggestionsRetriever may follow. A
 * background thread fills a shared list and then sets a Status. The Status observer pushes the
 * outcome to the panel on the event-dispatch thread. The panel's button copies the chosen
 * suggestion into the model and refreshes the editor field.
 */
package ru.telbeza.core.foundation.component.useremail;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.core.foundation.service.email.EmailAddressService;
import ru.telbeza.utils.Translator;

/**
 * Utility class to load, prompt, edit and save the e-mail address
 * of the current user.
 */
public class UserEmailAddressEditor{

    //CLASS ATTRIBUTES
    private static final Logger LOGGER = Logger.getLogger(UserEmailAddressEditor.class);
    
    //PRIVATE ATTRIBUTES
    private ConfigEditor editor_;
    private UserEmailAddressPanel gui_;
    private EmailAddressService service_;
    
    //CONSTRUCTION
    
    /**
     * Creates an e-mail editor for the current user.
     * Note that you must call {@link #initFromConfig()}
     * or {@link #initFromModel(UserEmailAddress)} for this
     * new {@link UserEmailAddressEditor} to be usable.
     */
    public UserEmailAddressEditor(){
        //initialize the e-mail service if possible...
        try{
            service_ = new EmailAddressService();
        }
        catch(IOException e){
            // When the service fails to start, service_ stays null. The panel then leaves out the
            // suggestion row, and the retriever returns without starting.
            LOGGER.warn("Failed to initialize e-mail info service", e);
        }
        
        //create the GUI elements
        gui_ = new UserEmailAddressPanel(service_ != null);
        editor_ = new ConfigEditor(gui_);
        gui_.add(editor_.getGUI());
    }
    
    //OPERATIONS
    public void initFromConfig(){
        final UserEmailAddress model = new UserEmailAddress();
        Status s = model.load();
        // A missing resource is the normal first-run case and is not reported. Other load failures
        // are shown, but editing still goes ahead with whatever the model holds.
        if(s.hasFailed() && !Status.RESOURCE_NOT_FOUND.equals(s.getErrorType())){
            String msg = Translator.translate("ERROR_LOADING_EMAIL_FROM_CONFIG") + s.getShortMsg();
            LOGGER.error(msg);
            gui_.showErrorMessage(msg);
        }
        initFromModel(model);
    }
    
    
    
    public void initFromModel(final UserEmailAddress model){
        editor_.setConfig(model);
        editor_.setDirectEditionMode(true);
        editor_.setVisible(true);
        gui_.addHelperButtonListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // The selected suggestion is written to the model first, then the editor is told
                // which property changed so the visible field shows it.
                model.setAddress(gui_.getSelectedSuggestion());
                editor_.update(model, UserEmailAddress.EMAIL_ADDRESS);
            }
        });
    }
    
    
    
    /**
     * @return the model currently being edited
     */
    public UserEmailAddress getModel(){
        return (UserEmailAddress)editor_.getConfig();
    }
    
    
    public void startSuggestionsRetriever(){
        if(service_ == null){
            LOGGER.warn("Cannot start suggestions retriever, service was not initialized");
            return;
        }
        
        gui_.showSuggestionsPanel();
        final Status status = Status.fromWorking();
        final Vector<String> suggestions = new Vector<String>();
        // setSuccess and setFailure run on the retriever thread, so the observer reposts its panel
        // updates to the event-dispatch thread.
        status.addObserver(new Observer(){
            public void update(Observable observable, Object arg){
                SwingUtil.invokeLaterInEDT(new Runnable(){
                    public void run(){
                        if(status.hasFailed()){
                            gui_.showErrorMessage(status.getShortMsg());
                        }
                        else{
                            gui_.setMatchingCandidates(suggestions);
                        }
                    }
                });
            }
        });
        Runnable ioTask = new Runnable(){
            public void run(){
                try{
                    List<String> list = service_.getUserEmailAddress(System.getProperty("user.name"));
                    // suggestions is a synchronized Vector, filled before success is set so the
                    // event-dispatch thread reads the complete list.
                    suggestions.addAll(list);
                    status.setSuccess(true);
                }
                catch(IOException e){
                    LOGGER.error("Error while retrieving suggestions", e);
                    status.setFailure(Translator.translate("ERROR_WHILE_RETRIEVING_SUGGESTIONS") + ":\n" + e.getMessage(), Status.IO_ERROR);
                    status.setSourceException(e);
                }
            }
        };
        // Returns at once; results arrive later through the status observer.
        new Thread(ioTask, "UserEmailAddressRetriever").start();
    }
    
    
    /**
     * @return the GUI that may be used to edit the e-mail address.
     */
    public Component getGUI(){
        return gui_;
    }
}
