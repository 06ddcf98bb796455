/*
 * Supplies the import/export submenu of the flow chart with two command builders, created fresh on
 * each call. The first is the sequence export and the second is the selection export, each
 * labelled "Export" plus the translated noun in lower case. The submenu has no keyboard shortcuts.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.utils.Translator;

/**
 * Import/export submenu of the flow chart: export of the whole folder (sequence), applicable when
 * nothing is selected, and export of the selection.
 */
public class SequenceMenuBuilder extends MultiCommandMenuItemBuilder {

	@Override
	public CommandBuilder[] getCommandBuilders(ContextI context) {
		ExportSequenceCommandBuilder exportSequence = new ExportSequenceCommandBuilder();
		exportSequence.setLabel(Translator.translate("EXPORT") + " " + Translator.translate("SEQUENCE").toLowerCase());
		ExportSelectionCommandBuilder exportSelection = new ExportSelectionCommandBuilder();
		exportSelection.setLabel(Translator.translate("EXPORT") + " " + Translator.translate("SELECTION").toLowerCase());
		// The array order sets the order of the items in the submenu.
		return new CommandBuilder[] { exportSequence, exportSelection };
	}

	@Override
	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
		// An empty map, so none of these commands has a key stroke.
		return new HashMap<KeyStroke, Action>();
	}
}
