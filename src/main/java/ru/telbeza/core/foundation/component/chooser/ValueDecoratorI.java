package ru.telbeza.core.foundation.component.chooser;

import javax.swing.Icon;

import ru.telbeza.core.foundation.common.config.ConfigI;

/**
 * Supplies the display text, icon, grouping and sort order for values in a Chooser.
 */
public interface ValueDecoratorI<T> {

    /**
     * Properties the values can be sorted by
     */
    enum SortableProperty {
        /**
         * Chooser sets CATEGORY, then NAME, before sorting, so the values' compareTo is expected
         * to honour the property last set.
         */
        NAME, INFOLINE, CATEGORY
    }

    /**
     * Returns the value name
     * @param data value
     * @return String presentation
     */
    public String getName(T data);

    /**
     * Returns the value icon
     * @param data value
     * @return Icon presentation
     */
    public Icon getIcon(T data);

    /**
     * Returns the value info
     * @param data value
     * @return String presentation
     */
    public String getInfoLine(T data);

    /**
     * Returns the value configuration
     * @param data value
     * @return configuration
     */
    public ConfigI getConfiguration(T data);

    /**
     * Returns the value category, which is used for sorting/grouping in the chooser tree
     * @param data value
     * @return String presentation
     */
    public String getCategory(T data);

    /**
     * Applies to the decorator the property used for sorting
     * @param sortProp property to sort by
     */
    public void setSortProperty(ValueDecoratorI.SortableProperty sortProp);

}
