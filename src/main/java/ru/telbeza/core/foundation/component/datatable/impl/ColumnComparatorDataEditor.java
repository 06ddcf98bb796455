/*
 * Edits a ColumnComparatorData as two sub-editors on one panel: the column-name editor sits in the
 * center of a BorderLayout and the reverse-flag editor sits below it. init must run before any
 * other call. It builds both sub-editors from the two property types in the type's init data
 * (index 0 for the column, index 1 for the flag) and registers this object as their observer.
 * setValue splits a value into the two sub-editors and getValue reassembles it. Every sub-editor
 * update is forwarded upward with this composite as the source.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

public class ColumnComparatorDataEditor implements PropertyEditorI,
        PropertyEditorObserverI {
    /**
     * Single container returned by getEditorComponent; init and reset place the sub-editor
     * components on it.
     */
    private JPanel mainPanel_ = new JPanel();

    private PropertyEditorI columns_;
    private PropertyEditorI reverse_;
    private PropertyEditorObserverI master_;
    private Object userObject_;

    /**
     * A null column name yields null whatever the flag is; otherwise, for example, column "name"
     * with flag true yields ColumnComparatorData("name", true).
     */
    public Object getValue() {
        String subValue1 = (String) columns_.getValue();
        boolean subValue2 = (Boolean) reverse_.getValue();
        return subValue1 == null ? null :
                                   (Object) new ColumnComparatorData(subValue1,
                                                                     subValue2);
    }

    public void setValue(Object value) {
        ColumnComparatorData cv = (ColumnComparatorData) value;
        // A null value clears the column editor and sets the flag editor to false.
        columns_.setValue(cv != null ? cv.getColumnName() : (String) null);
        reverse_.setValue(cv != null ? cv.isReverse() : false);
    }

    /**
     * Sub-editors report to this editor, and notifyUpdate relays each update to the outer
     * observer as coming from this composite.
     */
    public void init(PropertyEditorObserverI observer, PropertyType type,
                     Object parentGUI) {
        master_ = observer;

        PropertyType propertyType1 = (PropertyType) type.getInitData()[0];
        PropertyType propertyType2 = (PropertyType) type.getInitData()[1];
        columns_ = propertyType1.buildEditor(this, parentGUI);
        reverse_ = propertyType2.buildEditor(this, parentGUI);

        mainPanel_.setLayout(new BorderLayout());
        mainPanel_.add(columns_.getEditorComponent(), BorderLayout.CENTER);
        mainPanel_.add(reverse_.getEditorComponent(), BorderLayout.SOUTH);
    }

    /**
     * Components are removed from the panel and added back after the reset; the value must not be null,
     * since its fields are read without a check.
     */
    public void reset(PropertyType type, Object value) {
        mainPanel_.remove(columns_.getEditorComponent());
        mainPanel_.remove(reverse_.getEditorComponent());

        PropertyType propertyType1 = (PropertyType) type.getInitData()[0];
        PropertyType propertyType2 = (PropertyType) type.getInitData()[1];

        ColumnComparatorData cv = (ColumnComparatorData) value;

        columns_.reset(propertyType1, cv.getColumnName());
        reverse_.reset(propertyType2, cv.isReverse());

        mainPanel_.add(columns_.getEditorComponent(), BorderLayout.CENTER);
        mainPanel_.add(reverse_.getEditorComponent(), BorderLayout.SOUTH);
        mainPanel_.revalidate();
    }

    public Component getEditorComponent() {
        return mainPanel_;
    }

    public boolean isValid() {
        return true;
    }

    public void allowEdition(boolean editable) {
        columns_.allowEdition(editable);
        reverse_.allowEdition(editable);
    }

    /**
     * Reports a fixed height only when both sub-editors do.
     */
    public boolean hasFixedHeight() {
        return columns_.hasFixedHeight() && reverse_.hasFixedHeight();
    }

    public Object getUserObject() {
        return userObject_;
    }

    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    public Component[] getCustomComponents() {
        return new Component[] {};
    }

    /**
     * The sub-editor that fired is not passed on; the outer observer always sees this composite as
     * the editor.
     */
    public void notifyUpdate(PropertyEditorI editor, int flags) {
        master_.notifyUpdate(this, flags);
    }
}
