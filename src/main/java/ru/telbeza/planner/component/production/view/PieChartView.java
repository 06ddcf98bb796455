/*
 * Opens a frame holding a 3D pie chart that counts jobs by translated status, using one of five
 * job status fields. The jobs are all applicable jobs, or, when a model name is given, the ones
 * the process manager returns for that model. initView registers a numbered JFrame mask and draws
 * the chart. updateView clears the frame and redraws from fresh counts. hideView removes the mask.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.util.Rotation;

import ru.telbeza.planner.component.production.model.ProductionViewModel;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.utils.Translator;

public class PieChartView extends GDView
{
	/**
	 * Any value outside 0 to 4 makes getValue return "" for every job, so the chart gets a single
	 * slice.
	 */
	private int _column;
	private Mask _parentMask;
	private static int _count = 1;
	/**
	 * Null counts every applicable job; a name restricts the count to that model's jobs.
	 */
	private String _modelName = null;
	String _title;
    /**
     * 
     * @param column 0 = exec, 1= post, 2= list, 3 = aspro, 4=maspro
     * @param title title of the shown window
     * 
     */
    public PieChartView(ProductionViewModel model,int column,String title,String modelName,Mask parentMask)
    {
        super(model,null);
        _column = column;
        _parentMask = parentMask;
        _title = title;
        _modelName = modelName;
    }

    public void initView()
    {
    	// The counter is static and shared by all instances. For example, with _count at 2 the
    	// mask is "PIE_CHART2", and the next frame gets 3.
    	String maskName = "PIE_CHART"+_count;
        MaskManager.instance().register(
           maskName,
           JFrame.class);
        
        _count++;
        
        setMask(MaskManager.instance().get(maskName));
        
        JFrame frame = (JFrame)getMask().getRootComponent();
        frame.setTitle(_title);
        
        Hashtable<String,Integer> data = null;
        
        if (_modelName != null)
        	data = compute(_modelName);
        else
        	data = compute();
        
        if (data != null)
        	setPie(frame, data);

        // setPie has already packed the frame, so centring over the parent uses the chart's real
        // size.
        frame.setLocationRelativeTo((Component)_parentMask.getRootComponent());
    }
    
    public void updateView()
    {
    	JFrame frame = (JFrame)getMask().getRootComponent();
        
        // The old chart is cleared before the counts are recomputed and a new panel is set.
        frame.getContentPane().removeAll();
        
        Hashtable<String,Integer> data = null;
        
        if (_modelName != null)
        	data = compute(_modelName);
        else
        	data = compute();
        
        if (data != null)
        	setPie(frame, data);
    }
    
    public void hideView()
    {  
    	super.hideView();
        MaskManager.instance().removeMask(getMask().getName());
    }
    /**
     * Builds a pie chart.
     * 
     * @param frame
     * @param data
     */
    private void setPie(JFrame frame,Hashtable<String,Integer> data)
    {
    	PieDataset piedataset = createPieDataSet(data);  
    	JFreeChart jfreechart = createChart(piedataset); 
    	ChartPanel chartpanel = new ChartPanel(jfreechart);
    	// The preferred size is 500 by 270. The pack that follows sizes the frame to fit it.
    	chartpanel.setPreferredSize(new Dimension(500, 270)); 
    	frame.setContentPane(chartpanel);
    	frame.pack();
    }
    
    /**
     * Compute the number of job by status for the pie; by output.
     * 
     * @return hts number of jobs by status
     */
    private Hashtable<String,Integer> compute ()
    {
		List<Job> jobs = ((ProductionViewModel)getModel()).getJobApplicable();
		Iterator<Job> iter = jobs.iterator();
		Hashtable<String,Integer> data = new Hashtable<String,Integer>();
		
    	while (iter.hasNext())
    	{
    		Job job = iter.next();
    		// The key is the translated status, so two statuses that translate to the same text
    		// share one slice. A null status counts under the translation of "".
    		String value = Translator.translate(getValue(job));
    		
    		Integer num = data.get(value);
    		
    		// The first job with a status stores 1, and each later one stores one more. For
    		// example, three jobs with the same status end at 3.
    		if (num == null)
    			num = new Integer(1);
    		else
    		{
    			int numint = (int)num;
    			num = new Integer(++numint);
    		}
    		
    		data.put(value, num);
    	}
    	
    	return data;
    }
    
    /**
     * Compute the number of job by status for the pie; by output.
     * 
     * @param modelName
     * @return val number of jobs by status
     */
    private Hashtable<String,Integer> compute (String modelName)
    {
		// This works like the other compute, except that the jobs come from the process manager's
		// list for the given model.
		List<Job> jobs = ((ProductionViewModel)getModel()).getProcessManager().getApplicableForModel(modelName);
		Iterator<Job> iter = jobs.iterator();
		Hashtable<String,Integer> data = new Hashtable<String,Integer>();
		
    	while (iter.hasNext())
    	{
    		Job job = iter.next();
    		String value = Translator.translate(getValue(job));
    		
    		Integer num = data.get(value);
    		
    		if (num == null)
    			num = new Integer(1);
    		else
    		{
    			int numint = (int)num;
    			num = new Integer(++numint);
    		}
    		
    		data.put(value, num);
    	}
    	
    	return data;
    }
    
    /**
     * Return a status of a job by column taken.
     * 
     * @param job that we want the status.
     */
    private String getValue(Job job)
    {
    	String value = "";
    	
    	if (_column == 0)
    		value = job.getStatus_exec();
    	else if (_column == 3)
    		value = job.getStatus_aspro();
    	else if (_column == 2)
    		value = job.getStatus_list();
    	else if (_column == 1)
    		value = job.getStatus_post();
    	else if (_column == 4)
    		value = job.getStatus_maspro();
    	
    	return (value == null ? "" : value);
    }
    
    /**
     * Creates the pie dataset from the counts.
     * 
     * @param data
     * @return default pie dataset
     */
    private PieDataset createPieDataSet(Hashtable data)
    {
    	DefaultPieDataset defaultpiedataset = new DefaultPieDataset();
    	
    	// Hashtable enumeration order is not defined, so slice order can differ between redraws.
    	Enumeration e = data.keys();
    	
    	while (e.hasMoreElements())
    	{
    		String key = (String)e.nextElement();
    		Integer value = (Integer)data.get(key);
    		
    		defaultpiedataset.setValue(key, value);
    	}
    	
    	return defaultpiedataset;
    }
    
    /**
     * Creates a chart.
     * 
     * @param piedataset
     * @return chart
     */
    private JFreeChart createChart(PieDataset piedataset)
    {
    	// The arguments are title, dataset, legend on, tooltips on, and URLs off.
    	JFreeChart jfreechart = ChartFactory.createPieChart3D(Translator.translate("PIE_CHART"),piedataset,true,true,false);
    	PiePlot3D pie3dplot = (PiePlot3D)jfreechart.getPlot();
    	// Starting at 270 degrees and going clockwise sets where the first slice begins. The 0.5
    	// alpha draws the slices half transparent.
    	pie3dplot.setStartAngle(270D);
    	pie3dplot.setDirection(Rotation.CLOCKWISE);
    	pie3dplot.setBackgroundPaint(Color.white);
    	pie3dplot.setForegroundAlpha(0.5F); 
    	// When there are no jobs, the dataset is empty and this message shows in place of a pie.
    	pie3dplot.setNoDataMessage(Translator.translate("NO_DATA_TO_DISPLAY"));
    	
    	return jfreechart;
    }
}
