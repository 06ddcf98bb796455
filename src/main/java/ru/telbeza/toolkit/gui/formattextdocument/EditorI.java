package ru.telbeza.toolkit.gui.formattextdocument;

import java.awt.Component;

/**
 * A value editor: the component that edits the value, and the value it holds.
 */
public interface EditorI {

    /**
     * @return the component the user edits with
     */
    Component getEditorComponent();

    /**
     * @return the edited value, typed
     */
    Object getValue();

    /**
     * Shows the given value in the editor.
     */
    void setValue(Object value);

    /**
     * @return the number of mouse clicks that starts editing in a table cell
     */
    int getClickCountEditing();
}
