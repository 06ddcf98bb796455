/*
 * Offers a command that launches the FastQC command line for the selected URIs, through
 * FastQCCommandBuilder's static helpers. The command applies only when the context holds a Window
 * and a non-empty selection that FastQCCommandBuilder.checkValidity reports as OK. buildCommand
 * rechecks those preconditions and takes the context's ProcessExec or makes a new one. It builds
 * an inner command whose constructor validates again. execute turns the URIs into one command
 * line, starts it and sets a temporary wait cursor on the window. An I/O failure is shown in an
 * error dialog and also returned as a Status.
 */
package ru.telbeza.core.component.command;

import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class FastQCDropBoxCommandBuilder extends CommandBuilder {

	public FastQCDropBoxCommandBuilder() {
		init();
	}

	/**
	 * The selection is copied to an array and validated as a whole, so the result is true only
	 * when both inputs exist, at least one URI is selected and the validity Status is OK.
	 */
	public boolean isApplicableTo(ContextI context) {
		SelectionI<URI> selection = context.getInput(SelectionI.class);
		Window window = context.getInput(Window.class);
		if (window != null && selection != null && selection.getMultipleSelection().size() > 0) {
			Status st = FastQCCommandBuilder.checkValidity(selection.getMultipleSelection().toArray(new URI[0]));
			return st.isOK();
		}
		return false;
	}

	public CommandI buildCommand(ContextI context) {
		SelectionI<URI> selection = context.getInput(SelectionI.class);
		Window window = context.getInput(Window.class);
		if (window != null && selection != null && selection.getMultipleSelection().size() > 0) {
			// A ProcessExec supplied in the context is reused; a new one is made only when none is
			// given.
			ProcessExec processExec = context.getInput(ProcessExec.class);
			if (processExec == null) {
				processExec = new ProcessExec();
			}
			// The constructor re-runs validation and throws on failure, and that exception becomes
			// a null result, as when the preconditions are missing.
			try {
				return new FastQCDropBoxCommand(selection.getMultipleSelection().toArray(new URI[0]), window, processExec);
			}
			catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	private void init() {
		setLabel(Translator.translate("FASTQC_DROP_BOX"));
		setImage(ImageIconService.getGaiaIcon("run.png").getImage());
		setDescription(Translator.translate("DROP_DATA_FROM_FASTQC_APP"));
		setCommandClass("Map QC");
	}

	public KeyStroke getKeyStroke() {
		return null;
	}

	private class FastQCDropBoxCommand implements CommandI {
		private URI[] selectedURI_;
		private Window window_;
		private ProcessExec processExec_;

		public FastQCDropBoxCommand(URI[] uris, Window window, ProcessExec processExec) throws Exception {
			selectedURI_ = uris;
			window_ = window;
			processExec_ = processExec;
			Status st = FastQCCommandBuilder.checkValidity(selectedURI_);
			if (st.hasFailed()) {
				throw new Exception(st.getShortMsg());
			}
		}

		public Status execute() {
			// A null command line becomes an unspecified-error Status and shows no dialog, unlike
			// the I/O failure path below.
			String commandLine = FastQCCommandBuilder.buildFastQCCommandLine(Arrays.asList(selectedURI_), true);
			if (commandLine == null) {
				return Status.fromErrorType(Translator.translate("CANNOT_CREATE_COMMAND_LAUNCH_FASTQC"), Status.UNSPECIFIED_ERROR);
			}
			try {
				processExec_.executeCommand(commandLine);
				// The wait cursor is set only after executeCommand returns normally, so a failed
				// launch leaves the cursor unchanged.
				processExec_.setTemporaryWaitCursor(window_);
				return Status.DEFAULT_SUCCESS;
			} catch (IOException e) {
				JOptionPane.showMessageDialog(window_, e.getMessage(), Translator.translate("FAILED_EXEC_FASTQC"), JOptionPane.ERROR_MESSAGE);
				return Status.fromException(e);
			}
		}

		public boolean isUndoable() {
			return false;
		}

		public Status undo() {
			return null;
		}

		/**
		 * Only the URI array and the window are exposed as inputs; the executor is not.
		 */
		public Object[] getInput() {
			return new Object[] {selectedURI_, window_};
		}

		public Object getOutput() {
			return null;
		}

	}

}
