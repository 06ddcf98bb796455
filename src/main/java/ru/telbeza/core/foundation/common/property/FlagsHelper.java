package ru.telbeza.core.foundation.common.property;

/**
 * Набор <code>static</code> функций для анализа флагов
 * {@link PropertyEditorObserverI}.
 */
public final class FlagsHelper {
	/**
	 * Проверяет, установлен ли флаг
	 * {@link PropertyEditorObserverI#EXPLICIT_VALIDATION}.
	 * @param aFlags флаги события.
	 */
	public static boolean isExplicitValidation(int aFlags) {
		// Masks out every other flag, so for example 1 | VALUE_CHANGED still counts as explicit
		// validation.
		return (aFlags & PropertyEditorObserverI.EXPLICIT_VALIDATION) == PropertyEditorObserverI.EXPLICIT_VALIDATION;
	}

	/**
	 * Is {@link PropertyEditorObserverI#FOCUS_LOST}?
	 */
	public static boolean isFocusLost(int aFlags) {
		return (aFlags & PropertyEditorObserverI.FOCUS_LOST) == PropertyEditorObserverI.FOCUS_LOST;
	}

	/**
	 * Is it an {@link #isExplicitValidation explicit validation} or
	 * {@link #isFocusLost focus loss}?
	 */
	public static boolean isImplicitValidation(int aFlags) {
		// True if either bit is set: flags of FOCUS_LOST alone give 256, which is non-zero.
		return (aFlags
			& (PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.FOCUS_LOST)) != 0;
	}

	/**
	 * Checks only the VALUE_CHANGED bit, 16, so it can be combined with any other flag.
	 */
	public static boolean hasValueChanged(int aFlags) {
		return (aFlags & PropertyEditorObserverI.VALUE_CHANGED) == PropertyEditorObserverI.VALUE_CHANGED;
	}
}
