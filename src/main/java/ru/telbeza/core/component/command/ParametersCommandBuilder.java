/*
 * Offers a parameters viewer for selected URIs whose protocol is named "Xps" or its translation
 * and whose encoder reports the data type "SGD". The same checkValidity gates isApplicableTo, the
 * inner command's constructor and so buildCommand. In execute, each URI is loaded in turn and
 * shown in a ConfigEditor inside a SimpleDialog. The dialog's Ok and Apply signals both copy
 * edited keys back into the loaded data and write it out with dumpData.
 */
package ru.telbeza.core.component.command;

import java.awt.Window;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.model.ParameterSetData;
import ru.telbeza.core.business.model.surveygrid.SurveyGridData;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class ParametersCommandBuilder extends CommandBuilder {


    /**
     * Shared by the builder and the inner command, including the anonymous listeners, which reach
     * it through the outer class name.
     */
    private static final Logger LOGGER = Logger.getLogger(ParametersCommandBuilder.class);
    public ParametersCommandBuilder() {
	init();
    }

    public boolean isApplicableTo(ContextI context) {
	SelectionI<URI> selection = context.getInput(SelectionI.class);
	Window window = context.getInput(Window.class);
	if (window != null && selection != null && selection.getMultipleSelection().size() > 0) {
	    Status st = checkValidity(selection.getMultipleSelection().toArray(new URI[0]));
	    return st.isOK();
	}
	return false;
    }

    /**
     * If the command's constructor rejects the selection, the failure is logged and null is
     * returned instead of a command.
     */
    public CommandI buildCommand(ContextI context) {
	SelectionI<URI> selection = context.getInput(SelectionI.class);
	Window window = context.getInput(Window.class);
	if (window != null && selection != null && selection.getMultipleSelection().size() > 0) {
	    try {
		return new ParametersCommand(selection.getMultipleSelection().toArray(new URI[0]), window);
	    } catch (Exception e) {
		LOGGER.error("Cannot create the Parameters command", e);
		return null;
	    }
	}
	return null;
    }

    /**
     * Checks URIs in order and returns at the first failure with a local Status carrying a short
     * message naming the cause and, where known, the URI. A null URI, a protocol name other than
     * "Xps" or its translation, or a data type other than "SGD" each fail. An empty array, or one
     * that passes every check, gives Status.fromSuccess().
     */
    public static Status checkValidity(URI[] selectedURI) {
	Status st = new Status();
	for (URI uri : selectedURI) {
	    if (uri == null) {
		st.setShortMsg(Translator.translate("THE_SELECTED_URI_NULL"));
		return st;
	    }
	    IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme().toLowerCase());
	    if (proto.getName().compareTo("Xps") != 0 && proto.getName().compareTo(Translator.translate("Xps")) != 0) {
		st.setShortMsg(Translator.translate("THE_DATA_IS_NOT_XPS_DATA") + " : " + uri);
		return st;
	    }
	    URIEncoderI codec = IOBuilder.instance().getURIEncoder(uri);
	    String datatype = codec.getDataType(uri);
	    if (!datatype.equals("SGD")) {
		st.setShortMsg(Translator.translate("THE_DATA_IS_NOT_PARAMETER_DATA") + " : " + uri);
		return st;
	    }
	}
	return Status.fromSuccess();
    }

    private void init() {
	setLabel(Translator.translate("PARAMETERS_VIEWER"));
	setImage(ImageIconService.getGaiaIcon("params.png").getImage());
	setDescription(Translator.translate("LAUNCH_A_PARAMETERS_VIEWER"));
	setCommandClass("Office");
    }

    public KeyStroke getKeyStroke() {
	return null;
    }

    private class ParametersCommand implements CommandI {
	private URI[] selectedURI_;
	private Window window_;

	/**
	 * Validating here means a command that gets built always holds a selection that passed
	 * checkValidity; otherwise the first failure message is thrown.
	 */
	public ParametersCommand(URI[] uris, Window window) throws Exception {
	    selectedURI_ = uris;
	    window_ = window;
	    Status st = checkValidity(selectedURI_);
	    if (st.hasFailed()) {
		throw new Exception(st.getShortMsg());
	    }
	}

	public Status execute() {
	    // Each URI gets its own editor and dialog in selection order. An IOException while loading
	    // any URI ends the loop and returns that failure, so later URIs are not shown.
	    for (int i = 0; i < selectedURI_.length; i++) {
		try {
		    final ParameterSetData p = loadData(selectedURI_[i]);
		    // the error has already been reported by loadData
		    if (p == null) {
			continue;
		    }
		    ConfigI cfg = p.getParameterSet().asConfig();
		    // Editing is allowed but not in direct mode, and the Ok and Apply listeners call
		    // applyEdition before reading the edited config back.
		    final ConfigEditor cfe = new ConfigEditor(window_);
		    cfe.allowEdition(true);
		    cfe.setDirectEditionMode(false);
		    cfe.setConfig(cfg);
			cfe.setVisible(true);
		    final SimpleDialog gui = new SimpleDialog(window_, true, false);
		    gui.setVisibleActions("Ok", "Apply", "Cancel");
		    gui.setTitle(Translator.translate("PARAMETERS_VIEWER") + " : " + selectedURI_[i]);
		    gui.setContent(cfe.getGUI());
		    // Final alias of the editor, captured by both anonymous listeners.
		    final ConfigEditor cep = cfe;
		    // On Ok, if the editor reports changes, every key of the edited config is copied into
		    // p and p is written with dumpData. A write failure is only logged and does not reach
		    // execute's Status.
		    gui.connectOkSignalTo(new SignalListener() {
			public void signalPerformed(SignalEvent ev) {
			    if (cep.isModified()) {
				try {
				    cep.applyEdition();
				    ConfigI conf = cep.getConfig();
				    Iterator<String> it = conf.getKeys();
				    while (it.hasNext()) {
					String key = it.next();
					p.setParameter(key, conf.getProperty(key));
				    }
				    p.dumpData();
				    ParametersCommandBuilder.LOGGER.info("Parameters modified and saved.");
				} catch (IOException e) {
				    ParametersCommandBuilder.LOGGER.error("Cannot dump parameters", e);
				}
			    } else {
				ParametersCommandBuilder.LOGGER.info("No modification in parameters.");
			    }
			}
		    });
		    // Apply runs the same copy-and-dump steps as Ok, so changes can be saved while the
		    // dialog stays in use.
		    gui.connectApplySignalTo(new SignalListener() {
			public void signalPerformed(SignalEvent ev) {
			    if (cep.isModified()) {
				try {
				    cep.applyEdition();
				    ConfigI conf = cep.getConfig();
				    Iterator<String> it = conf.getKeys();
				    while (it.hasNext()) {
					String key = it.next();
					p.setParameter(key, conf.getProperty(key));
				    }
				    p.dumpData();
				    ParametersCommandBuilder.LOGGER.info("Parameters modified and saved.");
				} catch (IOException e) {
				    ParametersCommandBuilder.LOGGER.error("Cannot dump parameters", e);
				}
			    } else {
				ParametersCommandBuilder.LOGGER.info("No modification in parameters.");
			    }
			}
		    });
		    // The underlying GenericDialog is positioned relative to the parent window and packed
		    // before being shown.
		    GenericDialog dialog = (GenericDialog)gui.getGUI();
		    dialog.setLocationRelativeTo(window_);
		    dialog.pack();
		    gui.setVisible(true);
		} catch (IOException e) {
                    return Status.fromException(e);
                }
	    }
	    // Success is returned even when some URIs were skipped because loadData gave null.
	    return Status.fromSuccess();
	}

	public boolean isUndoable() {
	    return false;
	}

	public Status undo() {
	    return null;
	}
	
	public Object[] getInput() {
	    return new Object[] {selectedURI_, window_};
	}

	public Object getOutput() {
	    return null;
	}
	
	/**
	 * Yields data only when the URI's reader is a ParameterSetReader, in which case a
	 * SurveyGridData on the URI is loaded and returned. A failure to obtain a reader is logged and
	 * gives null; any other reader shows an error dialog and gives null. A load IOException
	 * propagates to execute.
	 */
	private ParameterSetData loadData(URI uri) throws IOException {
	    ReaderI reader = null;
	    try {
		reader = IOBuilder.instance().getReader(uri);
	    } catch (IOException e) {
		LOGGER.error("Cannot get the reader for the URI: " + uri, e);
		return null;
	    }
	    if (reader instanceof ParameterSetReader) {
		SurveyGridData d = new SurveyGridData(uri);
		try {
		    d.loadData();
		    return d;
		} catch (IOException e) {
		    throw e;
		}
	    }
	    JOptionPane.showMessageDialog(window_, Translator.translate("CANNOT_DISPLAY_THIS_DATA_IN_A_PARAMETERS_VIEW"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
	    return null;
	}
	
    }
    
}
