/*
 * Adds the dependency editor and release commands to a menu, but only when the system property
 * read below is exactly "true". Otherwise it builds no menu entry and returns null instead of
 * command builders. It never contributes key bindings.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.awt.Component;
import java.util.Collections;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;

public class DependencyMenuBuilder extends MultiCommandMenuItemBuilder  {

	/** flag based on '-Dgaia.jobmgr.enable_maestro_dependencies' system property */
	private static final boolean ENABLED = System.getProperty("gaia.jobmgr.enable_maestro_dependencies", "false").equals("true");

    public Component buildMenuEntry(ContextI context) {
		return ENABLED ? super.buildMenuEntry(context): null;
    }// buildMenuEntry

	public CommandBuilder[] getCommandBuilders(ContextI context) {

		return ENABLED ? new CommandBuilder[] { new DependencyEditorCommandBuilder(),
				new ReleaseCommandBuilder() } : null;
	}// getCommandBuilders

	public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {

		return Collections.EMPTY_MAP;
	}// getKeyActionMap

}// class DependencyMenuBuilder
