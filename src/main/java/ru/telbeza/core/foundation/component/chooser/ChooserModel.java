/*
 * Holds the chooser's values by reference; setList only swaps that reference, and
 * Chooser.updateView copies the list before sorting.
 */
package ru.telbeza.core.foundation.component.chooser;

import java.util.List;

import ru.telbeza.core.foundation.model.Model;

public class ChooserModel<T> extends Model {

    List<T> list_;

    ChooserModel(List<T> list) {
        list_ = list;
    }

    List<T> getList() {
        return list_;
    }

    public void setList(List<T> list) {
        list_ = list;
    }

}
