/*
 * Converts ColumnComparatorData to and from a generic GBean with a "columnName" string property
 * and a "reverse" boolean property, so the sort spec can be stored in configuration.
 */
package ru.telbeza.core.foundation.component.datatable.impl;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;

public class ColumnComparatorDataFactory implements GBeanFactoryI {
    private static final String ColumnComparatorData =
        "ColumnComparatorData";

    public Object buildObject(GBeanI bean) {
        // A missing column name yields null; otherwise "reverse" must be present, since its
        // Boolean is unboxed.
        return (String) bean.getProperty("columnName") == null ? null : new ColumnComparatorData((String) bean.getProperty("columnName"),
                                                                                                 (boolean) ((Boolean) bean.getProperty("reverse")));
    }

    public GBeanI buildGBean(Object value) {
        ColumnComparatorData cv = (ColumnComparatorData) value;

        GBean bean = new GBean(ColumnComparatorData);
        bean.setProperty("columnName", cv.getColumnName());
        bean.setProperty("reverse", cv.isReverse());
        return bean;
    }
}
