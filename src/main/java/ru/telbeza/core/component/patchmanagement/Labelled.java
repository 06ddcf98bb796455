/*
 * Anything that exposes a display label through getLabel().
 */
package ru.telbeza.core.component.patchmanagement;

public interface Labelled {
	String getLabel();
}
