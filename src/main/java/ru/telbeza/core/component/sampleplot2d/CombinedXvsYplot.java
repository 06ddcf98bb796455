package ru.telbeza.core.component.sampleplot2d;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePainter;
import info.monitorenter.gui.chart.controls.LayoutFactory;
import info.monitorenter.gui.chart.traces.Trace2DSimple;
import info.monitorenter.gui.chart.traces.painters.TracePainterDisc;
import info.monitorenter.gui.chart.traces.painters.TracePainterPolyline;
import info.monitorenter.gui.chart.views.ChartPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * {@link CombinedXvsYplot} is the view for plotting several pair xAxis vs yAxis, in a same {@link ChartPanel}.<br/>
 * He contains:
 * <ul>
 * <li>y{@link JComboBox}es : {@link AttributeDesc} used as yAxis, one per trace.</li>
 * <li>x{@link JComboBox}es : {@link AttributeDesc} used as xAxis, one per trace.</li>
 * <li>{@link JChart2DUtils.MyZoomableChart} : Chart which is plotting the traces.</li>
 * </ul>
 */
public class CombinedXvsYplot extends JPanel {

  private static final long serialVersionUID = -2823164100906594483L;

  /**
   * The array of {@link JComboBox}es to setup the x axie values for each trace
   */
  private JComboBox[] xCombos;

  /**
   * The array of {@link JComboBox}es to setup the y axie values for each trace
   */
  private JComboBox[] yCombos;

  /**
   * The array of sliders to let the user define the trace decimation
   */
  private JSlider[] sliders;

  /**
   * Chart panel, hosting the chart
   */
  private ChartPanel panel;

  /**
   * The Chart, displaying the result of user's parameters.
   */
  private JChart2DUtils.MyZoomableChart chart;

  private JRadioButton scatter, line;
  private JPanel[] selectAxes;

  /**
   * Labels corresponding to each trace, one per sample of the list
   */
  private String[] labels;

  /**
   * The traces, corresponding to each {@link Sample} of the view.
   */
  private Map<Integer, ITrace2D> traces;

  private ArrayList<Color> colors;

  /**
   * Builds the axis selectors and the chart for the given number of series
   */
  public void initComponents(int nbSeries) {

    // All per-series arrays share nbSeries as length, and later loops index them by sample
    // position, so nbSeries must be at least the number of samples passed to setSamples.
    xCombos = new JComboBox[nbSeries];
    yCombos = new JComboBox[nbSeries];
    sliders = new JSlider[nbSeries];
    traces = new HashMap<Integer, ITrace2D>(nbSeries);
    labels = new String[nbSeries];
    selectAxes = new JPanel[nbSeries];
    JPanel defineSample = new JPanel();

    /* Remove all un-necessary buttons from the chart's menu. */
    LayoutFactory.getInstance().setShowHighlightMenu(false);
    LayoutFactory.getInstance().setShowChartHighlighterMenu(false);
    LayoutFactory.getInstance().setShowPrintMenu(false);
    LayoutFactory.getInstance().setShowChartForegroundMenu(false);
    LayoutFactory.getInstance().setShowTraceZindexMenu(false);
    LayoutFactory.getInstance().setShowErrorBarWizardMenu(false);

    chart = JChart2DUtils.creatZoomableChart();

    /* Display grid*/
    chart.getAxisX().setPaintGrid(true);
    chart.getAxisY().setPaintGrid(true);

    // The chart keeps a reference to its panel so that snapShot can render the whole panel rather
    // than the bare chart.
    panel = new ChartPanel(chart, false);
    chart.setChartPanel(panel);

    defineSample.setLayout(new BoxLayout(defineSample, BoxLayout.Y_AXIS));

    for (int i = 0; i < nbSeries; i++) {
      selectAxes[i] = new JPanel(new BorderLayout(5, 5));
      JPanel xAxe = new JPanel();
      xAxe.setLayout(new BorderLayout(0, 5));
      JPanel yAxe = new JPanel();
      yAxe.setLayout(new BorderLayout(0, 5));

      JLabel xlabel = new JLabel("X axis  :  ");
      JLabel ylabel = new JLabel("Y axis  :  ");

      xCombos[i] = new JComboBox<AttributeDesc>();
      yCombos[i] = new JComboBox<AttributeDesc>();

      xAxe.add(xlabel, BorderLayout.WEST);
      xAxe.add(xCombos[i], BorderLayout.CENTER);

      yAxe.add(ylabel, BorderLayout.WEST);
      yAxe.add(yCombos[i], BorderLayout.CENTER);

      /* JSLIDER */
      JPanel decimationPane = new JPanel(new BorderLayout(5, 5));

      JLabel decimation = new JLabel("Decimation factor :");
      // Range 1 to 100 by default; setSamples later resizes the maximum per sample.
      sliders[i] = new JSlider(1, 100);
      sliders[i].setMajorTickSpacing(10);
      sliders[i].setMinorTickSpacing(1);
      sliders[i].setPaintTicks(true);
      sliders[i].setPaintLabels(true);
      sliders[i].setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
      Font font = new Font("Serif", Font.ITALIC, 10);
      sliders[i].setFont(font);

      /* Add to pane*/
      decimationPane.add(decimation, BorderLayout.WEST);
      decimationPane.add(sliders[i], BorderLayout.CENTER);

      selectAxes[i].add(xAxe, BorderLayout.NORTH);
      selectAxes[i].add(yAxe, BorderLayout.CENTER);
      selectAxes[i].add(decimationPane, BorderLayout.SOUTH);

      defineSample.add(selectAxes[i]);
    }

    JPanel graphChoice = new JPanel();
    ButtonGroup group = new ButtonGroup();

    scatter = new JRadioButton("Scatter");
    scatter.setSelected(true);
    line = new JRadioButton("Line");

    group.add(scatter);
    group.add(line);

    graphChoice.add(scatter);
    graphChoice.add(line);

    defineSample.add(graphChoice);

    /* Layout */
    this.setLayout(new BorderLayout());
    this.add(defineSample, BorderLayout.NORTH);
    this.add(panel, BorderLayout.CENTER);
  }

