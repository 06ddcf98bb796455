/*
 * Paints a panel whose whole area is filled with the outside color, or with the panel background
 * when none is given. It then draws a fixed 200 by 80 rounded box, centred in the panel, over a
 * soft shadow, filling it with the inside color and outlining it in a darker shade. The builder
 * supplies both colors, and the layout goes unchanged to JPanel.
 */
package ru.telbeza.core.foundation.component.paintedpanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 *	JPanel container with round corners and custom background color<br> 
 * 
 * 
 */
public class PaintedPanelWithRoundCorners extends JPanel {

  /** class version id */
  private static final long serialVersionUID = -7474691923735268493L;
  /** width of holder panel */
  private static final int WIDTH = 200;
  /** height of holder panel */
  private static final int HEIGHT = 80;
  /** inside background color */
  private final Color insideBackgroundColor_;
  /** outside background color */
  private final Color outsideBackgroundColor_;

  /** rendering hints */
  private static final RenderingHints RENDERING_HINTS = new RenderingHints(
      RenderingHints.KEY_ALPHA_INTERPOLATION,
      RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
  static {
    RENDERING_HINTS.put(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    RENDERING_HINTS.put(RenderingHints.KEY_COLOR_RENDERING,
        RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    RENDERING_HINTS.put(RenderingHints.KEY_INTERPOLATION,
        RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    RENDERING_HINTS.put(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
  }

  /**
   * Constructor
   * 
   * @param layout
   *          the layout object to start layout
   * @param insideBackgroundColor
   *          the inside background color
   * @param outsideBackgroundColor
   *          the outside background color
   */
  PaintedPanelWithRoundCorners(LayoutManager layout,
      Color insideBackgroundColor, Color outsideBackgroundColor) {
    super(layout);
    insideBackgroundColor_ = insideBackgroundColor;
    outsideBackgroundColor_ = outsideBackgroundColor;
  }

  @Override
  public void paintComponent(Graphics g) {
    // Contexts that are not Graphics2D get nothing painted, not even the background fill.
    if (!(g instanceof Graphics2D)) {
      return;
    }
    final int w = getSize().width;
    final int h = getSize().height;
    final int rw = WIDTH;
    final int rh = HEIGHT;
    // These offsets centre the box; for a 300 by 100 panel, rx is 50 and ry is 10, while a panel
    // smaller than the box gives negative offsets and clips it.
    final int rx = (w - rw) / 2;
    final int ry = (h - rh) / 2;
    Graphics2D g2D = (Graphics2D) g;
    g2D.setRenderingHints(RENDERING_HINTS);
    g2D.setColor(getBackground());
    if (outsideBackgroundColor_ != null) {
      g2D.setColor(outsideBackgroundColor_);
    }
    g2D.fillRect(0, 0, w, h);
    g2D.setStroke(new BasicStroke(2.0F));
    final int shadowWidth = 8;
    // The loop makes 17 passes as i goes from 8 to -8, shrinking the rectangle each time while
    // alpha grows by 4*(8-i), from 0 up to 64, which builds a gradient shifted 2 pixels right and
    // down.
    for (int i = shadowWidth; i >= -shadowWidth; --i) {
      g2D.setColor(new Color(0, 0, 0, 4 * (shadowWidth - i)));
      g2D.fillRoundRect(rx - i + shadowWidth / 4, ry - i + shadowWidth / 4,
          rw + 2 * i + shadowWidth / 4, rh + 2 * i + shadowWidth / 4, 12, 12);
    }
    g2D.setColor(insideBackgroundColor_);
    g2D.fillRoundRect(rx, ry, rw, rh, 12, 12);
    // This needs insideBackgroundColor_ to be non-null, since darker() is called on it.
    g2D.setColor(insideBackgroundColor_.darker());
    g2D.setStroke(new BasicStroke(4.0F));
    g2D.drawRoundRect(rx, ry, rw, rh, 12, 12);
  }
}
