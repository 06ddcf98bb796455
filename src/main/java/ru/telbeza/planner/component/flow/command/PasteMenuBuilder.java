/*
 * Offers two table paste modes as fixed command builders, whatever the context: duplicate with
 * content and duplicate structure only. Each builder takes its label and description from its
 * option, and no key actions are provided.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.planner.data.utils.TableNodePasteOption;

/**
 * Menu builder of the paste commands.
 */
public class PasteMenuBuilder extends MultiCommandMenuItemBuilder {

	public CommandBuilder[] getCommandBuilders(ContextI context) {		
		
		// Index 0 holds the content copy and index 1 the structure-only copy.
		CommandBuilder[] commandBuilder = new CommandBuilder[2];
		
		PasteElementCommandBuilder pasteContentItem = new PasteElementCommandBuilder(TableNodePasteOption.PasteDuplicateTableContent );
		pasteContentItem.setLabel(TableNodePasteOption.PasteDuplicateTableContent.getLabel());
		pasteContentItem.setDescription(TableNodePasteOption.PasteDuplicateTableContent.getDescription());
		commandBuilder[0]=pasteContentItem;
		
		PasteElementCommandBuilder pasteStructItem = new PasteElementCommandBuilder(TableNodePasteOption.PasteDuplicateTableStruct );		
		pasteStructItem.setLabel(TableNodePasteOption.PasteDuplicateTableStruct.getLabel());
		pasteStructItem.setDescription(TableNodePasteOption.PasteDuplicateTableStruct.getDescription());
		commandBuilder[1]=pasteStructItem;
		
		return commandBuilder;
	}
	
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {

		// Returning null means this menu registers no keyboard shortcuts.
		return null;
	}

}
