/*
 * Renders a Color cell as text listing its red, green and blue components, each 0 to 255: for
 * example (255, 200, 0) becomes "R:255 G:200 B:0". It gives no icon or tooltip, and the value must
 * be a non-null Color.
 */
package ru.telbeza.core.component.spreadsheet.tablevalueformatter;

import java.awt.Color;

import javax.swing.Icon;

import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;

/**
 * Formats colors as their red, green and blue components.
 */
public class ColorValueFormatter implements TableValueFormatterI {
  public String getDisplayableText(Object value, int row, int column) {
    Color color = (Color) value;
    StringBuffer str = new StringBuffer("R:" + Integer.toString(color.getRed()));
    str.append(" G:" + Integer.toString(color.getGreen()));
    str.append(" B:" + Integer.toString(color.getBlue()));
    return str.toString();
  }

  public Icon getDisplayableImage(Object value, int row, int column) {
    return null;
  }

  public String getTooltipText(Object value, int row, int column) {
    return null;
  }

}
