/*
 * Renders a Date cell with one SimpleDateFormat built once per formatter, using a fixed en-US
 * pattern of weekday, month, day, 24-hour time, time zone and year. Day and month names therefore
 * stay English whatever the default locale is. The value must be a Date, and no icon or tooltip is
 * given.
 */
package ru.telbeza.core.component.spreadsheet.tablevalueformatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;

/**
 * Formats dates with a fixed US English pattern.
 */
public class DateValueFormatter implements TableValueFormatterI {
  private SimpleDateFormat dateFormat_ = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", new Locale("en", "US"));

  public String getDisplayableText(Object value,int row,int column) {
    Date date = (Date) value;
    return dateFormat_.format(date);
  }

  public Icon getDisplayableImage(Object value,int row,int column) {
    return null;
  }

  public String getTooltipText(Object value, int row, int column) {
    return null;
  }

}
