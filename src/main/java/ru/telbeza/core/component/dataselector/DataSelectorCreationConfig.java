package ru.telbeza.core.component.dataselector;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * Classe modèle de la configuration propre à DataSelector en mode création
 */
public final class DataSelectorCreationConfig extends DataSelectorConfig {
	/** Mode creation du SelectionMode */
	public static final int MODE_SELECTION_CREATION = 3;

	/**
	 * Property keys read from the URI config editor when applying a creation.
	 */
	protected static final String DATA_TYPE_KEY = "Data Type";
	protected static final String DOMAIN_KEY = "Domain";
	protected static final String ATTRIBUTE_SET_KEY = "Attribute Set Key";

	private GeoData businessModel_;
	private List businessTypesLabels;

	public DataSelectorCreationConfig(GeoData dataModel) {
		// Unlike the other constructors, this one leaves the data type and the protocols unset in
		// the parent, so the protocols stay null.
		setModeSelection(MODE_SELECTION_CREATION);
		businessModel_ = dataModel;
		String[] labels = BusinessTypes.getTypeLabels();
		businessTypesLabels = Arrays.asList(labels);
	}

	public DataSelectorCreationConfig(String dataType, boolean isGCTMode,
			GeoData dataModel) {
		super(dataType, MODE_SELECTION_CREATION);
		businessModel_ = dataModel;
		String[] labels = BusinessTypes.getTypeLabels();
		businessTypesLabels = Arrays.asList(labels);
	}

	public DataSelectorCreationConfig(String dataType,
			Collection<IOProtocol> authorizedProtocols, boolean isGCTMode,
			GeoData dataModel) {
		super(dataType, authorizedProtocols, MODE_SELECTION_CREATION);
		businessModel_ = dataModel;
		String[] labels = BusinessTypes.getTypeLabels();
		businessTypesLabels = Arrays.asList(labels);
	}

	/**
	 * Obtient le modèle métier contractuel de ce modèle protocolaire.
	 * 
	 * @return GeoData modèle métier associé.
	 */
	public GeoData getBusinessModel() {
		return businessModel_;
	}

	public void setBusinessModel(GeoData model) {
		businessModel_ = model;
	}

	/**
	 * Retourne le type de donnee du modèle métier.
	 *
	 * @return String type du modèle métier, ou null s'il n'y en a pas.
	 */
	@Override
	public String getDataType() {
		// The type comes from the business model only, so setDataType has no visible effect in
		// creation mode.
		return businessModel_ != null ? businessModel_.getType() : null;
	}

	/**
	 * Indique si le type de donnee est verrouillé.
	 *
	 * @return *true* le type de donnee est vérrouillé.
	 */
	@Override
	public boolean isDataTypeLocked() {
		// Locked whenever the model already carries a type; otherwise the stored lock flag
		// decides.
		return getBusinessModel() == null || getBusinessModel().getType() == null ? super
				.isDataTypeLocked() : true;
	}
}
