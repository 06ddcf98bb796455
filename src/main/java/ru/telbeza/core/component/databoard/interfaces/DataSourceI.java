package ru.telbeza.core.component.databoard.interfaces;

import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Observable;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * Représentation des sources de données, vue avec a minima une métaphore de la
 * classe {@link DataBase}.
 * <p>Si à cette métaphore nous ajoutons la possibilité de se voir configurée alors elle
 * acquiert :
 * <ul>
 * <li>Une instance de {@link ConfigI} (l'objet configuration)</li>
 * <li>Un objet graphique</li>
 * <li>Si ladite configuration est modifiable alors un objet Observable</li>
 * </ul>
 * </p>
 *
 */
public interface DataSourceI {
	
	/**
	 * Notification names sent through getObservable(); the configuration one differs from the
	 * string in DataHolderViewI.
	 */
	public static final String SOURCE_CONFIG_HAS_CHANGED = "Source configuration has changed";
	public static final String SOURCE_CONTENT_HAS_CHANGED = "Source content has changed";
	
	/**
	 * The status reports progress and success; a source may return partial results while leaving
	 * the status not OK.
	 */
	List<DataDescription> getContents(DataSourceFilterI request, Status status);
	
	/**
	 * The filter passed to getContents should come from this method on the same source, because
	 * implementations may cast it.
	 */
	DataSourceFilterI buildFilter();
		
	/**
	 * Label shown to the user for this source.
	 */
	String getName();
	
	/**
	 * Icon shown to the user for this source.
	 */
	Image getIcon();
	
	/**
	 * Current configuration of the source; it is applied with setConfig and saved with
	 * commitConfig.
	 */
	ConfigI getConfig();
	
	/**
	 * Création d'une demande de configuration de la source.
	 */
	void reconfigure(URI uri) throws IOException;
	
	/**
	 * Sauvegarde des changements de configuration de la source.
	 */
	void commitConfig() throws IOException;
	
	/**
	 * Replaces the configuration; sources that take no configuration may ignore it.
	 */
	void setConfig(ConfigI config);
	
	/**
	 * Observable de signalement des changements de configuration.
	 */
	Observable getObservable();
	
	/**
	 * Type à solliciter pour la création de la source...
	 */
	String getQualifier();
}
