/*
 * Shows a FileAssociations editor built over the CommandAssociationConfig and the list of command
 * builders taken from the context. The editor's modification signal sets modified_ and notifies
 * the change listener. dumpConfig writes the model held by the editor, clears the flag and
 * notifies again so the listener sees the clean state. setContext must come before
 * getModuleComponent, and getModuleComponent must succeed before dumpConfig or dispose, both of
 * which use the editor.
 */
package ru.telbeza.core.component.adminmodules;

import java.awt.Component;
import java.awt.Container;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.component.fileassociations.FileAssociations;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

/**
 * Module for commands/formats associations management
 */
public class FormatAssociationsModule implements AdminModuleI {

	private static final Logger LOGGER = Logger.getLogger(FormatAssociationsModule.class);
	private static ResourceBundle LABEL_NAMES = Translator.getBundle();
	private static String MODULE_NAME_KEY = "FORMAT_ASSOCIATIONS_MODULE_NAME";
	private static String MODULE_DESCRIPTION_KEY = "FORMAT_ASSOCIATIONS_MODULE_DESCRIPTION";
	private FileAssociations fileAssociations_;
	private Container parent_;
	private boolean modified_ = false;
	private ChangeListener listener_;
	private ContextI context_;

	@Override
	public Status dumpConfig() {
		// The model is read back from the editor rather than the context. On failure the message
		// is logged and returned, modified_ stays set, and no notification is sent.
		CommandAssociationConfig model = (CommandAssociationConfig) fileAssociations_.getModel();
		Status status = model.dump();
		if (status.hasFailed()) {
			LOGGER.error(status.getShortMsg());
			return status;
		}
		modified_ = false;
		if (listener_ != null) {
			listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
		}
		return Status.fromSuccess();
	}

	@Override
	public Component getModuleComponent() {
		Status st = initComponent();
		// When initialisation fails, a label with the translated message and the status short
		// message stands in for the editor, so the caller always receives a component;
		// fileAssociations_ then keeps its previous value.
		return st.hasFailed() ? new JLabel(Translator.translate("CANNOT_CREATES_THE_COMPONENT") + " : " + st.getShortMsg()) : fileAssociations_.getGUI();
	}

	@Override
	public String getModuleDescription() {
		return LABEL_NAMES.getString(MODULE_DESCRIPTION_KEY);
	}

	@Override
	public String getModuleName() {
		return LABEL_NAMES.getString(MODULE_NAME_KEY);
	}

	@Override
	public void setParentComponent(Container parent) {
		parent_ = parent;
	}

	private Status initComponent() {

		@SuppressWarnings("rawtypes")
		List<CommandBuilder> commandList;
		CommandAssociationConfig model;

		model = context_.getInput(CommandAssociationConfig.class);

		// The command list is looked up under the raw List class and used unchecked as command
		// builders; only the model is required, and a missing list is passed on as is.
		@SuppressWarnings("unchecked")
		List<CommandBuilder> bean = context_.getInput(List.class);
		commandList = bean;

		if (model == null) {
			return Status.fromError(Translator.translate("CANNOT_GET_INPUT_DATA_FROM_CONTEXT"));
		}

		fileAssociations_ = new FileAssociations(parent_, model, commandList, context_);
		fileAssociations_.setVisible(true);
		fileAssociations_.connectModifiedAssociations(new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				modified_ = true;
				if (listener_ != null) {
					listener_.stateChanged(new ChangeEvent(LABEL_NAMES.getString(MODULE_NAME_KEY)));
				}
			}
		});
		return Status.fromSuccess();
	}

	@Override
	public boolean isModified() {
		CommandAssociationConfig model = context_.getInput(CommandAssociationConfig.class);
		// A read-only model hides edits: false is returned even when modified_ is set.
		if (model.isWriteEnabled() == false) {
			return false;
		} else {
			return modified_;
		}
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		listener_ = listener;
	}

	@Override
	public void setContext(ContextI context) {
		context_ = context;
	}

	@Override
	public void dispose() {
		// Requires a successful getModuleComponent first; the field is cleared so the disposed
		// editor is not kept.
		fileAssociations_.dispose();
		fileAssociations_ = null;
	}
}
