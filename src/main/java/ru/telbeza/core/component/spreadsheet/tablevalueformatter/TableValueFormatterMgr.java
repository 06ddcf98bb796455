/*
 * Maps value classes to the formatters that render them in spreadsheet cells. The constructor
 * preloads one shared toString formatter for String, Boolean, Integer, Long and Short, separate
 * decimal formatters for Float and Double, and the date and color formatters.
 * registerClassValueFormatter adds or replaces an entry.
 */
package ru.telbeza.core.component.spreadsheet.tablevalueformatter;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;

/**
 * The registry for Formatters.
 */
public class TableValueFormatterMgr {
  private Map<Class, TableValueFormatterI> classFormatter_ = new HashMap<Class, TableValueFormatterI>();

  public TableValueFormatterMgr() {
    ToStringValueFormatter strFormatter = new ToStringValueFormatter();
    classFormatter_.put(String.class, strFormatter);
    classFormatter_.put(Boolean.class, strFormatter);
    classFormatter_.put(Integer.class, strFormatter);
    classFormatter_.put(Long.class, strFormatter);
    classFormatter_.put(Short.class, strFormatter);

    classFormatter_.put(Float.class, new DecimalValueFormatter());
    classFormatter_.put(Double.class, new DecimalValueFormatter());

    classFormatter_.put(Date.class, new DateValueFormatter());
    classFormatter_.put(Color.class, new ColorValueFormatter());
  }

  public void registerClassValueFormatter(Class type,TableValueFormatterI tableValueFormatter) {
    classFormatter_.put(type, tableValueFormatter);
  }

  /**
   * Walks up the superclasses and stops before Object, and it never checks interfaces. So
   * java.sql.Timestamp gets Date's formatter, while BigDecimal, Object or null yields null. A null
   * registered formatter counts as no entry.
   */
  public TableValueFormatterI getTableValueFormatter(Class type) {
    TableValueFormatterI tv = null;
    // climb up the Class hierarchy to find first possible tv
    while (tv == null && type != null && type != Object.class) {
      tv = classFormatter_.get(type);
      type = type.getSuperclass();
    }
    return tv;
  }
}
