/*
 * Dispatches server messages and service errors for the client. handleMessages forwards job
 * messages to the Messaging singleton on the Swing event thread and hands any message whose type
 * ends in '_DATA' to one UpdateDataModelTask, whose thread is started lazily on the first such
 * message. handleError turns the first error of a failed service into an error dialog, and for
 * lost sessions or session and messaging failures ends the process with exit code 10. Subclasses
 * supply subscribe.
 */
package ru.telbeza.planner.services;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceErrorHandler;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.MessageHandler;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.UpdateDataModelTask;
import ru.telbeza.utils.Translator;

public abstract class GenMessagingHandler implements MessageHandler, ServiceErrorHandler{
    
    /**
     * Null until the first data message; once started it is kept for the handler's lifetime and
     * never replaced.
     */
    private Thread _dataUpdateThread = null;
    private UpdateDataModelTask _task;
    /**
     * Lock guarding the one-time creation of the thread and task, so two concurrent data messages
     * cannot start two workers.
     */
    private Object _initSync = new Object();
    private GDContext _ctx;
    
    public GenMessagingHandler(GDContext ctx){
        _ctx = ctx;
    }
    
    public abstract void subscribe(String project);
    
    @Override
    public void handleMessages(List messages){
        for ( int i=0;i<messages.size();i++){
            final Message m = (Message) messages.get(i);
            if (m.equals("JOB_MESSAGE")){
                // Messaging.send runs later on the event dispatch thread, so this loop does not
                // wait for it; m is final so the Runnable can capture it.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        Messaging.instance().send(m);
                    }
                    
                });
                
                
            } else if (m.getType().endsWith("_DATA")){
                updateTask(m);
            }
        }
    }
    
    public GDContext getContext(){
        return _ctx;
    }
    
    public String getProject(){
        return _ctx.getProject();
    }
    
    protected void updateTask(Message m) {
        // Checked inside the lock so only the first caller builds the task; later callers find the
        // existing thread.
        synchronized(_initSync) {
            if (_dataUpdateThread==null) {
                // --- Create update thread & all ---
                _task = new UpdateDataModelTask(_ctx);
                _dataUpdateThread = new Thread(_task, "UpdateDataModelTask");
                _dataUpdateThread.start();
            }
        }
        // Called outside the lock, so handing a message to the task does not hold _initSync.
        _task.processMessage(m);
    }
    
    @Override
    public void handleError(ClientService service){
        // Only the first error is examined; unless its code is NOSESSION_ERROR, a service matching
        // none of the types below gets no dialog.
        ServiceError error = service.getErrors().get(0);
        // This check comes first, so a NOSESSION_ERROR exits for any service type, data services
        // included.
        if (error.getCode().equals("NOSESSION_ERROR")){
            JOptionPane.showMessageDialog(null,
                    Translator.translate("U_DISCONNECTED_RELAUNCH_APP"),
                    Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            // showMessageDialog is modal, so the process exits with status 10 only after the user
            // closes the dialog.
            System.exit(10);
        }else if (service instanceof SoapClientSessionService){
            JOptionPane.showMessageDialog(null,
                    Translator.translate("CANNOT_CONNECT_SERVER_ITS_PROBABLY_DOWN"),
                    Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(10);
        } else if (service instanceof SoapClientMessagingService){
            JOptionPane.showMessageDialog(null,
                    Translator.translate("CANNOT_CONNECT_SERVER_ITS_PROBABLY_DOWN"),
                    Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            System.exit(10);
        } else if (service instanceof SoapClientDataService){
            // Data service and GDClientApi failures are shown but the application keeps running;
            // DATABASE_ERROR gets a translated prefix before the server's text.
            if (error.getCode().equals("DATABASE_ERROR")){
                JOptionPane.showMessageDialog(null,
                        Translator.translate("ERROR_WHILE_ACCESSING_DATABASE")+" "+error.getMessage(),
                        Translator.translate("ERROR"),
                        JOptionPane.ERROR_MESSAGE);                
            }else{
                JOptionPane.showMessageDialog(null,
                        error.getMessage(),
                        Translator.translate("ERROR"),
                        JOptionPane.ERROR_MESSAGE);                
            }
        } else if (service instanceof GDClientApi){
            if (error.getCode().equals("DATABASE_ERROR")){
                JOptionPane.showMessageDialog(null,
                        Translator.translate("ERROR_WHILE_ACCESSING_DATABASE")+" "+error.getMessage(),
                        Translator.translate("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }else{
                JOptionPane.showMessageDialog(null,
                        error.getMessage(),
                        Translator.translate("ERROR"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        
    }
        
}
