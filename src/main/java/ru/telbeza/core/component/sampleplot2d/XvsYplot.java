/*
 * Builds a Swing panel that plots attributes of a Sample against each other. A combo box picks the
 * x attribute, a multi-select list picks the y attributes, a slider sets the decimation factor,
 * and radio buttons choose scatter or line drawing. initComponents lays out the widgets once, and
 * setSample fills the choices, picks a default decimation and attaches the listeners. A change of
 * x, of the y selection or of the settled slider rebuilds every trace through fillChart2D, which
 * reads decimated values from a SampleXYDataSet. Switching between line and scatter only swaps
 * painters on the traces already drawn, through renderAllTraces.
 */
package ru.telbeza.core.component.sampleplot2d;

import info.monitorenter.gui.chart.IAxis;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePainter;
import info.monitorenter.gui.chart.controls.LayoutFactory;
import info.monitorenter.gui.chart.traces.Trace2DSimple;
import info.monitorenter.gui.chart.traces.painters.TracePainterDisc;
import info.monitorenter.gui.chart.traces.painters.TracePainterPolyline;
import info.monitorenter.gui.chart.views.ChartPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

public class XvsYplot extends JPanel
{
	/** serialVersionUID. */
	private static final long serialVersionUID = 7870448254196727234L;

	/** X axis choice. */
	private JComboBox xCombo;

	/** Y axis choice. */
	private JList yCombo;

	/** List of colors. */
	private List<Color> colors;

	/** Plot panel. */
	private ChartPanel panel;
	private JChart2DUtils.MyZoomableChart chart;

	private JRadioButton scatter, line;

	private JSlider slider;

	/** Incremented by setSample; listeners from earlier calls see a different value and do nothing. */
	private int sampleGeneration;

	/**
	 * Only the widgets are built here, so the chart stays empty until setSample is called and an x
	 * attribute and at least one y attribute are selected.
	 */
	public XvsYplot()
	{
		initComponents();
	}

