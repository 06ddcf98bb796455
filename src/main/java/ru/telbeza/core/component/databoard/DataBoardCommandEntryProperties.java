package ru.telbeza.core.component.databoard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.CommandEntryPropertiesI;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;

/**
 * Classe implémentant la structure des propriétés pour la construction de l'interface de commande.
 * L'interface de commande du Composant databoard est constitué de menuEntries de menuEntryBuilder, et de touches liées à des actions.
 *
 *@see CommandEntryPropertiesI
 *@see MenuEntryBuilderI
 */


public class DataBoardCommandEntryProperties implements CommandEntryPropertiesI, Cloneable{

	/**
	 * Keys of the single property map that backs every getter and setter of this class.
	 */
	private static String 	MENU_ENTRY_BUILDER_LIST		= "MENU_ENTRY_BUILDER_LIST";
	private static String 	COMMAND_ENTRY_LIST			= "COMMAND_ENTRY_LIST";
	private static String 	CONTEXT							= "CONTEXT";

	private Map<String,Object> prop_ = new HashMap<String,Object>();

	/**
	 * Default constructor
	 */
	public DataBoardCommandEntryProperties(){

		// Starts with an empty shortcut map and an empty menu builder list so the getters return
		// non-null values before anything is set; the context starts unset and getContext returns
		// null until then.
		setCommandEntryMap(new HashMap<KeyStroke, Action>());
		setMenuEntryBuilderList(new ArrayList<MenuEntryBuilderI>(0));
	}

	/**
	 * Retourne la liste des constructeurs d'entree de menus
	 */
	@Override
	public List<MenuEntryBuilderI> getMenuEntryBuilderList(){
		// Unchecked cast; whatever list was stored under this key is returned as is.
		return (List)prop_.get(MENU_ENTRY_BUILDER_LIST);
	}

	/**
	 * Positionne la liste des constructeurs d'entree de menus
	 */
	@Override
	public void setMenuEntryBuilderList(List<MenuEntryBuilderI> list){
		prop_.put(MENU_ENTRY_BUILDER_LIST,list);
	}

	/**
	 * Retourne le contexte d'interface
	 */
	@Override
	public ContextI getContext() {

		return (ContextI)prop_.get(CONTEXT);
	}

	/**
	 * Positionne le contexte d'interface
	 */
	@Override
	public void setContext(ContextI context){
		prop_.put(CONTEXT,context);
	}

	/**
	 * Retourne la liste des actions de raccourcis clavier
	 */
	@Override
	public Map<KeyStroke,Action> getCommandEntryMap(){
		return (Map<KeyStroke,Action>)prop_.get(COMMAND_ENTRY_LIST);
	}

	/**
	 * Positionne la liste des actions de raccourcis clavier
	 */
	@Override
	public void setCommandEntryMap(Map<KeyStroke,Action> map){
		prop_.put(COMMAND_ENTRY_LIST,map);
	}

	/**
	 * Clonage des propriétés
	 */
	@Override
	public CommandEntryPropertiesI clone(){

		// The copy shares the same list, context and map instances as this object, so changing the
		// contents of one changes the other; only replacing them through the setters is
		// independent.
		DataBoardCommandEntryProperties commandEntryProp = new DataBoardCommandEntryProperties();
		commandEntryProp.setMenuEntryBuilderList(getMenuEntryBuilderList());
		commandEntryProp.setContext(getContext());
		commandEntryProp.setCommandEntryMap(getCommandEntryMap());
		return commandEntryProp;
	}
}
