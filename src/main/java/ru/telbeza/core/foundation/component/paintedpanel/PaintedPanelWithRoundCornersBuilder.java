package ru.telbeza.core.foundation.component.paintedpanel;

import java.awt.Color;
import java.awt.LayoutManager;

/**
 * Builder of JPanel with round corners and custom background color<br>
 * 
 * 
 */
public class PaintedPanelWithRoundCornersBuilder {
  
  /** default inside background color */
  private static final Color DEFAULT_INSIDE_BACKGROUND_COLOR = new Color(204,
      204, 255);
  /** inside background color */
  private Color insideBackgroundColor_ = DEFAULT_INSIDE_BACKGROUND_COLOR;
  /** outside background color */
  private Color outsideBackgroundColor_;
  
  /**
   * Method return the new instance of the PaintedPanelWithRoundCornersBuilder
   * class
   * 
   * @return the new instance of the PaintedPanelWithRoundCornersBuilder class
   */
  public static PaintedPanelWithRoundCornersBuilder init() {
    // Each call gives a fresh builder with the default inside colour and no outside colour. A null
    // outside colour makes the panel fall back to its background colour.
    return new PaintedPanelWithRoundCornersBuilder();
  }
  
  /**
   * Method sets outside background color
   * 
   * @param outsideBackgroundColor
   *          the outside background color to set
   * @return this instance of the PaintedPanelWithRoundCornersBuilder instance
   */
  public PaintedPanelWithRoundCornersBuilder withOutsideBackgroundColor(
      Color outsideBackgroundColor) {
    // store
    outsideBackgroundColor_ = outsideBackgroundColor;
    return this;
  }
  
  /**
   * Method sets inside background color
   * 
   * @param insideBackgroundColor
   *          the inside background color to set
   * @return this instance of the PaintedPanelWithRoundCornersBuilder instance
   */
  public PaintedPanelWithRoundCornersBuilder withInsideBackgroundColor(
      Color insideBackgroundColor) {
    // store
    insideBackgroundColor_ = insideBackgroundColor;
    return this;
  }
  
  /**
   * Method should be called outside builder to generate JPanel<br>
   * 
   * @param layout
   *          the layout object to start layout
   * @return the new instance of the PaintedPanelWithRoundCorners class
   */
  public PaintedPanelWithRoundCorners build(LayoutManager layout) {
    // The colours are passed by reference at build time. Later setter calls on this builder do not
    // change panels that were already built.
    return new PaintedPanelWithRoundCorners(layout, insideBackgroundColor_,
        outsideBackgroundColor_);
  }
}
