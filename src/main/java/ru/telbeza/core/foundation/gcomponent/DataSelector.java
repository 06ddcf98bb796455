/*
 * Keeps the current selection as this service's data, so reading or replacing data works on the
 * selection and every replacement is announced as SELECT_DATA.
 */
package ru.telbeza.core.foundation.gcomponent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataSelector<data> extends DataService<data> {

    private List<data> _selection = new ArrayList<>();

    public DataSelector(String name, GComponent parent) {
        super(name, parent);
    }

    public data getFirstSelection() {
        // Null for a null or empty selection.
        return _selection != null && !_selection.isEmpty() ? _selection.get(0) : null;
    }

    public void setSelectionList(List<data> d) {
        // The list is kept as given, not copied.
        _selection = d;
        notifyUpdateList(SELECT_DATA, d);
    }

    public List<data> getSelectionList() {
        return _selection;
    }

    @Override
    public List<data> getData() {
        return _selection;
    }

    @Override
    public void setData(List<data> d) {
        setSelectionList(d);
    }

}
