/*
 * Shows a dialog that fetches submission parameters from the job manager and lets the user turn a
 * selection of them into lsub commands. showImportDialog starts a background thread, which reads
 * the parameters through LReq, sorts them and records success or failure in a Status. That thread
 * then hands control to the Swing event thread, which either shows an error in the wait label or
 * builds a Chooser over the list. getSelectedParameters converts the chooser's selection into
 * LsubParam objects grouped by method.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.jobmanager.LReq;
import ru.telbeza.core.business.io.jobmanager.SubmitParam;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ValueDecoratorI;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Dialog allowing the import of lsub parameters from Job Manager.
 */
class ImportLsubParamsFromJobmgr extends SimpleDialog {
    private static final Logger LOGGER = Logger.getLogger(ImportLsubParamsFromJobmgr.class);
    private ImportPanel importPanel_;
    private Chooser<SubmitParam> chooser_;

    /**
     * Standalone entry point. It opens the dialog with no parent, and on Ok prints the number of
     * distinct methods among the selected parameters.
     */
    public static void main(String[] args) {
        final ImportLsubParamsFromJobmgr dialog = new ImportLsubParamsFromJobmgr(null);
        dialog.connectOkSignalTo(new SignalListener() {
            @Override
            public void signalPerformed(SignalEvent ev) {
                dialog.dispose();
                System.out.println(dialog.getSelectedParameters(LsubParam.CommandOwnerType.User).size());
            }
        });
        dialog.connectCancelSignalTo(new SignalListener() {
            @Override
            public void signalPerformed(SignalEvent ev) {
                dialog.dispose();
            }
        });
        dialog.showImportDialog();
    }

    /**
     * Constructs an <code>ImportLsubParamsFromJobmgr</code> with the specified parent.
     * 
     * @param parent
     *            the parent <code>Container</code>
     */
    public ImportLsubParamsFromJobmgr(Container parent) {
        super(parent, false, true);
        setVisibleActions("Ok", "Cancel");
        init();

    }

