/*
 * Offers a data-check command for the current selection of a data board, but only when the board's
 * data source is a database reached through an accepted protocol. isApplicableTo and buildCommand
 * run the same chain of tests: a data board is present, its config is a DBConfig, the protocol
 * name is in the accepted list, and the multiple selection holds at least one URI. isApplicableTo
 * also requires the protocol's resource handler to report that it can check resources. The built
 * command passes the parent GUI container and the selected URIs to that handler, and the handler's
 * status becomes the command's result.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * 
 * CheckDatasetCommandBuilder
 * This class builds the command to check a dataset
 * 
 */
public class CheckDatasetCommandBuilder extends CommandBuilder {

	private static final Logger LOGGER = Logger.getLogger(CheckDatasetCommandBuilder.class);

	/**
	 * The protocol name can match either the untranslated key or its translation.
	 */
	private static List<String> AVAILABLE_PROTOCOLS = Arrays.asList(new String[] {"Sds", Translator.translate("Sds")});

	/**
	 * Constructor, initializes the label, icon and description of the command.
	 */
	public CheckDatasetCommandBuilder() {
		init();
	}

	@Override
	public CommandI buildCommand(ContextI context) {
		DataBoard dboard = context.getInput(DataBoard.class);
		if (dboard == null) {
			return null;
		}
		ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
		if (cfg instanceof DBConfig) {
			DataBase db = DataBaseManager.instance().getDataBase((DBConfig) cfg);
			IOProtocol protocol = db.getProtocol();
			String name = protocol.getName();

			// A protocol not in the list falls through to the final return, so no command is
			// built.
			if (AVAILABLE_PROTOCOLS.contains(name)) {
				SelectionI<URI> sel = context.getInput(SelectionI.class);
				if (sel != null) {
					List<URI> selec = sel.getMultipleSelection();

					// A null or empty selection also gives no command.
					if (selec != null && selec.size() > 0) {
						try {
							// The handler is looked up for each build. If the lookup throws
							// IOException, the error is logged and null is returned instead of a
							// command.
							ResourceHandlerI h = IOBuilder.instance()
									.getResourceHandler(protocol);
							return new CheckDatasetCommand(
									dboard.getParentGUI(),
									h,
									selec,
									db);
						} catch (IOException e) {
							LOGGER.error(e);
							return null;
						}
					}
				}
			}

		}
		return null;
	}

	@Override
	public KeyStroke getKeyStroke() {
		return null;
	}

	@Override
	public boolean isApplicableTo(ContextI context) {		
		DataBoard dboard = context.getInput(DataBoard.class);
		if (dboard == null) {
			return false;
		}
		ConfigI cfg = dboard.getDataBoardModel().getDataSource().getConfig();
		if (cfg instanceof DBConfig) {
			DataBase db = DataBaseManager.instance().getDataBase((DBConfig) cfg);
			IOProtocol protocol = db.getProtocol();
			String name = protocol.getName();

			if (AVAILABLE_PROTOCOLS.contains(name)) {
				SelectionI<URI> sel = context.getInput(SelectionI.class);
				if (sel != null) {
					List<URI> selec = sel.getMultipleSelection();
					if (selec != null && selec.size() > 0) {
						ResourceHandlerI h;
						try {
							h = IOBuilder.instance().getResourceHandler(protocol);
							// buildCommand does not repeat this test, so it can build a command
							// even for a handler that reports false here.
							if (h.canCheckResource()) {
								return true;
							} else {
								LOGGER.info("Cannot check resource: ResourceHandlerI.canCheckResource() return false");
								return false;
							}
						} catch (IOException e) {
							// Unlike buildCommand, this path does not log the lookup failure; it
							// only reports the command as not applicable.
							return false;
						}
					}
				}
			}

		}
		return false;
	}

	/**
	 * Init menu label, icon and description for this command.
	 * {@link ImageIconService#getGaiaIcon(String)}<br>
	 * {@link Translator#translate(String)}
	 * 
	 */
	private void init() {
		setLabel(Translator.translate("CHECK_DATA"));
		setImage(ImageIconService.getGaiaIcon("qc.png").getImage());
		setDescription(Translator.translate("CHECK_THE_CONSISTENCY_SELECTED_DATASETS_PROJECT"));
	}

	/**
	 * CheckDatasetCommand
	 * 
	 */
	private static class CheckDatasetCommand implements CommandI {

		private Container container_;
		private ResourceHandlerI resourceHandler_;
		private List<URI> selection_;
		private DataBase db_;
		
		/**
		 * The command keeps the same selection list object it was given and reads it only when
		 * execute runs.
		 */
		public CheckDatasetCommand(Container container, ResourceHandlerI resourceHandler, List<URI> selection, DataBase db) {
			container_ = container;
			resourceHandler_ = resourceHandler;
			selection_ = selection;
			db_ = db;
		}
		
		@Override
		public Status execute() {
			// The status comes straight from the handler, which receives the container so that it
			// can attach any user interface.
			return resourceHandler_.checkDataResource(container_, selection_);
		}

		@Override
		public Object[] getInput() {
			return null;
		}

		@Override
		public Object getOutput() {
			return null;
		}

		@Override
		public boolean isUndoable() {
			// Because the command is not undoable, undo performs nothing and returns null rather
			// than a Status.
			return false;
		}

		@Override
		public Status undo() {
			return null;
		}
		
	}
}
