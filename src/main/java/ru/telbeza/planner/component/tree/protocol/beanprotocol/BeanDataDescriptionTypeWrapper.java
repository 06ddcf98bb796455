/*
 * Groups data descriptions that share one data type so an element viewer can show them as a single
 * entry named by that type. The first description fixes the name, and addDataDescription appends
 * the rest. getProperty collects one property value per grouped description. The icon is looked up
 * through the bean protocol from the type label, and ordering, equality and hashing follow the
 * type name only.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

public class BeanDataDescriptionTypeWrapper implements ElementModelI {

    private List<DataDescription> dataList_ = new ArrayList<>();

    private String dataType_;

    public BeanDataDescriptionTypeWrapper(DataDescription data) {
        dataList_.add(data);
        // The type is read once from the first description. Because setName ignores its argument,
        // the wrapper keeps this name for its whole life.
        this.dataType_ = data.getType();
    }

    public void addDataDescription(DataDescription data) {
        dataList_.add(data);
    }

    @Override
    public String getName() {
        return dataType_;
    }

    @Override
    public String getTooltip(ContextI context) {
        return null;
    }

    @Override
    public boolean isSelectable(ContextI context) {
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext) context;
            // The element id passed to the filtering context is the literal "Data type", the same
            // text as BeanDataDescription.DATA_TYPE_KEY.
            return filteringContext.isSelectable(this, "Data type");
        }
        return true;
    }

    @Override
    public Icon getIcon() {
        // The label is mapped to a format by the protocol, the format to a resource image, and
        // that image is smoothly scaled to 24 by 24 pixels. A new ImageIcon is built on every
        // call.
        BeanProtocol protocol = BeanProtocol.instance();
        return new ImageIcon(protocol.getResourceBuilder()
                .getResourceImage(protocol.getFormatFromLabel(dataType_))
                .getScaledInstance(24, 24, Image.SCALE_SMOOTH));
    }

    @Override
    public int compareTo(ElementModelI o) {
        // Equality goes by name text alone, so any element model named after the same type
        // compares equal.
        return dataType_.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ElementModelI &&
               this.compareTo((ElementModelI)obj) == 0;
    }

    @Override
    public int hashCode() {
        return 0x43c90 ^ dataType_.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public <T> List<T> getProperty(String elementID, Class<T> clazz) {
        // clazz is unused and the cast unchecked. The result has exactly one value per grouped
        // description, in insertion order.
        List<T> list = new ArrayList<>();
        for (DataDescription dd : dataList_) {
            list.add((T)dd.getProperty(elementID));
        }
        return list;
    }

    /**
     * Renaming is ignored, so the displayed type always stays that of the first description.
     */
    @Override
    public void setName(String name) {}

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