    /**
     * Shows the dialog to the user.
     */
    public void showImportDialog() {
        setTitle(Translator.translate("IMPORT_SUBMISSION_PARAMETERS_FROM_JOB_MANAGER"));
        final Status importStatus = new Status();
        importStatus.setShortMsg(Translator.translate("IMPORTING_JOBMGR_SUBMISSION_PARAMETERS"));
        // The IO thread finishes adding to this list before it schedules uiTask, which is the only
        // code that reads it.
        final List<SubmitParam> paramList = new ArrayList<SubmitParam>();
        importPanel_ = new ImportPanel();

        // The task that will handle UI update once the task has actually finished
        final Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                // On failure the chooser is never created, so chooser_ stays null and
                // getSelectedParameters gives an empty map.
                if (importStatus.hasFailed()) {
                    importPanel_.waitLabel_.setIcon(ImageIconService.getGaiaIcon("process-stop.png"));
                    importPanel_.waitLabel_.setText("Failed to import parameters from job manager");
                }
                else {
                    chooser_ = new Chooser<SubmitParam>(paramList, new SubmitParamDecorator(),
                            (Container) getGUI(), true, true);
                    chooser_.setVisible(true);
                    importPanel_.displayChooser(chooser_.getGUI());
                }
            }
        };

        // The task launched in another thread
        Runnable ioTask = new Runnable() {
            @Override
            public void run() {
                LReq lreq = new LReq();
                try {
                    List<SubmitParam> jobmgrParams = lreq.getSubmitParams();
                    Collections.sort(jobmgrParams);
                    paramList.addAll(jobmgrParams);
                    importStatus.setSuccess(true);
                }
                catch (IOException e) {
                    LOGGER.error(
                            Translator.translate("FAILED_TO_IMPORT_JOBMGR_SUBMISSION_PARAMETERS"), e);
                    importStatus.setFailure(Translator.translate("FAILED_TO_IMPORT_JOBMGR_SUBMISSION_PARAMETERS"),
                            Status.IO_ERROR);
                }
                // Reached after both the success path and the IOException path, so either way the
                // wait label is replaced on the event thread.
                SwingUtilities.invokeLater(uiTask);
            }
        };

        // Launch the IO task in the separated thread
        Thread t = new Thread(ioTask, "ImportLsubParamsFromJobmgr");
        // The dialog is filled and shown right after the thread starts. It displays the wait label
        // until uiTask swaps in the chooser or the error.
        t.start();

        setContent(importPanel_);
        ((JDialog) getGUI()).pack();
        setVisible(true);
    }

    /**
     * @return a map of {@link LsubParam}, indexed by the category; empty while the parameters have not been
     *         loaded.
     */
    public Map<String, List<LsubParam>> getSelectedParameters(LsubParam.CommandOwnerType ownerType) {
        List<SubmitParam> selection = chooser_ == null ? Collections.emptyList() : chooser_.getSelectedItems();
        Map<String, List<LsubParam>> result = new HashMap<String, List<LsubParam>>();
        // Groups selections by method. For example, selections ("batch","short") and
        // ("batch","long") give one key "batch" with two LsubParams, in selection order.
        for (SubmitParam item : selection) {
            String method = item.getMethod();
            List<LsubParam> groupsForCurrentMethod = result.get(method);
            if (groupsForCurrentMethod == null) {
                groupsForCurrentMethod = new ArrayList<LsubParam>();
                result.put(method, groupsForCurrentMethod);
            }
            // %f is left in place for LsubCommand to replace with each quoted file path. For
            // example, method "batch" and group "short" give "lsub %f batch short".
            String command = "lsub %f " + item.getMethod() + " " + item.getGroup();
            LsubParam lsubParam = new LsubParam(item.getGroupInfo(), command, ownerType);
            groupsForCurrentMethod.add(lsubParam);
        }

        return result;
    }

    /**
     * The main panel of the dialog, which first displays a wait label and then replaces it with the lsub popups chooser
     * when they have been loaded.
     */
    private static class ImportPanel extends JPanel {
        JPanel content_ = new JPanel(new BorderLayout());
        JLabel waitLabel_;
        JTextArea help_ = new JTextArea(Translator.translate("SELECT_AS_MANY_PARAMETERS_AS_NEEDED"));

        ImportPanel() {
            super(new BorderLayout());
            waitLabel_ = new JLabel(Translator.translate("LOADING"), ImageIconService.getGaiaIcon("throbber.gif"),
                    SwingConstants.LEADING);
            add(waitLabel_, BorderLayout.NORTH);
            add(content_, BorderLayout.CENTER);
            help_.setEditable(false);
            help_.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
            // The 480x340 rigid area reserves space, so the pack() done at display time sizes the
            // dialog for the chooser that later replaces it.
            content_.add(Box.createRigidArea(new Dimension(480, 340)));
        }

        /**
         * Replace the wait label by the description and the chooser.
         * 
         * @param chooserComponent
         *            the lsub popup chooser gui
         */
        void displayChooser(Component chooserComponent) {
            // Called from uiTask on the event thread. revalidate re-lays out the panel after the
            // swap.
            remove(waitLabel_);
            add(help_, BorderLayout.NORTH);
            content_.removeAll();
            content_.add(chooserComponent);
            revalidate();
        }
    }

    /**
     * Decorator that creates the chooser content.
     */
    private static class SubmitParamDecorator implements ValueDecoratorI<SubmitParam> {

        /**
         * Using the method as the category makes the chooser group parameters the same way
         * getSelectedParameters does. Each item is labelled by its group, its group info is the
         * detail line, and no configuration or icon is supplied.
         */
        @Override
        public String getCategory(SubmitParam value) {
            return value.getMethod();
        }

        @Override
        public ConfigI getConfiguration(SubmitParam value) {
            return null;
        }

        @Override
        public Icon getIcon(SubmitParam value) {
            return null;
        }

        @Override
        public String getInfoLine(SubmitParam value) {
            return value.getGroupInfo();
        }

        @Override
        public String getName(SubmitParam value) {
            return value.getGroup();
        }

        /**
         * Sort requests are dropped. The IO task has already sorted the list before the chooser is
         * built.
         */
        @Override
        public void setSortProperty(SortableProperty sortProp) {
            // ignore
        }

    }

}