  /**
   * Adds listeners each time it is called, so calling it more than once makes every event redraw
   * several times.
   */
  public void setSamples(final List<Sample> samples, List<URI> uris) {

    line.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        renderAllTraces(TracePainterPolyline.class);
      }
    });

    scatter.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        renderAllTraces(TracePainterDisc.class);
      }
    });

    colors = new ArrayList<Color>();

    // Loops until there are samples.size() + 1 distinct random colours; a duplicate colour is
    // drawn again rather than added.
    while (colors.size() <= samples.size()) {
      Random numGen = new Random();
      Color c = new Color(numGen.nextInt(256), numGen.nextInt(256), numGen.nextInt(256));
      if (!colors.contains(c))
        colors.add(c);
    }

    for (int i = 0; i < samples.size(); i++) {

      /* dimension names in comboboxes */
      SortedSet<AttributeDesc> attDescs = new TreeSet<AttributeDesc>();
      Sample s = samples.get(i);
      labels[i] = "DataSet " + i;
      attDescs.addAll(Arrays.asList(s.getDataStructure().getDomainKeyFields()));
      attDescs.addAll(Arrays.asList(s.getDataStructure().getAttributeFields()));

      // Both combos get the same sorted list of domain key fields followed by attribute fields,
      // merged and ordered by the TreeSet.
      xCombos[i].setModel(new DefaultComboBoxModel<Object>(attDescs.toArray()));
      yCombos[i].setModel(new DefaultComboBoxModel<Object>(attDescs.toArray()));

      /* Title the box regarding corresponding sample */
      selectAxes[i].setBorder(BorderFactory.createTitledBorder(labels[i] + " : " + uris.get(i).toASCIIString()));

      /* Comportments of comboboxe to real time adjust the chart */
      xCombos[i].addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // Any selection change rebuilds every trace, not only the one for this sample.
          drawTraces(samples, line.isSelected());
        }
      });
      yCombos[i].addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {
          drawTraces(samples, line.isSelected());

        }
      });

      /* Comportment of slider to real time adjust the chart */
      final int decim = (int) (s.getTotalItemCount() / 100000);
      // Rounds the maximum up to the next hundred above decim but never past the item count;
      // 250000 items gives min(100, 250000) = 100.
      sliders[i].setMaximum((int) Math.min((decim / 100 + 1) * 100, s.getTotalItemCount()));
      sliders[i].setValue(decim);

      sliders[i].addChangeListener(new ChangeListener() {

        @Override
        public void stateChanged(ChangeEvent e) {

          JSlider source = (JSlider) e.getSource();
          // Redraw only when the drag ends, except when the initial factor is 1, where every
          // intermediate value redraws.
          if (!source.getValueIsAdjusting() || decim == 1) {
            drawTraces(samples, line.isSelected());
          }
        }
      });

    }
  }

  /**
   * Method to define list of {@link SampleXYDataSet} to be passed to the
   * {@link #fillCombined2DChart(List, List, List, List, boolean)} to draw traces for each {@link Sample}
   *
   * @param samples
   *          the {@link List} of samples
   */
  private void drawTraces(List<Sample> samples, boolean isline) {

    List<AttributeDesc> xAttrs = new ArrayList<AttributeDesc>();
    List<AttributeDesc> yAttrs = new ArrayList<AttributeDesc>();
    List<Sample> samples2Draw = new ArrayList<Sample>();
    List<String> names = new ArrayList<String>();

    for (int i = 0; i < samples.size(); i++) {
      xAttrs.add((AttributeDesc) xCombos[i].getSelectedItem());
      yAttrs.add((AttributeDesc) yCombos[i].getSelectedItem());
      samples2Draw.add(samples.get(i));
      names.add(labels[i]);
    }

    fillCombined2DChart(samples2Draw, xAttrs, yAttrs, names, isline);
  }

  /**
   * Simple method to draw all traces of the {@link JChart2DUtils.MyZoomableChart} with the given painter
   * 
   * @param tracePainterClass
   *          the trace painter class
   */
  private void renderAllTraces(Class<?> tracePainterClass) {

    for (ITrace2D tr : chart.getTraces()) {
      ITracePainter<?> itracepainter = null;
      for (ITracePainter<?> itrpnt : tr.getTracePainters()) {

        if (itrpnt.getClass().equals(tracePainterClass)) {
          itracepainter = itrpnt;
          tr.setTracePainter((ITracePainter) itrpnt);
          break;
        }

      }
      if (itracepainter == null) {
        try {
          // If instantiation fails the error is printed and the trace keeps its current painter.
          Object o = tracePainterClass.newInstance();
          tr.addTracePainter((ITracePainter<?>) o);
          tr.setTracePainter((ITracePainter<?>) o);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Method to fill the chart with one trace per sample.
   *
   * @param samples
   * @param xAttrs
   * @param yAttrs
   * @param names
   * @param line
   *          if a line is defined by all points in the trace (to separate trace painter)
   */
  public void fillCombined2DChart(List<Sample> samples, List<AttributeDesc> xAttrs, List<AttributeDesc> yAttrs,
      List<String> names, boolean line) {

    if (samples != null && !samples.isEmpty() && xAttrs != null && !xAttrs.isEmpty() && yAttrs != null && !yAttrs.isEmpty()) {
      List<SampleXYDataSet> samplesDataSets = new ArrayList<SampleXYDataSet>(samples.size());
      String[] seriesName = new String[samples.size()];

      for (int i = 0; i < samples.size(); i++) {
        AttributeDesc yattr[] = { yAttrs.get(i) };
        // The slider value is handed to the data set as its decimation factor.
        samplesDataSets.add(new SampleXYDataSet(samples.get(i), xAttrs.get(i), yattr, sliders[i].getValue()));
        seriesName[i] = names.get(i);
      }

      // Cleared only after all data sets are built, so a failure while building leaves the old
      // traces shown.
      chart.removeAllTraces();

      for (int j = 0; j < samples.size(); j++) {

        /* create the Trace, which will handle the drawing */
        ITrace2D trace = new Trace2DSimple(seriesName[j]);

        // Colour index follows sample position, so each sample keeps the same colour across
        // redraws.
        trace.setColor(colors.get(j));
        chart.addTrace(trace);

        if (!line) {
          trace.setTracePainter(new TracePainterDisc());
        }
        else {
          trace.setTracePainter(new TracePainterPolyline());
        }

        /* fill the trace */

        traces.put(new Integer(j), trace);

        // Series index 0 is used because each data set is built with a single y attribute.
        for (int i = 0; i < samplesDataSets.get(j).getItemCount(0); i++) {
          trace.addPoint(samplesDataSets.get(j).getXValue(0, i), samplesDataSets.get(j).getYValue(0, i));
        }
      }

    }

  }

}
