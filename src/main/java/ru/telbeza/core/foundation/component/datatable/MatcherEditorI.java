/*
 * Filter editor contract: supplies its component and focus target, edits a matcher, and reports
 * validation to listeners.
 */
package ru.telbeza.core.foundation.component.datatable;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public interface MatcherEditorI<T> {

	JComponent getComponent();
	JComponent getDefaultFocusComponent();
	void setMatcher( PropertyMatcherI<T> matcher );
	PropertyMatcherI<T> getMatcher();
	void clear();
	void addValidationListener( ActionListener l );
	
}
