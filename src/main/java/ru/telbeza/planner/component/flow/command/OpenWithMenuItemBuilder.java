/*
 * Supplies the "open with" submenu entries for the current flow chart selection, which must be
 * non-empty and made of nodes of a single type. For file nodes it derives an IOFormat from the
 * first file's extension. It then registers in the given context a URI selection, the selected
 * files as a File array and a database data source rooted at the first file's directory, and asks
 * the command association configuration for the builders linked to that format. Parameter and
 * table nodes each get one fixed builder. getKeyActionMap repeats this lookup on a child GDContext
 * to bind each builder's keystroke to a KeyCommandAction.
 */
package ru.telbeza.planner.component.flow.command;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.file.FileURIConfig;
import ru.telbeza.core.business.io.protocols.file.FileURIEncoder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.model.SelectionI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * OpenWithMenuItemBuilder.
 */
public class OpenWithMenuItemBuilder extends OpenWithCommandMenuItemBuilder {

	/** LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(OpenWithMenuItemBuilder.class);

	/**
	 * Returns the command builders associated to the menu item.
	 *
	 * @param context the context
	 * @return the menu item command builders
	 */
	@Override
	public CommandBuilder[] getCommandBuilders(final ContextI context) {
		// Retrieve the accessor
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		if (accessor == null) {
			return null;
		}

		// Retrieve the model
		final ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return null;
		}

		final List<Node> selections = model.getSelections();
		// A null or empty selection yields null, which buildMenuEntry in the base class turns into
		// a disabled submenu.
		if (selections == null || selections.size() < 1) {
			return null;
		}

		// check nodeType according to the first node
		String nodeType = selections.get(0).getType();

		// Check the node type of all the node
		for (Node node : selections) {
			String nodeType2 = node.getType();
			// A mixed selection, such as a file together with a table, offers no commands at all.
			if (!nodeType.equals(nodeType2)) {
				return null;
			}
		}

		List<CommandBuilder> builderList = new ArrayList<CommandBuilder>();
		final Node selection = selections.get(0);
		if (nodeType.equals("file")) {

			final CommandAssociationConfig commandAssConfig = context
				.getInput(CommandAssociationConfig.class);
			if (commandAssConfig == null) {
				return null;
			}

			// Compute format based on file extension.
			String filePath = model.getProjectData().getPropertyValue(selection, "path");
			if (filePath == null || filePath.length() <= 0) {
				return null;
			}
			// The extension is whatever follows the last dot of the first file's path, so
			// report.tar.gz gives gz.
			int pos = filePath.lastIndexOf('.');
			if (pos < 0) {
				return null;
			}
			String extension = filePath.substring(pos + 1);
			IOFormat format = new IOFormat(extension, "", null, null);
			final IOFormat formatP = format;
			// All URIs share formatP, the format derived from the first file, and are encoded anew
			// on each call, so they follow the current path property values.
			SelectionI<URI> uriSelection = new SelectionI<URI>() {

				/** @ {@inheritDoc} */
				public List<URI> getMultipleSelection() {
					List<URI> uriList = new ArrayList<URI>(selections.size());
					for (Node n : selections) {
						String filePath = model.getProjectData().getPropertyValue(n, "path");
						FileURIConfig config = new FileURIConfig();
						config.setFilePath(filePath);
						config.setFormat(formatP);
						uriList.add(FileURIEncoder.instance().encode(config));
					}
					return uriList;
				}

				/** @ {@inheritDoc} */
				public int getSelectionCount() {
					return selections.size();
				}

				/** @ {@inheritDoc} */
				public URI getSingleSelection() {
					String filePath = model.getProjectData().getPropertyValue(selection, "path");
					FileURIConfig config = new FileURIConfig();
					config.setFilePath(filePath);
					config.setFormat(formatP);
					return FileURIEncoder.instance().encode(config);
				}

			};

			// These registrations change the context passed in, which in buildMenuEntry and
			// getKeyActionMap is a child GDContext created for that call.
			context.registerInput(SelectionI.class, uriSelection);
			// the selected files, as the data board's context gives them (Diff reads them)
			File[] files = new File[selections.size()];
			for (int i = 0; i < files.length; i++) {
				files[i] = new File(model.getProjectData().getPropertyValue(selections.get(i), "path"));
			}
			context.registerInput(File[].class, files);

			FileDBConfig fileDB = new FileDBConfig();
			// The data source location is the directory of the first selected file only.
			fileDB.setLocation(new File(filePath).getParent());
			DBDataSource dbSource;
			try {
				dbSource = new DBDataSource(fileDB);
			} catch (IOException e) {
				OpenWithMenuItemBuilder.LOGGER.error("Cannot create datasource", e);
				return null;
			}

			context.registerInput(DataSourceI.class, dbSource);
			builderList = commandAssConfig.getCommandListAssociation(FileProtocol.instance(),
				format);
		} else if (nodeType.equals("parameter")) {

			// check the Parameter node
			builderList.add(new ParameterCommandBuilder());

		} else if (nodeType.equals("table")) {
			builderList.add(new AsproCommandBuilder());
		}

		// For any node type other than file, parameter or table, the list stays empty and an empty
		// array is returned instead of null.
		return builderList.toArray(new CommandBuilder[builderList.size()]);

	}

	@Override
	public Map<KeyStroke, Action> getKeyActionMap(final ContextI context) {
		Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>();

		// getCommandBuilders registers its inputs on this child context, and every
		// KeyCommandAction is given the same context to run with.
		final GDContext ctx = new GDContext();
		ctx.setParentContext(context);
		CommandBuilder[] cmdBuilderArray = getCommandBuilders(ctx);
		if (cmdBuilderArray != null) {
			for (CommandBuilder cmdBuilder : cmdBuilderArray) {
				KeyStroke keyS = cmdBuilder.getKeyStroke();
				Action action = new KeyCommandAction(cmdBuilder, ctx);
				// Builders that return the same keystroke, including null, share one map entry,
				// and the last one in array order wins.
				keyActionMap.put(keyS, action);
			}
		}

		return keyActionMap;
	}
}
