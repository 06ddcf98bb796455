/*
 * Renders Float and Double cells with no grouping and at most eight fraction digits, dropping
 * trailing zeros. For example, 2.50 shows as "2.5" and 1.123456789 rounds to "1.12345679". A new
 * DecimalFormat is built on every call.
 */
package ru.telbeza.core.component.spreadsheet.tablevalueformatter;

import java.text.DecimalFormat;

import javax.swing.Icon;

import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;

/**
 * The Formatter for decimal values.
 */
public class DecimalValueFormatter implements TableValueFormatterI {

  public Icon getDisplayableImage(Object value, int row, int column) {
    return null;
  }

  public String getDisplayableText(Object value, int row, int column) {
      DecimalFormat df = new DecimalFormat("###########.########");
      return df.format(value);
  }

  public String getTooltipText(Object value, int row, int column) {
    return null;
  }

}
