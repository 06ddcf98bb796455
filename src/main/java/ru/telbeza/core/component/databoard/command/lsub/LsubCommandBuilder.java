/*
 * Builds a command that runs the configured command line once per selected local file.
 * isApplicableTo and buildCommand both derive the files from the context's URI selection, and they
 * reject the whole selection if it is empty or contains any non-file URI. The command line comes
 * from setParametersCommand. LsubCommand reads it at execution time and substitutes the quoted
 * file path for every %f. A ProcessExec found in the context is reused; otherwise a new one is
 * created.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.implementations.PublicURISelection;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.utils.Translator;

/**
 * CommandBuilder to execute a lsub command on multiple files.
 */
public class LsubCommandBuilder extends CommandBuilder {

    private static final Logger LOGGER = Logger.getLogger(LsubCommandBuilder.class);

    /**
     * Read by LsubCommand when it executes, not when it is built, so a later setParametersCommand
     * also changes commands that were already built.
     */
    private String parametersCommand_;

    public LsubCommandBuilder() {
        init();
    }

    @Override
    public boolean isApplicableTo(ContextI context) {
        File[] files = getNonEmptyFileSelection(context);
        return files == null ? false : true;
    }

    @Override
    public CommandI buildCommand(ContextI context) {
        File[] files = getNonEmptyFileSelection(context);
        if (files == null) {
            return null;
        }
        ProcessExec processExec =  context.getInput(ProcessExec.class);
        if (processExec == null) {
            processExec = new ProcessExec();
        }
        return new LsubCommand(files, processExec);
    }

    /**
     * Return <code>Context</code> input as files under SelectionI<URI> instance.
     * 
     * @param context
     *            the Context of the command
     * @return <code>File</code> array menaged by the selection, or <code>null</code> if the selection is empty or if it
     *         doesn't support URI, or some URI which are not local files
     */
    private File[] getNonEmptyFileSelection(ContextI context) {
        SelectionI<URI> selection = context.getInput(SelectionI.class);
        if (selection == null) {
            return null;
        }

        selection = new PublicURISelection(selection);
        List<URI> list = selection.getMultipleSelection();

        if (list == null || list.size() == 0) {
            return null;
        }

        int n = list.size();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            URI uri = list.get(i);
            // A single non-file URI rejects the whole selection. For example, two file URIs plus
            // one http URI give null.
            if (!uri.getScheme().equalsIgnoreCase("file")) {
                return null;
            }
            // getPath returns the decoded path, so the URI path /a%20b/x becomes the file /a b/x.
            files[i] = new File(uri.getPath());
        }
        return files;
    }


    /**
     * Set the command related to the CommandBuilder.
     * 
     * @param paramCmd
     *            the command to execute
     */
    public void setParametersCommand(String paramCmd) {
        parametersCommand_ = paramCmd;
    }

    private void init() {
        setLabel(Translator.translate("COMMAND"));
        setDescription(Translator.translate("LAUNCH_THE_COMMAND"));
    }

    @Override
    public KeyStroke getKeyStroke() {
        // No keyboard shortcut is bound to this command.
        return null;
    }

    private class LsubCommand implements CommandI {

        private File[] files_;

        private ProcessExec processExec_;

        public LsubCommand(File[] file, ProcessExec processExec) {
            files_ = file;
            processExec_ = processExec;

        }

        @Override
        public Status execute() {
            // Errors are collected per file, so a failing file does not stop the others. Any error
            // turns the result into a failure Status that lists every failed file.
            StringBuffer errors = new StringBuffer();
            for (File file : files_) {
                String pattern = null;
                String command;
                if (parametersCommand_.contains("%f")) {
                    pattern = "%f";
                    // Every $ in the template becomes \$. The backslashes are doubled once for the
                    // Java literal and once for the replacement syntax, so "echo $HOME %f" becomes
                    // "echo \$HOME %f".
                    command = parametersCommand_.replaceAll("\\$", "\\\\\\$");
                    // Done after the $ escaping, so a $ inside the path is left alone and is
                    // protected only by the single quotes. quoteReplacement keeps $ and \ in the
                    // path literal for replaceAll.
                    command = command.replaceAll(pattern, Matcher.quoteReplacement(shellQuote(file.getAbsolutePath())));
                }
                else {
                    // Without %f, the same unchanged command runs once for each selected file.
                    command = parametersCommand_;
                }
                try {
                    LOGGER.info("Executed command:" + command);
                    // through the shell, which takes the quoted path as one argument
                    processExec_.executeCommand(processExec_.wrapCommand(command));
                }
                catch (IOException e) {
                    errors.append("Cannot execute the command for file : " + file + ".\nError : " + e.getMessage()
                            + "\n");
                }
            }
            return errors.length() > 0 ? Status.fromError(errors.toString()) : Status.fromSuccess();
        }

        /**
         * Quote a file path so that it is passed to the shell as a single literal argument.
         */
        private String shellQuote(String path) {
            // Single quotes stop all shell expansion. An embedded quote is closed, escaped and
            // reopened, so /d/it's becomes '/d/it'\''s'.
            return "'" + path.replace("'", "'\\''") + "'";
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
            // One-element array whose only entry is the whole File array.
            Object[] obj = new Object[1];
            obj[0] = files_;
            return obj;
        }

        @Override
        public Object getOutput() {
            return null;
        }

    }

}
