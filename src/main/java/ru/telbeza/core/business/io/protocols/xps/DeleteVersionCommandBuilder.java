/*
 * Deletes type/version pairs from an XPS database. DeleteVersionCommand builds the pairs from a
 * FilteringContext's "Version" and "Data Type" selections, asks for confirmation and passes them
 * to deleteXpsVersion, which DeleteVersionByPropertyCommandBuilder also calls directly.
 * deleteXpsVersion wraps the pairs in a Selection, shows a progress frame with a Stop button, and
 * starts a thread that runs deleteVersionJ and reports failed pairs. At the end the thread clears
 * both selections on the Swing event thread. The Selection is shared: the worker thread reads the
 * pairs and records failures, while the Stop button sets its volatile flag.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ConfirmationDialogs;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.Filtering;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DeleteVersionCommandBuilder
    extends CommandBuilder
{
    private static final Logger LOGGER
        = Logger.getLogger(DeleteVersionCommandBuilder.class);

    /**
     * Index i of types_ and versions_ together name one pair to delete. Each failed pair adds one
     * entry to each of the two not-deleted lists.
     */
    private class Selection
    {
        private String[] types_;
        private String[] versions_;
        private List<String> typesNotDeleted_    = new ArrayList<String>();
        private List<String> versionsNotDeleted_ = new ArrayList<String>();
        /**
         * Marked volatile because the Stop listener sets it on the event thread while the worker
         * thread reads it between deletions.
         */
        private volatile boolean stopped_;
        
        public int getVersionCount()
        {
            // The count comes from versions_ alone, so types_ must be at least as long or getType
            // throws.
            return versions_.length;
        }
        public String[] getTypes()
        {
            return types_;
        }
        public String getType(int index)
        {
            return types_[index];
        }
        public void setTypes(String[] types)
        {
            this.types_ = types;
        }
        public String[] getVersions()
        {
            return versions_;
        }
        public String getVersion(int index)
        {
            return versions_[index];
        }
        public void setVersions(String[] versions)
        {
            this.versions_ = versions;
        }
        public List<String> getTypesNotDeleted()
        {
            return typesNotDeleted_;
        }
        public void addTypesNotDeleted(String typesNotDeleted)
        {
            this.typesNotDeleted_.add(typesNotDeleted);
        }
        public List<String> getVersionsNotDeleted()
        {
            return versionsNotDeleted_;
        }
        public void addVersionsNotDeleted(String versionsNotDeleted)
        {
            this.versionsNotDeleted_.add(versionsNotDeleted);
        }
        public boolean isStopped()
        {
            return stopped_;
        }
        public void setStopped(boolean stopped)
        {
            this.stopped_ = stopped;
        }
        /**
         * Formats the recorded failures for the warning list, turning each type ID into its plural
         * label through BusinessTypes.
         */
        public List<String> getNotDeletedCouple()
        {
            List<String> info = new ArrayList<String>();
            for (String v : this.versionsNotDeleted_)
            {
                for (String t : this.typesNotDeleted_)
                {
                    info.add("Version = " + v + " and Type = " + BusinessTypes.getPluralLabel(t));
                }
            }
            return info;
        }
        
    }

    /**
     * Returns the number of pairs that were not deleted; failures are also recorded in the
     * selection.
     */
    public static int deleteVersionJ(ContextI context, String project, Selection selection)
    {
        // The trace is logged only when XpsClient.XPS_DEBUG is set.
        if (XpsClient.XPS_DEBUG) LOGGER.info("JXPS DeleteVersionCommandBuilder.deleteVersion call");
        XpsDataBase db = XpsDataBase.getXpsDatabase(context);
        // The stop flag is checked before each pair, so Stop takes effect once the deletion in
        // progress returns. Pairs that are never attempted are not recorded as failures.
        for (int i = 0; i < selection.getVersionCount() && !selection.isStopped(); i++)
        {
            String curVersion = selection.getVersion(i);
            String curType    = selection.getType(i);
            // Any non-zero status counts as a failure. Both halves of the pair are recorded so the
            // two lists stay aligned.
            int status = db.deleteVersion(curVersion, curType);
            if (status != 0)
            {
                selection.addVersionsNotDeleted(curVersion);
                selection.addTypesNotDeleted(curType);
            }
        }
        // Zero means every attempted pair was deleted, which is also the result when Stop cut the
        // run short.
        return selection.getVersionsNotDeleted().size();
    }

    public DeleteVersionCommandBuilder()
    {
        init();
    }

    public CommandI buildCommand(ContextI context)
    {
        // The database is looked up a second time for its location, which becomes the project name
        // held by the command.
        return isApplicableTo(context)
               ? new DeleteVersionCommand((FilteringContext) context,
                                          XpsDataBase.getXpsDatabase(context).getLocation())
               : null;
    }

    public KeyStroke getKeyStroke()
    {
        return null;
    }
    
    /**
     * True only for a FilteringContext that has an XPS database and at least one entry in each of
     * the "Data Type" and "Version" selections. DeleteVersionCommand.execute reads both selections
     * without null checks and depends on this check.
     */
    public boolean isApplicableTo(ContextI context_)
    {
        if (context_ instanceof FilteringContext) 
        {
            FilteringContext filteringC = (FilteringContext)context_;
            XpsDataBase db = XpsDataBase.getXpsDatabase(context_);
            if (db != null) {
                ElementViewerModel selectionedType = filteringC.getSelection("Data Type");
                Map selT = selectionedType != null ? selectionedType.getContentMap() : null;
                if (selectionedType != null && selT != null && selT.size() > 0){
                    ElementViewerModel selectionModel = filteringC.getSelection("Version"); //$NON-NLS-1$
                    Map<String, ElementModelI> selV = selectionModel != null ? selectionModel.getContentMap() : null;
                    if (selV != null && selV.size() > 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void init()
    {
        setLabel(""); //$NON-NLS-1$
        setImage(ImageIconService.getGaiaIcon("delete.png").getImage()); //$NON-NLS-1$
        setDescription(Translator.translate("REMOVE_THE_SELECTED_VERSIONS_U_NEED_SELECT_TYPE_TO_REMOVE_VERSION")); //$NON-NLS-1$
    }

    public class DeleteVersionCommand
        implements CommandI
    {
        private FilteringContext filteringContext_;
        private String           projectName_;

        public DeleteVersionCommand(FilteringContext context, String projectName)
        {
            filteringContext_ = context;
            projectName_      = projectName;
        }

        public Object[] getInput()
        {
            return null;
        }

        public Object getOutput()
        {
            return null;
        }

        public Status execute()
        {
            // On recupere les version selectionnees et on les supprime
            ElementViewerModel emvVersion  = filteringContext_.getSelection("Version");
            Map<String, ElementModelI> versionMap = emvVersion.getContentMap();

            ElementViewerModel emvType = filteringContext_.getSelection("Data Type");
            Map<String, ElementModelI> typeMap    = emvType.getContentMap();

            String[] versions;
            String[] types;
            String version;
            String type;
            // One pair is built for each version/type combination, so the arrays hold versionCount
            // * typeCount entries; for example, 2 versions and 3 types fill all 6 slots.
            int versionCount = versionMap.size();
            int typeCount    = typeMap.size();;
            versions = new String[versionCount * typeCount];
            types    = new String[versionCount * typeCount];
            List<String> info = new ArrayList<String>();
            Iterator<String> itVersions = versionMap.keySet().iterator();
            // The type keys are copied once so that every version walks the types in the same
            // order. The keys are plural labels: the arrays get type IDs, while the confirmation
            // text keeps the labels.
            List<String> typesList = new ArrayList<String>(typeMap.keySet());
            int i = 0;
            while (itVersions.hasNext())
            {
                version = itVersions.next();
                for (String t : typesList)
                {
                    type = t;
                    types[i]    = BusinessTypes.findIDbyPluralLabel(type);
                    versions[i] = version;
                    LOGGER.info("Deletion of : T = " + types[i] + " and V = " + version);
                    info.add(version + " - " + type);
                    i++;
                }
            }

            // If the user cancels, no deletion starts and execute still returns success.
            boolean answer = ConfirmationDialogs.showConfirmationDialog(filteringContext_.getContainer(), 
                                                    Translator.translate("DO_U_REALLY_WANT_DELETE_SELECTED_VERSIONS") + " ?", 
                                                    Translator.translate("CONFIRM"), 
                                                    info, 
                                                    false, 
                                                    new DefaultListCellRenderer(), 
                                                    null);
            if (answer)
            {
                // deleteXpsVersion returns right after starting its worker thread, so ret reflects
                // that start, not the deletions. Failed pairs are reported later by the worker's
                // warning dialogs.
                final int ret = deleteXpsVersion(projectName_, 
            	                                 types, 
            	                                 versions, 
            	                                 filteringContext_.getContainer(),  
            	                                 filteringContext_);
                if (ret != 0) 
                {
                    return Status.fromError(Translator.translate("CANNOT_DELETE_TYPES_VERSIONS"));
                }
            }
            return Status.fromSuccess();
        }

        public boolean isUndoable()
        {
            return false;
        }

        public Status undo()
        {
            return null;
        }
    }

    /**
     * Returns without waiting for the deletions. The calling thread only builds and shows the
     * progress frame, and a new thread does the deleting.
     */
    public int deleteXpsVersion(String projectName, String[] types, String[] versions, Container container, 
    		                    FilteringContext filteringContext)
    {
        Selection selection = new Selection();
        selection.setTypes(types);
        selection.setVersions(versions);
        // The frame is shown before the thread starts, so it is visible while the first pair is
        // deleted. updateDone, or notifyError on failure, disposes it.
        final JFrame taskInfoFrame = new JFrame(Translator.translate("DELETING")+"...");
        final JLabel label = new JLabel(Translator.translate("DELETING_DATA")+"...", ImageIconService.getGaiaIcon("shredder.gif"), JLabel.TRAILING);
        label.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        final JButton stopButton = new JButton(Translator.translate("STOP"));
        // The Stop button sets this flag and tells the delete loop to skip the remaining pairs.
        final MutableBoolean stop = new MutableBoolean(false);
        stopButton.addActionListener(new ActionListener()
                                     {
                                         public void actionPerformed(ActionEvent e)
                                         {
                                              // Disabling the button after the first press means
                                              // the flags are set only once.
                                              stopButton.setEnabled(false);
                                              stopButton.setText(Translator.translate("STOPPED"));
                                              stop.setValue(true);
                                              selection.setStopped(true);
                                         }
                                     });
        taskInfoFrame.getContentPane().setLayout(new BorderLayout());
        taskInfoFrame.getContentPane().add(label, BorderLayout.CENTER);
        taskInfoFrame.getContentPane().add(stopButton, BorderLayout.SOUTH);
        taskInfoFrame.pack();
        taskInfoFrame.setLocationRelativeTo(container);
        taskInfoFrame.setVisible(true);
        // We will delete a version in separate thread
        final Selection sel = selection;
        final ContextI context = filteringContext;
        Runnable task = new Runnable()
                            {
                                public void run()
                                {
                                    updateProgress(taskInfoFrame, label);
                                    // Runs on the worker thread and blocks until every pair has
                                    // been tried or the stop flag is seen.
                                    final int ret = deleteVersionJ(context, projectName, sel);
                                    if (ret != 0) 
                                    {
                                        ConfirmationDialogs.showWaringDialog(container, 
                                                                             Translator.translate("THERE_WAS_A_PROBLEM_WITH_THE_FOLLOWING_VERSIONS_AND_THEY_WERE_NOT_DELETED") + ":", 
                                                                             Translator.translate("WARNING"), 
                                                                             sel.getNotDeletedCouple(), 
                                                                             new DefaultListCellRenderer());
                                        // Queues disposal of the frame and a warning listing the
                                        // failed pairs on the event thread.
                                        notifyError(taskInfoFrame, 
                                                    container, 
                                                    sel.getNotDeletedCouple());
                                        stop.setValue(true);
                                    }
                                    // Runs after both success and failure, so the selections are
                                    // cleared in either case; disposing a frame that notifyError
                                    // already closed has no further effect.
                                    updateDone(taskInfoFrame, filteringContext);
                                }
                            };
        // Named so it can be identified in thread dumps; it is started as a separate, non-daemon
        // thread.
        Thread deleter = new Thread(task, "DeleteXPSVersion");
        deleter.start();
        return 0;
    }

    /**
     * Runs on the event thread: it closes the progress frame and removes the "Data Type" and
     * "Version" selections through the context's Filtering input.
     */
    protected void updateDone(final JFrame frame, final FilteringContext filteringContext)
    {
        Runnable task = new Runnable()
        {
            public void run()
            {
                frame.dispose();
                Filtering filtering = filteringContext.getInput(Filtering.class);
                filtering.removeSelection("Data Type");
                filtering.removeSelection("Version");
            }
        };
        SwingUtilities.invokeLater(task);
    }
    /**
     * Swaps the label to the removing message and repacks the frame to fit the new text.
     */
    protected void updateProgress(final JFrame frame, final JLabel label)
    {
        Runnable task = new Runnable()
        {
            public void run()
            {
                label.setText(Translator.translate("REMOVING_DATA"));
                frame.pack();
            }
        };
        SwingUtilities.invokeLater(task);
    }
    /**
     * Disposes the progress frame before showing the warning, both on the event thread, using the
     * list passed in at call time.
     */
    protected void notifyError(final JFrame frame, final Container container, final List<String> list)
    {
        Runnable task = new Runnable()
        {
            public void run()
            {
                frame.dispose();
                ConfirmationDialogs.showWaringDialog(container,
                                                     Translator.translate("THERE_WAS_A_PROBLEM_WITH_THE_FOLLOWING_VERSIONS_AND_THEY_WERE_NOT_DELETED") + ":", 
                                                     Translator.translate("WARNING"), 
                                                     list, 
                                                     new DefaultListCellRenderer());
            }
        };
        SwingUtilities.invokeLater(task);
    }
}
