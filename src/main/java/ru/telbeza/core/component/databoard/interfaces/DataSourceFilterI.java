package ru.telbeza.core.component.databoard.interfaces;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

/**
 * Représente un filtrage sur une source de données, dont le contenu est
 * exposé sous la forme d'un {@link FilteringContent}.
 *
 */
public interface DataSourceFilterI extends ConfigI {
	
	
	/**
	 * Renvoi la liste des &quot;clés&quot; des propriétés de configuration qui peuvent être
	 * positionnées pour ce filtrage.
	 * 
	 * @return un tableau non null qui recense les clés de propriétés.
	 */
	String[] getFilterKeys();
	
	/**
	 * Indicateur de la remplissage de l'ensemble des critères.
	 * 
	 * @return faux si l'un ou plusieurs critères n'ont pas été renseignés.
	 */
	boolean isFull();
	
	/**
	 * Verrouillage de la propriété d'un filtrage. Ceci a pour effet que l'interface
	 * graphique deviendra non-modifiable.
	 * 
	 * @param propertyName le nom de la propriété à verrouiller
	 */
	void lockProperty(String propertyName);
	
	/**
	 * Déverrouillage de la propriété d'un filtrage. 
	 * 
	 * @see {@link #lockProperty(String)}
	 * @param propertyName le nom de la propriété à déverrouiller
	 */
	void unlockProperty(String propertyName);
	
	/**
	 * Marqueur d'un verrouillage de propriété.
	 * 
	 * @see {@link #lockProperty(String)}
	 * @param propertyname la clé du marqueur
	 * @return vrai si la propriété est verrouillée, faux sinon
	 */
	boolean isLock(String propertyname);
	
	/**
	 * Détection d'un filtrage actif.
	 * 
	 * @return vrai si ce filtrage est actif.
	 */
	boolean withFiltering();

	/**
	 * Renvoi du contenu de ce filtre.
	 * 
	 * @param status Le canal de statut de l'opération (notamment pour les interruptions).
	 * @return le contenu du filtre
	 */
	FilteringContent getFilteringContent(Status status);
	
	/**
	 * Renseignement du contexte de filtrage.
	 * 
	 * @param context le filtre en contexte
	 */
	void updateFilteringContext(ContextI context);

	/**
	 * The status channel used by long operations on the filter, such as getFilteringContent, and
	 * by interruptions.
	 */
	void setStatus(Status status);
	
	Status getStatus();
}
