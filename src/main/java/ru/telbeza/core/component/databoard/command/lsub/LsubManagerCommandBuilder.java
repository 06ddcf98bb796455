/*
 * Opens, also through Ctrl+J, a modal dialog for editing the lsub commands held by an
 * LsubParamMgr. Before opening, execute compares the manager's recorded dates for the admin,
 * project and user configuration files with the files on disk and offers to reload any that
 * changed. The dialog's validator repeats that check for the project and user files only. It also
 * refuses to close when a command has a blank name or when two commands share the same parameter
 * string. Ok writes the list through dumpLsubParams, and Cancel calls dumpStartedLsubParams.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.component.genericdialog.ValidatorI;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class LsubManagerCommandBuilder extends CommandBuilder {

    public LsubManagerCommandBuilder() {
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        return true;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        Window container = context.getInput(Window.class);
        LsubParamMgr lsubParamMgr = context.getInput(LsubParamMgr.class);
        // The owning window and the manager must both be in the context, otherwise no command is
        // built, even though isApplicableTo always returns true.
        return container != null && lsubParamMgr != null ? new LsubManagerCommand(container, lsubParamMgr) : null;
    }

    private void init() {
        setLabel(Translator.translate("COMMANDS_MANAGER"));
        setDescription(Translator.translate("CONFIGURE_THE_COMMANDS"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_DOWN_MASK);
    }

    private class LsubManagerCommand implements CommandI {
        private Container container_;

        private LsubParamMgr lsubParamMgr_;

        public LsubManagerCommand(Container container, LsubParamMgr lsubParamMgr) {
            container_ = container;
            lsubParamMgr_ = lsubParamMgr;
        }

        @Override
        public Status execute() {
            // first check if file has been modified in the meantime
            // ig yes, propose to reload the last modified one
            boolean[] reload = checkModifDate();
            // Indices follow checkModifDate: 0 is the admin file, 1 the project file, 2 the user
            // file.
            if (reload[0] || reload[1] || reload[2]) {
                StringBuffer mes = new StringBuffer(Translator.translate("THE_FOLLOWING_FILES_HAVE_BEEN_MODIFIED") + ":\n");
                if (reload[0]) {
                    mes.append("     - " + Translator.translate("ADMIN_CONFIGURATION") + "\n");
                }
                if (reload[1]) {
                    mes.append("     - " + Translator.translate("PROJECT_CONFIGURATION") + "\n");
                }
                if (reload[2]) {
                    mes.append("     - " + Translator.translate("USER_CONFIGURATION") + "\n");
                }
                mes.append(Translator.translate("WOULD_U_LIKE_RELOAD_THEM_BEFORE_EDITING"));
                JComponent buildMessageBox = ComponentBuilder.buildMessageBox(Translator.translate("UPDATE_FILES"), mes
                        .toString());
                int ans = JOptionPane.showConfirmDialog(container_, buildMessageBox, Translator.translate("CONFIGURATION_FILE_NOT_UPDATED"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Any answer other than Yes, including closing the prompt, skips the reload and
                // edits the parameters already loaded.
                if (ans == JOptionPane.YES_OPTION) {
                    lsubParamMgr_.load();
                }
            }
            // Built after the optional reload, so it receives the manager in its reloaded state.
            final LsubManagerComponent lsubMgrCompo = new LsubManagerComponent(container_, lsubParamMgr_);
            lsubMgrCompo.setVisible(true);
            final LsubManagerComponent lsubComp = lsubMgrCompo;
            ValidatorI validator = new ValidatorI() {
                @Override
                public boolean validate() {
                    // Only the project and user flags are used here. An admin change is not
                    // offered for reload before saving.
                    boolean[] modif = checkModifDate();
                    boolean stopValidation = false;
                    if ((modif[1] || modif[2])) {
                        StringBuffer mes = new StringBuffer(Translator.translate("THE_FOLLOWING_FILES_HAVE_BEEN_MODIFIED") + ":\n");
                        if (modif[1]) {
                            mes.append("     - " + Translator.translate("PROJECT_CONFIGURATION") + "\n");
                        }
                        if (modif[2]) {
                            mes.append("     - " + Translator.translate("USER_CONFIGURATION") + "\n");
                        }
                        mes.append(Translator.translate("WOULD_U_LIKE_RELOAD_THEM_BEFORE_SAVING"));
                        JComponent buildMessageBox = ComponentBuilder.buildMessageBox(Translator.translate("UPDATE_FILES"), mes
                                .toString());

                        int ans = JOptionPane.showConfirmDialog(container_, buildMessageBox,
                                Translator.translate("CONFIGURATION_FILE_NOT_UPDATED"), JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                        if (ans == JOptionPane.YES_OPTION) {
                            lsubParamMgr_.load();
                            // After the reload the editor model is rebuilt. Validation then fails,
                            // so the dialog stays open on the refreshed list.
                            lsubComp.initModel();
                            // reinit window
                            stopValidation = true;
                        }
                    }

                    if (!stopValidation) {
                        // Maps each parameter string to the label of the first command that uses
                        // it.
                        Map<String, String> commandNameUnicity = new HashMap<String, String>();
                        List<LsubParam> parametersList = lsubComp.getCommandList();
                        StringBuffer duplicatedParam = new StringBuffer();
                        for (LsubParam param : parametersList) {
                            String label = param.getLabel();
                            if (label != null && label.trim().length() != 0) {
                                // Uniqueness is keyed on getParam, not on the label. Commands
                                // labelled A and B with the same parameter are reported as --> "A"
                                // , "B".
                                String name = commandNameUnicity.get(param.getParam());
                                if (name == null) {
                                    commandNameUnicity.put(param.getParam(), label);
                                }
                                else {
                                    duplicatedParam.append("   --> \"" + name + "\" , \"" + label + "\"\n");
                                }
                            }
                            else {
                                // A blank or empty name ends validation at once, before any
                                // duplicates are reported.
                                StringBuffer message = new StringBuffer(Translator.translate("ONE_COMMAND_HAS_NO_NAME_DEFINED"));
                                JOptionPane.showMessageDialog(container_, message.toString(), Translator.translate("COMMAND_WITHOUT_NAME"),
                                        JOptionPane.ERROR_MESSAGE);
                                return false;
                            }
                        }
                        // All duplicates appear in one message. A parameter used three times gives
                        // two lines, each paired with the first command's label.
                        if (duplicatedParam.length() > 0) {
                            StringBuffer message = new StringBuffer(Translator.translate("THE_FOLLOWING_COMMANDS_DUPLICATED")
                                    + duplicatedParam.toString());
                            JOptionPane.showMessageDialog(container_, message.toString(), Translator.translate("DUPLICATED_COMMANDS"),
                                    JOptionPane.ERROR_MESSAGE);
                            return false;
                        }
                    }
                    else {
                        return false;
                    }
                    return true;
                }
            };

            final SimpleDialog dialog = new SimpleDialog(container_, true, false);
            dialog.setTitle(Translator.translate("COMMANDS_MANAGER"));
            dialog.setContent(lsubMgrCompo.getGUI());
            dialog.setValidator(validator);
            dialog.setVisibleActions("Ok", "Cancel");

            dialog.connectOkSignalTo(new SignalListener() {

                @Override
                public void signalPerformed(SignalEvent ev) {
                    // Writes the edited commands once the validator has accepted Ok.
                    lsubComp.dumpLsubParams();
                }
            });
            
            
            // if 'Cancel' is pressed, undo the modification made by user
            dialog.connectCancelSignalTo(new SignalListener(){
            		@Override
            		public void signalPerformed(SignalEvent ev){
            			lsubComp.dumpStartedLsubParams();
            		}
            });

            ((GenericDialog) dialog.getGUI()).setSize(950, 500);
            dialog.setVisible(true);
            return Status.fromSuccess();
        }

        @Override
        public boolean isUndoable() {
            return false;
        }

        @Override
        public Status undo() {
            return null;
        }

        @Override
        public Object[] getInput() {
            // Returns the window and the manager the command was built from.
            return new Object[] { container_, lsubParamMgr_ };
        }

        @Override
        public Object getOutput() {
            return null;
        }

        /**
         * check if configuration files have been modified
         * 
         * @return flags telling whether the admin, project and user configuration files have been modified
         */
        private boolean[] checkModifDate() {
            // A flag is raised only when the file on disk is strictly newer than the date the
            // manager recorded for it.
            boolean[] reload = { false, false, false };

            // check if admin file has been modified
            VersionedGBeanReader r = new VersionedGBeanReader();
            r.init(LsubParamMgr.SHARED_FILE_PATH);
            long modifDate = r.getLastModificationDate();

            if (lsubParamMgr_.getAdminLastModificationDate() < modifDate) {
                reload[0] = true;
            }

            r = new VersionedGBeanReader();
            r.init(LsubParamMgr.PROJECT_FILE_PATH);
            modifDate = r.getLastModificationDate();
            if (lsubParamMgr_.getProjectLastModificationDate() < modifDate) {
                reload[1] = true;
            }
            // check user configuration file
            File f = new File(IOConfigBuilder.instance().buildConfigPath(lsubParamMgr_, lsubParamMgr_.getConfigStore()));
            // A user file that does not exist is never reported as modified.
            if (f.exists()) {
                modifDate = f.lastModified();
                if (lsubParamMgr_.getUserLastModificationDate() < modifDate) {
                    reload[2] = true;
                }
            }
            return reload;
        }

    }
}
