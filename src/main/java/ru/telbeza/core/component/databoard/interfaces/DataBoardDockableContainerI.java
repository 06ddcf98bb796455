package ru.telbeza.core.component.databoard.interfaces;

import java.awt.Component;

import ru.telbeza.core.component.databoard.DataBoardManager;

/**
 * Ceci est un ensemble de méthodes à implémenter
 * par le conteneur à docker.
 *
 */
public interface DataBoardDockableContainerI {
	
	/**
	 * Operations that the docking container must provide to the data board.
	 */
	void doRelayout();
	
	void revalidateDataViewsContainer();
	
	DataBoardManager getDataBoardManager();
	
	/**
	 * Actualisation du binding entre {@link DockableI} et son manager.
	 * 
	 */
	void bindDocument(DockableI dockable);
	
	/**
	 * L'objet graphique lui-même.
	 */
	Component getComponent();
	
	/**
	 * (Ré)affectation d'un nouveau titre.
	 * 
	 * @param component la vue (ou plus exactement son composant graphique) concern&eacute;e
	 */
	void updateViewTitle(Component component);
	
	/**
	 * (Ré)affectation d'un nouveau tip.
	 * 
	 * @param data la vue (ou plus exactement son composant graphique) concern&eacute;e
	 * @param tip le nouveau tip
	 */
	void updateTooltipText(Component data, String tip);

	/**
	 * Lays out the views automatically, whereas doRelayout recomputes the current layout.
	 */
	void autoLayout();

	/**
	 * Empties the slots that hold views which have already been loaded.
	 */
	void clearLoadedViewSlots();
	
	/**
	 * Diagnostic output of the container's state.
	 */
	void dump();
}
