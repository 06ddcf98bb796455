/*
 * Builds one paste command builder per paste option suited to what was copied, and maps their
 * shortcuts for key handling. File, table and process types get the file paste options; every
 * other type gets the default options.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.KeyCommandAction;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.utils.DefaultNodePasteOption;
import ru.telbeza.planner.data.utils.FileNodePasteOption;
import ru.telbeza.planner.data.utils.NodePasteOption;

/**
 * Menu builder of the paste commands.
 */
public class PasteElementMenuBuilder extends MultiCommandMenuItemBuilder {

	public CommandBuilder[] getCommandBuilders(ContextI context) {
		FlowChartAccessorI accessor = context.getInput(FlowChartAccessorI.class);
		GDContext gdContext;
		if (!(context instanceof GDContext)) {
			gdContext = context.getInput(GDContext.class);
		}else {
			gdContext=(GDContext)context;
		}
		
		// Without an accessor or a model, the file options are offered; an empty copy list builds
		// no menu at all. Only a single copied node sets the type, and several copied nodes fall
		// back to 'file'.
		if (accessor == null) {
			return createPasteMenuItems("file");
		}
		ProjectModel model = accessor.getProjectModel();
		if (model == null) {
			return createPasteMenuItems("file");
		}
		
		String nodeType="file";
		if (model.getCopyNodes() == null || model.getCopyNodes().isEmpty()) {
			return null;
		}
		else if (model.getCopyNodes().size() == 1){			
			nodeType=model.getCopyNodes().get(0).getType();
		}
		
		return createPasteMenuItems(nodeType);
	}

	private CommandBuilder[] createPasteMenuItems(String nodeType) {
	    
		int nodeOptCount = getAvailablePasteOptionsForNodeType(nodeType).length;
		CommandBuilder[] commandBuilder = new CommandBuilder[nodeOptCount];
		
		for (int i = 0; i < nodeOptCount; i++) {
			NodePasteOption opt = getAvailablePasteOptionsForNodeType(nodeType)[i];
			PasteElementCommandBuilder pasteElmt = new PasteElementCommandBuilder(opt);
			// Each builder starts with the generic paste label from its constructor, then takes
			// the option's own label and description.
			pasteElmt.setLabel(opt.getLabel());
			pasteElmt.setDescription(opt.getDescription());
			commandBuilder[i] = pasteElmt;
	    }
		return commandBuilder;
	}
	/**
	 * Returns null when there are no builders. Options other than the default give a null
	 * keystroke, and since a HashMap keeps one entry per key, the last of them holds the null
	 * entry.
	 */
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		Map<KeyStroke, Action> keyActionMap = new HashMap<KeyStroke, Action>();
		CommandBuilder[] cmdBuilderArray = getCommandBuilders(context);
		if (cmdBuilderArray == null) {
			return null;
		}
		for (CommandBuilder cmdBuilder : cmdBuilderArray) {
			KeyStroke keyS = cmdBuilder.getKeyStroke();
			Action action = new KeyCommandAction(cmdBuilder, context);
			keyActionMap.put(keyS, action);
		}
		return keyActionMap;
	}

	public static NodePasteOption[] getAvailablePasteOptionsForNodeType(String nodeType){
		return (NodePasteOption[]) (nodeType.equals("file") || nodeType.equals("table") || nodeType.equals("process") ?
		            FileNodePasteOption.values() : 
			        DefaultNodePasteOption.values());
	}

}
