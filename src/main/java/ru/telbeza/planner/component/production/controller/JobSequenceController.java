/*
 * Submits model jobs for one process and monitors them in a dialog. start binds the dialog's
 * buttons and subscribes to JOB_MESSAGE messages for the current user and project. It then builds
 * job lists through one of three submit paths, chosen by the type string, and hands them to the
 * job service, keeping every sequence id the service returns. receive writes each message for
 * those ids into the dialog's text pane, records where each error message sits, and switches the
 * buttons as a sequence is deferred, continued or ended. stop, suspend and resume forward to the
 * service for every kept id, and previous and next move a yellow highlight through the recorded
 * errors.
 */
package ru.telbeza.planner.component.production.controller;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.production.gui.JobSequenceGUI;
import ru.telbeza.planner.component.production.model.ProcessManager;
import ru.telbeza.planner.component.production.view.JobSequenceView;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.services.JobService;
import ru.telbeza.toolkit.gui.tagseteditor.TagSet;
import ru.telbeza.utils.Translator;

/**
 * Controller of the job sequence submission
 */
public class JobSequenceController
        extends GDController implements SubscriberI
{
    /** Message */
    private static final String MISSING_UNIX_FILE = Translator.translate("INCOMPLETE_SEQUENCE_NO_UNIX_FILE_FOR_MODEL");
    
    /**
     * These messages are translated once, when the class is loaded. Each dialog that uses them
     * appends the model or file name after a space, sometimes in single quotes.
     */
    private static final String MISSING_SUBMISSION_COMMAND = Translator.translate("INCOMPLETE_SEQUENCE_MISSING_SUBMISSION_COMMAND_FOR_MODEL");

    /**
     * Title of the dialogs opened with _parent as owner. The dialogs opened with a null owner also
     * pass a null title.
     */
    private static final String INFORMATION = Translator.translate("INFORMATION");
    
    /** l'objet logger */
    private final static Logger LOGGER = Logger.getLogger(JobSequenceController.class);
    /** Profiles for each model, keyed by the model identifier
     */
    private HashMap<String,ArrayList<Profil>> _prForModels;
    /**
     * Ready-made jobs for the "thisJob" path, keyed by model name rather than by node identifier.
     * submitThisJob matches each key against the names of the files in the process.
     */
    private HashMap<String,ArrayList<Job>> _jobsForModels;
    /** Model controlled
     */
    private ProcessManager _model;
    /** parent component
     * We need it to have the position where we must disalye the message dialogues
     */
    private Container _parent;
    /** Type of jobs
     */
    String _type;
    /** If the job runs
     */
    boolean _run;
    /** The command agreed for the jobs
     */
    String _cmd;
    /** The identifiers of the job sequences: one for the plain jobs, one for the TO2 jobs
     * (the buttons read them on the event thread while messages remove an ended one)
     */
    private List<String> _jobSequenceIds = new CopyOnWriteArrayList<String>();
    
    /**
     * Result of the submit path that start ran. It is true once at least one sequence was handed
     * to the job service.
     */
    boolean _submit = false;
    /** IS there jobs in error ? 
     */
    private boolean _error = false;
    /** List of identifiers of the jobs in error
     * It is an object made of the character position of the job message and the length of this mesage
     */
    private List<Error> _errors = new ArrayList<Error>();
    /** The index of the current error
     */
    private int _currentErrorIndex;
    /** The current error
     */
    private Error _currentError;
    
    /**
     * Constructor
     * @param ctx GDContext context
     */
    public JobSequenceController(
        GDContext ctx, Container parent, ProcessManager model,
        String type, boolean run, String cmd, 
        HashMap<String,ArrayList<Profil>> prForModels, HashMap<String,ArrayList<Job>> jobsForModel)
    {
        // The two maps are stored as given and read only by start. The profile map serves the
        // "normalJob" and "lastJob" paths, and the job map serves only "thisJob".
        super(ctx);
        _model = model;
        _type = type;
        _run = run;
        _cmd = cmd;
        _parent = parent;
        _prForModels = prForModels;
        _jobsForModels  = jobsForModel;
    }
    
    /**
     * True once an ErrorBuild or ErrorJob message has arrived for one of this controller's
     * sequences, or after error(true). When the last sequence ends, receive reads it to decide
     * whether the dialog hides itself or stays open with an error count.
     */
    public boolean hasError()
    {
        return _error;
    }
    
    /**
     * Sets the flag directly. If it is false when the final end message arrives, the dialog hides
     * after one second even if errors were logged. If it is true, the dialog stays open.
     */
    public void error(boolean error)
    {
        _error = error;
    }
    
    /**
     * Start the Controller 
     * @return boolean if the controler is well intialize
     */
    @Override
    public boolean start()
    {
        // Without a view nothing is bound, subscribed or submitted, and start reports failure.
        if (getView() == null)
        {
            return false;
        }
        // Each dialog button is bound to the handler whose name is the last argument. Every
        // handler named here takes a Message parameter.
        addTargetAction(((JobSequenceGUI)getView().getSource())._stop, ActionListener.class, "stop");
        addTargetAction(((JobSequenceGUI)getView().getSource())._resume, ActionListener.class, "resume");
        addTargetAction(((JobSequenceGUI)getView().getSource())._suspend, ActionListener.class, "suspend");        
        addTargetAction(((JobSequenceGUI)getView().getSource())._close, ActionListener.class, "close");
        addTargetAction(((JobSequenceGUI)getView().getSource())._previous, ActionListener.class, "previous");
        addTargetAction(((JobSequenceGUI)getView().getSource())._next, ActionListener.class, "next");
        
        // The dialog frame itself is bound to onClose, which reacts only to the window-closing
        // event.
        addTargetAction((JobSequenceGUI)getView().getSource(), WindowListener.class, "onClose");
        ((JobSequenceGUI)getView().getSource())._resume.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._close.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._previous.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._next.setEnabled(false);
        
        // message listener
        Messaging messaging = Messaging.instance();
        // From here on only stop and suspend are enabled until a handler or a received message
        // changes the buttons. The subscription filter is the user and the project, so messages
        // from any sequence of that pair arrive, and receive narrows them by sequence id.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user", getContext().getUser());
        parameters.put("project", getContext().getProject());
        messaging.subscribe(this, "JOB_MESSAGE", parameters);
        
        // "normalJob" and "lastJob" build jobs from the profiles of each model, and "thisJob"
        // submits jobs already built. Any other type submits nothing and start returns false,
        // while the subscription made above stays in place until stop().
        if (_type.equals("normalJob"))
        {// run all models of a process with corresponding profiles to
            _submit = submitJob(_model.getProcessNode(),_model.getProcess(), _type, _prForModels, _run, _cmd);
        }
        else if (_type.equals("lastJob"))
        {// run each model of the process with corresponding profiles to version
            _submit = submitLastJob(_model.getProcessNode(), _model.getProcess(), _type ,_prForModels, _run, _cmd);
        }
        else if (_type.equals("thisJob"))
        {// run one model of the selected version of the process with corresponding profiles to the version
            _submit = submitThisJob(_model.getProcessNode(), _model.getProcess(), _type,_jobsForModels, _run, _cmd);
        }
        
        return _submit;
    }
    
    /**
     * Returns the same value that start returned. It stays false if start was never called.
     */
    public boolean isSubmited()
    {
        return _submit;
    }
    
    /**
     * Stop the Controller
     * @return boolean if the controler is well stop
     */
    @Override
    public boolean stop()
    {
        // Removes the subscription made in start, using the same user and project parameters.
        // After this call receive no longer gets job messages. The running sequences are not
        // stopped here; that is done by stop(Message).
        Messaging messaging = Messaging.instance();
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user", getContext().getUser());
        parameters.put("project", getContext().getProject());
        messaging.unsubscribe(this, "JOB_MESSAGE", parameters);
        return true;
    }
    
    /**
     * Moves the highlight one error back. On the first use after the final end message the index
     * is -1, so the last error is chosen. Example with three errors: the first press selects index
     * 2, the next gives 1 with both buttons enabled, and the one after gives 0, where previous is
     * disabled. The old highlight is cleared before the new one is drawn.
     */
    public void previous(Message message)
    {
        if (_currentErrorIndex == -1)// if no job has been selected last job is selected
        {
            // With three recorded errors this is index 2, the most recent error in the log.
            _currentErrorIndex = _errors.size() - 1;
            ((JobSequenceGUI)getView().getSource())._previous.setEnabled(true);
        }
        else// Else the previous job is selected
        {
            ((JobSequenceGUI)getView().getSource())._previous.setEnabled(true);
            ((JobSequenceGUI)getView().getSource())._next.setEnabled(true);
            
            _currentErrorIndex--;
            // Reaching the first error keeps the index at 0 and disables previous, since there is
            // nothing before it.
            if (_currentErrorIndex <= 0)
            {
                _currentErrorIndex = 0;
                ((JobSequenceGUI)getView().getSource())._previous.setEnabled(false);
            }
            // With a single error both checks hold: the index goes from 0 to -1, is clamped back
            // to 0, and previous and next are both disabled.
            if (_currentErrorIndex >= _errors.size() - 1)
            {
                ((JobSequenceGUI)getView().getSource())._next.setEnabled(false);
                _currentErrorIndex = _errors.size() - 1;
            }
        }
        // We adjust colors of the jobs
        if (_currentError != null)
        {
            // Rewrites the span of the error that was current with a white background, so only one
            // error is yellow at a time.
            highlight(_currentError._start, _currentError._end, false);
        }
        _currentError = _errors.get(_currentErrorIndex);// Take the new currrent job
        highlight(_currentError._start, _currentError._end, true);
    }
    
    /**
     * Mirrors previous. From -1 it selects the first error and then steps forward. Example with
     * three errors: presses select 0, 1 and 2, and at 2 next is disabled and the index is clamped
     * there.
     */
    public void next(Message message)
    {
        if (_currentErrorIndex == -1)// if no job has been selected first job is selected
        {
            _currentErrorIndex = 0;
            ((JobSequenceGUI)getView().getSource())._next.setEnabled(true);
        }
        else// Else the next job is selected
        {
            ((JobSequenceGUI)getView().getSource())._previous.setEnabled(true);
            ((JobSequenceGUI)getView().getSource())._next.setEnabled(true);
            
            _currentErrorIndex++;
            if (_currentErrorIndex <= 0)
            {
                _currentErrorIndex = 0;
                ((JobSequenceGUI)getView().getSource())._previous.setEnabled(false);
            }
            // The upper clamp keeps the index inside _errors. Example with three errors: stepping
            // to 2 disables next and leaves the index at 2.
            if (_currentErrorIndex >= _errors.size() - 1)
            {
                ((JobSequenceGUI)getView().getSource())._next.setEnabled(false);
                _currentErrorIndex = _errors.size() - 1;
            }
        }
     // We adjust colors of the jobs
        if (_currentError != null)
        {
        	highlight(_currentError._start, _currentError._end, false);
        }
        // The error list is append-only, so an index that was valid when chosen stays valid. New
        // errors are added at the end and are only reached by stepping forward.
        _currentError = _errors.get(_currentErrorIndex);
        highlight(_currentError._start, _currentError._end, true);
    }
    
    /**
     * Stop the job sequence
     * @param message Message
     */
    public void stop(Message message)
    {
        // Puts the dialog in its stopped state: only close remains enabled, so the sequence cannot
        // be suspended or resumed afterwards.
        String projectName = getContext().getProject();
        
        // Set the state of the controller at the stop state
        ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._stop.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._resume.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._close.setEnabled(true);
        ((JobSequenceGUI)getView().getSource()).repaint();
        // A null message only changes the buttons and scrolls. A non-null one, as sent by the stop
        // button or by onClose, also asks the service to stop every sequence id still listed. Ids
        // already removed by an end message are not addressed again.
        if (message != null)
        {
            // Stop the submission
            JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
            // The service addresses each sequence by the id returned at submission.
            for (String jobSequenceId : _jobSequenceIds)
                jobService.stop(jobSequenceId, projectName);
        }
        // Scrolls so the newest log lines are visible after the button change.
        scrollToEnd();// Go to the end oof the perlrint log
    }
    
    /**
     * Suspend the job sequence
     * @param message Message
     */
    public void suspend(Message message)
    {
        // Disables suspend and close and leaves stop and resume enabled. Each listed sequence id
        // is suspended through the service, with the project name as the second argument.
        String projectName = getContext().getProject();
        // Set the state of the controller at the suspend state
        ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._stop.setEnabled(true);
        ((JobSequenceGUI)getView().getSource())._resume.setEnabled(true);
        ((JobSequenceGUI)getView().getSource())._close.setEnabled(false);
        ((JobSequenceGUI)getView().getSource()).repaint();
        // Stop the sequence submission of jobs
        JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
        // With a plain and a TO2 sequence both running, both are suspended together. An id removed
        // after its end message is skipped.
        for (String jobSequenceId : _jobSequenceIds)
            jobService.suspend(jobSequenceId, projectName);
        scrollToEnd();// Go to the end oof the perlrint log
    }
    
    /**
     * Resume the job sequence
     * @param message Message
     */
    public void resume(Message message)
    {
        // Mirrors suspend: suspend and stop are enabled again, resume and close are disabled, and
        // every listed sequence id is resumed through the service.
        String projectName = getContext().getProject();
        // Set the state of the controller at the resume state
        ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(true);
        ((JobSequenceGUI)getView().getSource())._stop.setEnabled(true);
        ((JobSequenceGUI)getView().getSource())._resume.setEnabled(false);
        ((JobSequenceGUI)getView().getSource())._close.setEnabled(false);
        ((JobSequenceGUI)getView().getSource()).repaint();
        // Start the job sequence submission of jobs
        JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
        for (String jobSequenceId : _jobSequenceIds)
            jobService.resume(jobSequenceId, projectName);
        scrollToEnd();// Go to the end oof the perlrint log
    }
    
    /**
     * Close the job sequence
     * @param message Message
     */
    public void close(Message message)
    {
        ((GUIComponent)getView()).setVisible(false);
    }
    
    /**
     * Stop the sequence and hide the dialogue when the window is closing
     * @param message Message
     */
    public void onClose(Message message)
    {
        // The user data is expected to be the WindowEvent, and any other window event, such as
        // activation, is ignored. On closing, every listed sequence is stopped through
        // stop(message) before the frame is hidden.
        WindowEvent e = (WindowEvent)message.getUserData();
        // Close
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            stop(message);
            // Make the GUI disappear
            ((GUIComponent)getView()).getGUI().setVisible(false);
        }
    }
    
    /**
     * Highlight or unhighlight an error message
     * @param start integer first caracter position of the current job message
     * @param offset integer length of the current job message
     * @param highlight if the highlight is on or not
     */
    private void highlight(int start, int offset, boolean highlight)
    {
        // Restyles the characters from start for offset characters as bold red 12-point text with
        // a yellow background when highlighting, or a white background when not. Passing true as
        // the replace flag drops the span's earlier attributes. The caret is moved to the first
        // character of the error.
        JTextPane info = ((JobSequenceGUI)getView().getSource())._info;
        ((JobSequenceGUI)getView().getSource()).validate();
        info.setCaretPosition(start);
        SimpleAttributeSet set = initAttributes(12, false, true, Color.RED,  
        		highlight ? Color.YELLOW : Color.WHITE);// If the highlight is on the color if different from Org color
        ((StyledDocument)info.getDocument()).setCharacterAttributes(start, offset, set, true);
       
        info.repaint();
    }
    
    /**
     * Scroll the list of messages at the end of the list
     */
    private void scrollToEnd()
    {
        // Asks the pane to show a rectangle that begins one pixel above its bottom edge, so the
        // enclosing scroll view moves to the last lines. validate is called first so the size read
        // reflects the latest layout. Example: a pane 800 pixels high gives a rectangle at y 799
        // with height 800.
        JTextPane info = ((JobSequenceGUI)getView().getSource())._info;
        ((JobSequenceGUI)getView().getSource()).validate();
        double h = info.getSize().getHeight();
        info.scrollRectToVisible(new Rectangle(0,(int) (h-1), 1, (int)h));
    }
    
    /**
     * Init the attribute sof a text
     * @param size integer Font size
     * @param italic if the font is italic
     * @param bold  if the font is bold
     * @param color Color of the text color
     * @param bgcolor Color of the background color
     * @return SimpleAttributeSet
     */
    public SimpleAttributeSet initAttributes(int size, boolean italic, boolean bold, Color color, Color bgcolor)
    {
        // Instanciate the set of attributes
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        // The family is always SansSerif, and only size, weight, slant and the two colours vary
        // between callers.
        StyleConstants.setFontFamily(attrs, "SansSerif");
        StyleConstants.setFontSize(attrs, size);
        StyleConstants.setBold( attrs, bold );
        StyleConstants.setItalic( attrs, italic );
        StyleConstants.setForeground(attrs, color);
        // A null bgcolor adds no background attribute, so log lines keep the pane's default
        // background. Only highlight passes a colour here.
        if (bgcolor != null)
        {
            StyleConstants.setBackground(attrs, bgcolor);
        }
        return attrs;
    }
    
    /**
     * Receive an information message
     * @param m Message
     */
    @Override
    public void receive(Message m)
    {
        // Messages from every sequence of this user and project reach this method; only those
        // whose id matches a submitted sequence are handled.
        String jobSequenceId = (String)m.getParameters().get("jobSequenceId");
        // If it comes from to the job sequence we are interseted in
        if (_jobSequenceIds.contains(jobSequenceId))
        {
            // Every branch appends at the end of the document with its own style: plain black
            // 11-point text for progress, bold red for errors, and bold italic blue for state
            // changes.
            JTextPane info = ((JobSequenceGUI)getView().getSource())._info;
            Document doc = info.getDocument();
            JobSequenceGUI gui = ((JobSequenceGUI)getView().getSource());
            boolean visible = true;
            // The type is compared with the literal first, so a null type matches no branch and
            // only the scroll below runs.
            String type = (String) m.getParameters().get("type");
            try
            {
                if ("message".equals(type))// display message content
                {
                    SimpleAttributeSet set = initAttributes(11, false, false, Color.BLACK, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                }
                else if ("ErrorBuild".equals(type))// an error has occured
                {
                    String message = (String) m.getParameters().get("content");
                    // A Swing document's end position is one past its length, because of an
                    // implicit trailing newline, so offset - 1 is where this message will be
                    // inserted. Example: a log of 40 characters gives an end offset of 41 and an
                    // error starting at 40, with the message's length excluding its newline.
                    int offset = doc.getEndPosition().getOffset();
                    _errors.add(new Error(offset - 1, message.length()));
                    
                    SimpleAttributeSet set = initAttributes(12, false, true, Color.RED, null);
                    doc.insertString(doc.getLength(), message + "\n", set);
                    // The frame is restored from a minimized state and raised so the failure is
                    // seen. _error then keeps the dialog open when the final end message arrives.
                    gui.setExtendedState(JFrame.NORMAL);
                    gui.toFront();
                    _error = true;
                }
                else if ("deffered".equals(type))// the job is deferred
                {
                    // A deferred job switches the dialog to its suspended state, with resume
                    // enabled, and opens the model of the first job in the user data. That user
                    // data must be a non-empty List of Job; otherwise the cast or the get throws,
                    // and the exception is caught and logged below.
                    SimpleAttributeSet set = initAttributes(12, true, true, Color.BLUE, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                    // decode a job
                    Job job = ((List<Job>)m.getUserData()).get(0);
                    // Set the controller to the suspended state
                    ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(false);
                    ((JobSequenceGUI)getView().getSource())._stop.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._resume.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._close.setEnabled(false);
                    // The frame is made visible again here, unlike the error branches, which only
                    // restore and raise it.
                    gui.setVisible(true);
                    gui.setExtendedState(JFrame.NORMAL);
                    gui.toFront();
                    // We find the paht of the correpsonding mmodel
                    String jobPath = _model.getJobPath(job.getJob_name());
                    List<String> jobPathList = new ArrayList<String>(1);
                    jobPathList.add(jobPath);
                    DefaultOpenCommand.defaultOpenCommand(getContext(),jobPathList);// open the job 
                }
                else if ("ErrorJob".equals(type))// Error running a job
                {
                    String message = (String) m.getParameters().get("content");
                    // Same offset rule as for ErrorBuild: the recorded start is the document
                    // length just before the insert, and previous and next later use it to
                    // highlight this message.
                    int offset = doc.getEndPosition().getOffset();
                    _errors.add(new Error(offset - 1, message.length()));
                    
                    SimpleAttributeSet set = initAttributes(12, false, true, Color.RED, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                    gui.setExtendedState(JFrame.NORMAL);
                    gui.toFront();
                    _error = true;
                }
                else if ("continue".equals(type))// continu the job sequence sibmission
                {
                    // A continue message leaves the buttons as in the deferred state: suspend
                    // disabled and stop and resume enabled. It only logs the content and raises
                    // the dialog.
                    SimpleAttributeSet set = initAttributes(12, true, true, Color.BLUE, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                    // Set the gui in the state submission
                    ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(false);
                    ((JobSequenceGUI)getView().getSource())._stop.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._resume.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._close.setEnabled(false);
                    gui.setExtendedState(JFrame.NORMAL);
                    gui.toFront();
                }
                else if ("end".equals(type) && _jobSequenceIds.size() > 1)// the other sequence still runs
                {
                    // When two sequences run, the plain one and the TO2 one, the first end message
                    // only removes its own id and logs the text. Later messages for that id then
                    // fail the contains check, and the stop, suspend and resume handlers no longer
                    // address it.
                    _jobSequenceIds.remove(jobSequenceId);
                    SimpleAttributeSet set = initAttributes(12, true, true, Color.BLUE, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                }
                else if ("end".equals(type))// the job sequence submission is finish
                {
                    // The final end message keeps its id in the list and enables close together
                    // with the error navigation buttons.
                    SimpleAttributeSet set = initAttributes(12, true, true, Color.BLUE, null);
                    doc.insertString(doc.getLength(), m.getParameters().get("content") + "\n", set);
                    // Set the gui in the end state
                    ((JobSequenceGUI)getView().getSource())._suspend.setEnabled(false);
                    ((JobSequenceGUI)getView().getSource())._stop.setEnabled(false);
                    ((JobSequenceGUI)getView().getSource())._resume.setEnabled(false);
                    ((JobSequenceGUI)getView().getSource())._close.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._previous.setEnabled(true);
                    ((JobSequenceGUI)getView().getSource())._next.setEnabled(true);
                    // Without errors, the dialog is hidden one second after the end line is
                    // written. The pause runs on the thread that delivered the message. visible is
                    // then false, so no scroll is attempted on the hidden dialog.
                    if (!_error)// close gui if no error
                    {
                        Thread.sleep(1000);
                        ((JobSequenceView)getView()).setVisible(false);
                        visible = false;
                    }
                    else// Else prompt the number of job in error
                    {
                        // Load the errors message
                        set = initAttributes(12, false, true, Color.RED, null);
                        // Writes a summary line built from two translated texts around the count
                        // of recorded errors. Example: with three errors the line reads the first
                        // text, then 3, then the second text.
                        doc.insertString(doc.getLength(), 
                                Translator.translate("JB_ERROR_HAS_ERRORS") +
                                " " + _errors.size() + " " + Translator.translate("JB_ERROR") + "\n", set);
                        // Set initial position for errors messahe scroll
                        _currentErrorIndex = -1;
                    }
                }
            }
            catch(Exception ex)
            {
                // Exceptions from inserting into the document, from the casts or from the sleep
                // are logged with the message type. The rest of that branch is skipped, but the
                // scroll below still runs.
                LOGGER.error("Cannot process the message: "+type,ex);
            }
            // The scroll and repaint are skipped only after the dialog was hidden by a clean end.
            if (visible)// Scroll to show only messages with the gui is visible
            {
                scrollToEnd();
                ((JobSequenceGUI)getView().getSource()).repaint();
            }
        }
    }

    /**
     * Builds jobs for each model identifier in prForModels and submits them. Any failed path or
     * command check shows a dialog and returns false before anything is submitted, even for models
     * already accepted. Jobs go to the plain list, or to the TO2 list when the model has a
     * to2_next successor, and the two lists are submitted as separate sequences.
     */
    private boolean submitJob(Node processNode, GProcess process, String type, HashMap<String, ArrayList<Profil>> prForModels, boolean run, String cmd) 
    {
        String projectName = getContext().getProject();
        String command = null;
        // all models of a process with corresponding profiles to
        ProjectData projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        List<Link> allLinks = projectData.getLinks(processNode);
        boolean brksession = false;
        ArrayList<Job> jobList = new ArrayList<Job>();
        ArrayList<Job> jobTO2List = new ArrayList<Job> ();
        List<Node> modelsDependency =  new ArrayList<Node>();
        List<Node> modelSuccessions =  new ArrayList<Node>();
        List<Node> modelTO2Links =  new ArrayList<Node>();
        
        for (String key : prForModels.keySet()) 
        {
            
            // Keys are node identifiers written as strings. A key that is not numeric throws
            // NumberFormatException out of start.
            int keyInt = Integer.parseInt(key);
            ArrayList<Profil> profiles = prForModels.get(key);
       
            Node elModel = projectData.getNode(keyInt);
            Property pathMod = projectData.getProperty(elModel, "path");
            
            // A model needs a non-empty path property to be submitted at all. Without one, the
            // whole submission is refused by the else branch at the end of this loop.
            if (pathMod != null && !pathMod.getValue().equals(""))
            {
                if(run)
                {
                    // Without a given cmd, the model's command is checked and submitted.
                    if (cmd == null)
                    {// get the command corresponding to the selected jobs
                        Property propCmd = projectData.getProperty(elModel, "command");
                        if (propCmd == null)
                        {
                            JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND + " " + elModel.getName(), INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        command =  propCmd.getValue();
                        if(command.equals("")){
                            JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND + " "+ elModel.getName(), INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                    }
                }
                
                // The three lists are reused for every model, so they are emptied before this
                // model's links are collected.
                modelSuccessions.clear();
                modelsDependency.clear();
                modelTO2Links.clear();
                // With no links in the process, the model has no successors, dependencies or TO2
                // nodes, and its jobs go to the plain list.
                if (allLinks != null && allLinks.size() >0)
                {
                	boolean isNotFisrt = getAllLinks(elModel,  allLinks, modelTO2Links, modelSuccessions, modelsDependency);
                	// A model that is the target of a to2_next link is skipped only when running.
                	// When not running, its jobs are still built.
                	if (isNotFisrt &&run )
                    {
                        String message = Translator.translate("CAN_NOT_RERUN_SINGLE_PART_TO2_SEQUENCE")+" "+elModel.getName();
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);                       
                        continue;
                    }
                }
                
                // Each file reached by submit_next or submit_wait needs a path, and also a command
                // when running. Successor nodes of any other type are not checked.
                for (int j = 0; j<modelSuccessions.size(); j++)
                {
                    Node node = modelSuccessions.get(j);
                    if (node.getType().equals("file"))
                    {
                        String path = projectData.getPropertyValue(node, "path");
                       
                        if (path == null || path.equals(""))
                        {
                            String message =  MISSING_UNIX_FILE+" '" + node.getName() + "'";
                            JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        if (run)
                        {
                            String commande = projectData.getPropertyValue(node, "command");
                            if (commande == null || commande.equals(""))
                            {
                                String message =  MISSING_SUBMISSION_COMMAND +" '" + node.getName() + "'";
                                JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                return false ;
                            }
                        }
                    }
                }
                // Files in the to2_next chain need only a path. The refusal message uses their
                // full path rather than their name.
                for (int j = 0; j<modelTO2Links.size(); j++)
                {
                    Node node = modelTO2Links.get(j);
                    if (node.getType().equals("file"))
                    {
                        String path = projectData.getPropertyValue(node, "path");
            
                        if (path == null || path.equals(""))
                        {
                            String name = projectData.getFullpath(node);
                            String message =  MISSING_UNIX_FILE+" '" + name + "'";
                            JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                    }
                }
               
                // One job is built per profile of the model. An empty profile list builds none,
                // while a null list builds one job without a profile in the else branch.
                if (profiles != null)
                {
                    // if, within a process, models are connected by 'no_submit_next' links 
                    // then jobs are not submitted
                    for (int j=0; j<profiles.size(); j++)
                    {
                        Profil profile = profiles.get(j);
                        if(modelsDependency.size() != 0 )
                        {
                            for (Node mDependency : modelsDependency)
                            {
                                
                                // Each profile is checked against every model that reaches this
                                // one through a no_submit_next link. Once brksession is set, it
                                // stays set for the rest of this call, so no later profile or
                                // model adds a job.
                                boolean hasDependency =_model.hasDependency(profile, mDependency);

                                if(hasDependency)
                                {
                                    String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_DEPENDENCY_LINK");
                                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                    brksession = true;                           
                                }
                            }
                        }
                        if(!brksession){
                            Job job = createJob(process, profile, elModel, "");
                            // All of a model's jobs go to the same list, chosen by whether the
                            // model has any to2_next successor.
                            if (modelTO2Links.isEmpty())
                                jobList.add(job);
                            else 
                                jobTO2List.add(job);
                        }
                    }
                }
                else
                {
                    
                    // Without profiles, only dependency models with a non-empty full path are
                    // checked, and hasDependency receives a null profile.
                    if(modelsDependency.size() != 0 )
                    {          
                        for (Node mDependency : modelsDependency)
                        {
                            String path = projectData.getFullpath(mDependency);
                            if (!path.equals(""))
                            {
                                boolean hasDependency =_model.hasDependency(null, mDependency);
                                if(hasDependency )
                                {
                                    String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_DEPENDENCY_LINK");
                                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                    brksession = true;                
                                }
                            }
                        }
                    }
                    // A blocked model adds no job and also skips the random-tag step below.
                    if (brksession) continue;
                    
                    // createJob with a null profile gives profile identifier 0 and an empty
                    // profile name.
                    Job job = createJob(process, null, elModel, "");
                    jobList.add(job);
                }
                // shuffle the jobs when the model has the 'random' tag
                if (!jobList.isEmpty())
                {
                    Property tagSetProp = projectData.getProperty(elModel, "tags");
                    if (tagSetProp != null)
                    {
                        String tagSetVal = tagSetProp.getValue();
                        if (tagSetVal != null)
                        {
                            // The tags property is read as comma-separated values. Only the
                            // "random" tag is looked at here.
                            TagSet tagSet = new TagSet();
                            tagSet.setFromCSV(tagSetVal);
                            if (tagSet.contains("random"))
                            {
                                Collections.shuffle(jobList);
                            }
                        }
                    }
                }
            }
            else
            {
                // The model's own missing path refuses the whole submission, not just this model.
                String message = MISSING_UNIX_FILE +" '" + elModel.getName() + "'";
                JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                return false;
                
            }
        }
        // When nothing was built, for example when every model was skipped or blocked, no sequence
        // is started and start reports failure.
        if (jobList.isEmpty() && jobTO2List.isEmpty())
        {
            return false;
        }
        // submit jobs for the current version of the process
        JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
        // The plain list and the TO2 list each become their own sequence, and each returned id is
        // kept for receive and the button handlers.
        if (!jobList.isEmpty())
            _jobSequenceIds.add(jobService.submitJob(projectName, jobList, run, cmd == null ? command : cmd));
        if (!jobTO2List.isEmpty())
        {    
            boolean reRun = false;
            // Writes the TO2 job count to standard output before submitting.
            System.out.println(" submitJobTO2 " + jobTO2List.size());
            // When both lists are non-empty, the plain jobs and the TO2 jobs run as two sequences.
            // reRun is false here and true in the "lastJob" and "thisJob" paths.
            _jobSequenceIds.add(jobService.submitJobTO2(projectName, jobTO2List, run, cmd == null ? command : cmd, reRun));
        }
        return true;
    }
    
    /** gets all successions of files of the model
     * 
     */
    public void getAllSuccessionsLinks(Node node, List<Link> allLinks, List<Node> modelSuccessions)
    {
        // Follows submit_next and submit_wait links outward from node, depth first, appending each
        // reached node before its own successors. Nothing is deduplicated, so a node reached by
        // two paths is appended twice and checked twice by the callers.
        ProjectData projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        
        for(Link link : allLinks) 
        {
            if(link != null)
            {
                int idModel = node.getId();
                String type = link.getType();
        
                if (type != null) 
                {
                    if(type.equals("submit_next") || type.equals("submit_wait") )
                    {
                        int idFrom = link.getFromId();
                        if (idFrom == idModel)
                        {
                            int idTo = link.getToId();
                            Node nodeS = projectData.getNode(idTo); 
                            modelSuccessions.add(nodeS);
                            getAllSuccessionsLinks(nodeS, allLinks, modelSuccessions);
                            
                        }
                    }
                }
            }
        }
    }
    /** gets all TO2 links successions of files of the model
     * 
     */
    public void getAllTO2Links(Node node, List<Link> allLinks, List<Node> modelTO2Links)
    {
        // Same walk as getAllSuccessionsLinks, but only along to2_next links, appending each
        // reached node before its own chain.
        ProjectData projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        
        for(Link link : allLinks) 
        {
            if(link != null)
            {
                int idModel = node.getId();
                String type = link.getType();
                if (type != null) 
                {
                    if (type.equals("to2_next"))
                    {
                        int idFrom = link.getFromId();
                        if (idFrom == idModel)
                        {
                            int idTo = link.getToId();
                            Node nodeS = projectData.getNode(idTo); 
                            modelTO2Links.add(nodeS);
                            getAllTO2Links(nodeS, allLinks, modelTO2Links);
                            
                        }
                    }
                }
            }
        }
    }
 // getAllLinks is executed for each selected model
    /** gets all links of the  model
    * 
    */
    public boolean getAllLinks(Node node, List<Link> allLinks, List<Node> modelTO2Links,
                               List<Node> modelSuccessions, List<Node> modelsDependency)
    {
        // Sorts the links that touch one model. An outgoing to2_next link adds its target and that
        // target's TO2 chain, and an outgoing submit_next or submit_wait link adds its target and
        // that target's successions. An incoming no_submit_next link adds its source as a
        // dependency. The return value is true when any to2_next link ends at the model.
        ProjectData projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        boolean isNotFirst =Boolean.FALSE;
        for(Link link : allLinks)
        {
            if (link == null)
            {
                continue;
            }
            int idModel = node.getId();
            int idFrom = link.getFromId();
            int idTo = link.getToId();
            // A link whose from or to identifier is 0 is logged as invalid and otherwise ignored.
            if(idFrom != 0 && idTo != 0)
            {
                if (idFrom == idModel)
                {
                    String type = link.getType();
                    if (type != null)
                    {
                        // The direct to2_next target comes first in the list, followed by
                        // everything reachable from it along to2_next links.
                        if (type.equals("to2_next"))// uniquement les models aval stricte puis modeles en succession
                        {
                            Node nodeS = projectData.getNode(idTo); 
                            modelTO2Links.add(nodeS);
                            getAllTO2Links(nodeS, allLinks, modelTO2Links);
                        }
                        else if(type.equals("submit_next") || type.equals("submit_wait"))
                        {
                            Node nodeS = projectData.getNode(idTo); 
                            modelSuccessions.add(nodeS);
                            getAllSuccessionsLinks(nodeS, allLinks, modelSuccessions);
                        }  
                    }
                    // A link that leaves the model is never also read as an incoming link, so a
                    // link from the model to itself counts only as outgoing.
                    continue;
                }         
                else if (idTo == idModel )
                { 
                    String type = link.getType();
                    if(type.equals("no_submit_next"))
                    {
                        // The source of a no_submit_next link is the model this one depends on.
                        // The submit paths ask the process manager whether that dependency blocks
                        // each job.
                        Node mDependency = projectData.getNode(idFrom);
                        modelsDependency.add(mDependency);
                    }
                    else if (type.equals("to2_next")) // it is not the first model
                    {
                        // Being reached by a to2_next link marks the model as part of a TO2 chain
                        // that does not start with it. The submit paths then refuse to submit it
                        // on its own.
                        isNotFirst = Boolean.TRUE;
                    }
                }
            }
            else
            {
                LOGGER.error("The link with the id "+link.getId()+" is not valid");
            }
        }
        return isNotFirst;
    }
    
    /**
     * Returns true as soon as any to2_next link ends at node, the same test as the flag returned
     * by getAllLinks, without collecting any nodes. Null links and links with a null type are
     * skipped.
     */
    public boolean isTO2AndNotFirst(Node node, List<Link> allLinks)
    {
        boolean status = false;
               
        for(Link link : allLinks) 
        {
            if(link != null)
            {
                int idModel = node.getId();
                
                String type = link.getType();
                if (type != null)
                {                       
                    if (type.equals("to2_next"))
                    {                 
                        int idTo = link.getToId();
                        
                        if (idTo == idModel)
                        {
                            return true;
                        }
                    }
                }
            }
        }             
        return status;
    }
    /** creates a job object
    * 
    */
    protected Job createJob(GProcess process, Profil profile, Node jobModel,String user)
    {
        // The job carries the process identifier, the profile identifier and name (or 0 and an
        // empty name without a profile), the model name and the current context user. Its four
        // status fields start as "-".
        Job job = new Job();
        job.setIdent_process(process.getIdent_process());
        if(profile !=null)
        {
            job.setIdent_profile(profile.getIdent_profile());
            job.setProfile_name(profile.getName());
        }
        else
        {
            job.setIdent_profile(0);
            job.setProfile_name("");
        }
        job.setModele_name(jobModel.getName());
        job.setGeodesk_user(getContext().getUser());   
       
        job.setStatus_aspro("-");
        job.setStatus_maspro("-");
        job.setStatus_post("-");
        job.setStatus_list("-");

        return job;
    }
    
    /** submit jobs running each model of the process
    * with corresponding profiles to version
    * 
    */
    private boolean submitLastJob( Node processNode, GProcess process, String type, HashMap<String, ArrayList<Profil>> prForModels, boolean run, String cmd)
    {
        // Differs from submitJob in its checks: TO2 non-first models are always skipped, successor
        // files always need a command, and the cmd parameter is filled from the first model's
        // command. Plain jobs are sent through submitLastJob, and TO2 jobs are sent with reRun
        // true.
        String projectName = getContext().getProject();
        
        // run jobs for the current version of the process
        ProjectData  projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        List<Link> allLinks = projectData.getLinks(_model.getProcessNode());
        boolean brksession = false;
        List<Node> modelSuccessions =  new ArrayList<Node>();
        List<Node> modelsDependency =  new ArrayList<Node>();
        List<Node> modelTO2Links =  new ArrayList<Node>();
        ArrayList<Job> jobList = new ArrayList<Job>();
        ArrayList<Job> jobTO2List = new ArrayList<Job>();
        Set<String> keys = prForModels.keySet();
        Iterator<String> keyIterator = keys.iterator();
        while(keyIterator.hasNext()) 
        {
            String key = keyIterator.next();
            int keyInt = Integer.parseInt(key);
            Node elModel = projectData.getNode(keyInt);
            List<Profil> profiles = prForModels.get(key);
            
            modelSuccessions.clear();
            modelsDependency.clear();
            modelTO2Links.clear();
            
            // A null link list skips link collection, and an empty one collects nothing. In both
            // cases the model's jobs go to the plain list.
            if ((allLinks) != null)
            {
            	boolean isNotFisrt = getAllLinks(elModel,  allLinks, modelTO2Links, modelSuccessions, modelsDependency);
            	// Here a model reached by a to2_next link is skipped whether or not the jobs run.
            	if (isNotFisrt
                  )
                {
            		String message = Translator.translate("CAN_NOT_RERUN_SINGLE_PART_TO2_SEQUENCE")+" "+elModel.getName();
                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);                       
                    continue;
                }
            }
            String modelName = elModel.getName();
           
            // Every successor file needs both a path and a command in this path, whatever run is.
            for (int j = 0; j<modelSuccessions.size(); j++)
            {
                Node node = modelSuccessions.get(j);
                if (node.getType().equals("file"))
                {
                    String commande = projectData.getPropertyValue(node, "command"); 
                    String path = projectData.getPropertyValue(node, "path");
                    
                    if (path == null || path.equals(""))
                    {
                        String name = projectData.getFullpath(node);
            
                        String message =  MISSING_UNIX_FILE+" '" + name + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                    
                    if (commande == null || commande.equals(""))
                    {
                        String name = projectData.getFullpath(node);
                        String message =  MISSING_SUBMISSION_COMMAND +" '" + name + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false ;
                    }
                }
              
            }
            for (int j = 0; j<modelTO2Links.size(); j++)
            {
                Node node = modelTO2Links.get(j);
                if (node.getType().equals("file"))
                {
                    String path = projectData.getPropertyValue(node, "path");
        
                    if (path == null || path.equals(""))
                    {
                        String name = projectData.getFullpath(node);
                        String message =  MISSING_UNIX_FILE+" '" + name + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                }
            }
           
            if (profiles != null)
            {
                for (int j=0; j<profiles.size(); j++)
                {
                    Profil profile = profiles.get(j);
                    if(modelsDependency.size() != 0 )
                    {
                        for (Node mDependency : modelsDependency)
                        {
                            String path = projectData.getFullpath(mDependency);
                            // A dependency model whose full path is empty is not checked at all.
                            if (!path.equals(""))
                            {
                                boolean hasDependency =_model.hasDependency(profile, mDependency);
                                if(hasDependency )
                                {
                                    String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_DEPENDENCY_LINK");
                                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                    brksession = true;                
                                }
                            }
                        }
                    }
                    if(!brksession)
                    {
                        Job job = createJob(_model.getProcess(), profile, elModel, "");
                        // Once cmd has been read from a model's command property it is no longer
                        // null, so later models are not checked and every job is submitted with
                        // that first command. Example: A has "a.sh" and B has no command; both are
                        // sent with "a.sh".
                        if(cmd ==null)
                        {
                            Property propCmd = projectData.getProperty(elModel, "command");
                            if (propCmd == null)
                            {
                                JOptionPane.showMessageDialog(_parent,MISSING_SUBMISSION_COMMAND+" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                            cmd =  propCmd.getValue();
                            if(cmd.equals(""))
                            {
                                JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND+" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                        }
                        if (modelTO2Links.isEmpty())
                            jobList.add(job);
                        else 
                            jobTO2List.add(job);
                    }
                }
            }
            else
            {
                if(modelsDependency.size() != 0 )
                {           
                    for (Node mDependency : modelsDependency)
                    {
                        String path = projectData.getFullpath(mDependency);
                        if (!path.equals(""))
                        {
                            boolean hasDependency =_model.hasDependency(null, mDependency);
                            if(hasDependency )
                            {
                                String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_DEPENDENCY_LINK");
                                JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                brksession = true;                
                            }
                        }
                    }
                }              
                // A model without profiles yields one job with profile 0, and its command is
                // checked the same way as in the profile branch.
                Job job = createJob(_model.getProcess(), null, elModel, "");
                if(cmd ==null)
                {
                    
                    Property propCmd = projectData.getProperty(elModel, "command");
                    if (propCmd == null)
                    {
                    	                
                        JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND+" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                    cmd =  propCmd.getValue();
                    if(cmd.equals(""))
                    {
                        JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND+" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                }
                jobList.add(job);
            }
        }
        // Either list being non-empty is enough to start a sequence. The TO2 sequence is started
        // with reRun set to true.
        if (!jobList.isEmpty() || !jobTO2List.isEmpty())
        {
            // Submit jobs
            JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
            if(!jobList.isEmpty())
                _jobSequenceIds.add(jobService.submitLastJob(projectName, jobList, run, cmd));
            if (!jobTO2List.isEmpty())
            {
                boolean reRun = true;
                _jobSequenceIds.add(jobService.submitJobTO2(projectName, jobTO2List, run, cmd, reRun));
            }
            return true;
        }
        else
            return false;
    }

    /** submit jobs of a selected model
    * of the selected version of the process with corresponding profiles to the version
    * 
    */
    private boolean submitThisJob(Node processNode, GProcess process, String type,
                                  HashMap<String, ArrayList<Job>> jobsForModel, boolean run, String cmd)
    {
        // Submits jobs that were already built, grouped by model name. Unlike the other paths, a
        // model that is reached by a to2_next link aborts the whole submission when running. A job
        // named "no job", or a dependency found by hasDependency, blocks that job and every later
        // one in this call.
        String projectName = getContext().getProject();
        //run the selected model  of the selected version of the process with corresponding profiles to the version
        ProjectData  projectData = (ProjectData)getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        List<Link> allLinks = projectData.getLinks(_model.getProcessNode());
        boolean brksession = false;
        List<Node> modelSuccessions =  new ArrayList<Node>();
        List<Node> modelsDependency =  new ArrayList<Node>();
        List<Node> modelTO2Links =  new ArrayList<Node>();
        ArrayList<Job> jobList = new ArrayList<Job>();
        ArrayList<Job> jobTO2List = new ArrayList<Job>();
        Set<String> keys = jobsForModel.keySet();
        // The model node is found by comparing names with the files of the process, and the first
        // file with that name is used.
        List<Node> models = projectData.getFilesInProcess(processNode);
         
        for (String modelName : keys) 
        {
            
            Node elModel = null;
            for(Node mod :models)
            {
                String name = mod.getName();
                if(name.equals(modelName))
                {
                    elModel = mod;
                    break;
                }
            }
            // The jobs listed under the model name are submitted as they are; no new Job objects
            // are created in this path.
            ArrayList<Job> jobs = jobsForModel.get(modelName);
           
            // The link lists are cleared between models here, so each model's checks see only
            // its own nodes.
            modelSuccessions.clear();
            // The lists are emptied between models, so the checks for each model see only its own
            // nodes.
            modelsDependency.clear();
            modelTO2Links.clear();
            if ((allLinks) != null)
            {
            	// This refusal returns false at once, so models and jobs accepted earlier in the
            	// loop are not submitted either.
            	boolean isNotFisrt = getAllLinks(elModel,  allLinks, modelTO2Links, modelSuccessions, modelsDependency);
            	if (isNotFisrt
                    &&run )
                {
            		String message = Translator.translate("CAN_NOT_RERUN_SINGLE_PART_TO2_SEQUENCE")+" "+modelName;
                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }

            // As in submitLastJob, every successor file needs both a path and a command here.
            for (int j = 0; j<modelSuccessions.size(); j++)
            {
                Node node = modelSuccessions.get(j);
                if (node.getType().equals("file"))
                {
                    String commande = projectData.getPropertyValue(node, "command"); 
                    String path = projectData.getPropertyValue(node, "path");
                    
                    if (path == null || path.equals(""))
                    {
              
                        String message =  MISSING_UNIX_FILE+" '" + node.getName() + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                    
                    if (commande == null || commande.equals(""))
                    {
                        String message =  MISSING_SUBMISSION_COMMAND +" '" + node.getName() + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false ;
                    }
                }
              
            }
            for (int j = 0; j<modelTO2Links.size(); j++)
            {
                Node node = modelTO2Links.get(j);
                if (node.getType().equals("file"))
                {
                    String path = projectData.getPropertyValue(node, "path");
                    
                    if (path == null || path.equals(""))
                    {
                        String message =  MISSING_UNIX_FILE+" '" + node.getName() + "'";
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        return false;
                    }
                }
            }
           
            if (jobs != null)
            {
                for (int j=0; j<jobs.size(); j++)
                {
                   
                    Job job = jobs.get(j); 
                    String jobName = job.getJob_name();
                    // A job named "no job" shows a message and sets brksession. It is still
                    // checked for dependencies, but neither it nor any later job is added.
                    if (jobName.equals("no job"))
                    {
                        String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_NO_UNIX_FILE");
                        JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                        brksession = true;  
                    }
                    if(modelsDependency.size() != 0 )
                    {           
                        for (Node mDependency : modelsDependency)
                        {
                            String path = projectData.getFullpath(mDependency);
                            if (!path.equals(""))
                            {
                                // A Profil holding only the job's profile identifier is built so
                                // the same hasDependency check can be used for an existing job.
                                Profil pr = new Profil();
                                pr.setIdent_profile(job.getIdent_profile());
                                boolean hasDependency =_model.hasDependency(pr, mDependency);
                                if(hasDependency)
                                {
                                    String message =  Translator.translate("CAN_NOT_SUBMIT_JOB_DEPENDENCY_LINK");
                                    JOptionPane.showMessageDialog(null, message, null, JOptionPane.INFORMATION_MESSAGE);
                                    brksession = true;                
                                }
                            }
                        }
                    }
                    
                    if(!brksession)
                    {
                        // cmd is filled from the first model that needs it and then reused for
                        // every later job, as in submitLastJob.
                        if (cmd == null)
                        {// get the command corresponding to the selected jobs
                            Property propCmd = projectData.getProperty(elModel, "command");
                            if (propCmd == null)
                            {
                                JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND+" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                            cmd =  propCmd.getValue();
                            if (cmd.equals(""))
                            {
                                JOptionPane.showMessageDialog(_parent, MISSING_SUBMISSION_COMMAND +" '" + modelName +"'", INFORMATION, JOptionPane.INFORMATION_MESSAGE);
                                return false;
                            }
                        }
                        // A model with any to2_next successor sends its jobs to the TO2 list, and
                        // the other jobs form the plain list.
                        if (modelTO2Links.isEmpty())
                            jobList.add(job);
                        else 
                            jobTO2List.add(job);
                    }
                }
            }
        }  
        if (jobList.isEmpty() && jobTO2List.isEmpty()) 
        {
            return false;
        }
        
        JobService jobService = (JobService)getContext().getInput(ServiceManager.class).get("JOBSERVICE");
        // Plain jobs in this path also go through submitLastJob. Each non-empty list becomes its
        // own sequence, and every returned id is kept.
        if(!jobList.isEmpty())
            _jobSequenceIds.add(jobService.submitLastJob(projectName, jobList, run, cmd));
        // reRun is true, and the TO2 jobs run as a sequence of their own.
        if (!jobTO2List.isEmpty())
        {    
            boolean reRun = true;
            _jobSequenceIds.add(jobService.submitJobTO2(projectName, jobTO2List, run, cmd, reRun));
        } 
        return true;
    }

    
    /**
     * Error object
     */
    static class Error
    {
        /** Start character possition of the message in the log*/
        int _start;
        /** Length of the message in the log*/
        int _end;
        
        /**
         * Instanciate an Error
         * @param start start caracter offset of the message inside the messages
         * @param end length of the message
         */
        public Error(int start, int end)
        {
            // _end holds a length, not an end offset. receive fills it from the message length,
            // and highlight passes it as the length of the span to restyle.
            _end = end;
            _start = start;
        }
    }
}
