package ru.telbeza.core.component.dataselector;

import java.util.Collection;

import ru.telbeza.core.foundation.io.IOProtocol;

/**
 * Adds the selection mode constants used when building a data selector configuration.
 */
public final class DataSelectorSelectionConfig extends DataSelectorConfig {

	/**
	 * the selection mode (on single selection)
	 */
	public static final int MODE_SINGLE_SELECTION = 1;
	/**
	 * the selection mode (on multiple selection)
	 */
	public static final int MODE_MULTIPLE_SELECTION = 2;

	/**
	 * With no arguments the mode is set to MODE_MULTIPLE_SELECTION after the superclass defaults.
	 */
	public DataSelectorSelectionConfig() {
		// default is to have multiple selection
		setModeSelection(MODE_MULTIPLE_SELECTION);		
	}

	/**
	 * isGCTMode is accepted but not passed on, so it has no effect on the configuration built
	 * here.
	 */
	public DataSelectorSelectionConfig(final String dataType,
			final boolean isGCTMode, final int modeSelection) {
		super(dataType, modeSelection);				
	}

	public DataSelectorSelectionConfig(final String dataType,
			final Collection<IOProtocol> authorizedProtocols,
			final boolean isGCTMode, final int modeSelection) {
		super(dataType, authorizedProtocols, modeSelection);		
	}

}
