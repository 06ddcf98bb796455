package ru.telbeza.core.foundation.common;

import javax.swing.ImageIcon;

/**
 * Turns a value into the text and the optional icon that the user interface shows for it.
 */
public interface ValueFormatter<T> {

	/**
	 * Returns the text displayed for the value.
	 */
	String getDisplayableText(T value);

	/**
	 * Returns the icon displayed for the value, or null if there is none.
	 */
	ImageIcon getDisplayableImage(T value);
}
