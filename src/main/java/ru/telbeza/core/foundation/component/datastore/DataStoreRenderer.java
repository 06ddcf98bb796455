/*
 * Renders DBConfig entries in a list as one reused label showing the entry's text and its protocol
 * image scaled to a fixed size. Colours are taken once, at construction, from the default renderer
 * of a throwaway combo box, so selected and unselected cells follow that renderer's look. A
 * selected cell that also has focus gets a line border a shade darker than the selection
 * background; other cells get a white line border.
 */
package ru.telbeza.core.foundation.component.datastore;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public class DataStoreRenderer implements ListCellRenderer {

  private JLabel label_ = new JLabel();
  private Border border_ = BorderFactory.createLineBorder(Color.WHITE);
  private Border borderWithFocus_;

  private Color fgColor_, bgColor_;
  private Color fgColorSelected_, bgColorSelected_;

  private int iconWidth_;
  private int iconHeight_;

  public DataStoreRenderer(int iconWidth, int iconHeight) {
    label_.setOpaque(true);
    label_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    // The dummy combo and list exist only to ask the combo's default renderer for its unselected
    // and then its selected colours.
    String[] data = { "dummy" };
    JComboBox combo = new JComboBox(data);
    JList list = new JList(data);
    ListCellRenderer r = combo.getRenderer();
    Component comp = r.getListCellRendererComponent(list, "dummy", 0, false,
        true);
    fgColor_ = comp.getForeground();
    bgColor_ = comp.getBackground();
    comp = r.getListCellRendererComponent(list, "dummy", 0, true, true);
    fgColorSelected_ = comp.getForeground();
    bgColorSelected_ = comp.getBackground();
    borderWithFocus_ = BorderFactory.createLineBorder(bgColorSelected_
        .darker());

    iconWidth_ = iconWidth;
    iconHeight_ = iconHeight;
  }

  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    try {
      if (value != null)
        label_.setText(value.toString());
      // The value must be a DBConfig; otherwise, or for a null value, the exception is printed and
      // the label is returned with whatever it was given before the failure or by earlier calls.
      DBConfig config = (DBConfig) value;
      IOProtocol proto = config.getProtocol();
      Image image = ProtocolRenderer.getProtocolImage(proto);
      // The image is rescaled on every call to the size given to the constructor.
      label_.setIcon(new ImageIcon(image.getScaledInstance(iconWidth_,
          iconHeight_, Image.SCALE_SMOOTH)));
      label_.setBackground(isSelected ? bgColorSelected_ : bgColor_);
      label_.setForeground(isSelected ? fgColorSelected_ : fgColor_);
      label_.setBorder(isSelected && cellHasFocus ? borderWithFocus_
          : border_);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    return label_;
  }
}
