package ru.telbeza.core.component.databoard.interfaces;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A view that can be placed in the docking container.
 */
public interface DockableI {

	/**
	 * Prefix used when building the view's identifier.
	 */
	String getIDPrefix();

	String getTitle();

	String getTooltipText();

	/**
	 * The component shown in the container, which may differ from getOriginalComponent.
	 */
	Component getComponent();
	
	Icon getIcon();

	/**
	 * Notification de fermeture de la vue.
	 */
	void viewClosed();

	/**
	 * Récupération de l'identifiant parent de la vue.
	 */
	String getParentID();
	
	String getParentTitle();

	String getParentTooltip();
	
	/**
	 * Indicateur de création "split" de cette vue graphique. Ne pas confondre
	 * avec la notion d'une vue splitée.
	 * 
	 * @return <code>true</code> si la vue a été ouverte en mode split
	 */
	boolean isOpenWithSplitMode();
	
	/**
	 * The view's own component before any wrapping by the container.
	 */
	Component getOriginalComponent();

}
