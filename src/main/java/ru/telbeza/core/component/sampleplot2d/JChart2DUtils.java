package ru.telbeza.core.component.sampleplot2d;

import info.monitorenter.gui.chart.ZoomableChart;
import info.monitorenter.gui.chart.views.ChartPanel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * An intermediate object allowing the easy creation of a {@link MyZoomableChart}
 */
public class JChart2DUtils {

  /**
   * Lazy and unsynchronized, so two threads calling getInstance at once may each create an
   * instance.
   */
  static JChart2DUtils instance;

  /**
   * An access to the single instance of this class
   * 
   * @return JChart2DUtil singleton instance
   */
  public static JChart2DUtils getInstance() {
    if (instance == null) {
      instance = new JChart2DUtils();
    }
    return instance;
  }

  /**
   * Static instantation of the MyZoomableChart
   * 
   * @return MyZoomableChart
   */
  static MyZoomableChart creatZoomableChart() {
    // MyZoomableChart is an inner class, so it needs an enclosing JChart2DUtils instance.
    return getInstance().new MyZoomableChart();
  }

  /**
   * Inner class used to extend the {@link ZoomableChart} and permit a snapshot of the displayed chart
   *
   */
  public class MyZoomableChart extends ZoomableChart {
    private static final long serialVersionUID = -769866322303461428L;

    /**
     * Parent component (the Chart panel in this case)
     */
    private ChartPanel chartPane;

    /**
     * Setter to assign to the shapshot the right parent component (Size, etc...)
     * 
     * @param parent
     */
    public void setChartPanel(ChartPanel parent) {
      chartPane = parent;
    }

    public void paint(Graphics g) {
      super.paint(g);
    }

    /**
     * Method to snapshot this class, based on the {@link ChartPanel} and not this {@link ZoomableChart}
     * 
     * @param width
     *          unused, the width of the chart panel is taken
     * @param height
     *          unused, the height of the chart panel is taken
     * @return the {@link BufferedImage} image
     */
    public BufferedImage snapShot(int width, int height) {

      BufferedImage img = new BufferedImage(chartPane.getWidth(), chartPane.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = img.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      chartPane.paintAll(g2d);

      return img;
    }
  }
}