	private void initComponents()
	{
		// select panel components
		final JPanel selectAxes = new JPanel(new BorderLayout(5, 5));
		final JPanel xAxe = new JPanel(new BorderLayout(5, 5));
		final JPanel yAxe = new JPanel(new BorderLayout(5, 5));
		final JPanel decimationPane = new JPanel(new BorderLayout(5, 5));

		final JLabel xlabel = new JLabel("X axis  :  ");
		final JLabel ylabel = new JLabel("Y axis  :  ");

		this.xCombo = new JComboBox();
		this.yCombo = new JList();
		this.yCombo.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		final JScrollPane yscroll = new JScrollPane();
		yscroll.setViewportView(this.yCombo);
		this.yCombo.setVisibleRowCount(5);

		xAxe.add(xlabel, BorderLayout.WEST);
		xAxe.add(this.xCombo, BorderLayout.CENTER);
		yAxe.add(ylabel, BorderLayout.WEST);
		yAxe.add(yscroll, BorderLayout.CENTER);

		// decimation
		final JLabel decimation = new JLabel("Decimation factor :");

		// The range starts at 1 to 100 and setSample widens the maximum; a factor of 1 keeps every
		// item, and a factor of 3 keeps items 0, 3, 6 and so on.
		this.slider = new JSlider(1, 100);

		decimationPane.add(decimation, BorderLayout.WEST);
		decimationPane.add(this.slider, BorderLayout.CENTER);

		this.slider.setMajorTickSpacing(10);
		this.slider.setMinorTickSpacing(1);
		this.slider.setPaintTicks(true);
		this.slider.setPaintLabels(true);
		this.slider.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 10));
		final Font font = new Font("Serif", Font.ITALIC, 10);
		this.slider.setFont(font);

		// line or scatter
		final JPanel graphChoice = new JPanel();
		final ButtonGroup group = new ButtonGroup();
		this.scatter = new JRadioButton("Scatter");
		// Scatter is the default, which matches fillChart2D painting discs whenever the line
		// button is not selected.
		this.scatter.setSelected(true);
		this.line = new JRadioButton("Line");
		group.add(this.scatter);
		group.add(this.line);
		graphChoice.add(this.scatter);
		graphChoice.add(this.line);

		selectAxes.add(xAxe, BorderLayout.NORTH);
		selectAxes.add(yAxe, BorderLayout.CENTER);
		selectAxes.add(decimationPane, BorderLayout.SOUTH);

		// select graph pane
		final JPanel graphConfigPane = new JPanel(new BorderLayout(0, 5));

		graphConfigPane.add(selectAxes, BorderLayout.CENTER);
		graphConfigPane.add(graphChoice, BorderLayout.SOUTH);

		// create charts panel
		LayoutFactory.getInstance().setShowHighlightMenu(false);
		// These menu switches are set on the factory instance before the ChartPanel below is
		// created, so that panel is built with them applied.
		LayoutFactory.getInstance().setShowChartHighlighterMenu(false);
		LayoutFactory.getInstance().setShowPrintMenu(false);
		LayoutFactory.getInstance().setShowTraceZindexMenu(false);
		LayoutFactory.getInstance().setShowChartForegroundMenu(false);
		LayoutFactory.getInstance().setShowErrorBarWizardMenu(false);

		this.chart = JChart2DUtils.creatZoomableChart();
		this.chart.setPaintLabels(true);
		this.chart.getAxisX().setPaintGrid(true);
		this.chart.getAxisY().setPaintGrid(true);
		this.panel = new ChartPanel(this.chart, false);
		this.panel.setPreferredSize(new Dimension(500, 500));
		this.chart.setChartPanel(this.panel);

		this.setLayout(new BorderLayout());
		this.add(graphConfigPane, BorderLayout.NORTH);
		this.add(this.panel, BorderLayout.CENTER);
	}

	public void setSample(final Sample s)
	{
		// The listeners created in this call capture gen and compare it with the field, so after a
		// later setSample they return without drawing their older sample.
		final int gen = ++this.sampleGeneration;
		// The TreeSet orders the choices by the natural ordering of AttributeDesc and keeps only
		// one of any entries that compare equal.
		final SortedSet<AttributeDesc> attDescs = new TreeSet<AttributeDesc>();
		attDescs.addAll(Arrays.asList(s.getDataStructure().getDomainKeyFields()));
		attDescs.addAll(Arrays.asList(s.getDataStructure().getAttributeFields()));

		// The listeners for this call are attached only after both models are set, so swapping the
		// models does not make them draw; listeners left from earlier calls are stopped by the
		// generation check.
		this.xCombo.setModel(new DefaultComboBoxModel(attDescs.toArray()));

		this.yCombo.setModel(new DefaultComboBoxModel(attDescs.toArray()));

		// colors
		this.colors = new ArrayList<Color>();

		// The loop stops once there is one more colour than there are choices, and each colour is
		// distinct; fillChart2D picks colours by position in the y selection, which holds at most
		// that many entries.
		while(this.colors.size() <= attDescs.size())
		{
			final Random numGen = new Random();
			final Color c = new Color(numGen.nextInt(256), numGen.nextInt(256), numGen.nextInt(256));
			if(!this.colors.contains(c))
			{
				this.colors.add(c);
			}
		}

		// default decimation: one point per 100000 items
		final int decim = (int) (s.getTotalItemCount() / 100000);
		// Worked example: with 2,500,000 items decim is 25 and the maximum becomes min(100,
		// 2,500,000) = 100; with 25,000,000 items decim is 250 and the maximum becomes 300. The
		// maximum is set first so that the new value is not held back by the old maximum.
		this.slider.setMaximum((int) Math.min((decim / 100 + 1) * 100, s.getTotalItemCount()));
		// JSlider clamps the value into its range, so a sample with fewer than 100,000 items,
		// where decim is 0, starts at 1.
		this.slider.setValue(decim);

		this.slider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(final ChangeEvent e)
			{
				// if the slider is varying and decim != 1 then do nothing.
				if(gen != XvsYplot.this.sampleGeneration)
					return;
				final JSlider source = (JSlider) e.getSource();
				// decim here is the default captured when setSample ran, not the current slider
				// position, so redrawing during a drag happens only for samples whose default came
				// out as exactly 1.
				if(!source.getValueIsAdjusting() || decim == 1)
				{
					final Object[] objs = XvsYplot.this.yCombo.getSelectedValues();
					final AttributeDesc[] attrys = new AttributeDesc[objs.length];
					for(int i = 0; i < objs.length; i++)
					{
						attrys[i] = (AttributeDesc) objs[i];
					}
					XvsYplot.this.fillChart2D(s, (AttributeDesc) XvsYplot.this.xCombo.getSelectedItem(), attrys,
						XvsYplot.this.line.isSelected());
				}

			}
		});

		this.line.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// Only the painters of the existing traces change; the data is not reloaded and
				// the decimation is not reapplied.
				XvsYplot.this.renderAllTraces(TracePainterPolyline.class);

			}
		});

		this.scatter.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				XvsYplot.this.renderAllTraces(TracePainterDisc.class);

			}
		});

		this.xCombo.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				if(gen != XvsYplot.this.sampleGeneration)
					return;
				final Object[] objs = XvsYplot.this.yCombo.getSelectedValues();
				final AttributeDesc[] attrys = new AttributeDesc[objs.length];
				for(int i = 0; i < objs.length; i++)
				{
					attrys[i] = (AttributeDesc) objs[i];
				}
				XvsYplot.this.fillChart2D(s, (AttributeDesc) XvsYplot.this.xCombo.getSelectedItem(), attrys,
					XvsYplot.this.line.isSelected());
			}
		});

		this.yCombo.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(final ListSelectionEvent e)
			{
				if(gen != XvsYplot.this.sampleGeneration)
					return;
				final Object[] objs = XvsYplot.this.yCombo.getSelectedValues();
				final AttributeDesc[] attrys = new AttributeDesc[objs.length];
				for(int i = 0; i < objs.length; i++)
				{
					attrys[i] = (AttributeDesc) objs[i];
				}
				XvsYplot.this.fillChart2D(s, (AttributeDesc) XvsYplot.this.xCombo.getSelectedItem(), attrys,
					XvsYplot.this.line.isSelected());
			}
		});

	}

	/**
	 * Rendu de l'affichage.
	 * @param tracePainterClass tracePainter à utiliser pour l'affichage.
	 */
	private void renderAllTraces(final Class<?> tracePainterClass)
	{

		// For each trace, a painter of exactly the requested class that the trace already holds is
		// reused; otherwise a new one is created, added and made current.
		for(final ITrace2D tr : this.chart.getTraces())
		{
			ITracePainter<?> itracepainter = null;

			// find an existing painter of the requested class
			for(final ITracePainter<?> itrpnt : tr.getTracePainters())
			{
				if(itrpnt.getClass().equals(tracePainterClass))
				{
					itracepainter = itrpnt;
					tr.setTracePainter(itrpnt);
					break;
				}
			}
			if(itracepainter == null)
			{
				Object o;
				try
				{
					// The painter is made through its no-argument constructor; if that throws, the
					// trace keeps its current painter and the stack trace is printed.
					o = tracePainterClass.newInstance();
					tr.addTracePainter((ITracePainter) o);
					tr.setTracePainter((ITracePainter) o);
				}
				catch(final Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Afficher les données sur le graphe xy.
	 *
	 * @param s sample à tracer.
	 * @param xAttDesc attribute pour l'axe des x.
	 * @param yAttDescs array d'attributes pour les axes des y.
	 * @param line est-ce un graphe de type line?
	 */
	public void fillChart2D(final Sample s, final AttributeDesc xAttDesc, final AttributeDesc[] yAttDescs, final boolean line)
	{

		// With no x attribute or no y attribute selected the method returns before removing
		// anything, so the previous traces stay on screen.
		if(xAttDesc == null || yAttDescs.length == 0)
			return;

		// The current slider value is passed as the decimation, so each series holds the item
		// count divided by that value, rounded down.
		final SampleXYDataSet dataset = new SampleXYDataSet(s, xAttDesc, yAttDescs, this.slider.getValue());

		this.chart.removeAllTraces();

		final IAxis<?> axisX = this.chart.getAxisX();
		final IAxis.AxisTitle axisTitle = axisX.getAxisTitle();
		axisTitle.setTitle(xAttDesc.getName());

		for(int j = 0; j < yAttDescs.length; j++)
		{
			// Create a new trace with proper name.
			final ITrace2D trace = new Trace2DSimple(yAttDescs[j].getName());

			// The colour follows the position in the y selection rather than the attribute, so the
			// same attribute can change colour when the selection changes.
			trace.setColor(this.colors.get(j));

			// add the trace to the chart before adding points.
			this.chart.addTrace(trace);

			if(!line)
			{

				trace.setTracePainter(new TracePainterDisc());
			}
			else
			{
				trace.setTracePainter(new TracePainterPolyline());
			}

			// getItemCount returns one shared count for every series, so each y attribute is
			// paired point by point with the same decimated x values.
			for(int i = 0; i < dataset.getItemCount(j); i++)
			{
				trace.addPoint(dataset.getXValue(j, i), dataset.getYValue(j, i));
			}
		}
	}
}
