/*
 * Offers a terminal launcher that is always applicable and bound to Ctrl+T. buildCommand takes the
 * first File from the context's File array, or null when there is none, plus the context's
 * ProcessExec or a new one. execute runs "xterm" with that file's directory passed as the working
 * directory.
 */
package ru.telbeza.core.component.command;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class ShellCommandBuilder extends CommandBuilder {

    private static final Logger LOGGER = Logger.getLogger(ShellCommandBuilder.class);
    public ShellCommandBuilder() {
	init();
    }

    public boolean isApplicableTo(ContextI context) {
	return true;
    }

    public CommandI buildCommand(ContextI context) {
	// Only the first file of the array is used; any others are ignored.
	File[] files = context.getInput(File[].class);
	File file = null;
	if (files != null) {
	    file = files[0];
	}
	// A ProcessExec supplied in the context is reused; a new one is made only when none is given.
	ProcessExec processExec = context.getInput(ProcessExec.class);
	if (processExec == null) {
	    processExec = new ProcessExec();
	}
	return new ShellCommand(file, processExec);
    }

    private void init() {
	setLabel(Translator.translate("TERMINAL"));
	setImage(ImageIconService.getGaiaIcon("terminal.png").getImage());
	setDescription(Translator.translate("LAUNCH_A_TERMINAL_IN_THE_SELECTED_DIR_IF_NECESSARY"));
	setCommandClass("Utility");
    }

    public KeyStroke getKeyStroke() {
	return KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK);
    }

    private class ShellCommand implements CommandI {
	private File file_;
	private ProcessExec processExec_;

	public ShellCommand(File file, ProcessExec processExec) {
	    file_ = file;
	    processExec_ = processExec;
	}

	public Status execute() {
	    String cmd = "xterm";
	    // A non-directory file is replaced by its parent, so "/data/run/a.txt" starts the terminal
	    // in "/data/run". A null file is passed on unchanged. The field itself is overwritten, so
	    // a later execute already sees the directory.
	    if (file_ != null && !file_.isDirectory()) {
		file_ = file_.getParentFile();
	    }
	    try {
		LOGGER.info("Launched command : " + cmd );
		processExec_.executeCommand(cmd, file_);
	    } catch (IOException e) {
		return Status.fromException(e);
	    }
	    return Status.fromSuccess();
	}

	public boolean isUndoable() {
	    return false;
	}

	public Status undo() {
	    return null;
	}
	
	/**
	 * Returns no inputs, unlike the other commands, which expose their selection.
	 */
	public Object[] getInput() {
	    return null;
	}

	public Object getOutput() {
	    return null;
	}

    }
    
}
