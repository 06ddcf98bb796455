package ru.telbeza.core.component.command;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * The Class DiffCommandBuilder.
 * 
 */
public class DiffCommandBuilder extends CommandBuilder {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(DiffCommandBuilder.class);

	/**
	 * Instantiates a new diff command builder.
	 */
	public DiffCommandBuilder() {
		init();
	}

	/**
	 * Checks if is applicable to.
	 * 
	 * @param context
	 *            the context
	 * @return true, if is applicable to
	 */
	@Override
	public boolean isApplicableTo(ContextI context) {

		return true;
	}

	/**
	 * Builds the command.
	 * 
	 * @param context
	 *            the context
	 * @return the command i
	 */
	@Override
	public CommandI buildCommand(ContextI context) {

		// The selection may be null or empty; execute then launches the tool with no file
		// arguments.
		File[] selection = context.getInput(File[].class);
		ProcessExec processExec = context.getInput(ProcessExec.class);

		if (processExec == null) {
			// A fresh ProcessExec is used when the context supplies none.
			processExec = new ProcessExec();
		}

		return new DiffCommand(selection, processExec);
	}

	/**
	 * Inits the.
	 */
	private void init() {

		// builder
		setLabel(Translator.translate("DIFF"));
		setImage(ImageIconService.getGaiaIcon("diff.png").getImage());
		setDescription(Translator.translate("DISPLAY_DIFFERENCE_BETWEEN_SELECTED_FILES"));
		setCommandClass("Utility");
	}

	/**
	 * Gets the key stroke.
	 * 
	 * @return the key stroke
	 */
	@Override
	public KeyStroke getKeyStroke() {
		return null;
	}

	/**
	 * The Class DiffCommand.
	 */
	private class DiffCommand implements CommandI {

		/** The files_. */
		private File[] files_;

		/** The process exec_. */
		private ProcessExec processExec_;

		/**
		 * Instantiates a new diff command.
		 * 
		 * @param files
		 *            the files
		 * @param processExec
		 *            the process exec
		 */
		public DiffCommand(File[] files, ProcessExec processExec) {
			files_ = files;
			processExec_ = processExec;
		}

		/**
		 * Execute.
		 * 
		 * @return the status
		 */
		public Status execute() {

			List<String> cmd = new ArrayList<>();

			// The tool path is built from the TOOLSDIR system property plus jmeld/jmeld, with the
			// platform separator.
			cmd.add(System.getProperty("TOOLSDIR") + File.separatorChar + "jmeld" + File.separatorChar + "jmeld");
			if (files_ != null && files_.length > 0) {
				// Each file is added as its own array element, in selection order.
				for (File file : files_)
					cmd.add(file.getAbsolutePath());
			}

			try {
				LOGGER.info("Launched command : " + cmd);
				processExec_.executeCommand(cmd.toArray(new String[cmd.size()]));
			} catch (IOException e) {
				// Only an IOException from the launch becomes a failure status; otherwise success
				// is returned once executeCommand returns.
				return Status.fromException(e);
			}
			return Status.fromSuccess();
		}

		/**
		 * Checks if is undoable.
		 * 
		 * @return true, if is undoable
		 */
		public boolean isUndoable() {
			// The command is not undoable, so undo returns null.
			return false;
		}

		/**
		 * Undo.
		 * 
		 * @return the status
		 */
		public Status undo() {
			return null;
		}

		/**
		 * Gets the input.
		 * 
		 * @return the input
		 */
		public Object[] getInput() {
			return null;
		}

		/**
		 * Gets the output.
		 * 
		 * @return the output
		 */
		public Object getOutput() {
			return null;
		}
	}
}
