/*
 * Renders any value with its own toString and gives no icon or tooltip; the manager shares one
 * instance across String, Boolean and the integer wrappers, and the value must not be null.
 */
package ru.telbeza.core.component.spreadsheet.tablevalueformatter;

import javax.swing.Icon;

import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;

/**
 * Something can be formatted with toString!
 */
public class ToStringValueFormatter implements TableValueFormatterI {

  public String getDisplayableText(Object value,int row,int column) {
    return value.toString();
  }

  public Icon getDisplayableImage(Object value,int row,int column) {
    return null;
  }

  public String getTooltipText(Object value, int row, int column) {
    return null;
  }

}
