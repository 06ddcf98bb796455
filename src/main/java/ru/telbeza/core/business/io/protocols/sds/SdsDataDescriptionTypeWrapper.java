/*
 * Groups several DataDescription objects under one data type so that an element viewer shows them
 * as a single element. The type is taken from the first descriptor and never changes; later
 * descriptors are appended without a type check. Name, ordering, equality and hash all come from
 * that type string. getProperty looks the requested property up in every grouped descriptor and
 * returns the values as one list.
 */
package ru.telbeza.core.business.io.protocols.sds;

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

/**
 * Обёртка для множества SdsDataDescription одного типа в виде ElementModelI
 */
public class SdsDataDescriptionTypeWrapper implements ElementModelI
{
    
    /**
     * Список дескрипторов SdsDataDescription
     */
    private List<DataDescription> dataList_;
    /**
     * Тип данных списка дескрипторов
     */
    private String dataType_;
    
    /**
     * Конструктор
     *
     * @param data не {@code null} экземпляр дескриптора
     */
    public SdsDataDescriptionTypeWrapper(DataDescription data) {
        dataList_ = new ArrayList<DataDescription>();
        dataList_.add(data);
        // The type must be non-null, because compareTo and hashCode call methods on it.
        dataType_ = data.getType();
    }
    
    /**
     * Добавляет дескриптор в список дескрипторов. Тип данных промежуточного
     * объекта остаётся прежним, и не меняется по добавленному дескриптору.
     * @param data не {@code null} экземпляр дескриптора
     */
    public void addDataDescription(DataDescription data) {
        dataList_.add(data);
    }
    
    @Override
    public String getName() {
        return dataType_;
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public String getTooltip(ContextI context) {
        return null;
    }

    @Override
    public boolean isSelectable(ContextI context) {
        // In a filtering context, selectability is decided by that context for the "Data Type"
        // column; in any other context the element is selectable.
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext)context;
            return filteringContext.isSelectable(this, SdsDataDescription.SDS_TYPE_LABEL_KEY);
        }
        return true;
    }

    @Override
    public Icon getIcon() {
        // A new icon is built on each call: the image of the format matching the type label,
        // scaled to 24 by 24 pixels.
        final SdsProtocol protocol = SdsProtocol.instance();   // scale image
        return new ImageIcon(
                protocol.getResourceBuilder().getResourceImage(protocol.getFormatFromLabel(dataType_))
                        .getScaledInstance(24, 24, Image.SCALE_SMOOTH));
    }

    @Override
    public Icon getTreeIcon() {
        return null;
    }

    @Override
    public int compareTo(ElementModelI o) {
        // Compares against the other element's name, so this wrapper equals any ElementModelI
        // whose name equals its type, wrapper or not.
        return dataType_.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ElementModelI) && compareTo((ElementModelI)obj) == 0;
    }

    @Override
    public int hashCode() {
        // Depends only on the type string, the same value that equals compares.
        return 0x43c90 ^ dataType_.hashCode();
    }
    
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public <T> List<T> getProperty(String elementID, Class<T> clazz) {
        // One entry per descriptor in insertion order, with null kept where a descriptor lacks the
        // property; for example three grouped descriptors give a list of three.
        List<T> list = new ArrayList<T>();
        
        for (DataDescription dd : dataList_) {
            @SuppressWarnings("unchecked")
            T property = (T)dd.getProperty(elementID);
            list.add(property);
        }
        return list;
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
