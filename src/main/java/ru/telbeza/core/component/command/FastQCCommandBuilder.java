package ru.telbeza.core.component.command;

import java.awt.Window;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.protocols.ddam.DdamURIConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * The Class FastQCCommandBuilder.
 * 
 */
public class FastQCCommandBuilder extends CommandBuilder {

	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(FastQCCommandBuilder.class);

	/**
	 * Instantiates a new fast qc command builder.
	 */
	public FastQCCommandBuilder() {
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
		// This runs the full checkValidity on every URI, including loading metadata, each time
		// applicability is asked.
		SelectionI<URI> selection = context.getInput(SelectionI.class);

		// No selection
		if (selection == null || selection.getMultipleSelection().size() <= 0) {
			return false;
		} else {// At least one element
			// The first invalid URI decides the result.
			Status st = checkValidity(selection.getMultipleSelection().toArray(new URI[0]));
			return st.isOK();
		}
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
		SelectionI<URI> selection = context.getInput(SelectionI.class);
		Window window = context.getInput(Window.class);

		if (window == null || selection == null || selection.getMultipleSelection().size() <= 0) {
			return null;
		} else {// At least one element
			ProcessExec processExec = context.getInput(ProcessExec.class);
			if (processExec == null) {
				processExec = new ProcessExec();
			}
			try {
				return new FastQCCommand(selection.getMultipleSelection().toArray(new URI[0]), window, processExec);
			} catch (Exception e) {
				LOGGER.error("Cannot create the FastQC command", e);

				return null;
			}
		}
	}

	/**
	 * Inits the.
	 */
	private void init() {

		// builder
		setLabel(Translator.translate("FASTQC_LAUNCHER"));
		setImage(ImageIconService.getGaiaIcon("run.png").getImage());
		setDescription(Translator.translate("LAUNCH_FASTQC_APP"));
		setCommandClass("Map QC");
	}

