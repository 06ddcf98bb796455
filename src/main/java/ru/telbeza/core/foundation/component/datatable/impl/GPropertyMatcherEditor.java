/*
 * Wraps an OperatorValueEditor so a user can set the operator and value of one column's filter,
 * turning edits into GPropertyMatcher instances and back. The constructor builds an operator-value
 * property type from the column's property type and initialises the editor with an internal
 * observer. That observer ignores ordinary edits and notifies the registered validation listeners
 * only on an explicit validation.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.OperatorValueEditor;
import ru.telbeza.core.foundation.component.datatable.DataTableFormatI;
import ru.telbeza.core.foundation.component.datatable.MatcherEditorI;
import ru.telbeza.core.foundation.component.datatable.PropertyMatcherI;

public class GPropertyMatcherEditor<T> implements MatcherEditorI<T> {
    private OperatorValueEditor impl_;
    private DataTableFormatI<T> format_;
    private PropertyType propertyType_;
    private int column_;
    private List<ActionListener> validationListeners_ =
        new ArrayList<ActionListener>();
    /**
     * Each explicit validation sends one ActionEvent, with this editor as source and id 42, to the
     * listeners in registration order.
     */
    private PropertyEditorObserverI editorObserver_ =
            new PropertyEditorObserverI() {
        public void notifyUpdate(PropertyEditorI editor, int flags) {
            EditionInfo info = new EditionInfo(null, flags);
            if (info.isExplicitValidation()) {
                ActionEvent event = new ActionEvent(GPropertyMatcherEditor.this,
                                                    42, null);
                for (ActionListener listener : validationListeners_) {
                    listener.actionPerformed(event);
                }
            }
        }
    };

    public GPropertyMatcherEditor(DataTableFormatI<T> format,
                                          PropertyType propertyType, int column) {
        format_ = format;
        column_ = column;
        impl_ = new OperatorValueEditor();
        propertyType_ = propertyType;
        PropertyType ovType = PropertyTypes.createOperatorValuePropertyType(
                propertyType_);
        impl_.init(editorObserver_, ovType, null);
    }

    public JComponent getComponent() {
        return (JComponent) impl_.getEditorComponent();
    }

    public JComponent getDefaultFocusComponent() {
        return (JComponent) impl_.getValueEditor().getEditorComponent();
    }
    
    /**
     * A new matcher is created for the format and column, and its default operator and value are
     * then replaced by the editor's current ones.
     */
    public PropertyMatcherI<T> getMatcher() {
        GPropertyMatcher<T> gpm =
            new GPropertyMatcher<T>(format_, propertyType_, column_);
        gpm.setMatcherImpl((OperatorValue<Object>) impl_.getValue());
        return gpm;
    }
    
    public void setMatcher(PropertyMatcherI<T> matcher) {
        // Only GPropertyMatcher is accepted; any other implementation fails the cast.
        GPropertyMatcher<T> gpm = ( (GPropertyMatcher) matcher );
        impl_.setValue(gpm.getMatcherImpl());
    }
    
    public void clear() {
        // Resets the editor to a fresh matcher's defaults: pseudo-regex for string types, pass-all
        // otherwise, with the type's default value.
        setMatcher(new GPropertyMatcher<T>(format_, propertyType_, column_));
    }

    public void addValidationListener(ActionListener listener) {
        validationListeners_.add(listener);
    }
}
