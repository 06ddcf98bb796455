package ru.telbeza.core.foundation.common.property;

/**
 * Interface to communicate changes from property editors.
 */
public interface PropertyEditorObserverI {
	/**
	 * Explicit validation event.
	 */
	public static final int EXPLICIT_VALIDATION = 1;

	/**
	 * Property value has changed.
	 */
	public static final int VALUE_CHANGED = 1 << 4;
	/**
	 * Value was committed as result of focus losing.
	 */
	public static final int FOCUS_LOST = 1 << 8;
	/**
	 * Lies between MOUSE_DOUBLE_CLICKED and the sign bit, so ALL_FLAGS includes it too.
	 */
	public static final int JUST_FOR_FUN = 1 << 28;
	/**
	 * On mouse double click.
	 */
	public static final int MOUSE_DOUBLE_CLICKED = 1 << 12;

	/**
	 * All bits set.
	 */
	public static final int ALL_FLAGS = -1;

	/**
	 * Is invoked when a {@link PropertyEditorI} changes its content or the
	 * state of its content.
	 *
	 * @param source The source of the event
	 * @param flags Additional information about the event
	 *
	 * @see EditionInfo.Flags
	 */
	void notifyUpdate(PropertyEditorI source, int flags);
}
