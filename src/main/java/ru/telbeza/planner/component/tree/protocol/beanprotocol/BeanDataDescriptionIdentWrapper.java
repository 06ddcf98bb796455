/*
 * Groups data descriptions that share one ident so an element viewer can show them as a single
 * named entry. The first description fixes the name, and later ones are appended through
 * addDataDescription. getProperty then reads one property from each grouped description in
 * insertion order. Ordering, equality and hashing go by the name alone, and selectability is
 * delegated to a FilteringContext under the "Ident" element id.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

public class BeanDataDescriptionIdentWrapper implements ElementModelI {

    private List<DataDescription> dataList_ = new ArrayList<>();

    private String identName_;

    public BeanDataDescriptionIdentWrapper(DataDescription data) {
        dataList_.add(data);
        // The name is read once from the first description. Descriptions added later do not change
        // it, and setName renames only the wrapper, never the grouped descriptions.
        identName_ = data.getIdent();
    }

    @Override
    public String getName() {
        return identName_;
    }

    @Override
    public String getTooltip(ContextI context) {
        return null;
    }

    @Override
    public boolean isSelectable(ContextI context) {
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext) context;
            return filteringContext.isSelectable(this, "Ident");
        }
        return true;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    public void addDataDescription(DataDescription data) {
        dataList_.add(data);
    }

    @Override
    public int compareTo(ElementModelI o) {
        // Compares against any ElementModelI's name, so equals treats an element model of any
        // class with the same name text as equal.
        return identName_.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ElementModelI &&
               this.compareTo((ElementModelI)obj) == 0;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the name, so wrappers with equal names hash alike.
        return 0x43c8f ^ identName_.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    protected List<DataDescription> getDataDescription() {
        return dataList_;
    }

    @Override
    public <T> List<T> getProperty(String elementID, Class<T> clazz) {
        // clazz is not consulted and the cast is unchecked. The list holds exactly one entry per
        // grouped description, in the order they were added, whatever each one returns.
        List<T> list = new ArrayList<>();
        for (DataDescription dd : dataList_) {
            list.add((T)dd.getProperty(elementID));
        }
        return list;
    }

    @Override
    public void setName(String name) {
        this.identName_ = name;
    }

    @Override
    public Icon getTreeIcon() {
        return null;
    }

    @Override
    public Font getFont() {
        return null;
    }

    @Override
    public Color getForegroundColor() {
        return null;
    }
}
