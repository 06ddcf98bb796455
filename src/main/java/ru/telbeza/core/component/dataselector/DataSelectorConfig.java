package ru.telbeza.core.component.dataselector;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.business.io.protocols.xps.XpsDBConfig;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.business.project.CustomProjectType;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.project.Project;

/**
 * Classe modèle de configurations !
 */
public class DataSelectorConfig extends ConfigModel {
	/** Initialisation du logger */
	private static final Logger LOGGER = Logger
			.getLogger(DataSelectorConfig.class);

	/** localisation du mode de la selection */
	private static final String SELECTION_MODE = "modeSelection";

	/** localisation du dataType */
	public static final String DATA_TYPE = "dataType";
	/** localisation du authorizedProtocols */
	public static final String AUTHORIZED_PROTOCOLS = "authorizedProtocols";

	/**
	 * Stored as given; the getter returns a copy, but the setter keeps the caller's collection
	 * itself.
	 */
	private String dataType_;
	private Collection<IOProtocol> authorizedProtocols_;
	private boolean dataTypeIsLocked_;
	private boolean dataStoreIsLocked_;
	private int selectionMode_;
	private Project project_;

	/**
	 * Only this constructor fills the protocols from IOBuilder; the two-argument one leaves them
	 * null, so getAuthorizedProtocols throws until a setter or load() fills them.
	 */
	public DataSelectorConfig() {
		setAuthorizedProtocols(IOBuilder.instance().getProtocols());
	}

	public DataSelectorConfig(String dataType, int modeSelection) {
		setDataType(dataType);
		setModeSelection(modeSelection);
	}

	public DataSelectorConfig(String dataType,
			Collection<IOProtocol> authorizedProtocols, int modeSelection) {
		setAuthorizedProtocols(authorizedProtocols);
		setDataType(dataType);
		setModeSelection(modeSelection);
	}

	@Override
	public Status load() {
		// Reads the three properties back; the selection mode is stored as text, so a missing or
		// non-numeric value makes Integer.parseInt throw instead of returning a failed Status.
		setDataType((String) getProperty(DATA_TYPE));
		setModeSelection(Integer.parseInt((String) getProperty(SELECTION_MODE)));
		setAuthorizedProtocols((Collection) getProperty(AUTHORIZED_PROTOCOLS));
		return Status.fromSuccess();
	}

	@Override
	public Status dump() {
		setProperty(DATA_TYPE, getDataType());
		// The mode goes in as an int while load() casts it back to String; both directions rely on
		// the property layer converting it.
		setProperty(SELECTION_MODE, getModeSelection());
		if (authorizedProtocols_ != null) {
			setProperty(AUTHORIZED_PROTOCOLS, getAuthorizedProtocols());
		}
		super.dump();
		return Status.fromSuccess();
	}

	public void updateContextFromURI(String uriString) {
		URI uri = null;
		try {
			// On a bad string the error is only logged and uri stays null, which is then passed to
			// the encoder lookup below.
			uri = new URI (uriString);
		} catch (URISyntaxException e) {
			LOGGER.error("Cannot create the URI from the string: " + uriString, e);
		}
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		setDataType(encoder.getDataType(uri));
	}

	@Override
	protected void setEmptyProperties() {
	}

	@Override
	public String getModelID() {
		return "default";
	}

	/**
	 * Attribution de l'identifiant.
	 * 
	 * @return String identifiant.
	 */
	@Override
	public String buildPersistentID() {
		// The class name is the persistent id, so every instance of one subclass shares a single
		// persisted entry.
		return getClass().getName();
	}

	/**
	 * Type de donnees géographiques sélectionné.
	 * 
	 * @return type de donnees géographiques.
	 */
	public String getDataType() {
		return dataType_;
	}

	/**
	 * Configuration du type de donnees géographiques.
	 * 
	 * @param dataType
	 *            type de donnees géographiques.
	 */
	public void setDataType(String dataType) {
		dataType_ = dataType;
	}

