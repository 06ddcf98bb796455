package ru.telbeza.core.component.databoard.interfaces;

import java.awt.Component;
import java.util.List;
import java.util.Observer;

import javax.swing.JComponent;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.config.GBeanI;

public interface DataHolderViewI {

	/**
	 * Signal names sent by the view; listeners compare against these exact strings.
	 */
	public static final String SELECTION_CHANGED = "selection changed";
	public static final String FOCUS_LOST = "focus lost";
	public static final String FOCUS_GAINED = "focus gained";
	public static final String ITEM_DOUBLE_CLICKED = "item double-clicked";
	public static final String ITEM_MIDDLE_CLICKED = "item middle-clicked";
	
	/**
	 * Same meaning as DataSourceI.SOURCE_CONFIG_HAS_CHANGED but with a different string, so the
	 * two do not match each other.
	 */
	public static final String SOURCE_CONFIG_HAS_CHANGED = "source config has changed";
	
	/**
	 * Signalement des ajustements de contexte du composant graphique. Ceci
	 * se traduit par un passage d'objet {@link ContextI} comme paramètre
	 * de la notification.
	 */
	public static final String CONTEXT_CHANGED_SIGNAL = "CONTEXT_CHANGED_SIGNAL";

	/**
	 * Property keys used in the holder's gbeans to describe columns: their visibility, name and
	 * position.
	 */
	static public final String VISIBLE_PROPERTIES = "Visible properties";

	static public final String PROPERTY_NAME = "Property name";
	static public final String PROPERTY_POSITION = "Property position";
	

    /**
     * Refreshes the display from the current content.
     */
    public void update();
    
    
    public Object getSource();
    
    
	/**
	 * Replaces the displayed content as a whole.
	 */
	public void setContent(List<DataDescription> content);

	
	/**
	 * Returns the items currently selected in the view.
	 */
	public List<DataDescription> getSelection();
	
	public List<GBeanI> getSortingColumnGbeans();

	/**
	 * Connexion du {@link DataHolder} au {@link DataHolderEventListener} qui
	 * recevra les évènements de la vue.
	 * 
	 * @param eventHandler les évènements et leurs réactions
	 */
	void connect(DataHolderEventListener eventHandler);

	/**
	 * Connexion d'un observateur des événements 
	 * {@link DataHolderViewI#CONTEXT_CHANGED_SIGNAL} du composant
	 * graphique implémentant la vue.
	 *
	 * @param listener l'observateur affecté.
	 */
	void connectContextChanged(Observer listener);
	
	/**
	 * @return le gbean de contexte associé au composant graphique implémentant
	 * la vue. Cette méthode doit être associée à {@link #loadContextGBean(GBeanI)}.
	 */
	GBeanI getContextGBean();
	
	/**
	 * Chargement du gbean comme contexte de ce composant graphique.
	 * 
	 * @param gbean le contexte
	 */
	void loadContextGBean(GBeanI gbean);
	
	/**
	 * Sets up the holder's properties from the given gbean, as distinct from loadContextGBean,
	 * which loads the context.
	 */
	void initHolderProperties(GBeanI gbean);

	/**
	 * Must be paired with getSelection to restore a selection that was saved.
	 */
	void setSelection(List<DataDescription> selection);

	/**
	 * Restores the sort columns that getSortingColumnGbeans returned.
	 */
	void setSortingColumnGBeans(List<GBeanI> gbeans);
	
	void setInfoComponent(Component comp);
	
	/**
	 * faire le nécessaire pour qu'il n'y ait pas de sélection active
	 */
	void clearSelection();
	
	/**
	 * Releases the view; it should not be used after this call.
	 */
	void dispose();

	/**
	 * Inserts a component into the holder's toolbar at the given index.
	 */
	public void addComponentInHolderToolbarAt(JComponent comp, int index);
}