	/**
	 * Check validity.
	 * 
	 * @param selectedURI
	 *            the selected uri
	 * @return the status
	 */
	public static Status checkValidity(URI[] selectedURI) {
		Status st = new Status();
		// Test if the selected data is xps type
		URIEncoderI codec = null;
		String datatype = null;

		// The loop stops at the first failure. A Ddam URI of type QC is accepted and the loop
		// goes on to the next URI.
		for (URI uri : selectedURI) {
			if (uri == null) {
				st.setShortMsg(Translator.translate("THE_SELECTED_URI_NULL"));
				return st;
			}

			// Get the data type
			IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme().toLowerCase());

			// Only the Xps and Ddam protocols are accepted.
			if (proto.getName().compareTo("Xps") != 0 && proto.getName().compareTo("Ddam") != 0) {
				st.setShortMsg(Translator.translate("THE_DATA_IS_NOT_XPS_DATA") + " : " + uri);
				return st;
			}

			codec = IOBuilder.instance().getURIEncoder(uri);
			datatype = codec.getDataType(uri);

			// SGD data is rejected for every protocol, before the Ddam branch is reached.
			if (datatype.equals("SGD")) {
				st.setShortMsg(Translator.translate("THE_DATA_CANNOT_SEE_IN_TABLE") + " : " + uri);
				return st;
			}

			// Ddam case
			if (proto.getName().compareTo("Ddam") == 0) {
				if (datatype.equals("QC"))
					continue;
				else {
					st.setShortMsg(
							Translator.translate("FORMAT_COR_URI_IS_NOT_APPLICABLE_FOR_FASTQCCOMMANDBUILDER") + " : "
									+ uri);
					return st;
				}
			}

			// test if there are at least 3 attributes
			SampleSetData sampleSetData = new SampleSetData(uri);
			IOFormat format = codec.getDataFormat(uri);
			if (format == null || format.getReaderClass() == null) {
				// not implemented format
				st.setShortMsg(Translator.translate("FORMAT_COR_URI_IS_NULL") + " : " + uri);
				return st;
			}

			try {
				sampleSetData.loadMetaData();
			} catch (IOException e) {
				return Status.fromException(e);
			}
			DataStructure ds = (DataStructure) sampleSetData.getMetaData().getProperty("Data structure");

			// Attributes and geometric keys count together. For example, 2 attributes plus 1
			// geometric key gives 3, which passes, while 2 plus 0 fails.
			if ((ds.getAttributeCount() + ds.getGeometricKeyCount()) < 3) {
				st.setShortMsg(Translator.translate("THE_NUMBER_OF_ATTRIBUTES_FOR_THIS_DATA_IN_LESS_3") + " : " + uri);
				return st;
			}
		}
		return Status.fromSuccess();
	}

	public static String buildFastQCCommandLine(List<URI> list_uri, boolean fromFastQC) {
		// The first URI alone gives the protocol, project, domain, type and version. The other
		// URIs contribute only their idents.
		URI uri = list_uri.get(0);
		URIConfig cfg;

		// search domain
		IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme().toLowerCase());
		URIEncoderI codec = proto.getUriEncoder();
		cfg = codec.decode(uri);
		String project = null;
		String domain = null;
		if (proto.getName().compareTo("Ddam") == 0) {
			domain = ((DdamURIConfig) cfg).getDomain();
			project = ((DdamURIConfig) cfg).getProject();
		} else {
			// Every protocol other than Ddam is cast to XpsURIConfig; checkValidity only lets Xps
			// and Ddam through.
			project = ((XpsURIConfig) cfg).getProject();
			domain = ((XpsURIConfig) cfg).getDomain();
		}

		StringBuffer txt = new StringBuffer();
		txt.append(project).append(' ');
		// SCATTER is added only when the call does not come from FastQC.
		if (!fromFastQC)
			txt.append("SCATTER").append(' ');

		String kind = cfg.getType();
		txt.append(kind).append(' ');
		String version = cfg.getVersion();
		txt.append(version).append(' ');
		txt.append(domain).append(' ');
		// With several URIs, the idents go one per line into idents.list in the user home, which
		// is overwritten on each call. That file path is passed in place of a single ident.
		if (list_uri.size() > 1) {// ident txt file
			String path = System.getProperty("user.home") + System.getProperty("file.separator") + "idents.list";
			PrintWriter idents_file = null;

			try {
				idents_file = new PrintWriter(new BufferedWriter(new FileWriter(path)));
			} catch (IOException e) {
				LOGGER.error("Cannot write the file: " + path, e);
				return null;
			}

			for (URI courant : list_uri) {
				cfg = IOBuilder.instance().getURIEncoder(courant).decode(courant);
				idents_file.println(cfg.getIdent());
			}
			// The writer is closed before the path is used, so its contents are flushed.
			idents_file.close();
			txt.append(path).append(' ');
		} else {// just one ident
			String ident = cfg.getIdent();
			txt.append(ident).append(' ');

		}

		// XPSROOT is checked only after the idents file has been written. When it is missing, an
		// error dialog is shown and null is returned.
		String xpsroot = System.getProperty("XPSROOT");
		if (xpsroot == null) {
			JOptionPane.showConfirmDialog(null,
					Translator.translate("XPSROOT_SYSTEM_PROPERTY_IS_NOT_SET") + " '-DXPSROOT=...'",
					Translator.translate("ERROR"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return null;
		}

		// The result looks like "<XPSROOT>/bin/XpsKereonFastQC  proj SCATTER type version domain
		// ident ", with a trailing space.
		String command = xpsroot + "/bin/XpsKereonFastQC  ";
		return command + txt;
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
	 * The Class FastQCCommand.
	 */
	private class FastQCCommand implements CommandI {

		/** The selected uri_. */
		private URI[] selectedURI_;

		/** The window_. */
		private Window window_;

		/** The process exec_. */
		private ProcessExec processExec_;

		/**
		 * Instantiates a new fast qc command.
		 * 
		 * @param uris
		 *            the uris
		 * @param window
		 *            the window
		 * @param processExec
		 *            the process exec
		 * @throws Exception
		 *             the exception
		 */
		public FastQCCommand(URI[] uris, Window window, ProcessExec processExec) throws Exception {
			selectedURI_ = uris;
			window_ = window;
			processExec_ = processExec;

			// Check validity
			Status st = checkValidity(selectedURI_);
			if (st.hasFailed()) {
				throw new Exception(st.getShortMsg());
			}
		}

		/**
		 * Execute.
		 * 
		 * @return the status
		 */
		public Status execute() {
			String commandLine = buildFastQCCommandLine(Arrays.asList(selectedURI_), false);

			if (commandLine == null) {
				// A null command line covers both a failed idents file write and a missing
				// XPSROOT.
				return Status.fromErrorType(Translator.translate("CANNOT_CREATE_COMMAND_LAUNCH_FASTQC"), Status.UNSPECIFIED_ERROR);
			}

			try {
				// The whole command line goes to executeCommand as a single string. The wait
				// cursor is set only after the launch call returns without an exception.
				processExec_.executeCommand(commandLine);
				processExec_.setTemporaryWaitCursor(window_);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(window_, e.getMessage(), Translator.translate("FAILED_EXEC_FASTQC"), JOptionPane.ERROR_MESSAGE);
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
			// The input holds the URIs and the window, not the ProcessExec.
			return new Object[] { selectedURI_, window_ };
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