	/**
	 * Verrouillage du type de donnees géographiques.
	 * 
	 * @return Verrouillé ou pas.
	 */
	public boolean isDataTypeLocked() {
		return dataTypeIsLocked_;
	}

	/**
	 * Configuration du type de verrouillage du type de donnees géographiques.
	 * 
	 * @param isLocked
	 *            *true* vérrouille le type de donnees.
	 */
	public void setDataTypeLocked(boolean isLocked) {
		dataTypeIsLocked_ = isLocked;
	}

	/**
	 * Protocoles d'importation autorisés.
	 * 
	 * @param authorizedProtocols
	 *            collection des protocoles d'importation autorisés.
	 */
	public void setAuthorizedProtocols(
			Collection<IOProtocol> authorizedProtocols) {
		authorizedProtocols_ = authorizedProtocols;
	}

	/**
	 * Récupération des protocoles d'importation autorisés.
	 * 
	 * @return copie de la collection des IOProtocol autorisés
	 */
	public Collection<IOProtocol> getAuthorizedProtocols() {
		// A null protocol collection makes this ArrayList constructor throw NullPointerException.
		return new ArrayList<IOProtocol>(authorizedProtocols_);
	}

	/**
	 * permet de savoir si le DataStore est verrouillé
	 * 
	 * @return *true* si le DataStore est verrouillé
	 */
	public boolean isDataStoreLocked() {
		return dataStoreIsLocked_;
	}

	/**
	 * Permet de verrouiller le DataStore
	 * 
	 * @param isLocked
	 *            *true* verrouille le datastore
	 */
	public void setDataStoreLocked(boolean isLocked) {
		dataStoreIsLocked_ = isLocked;
	}

	/**
	 * mode de la selection
	 * 
	 * @return mode de la selection
	 */
	public int getModeSelection() {
		return selectionMode_;
	}

	/**
	 * Configuration du mode de la selection
	 * 
	 * @param modeSelection
	 *            mode de la selection
	 */
	public void setModeSelection(int modeSelection) {
		selectionMode_ = modeSelection;
	}

	/**
	 * Projet d'importation.
	 * 
	 * @return Project projet d'importation.
	 */
	public Project getProject() {
		return project_;
	}

	/**
	 * Initialisation du projet d'importation, depuis le contexte s'il en
	 * fournit un, sinon avec un projet par défaut.
	 */
	public void initProject(ContextI context) {
		// Runs only once; a project set earlier, by this method or by setProject, is never
		// replaced.
		if (project_ == null) {
			Project project = null;
			if (context != null) {
				project = context.getInput(Project.class);
			}
			if (project == null) {
				// Fallback project holding a file datastore, plus an extra datastore when the
				// creation source carries a query.
				project = new Project("0", "foo", new CustomProjectType());
				project.addDatastore(new FileDBConfig());
				if (this instanceof DataSelectorCreationConfig) {
					DataSelectorCreationConfig ccfg = (DataSelectorCreationConfig) this;
					// Assumes a business model with a non-null source here; either being null
					// throws NullPointerException.
					GeoData gd = ccfg.getBusinessModel();
					Object src = gd.getSource();
					String query = src.toString();
					if (query != null && query.contains("?")) {
						// Takes the text after the first '?' up to the first ':', e.g. "a?proj:x"
						// gives "proj"; a trailing '?' makes index 1 throw.
						String projectName = query.split("\\?")[1].split(":")[0];
						XpsDBConfig xpsDBConfig = new XpsDBConfig();
						xpsDBConfig.setLocation(projectName);
						project.addDatastore(xpsDBConfig);
					}
				}

			}
			setProject(project);
		}
	}

	/**
	 * Configuration du projet d'importation
	 * 
	 * @param project
	 *            projet d'importation.
	 */
	public void setProject(Project project) {
		project_ = project;
	}
}
