package ru.telbeza.core.foundation.common.property;

/**
 * Meta-attributes of event {@link PropertyEditorObserverI#notifyUpdate}.
 */
public class EditionInfo {
	private String propertyName_;
	private int editionFlags_;

	public EditionInfo(String propertyName, int editionFlags) {
		propertyName_ = propertyName;
		editionFlags_ = editionFlags;
	}

	public String getPropertyName() {
		return propertyName_;
	}

	/**
	 * Determines if the flag
	 * <code>PropertyEditorObserverI.EXPLICIT_VALIDATION</code> is set.
	 */
	public boolean isExplicitValidation() {
		// True when bit 1 is set, whatever other flags accompany it.
		return (editionFlags_ & PropertyEditorObserverI.EXPLICIT_VALIDATION) != 0;
	}

	/**
	 * Determines if all given flags are set.
	 * @param flags flags to find.
	 */
	public boolean hasFlags(int... flags) {
		// Each argument may itself combine several bits, and all of its bits must be present. With
		// no arguments the loop is skipped and the result is true.
		for (int flag : flags)
			if ((flag & editionFlags_) != flag) return false;
		return true;
	}

	public static class Flags {
	}
}
