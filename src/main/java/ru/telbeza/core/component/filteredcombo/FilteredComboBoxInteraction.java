/*
 * Notified by a combo box when editing ends, after a commit or a cancel.
 */
package ru.telbeza.core.component.filteredcombo;

public interface FilteredComboBoxInteraction {

    FilteredComboBoxInteraction NULL = new FilteredComboBoxInteraction() {
        @Override
        public void stopEditing() {
        }
    };

    void stopEditing();
}
