package ru.telbeza.core.component.sampleplot2d;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.xy.XYDataset;

public class CombinedSampleXYDataSet extends AbstractSeriesDataset implements XYDataset, DomainInfo, RangeInfo {
	/** For serialization. */
	private static final long serialVersionUID = 6638536946955861566L;

	/** The x-axis values table. */
	private Number[][] xValues;

	/** The y-axis values table. */
	private Number[][] yValues;
	
	/** The series names. */
	private String[] yNames;

	/** The series count. */
	private int seriesCount;

	/** The item count. */
	private int itemCount;

	/** The minimum x-axis value. */
	private double domainMin;

	/** The maximum x-axis value. */
	private double domainMax;

	/** The minimum y-axis value. */
	private double rangeMin;

	/** The maximum y-axis value. */
	private double rangeMax;

	/** The structure used to monitor the x-axis variable's data space. */
	private Range domainRange;

	/** The structure used to monitor the y-axis variable's data space. */
	private Range range;

	/**
	 * The series count comes from the labels, so samplesDataSet must hold at least as many entries
	 * as labels, and at least one.
	 */
	public CombinedSampleXYDataSet(List<SampleXYDataSet> samplesDataSet, String[] labels) {
		this.seriesCount = labels.length; 
		
		// Every series is truncated to the shortest first series, e.g. lengths 10, 8 and 12 give 8
		// items each.
		int minCount = samplesDataSet.get(0).getItemCount(0);
		for (SampleXYDataSet sampleDataS : samplesDataSet) {
			int cnt = sampleDataS.getItemCount(0);
			if(cnt < minCount)
				minCount = cnt;
		}
		this.itemCount = minCount;
		
		//Initialize the x-axis and y-axis values table.
		xValues = new Number[seriesCount][itemCount];
		yValues = new Number[seriesCount][itemCount];
		yNames = new String[seriesCount];
		
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
	
		for(int i = 0; i < labels.length; i++) {
			yNames[i] = labels[i];
		}
		
		for (int serie = 0; serie < seriesCount; serie++) {
			// The arrays are replaced wholesale by each set's first series, so their real length
			// may exceed itemCount; getItemCount still reports the shortest.
			xValues[serie] 	= samplesDataSet.get(serie).getXValues(0);			// Take the first series of each sample data set
			yValues[serie] 	= samplesDataSet.get(serie).getYValues(0);
		
			// Find a domain
			List xArray = Arrays.asList(xValues[serie]);
			// Min and max are taken over the whole series array, including items beyond itemCount;
			// a null entry throws.
			double mx = ((Number) Collections.min(xArray)).doubleValue();

			if (mx < minX) {
				minX = mx;
			}
			double maxSerieX = ((Number) Collections.max(xArray)).doubleValue();
			if (maxSerieX > maxX) {
				maxX = maxSerieX;
			}

			// Find a range
			List yArray = Arrays.asList(yValues[serie]);
			double my = ((Number) Collections.min(yArray)).doubleValue();

			if (my < minY) {
				minY = my;
			}
			double maxSerieY = ((Number) Collections.max(yArray)).doubleValue();
			if (maxSerieY > maxY) {
				maxY = maxSerieY;
			}
		}
		
		this.domainMin = new Double(minX);
		this.domainMax = new Double(maxX);
		// Bounds are fixed at construction; the includeInterval flag of the bound getters is
		// ignored.
		this.domainRange = new Range(minX, maxX);

		rangeMin = new Double(minY);
		rangeMax = new Double(maxY);
		range = new Range(minY, maxY);		
	}
	
	/**
	 * getRangeLowerBound
	 *
	 * @see org.jfree.data.RangeInfo#getRangeLowerBound(boolean)
	 * @param includeInterval boolean
	 * @return rangeMin double
	 */
	public double getRangeLowerBound(boolean includeInterval) {
		return rangeMin;
	}

	/**
	 * getRangeUpperBound
	 *
	 * @see org.jfree.data.RangeInfo#getRangeUpperBound(boolean)
	 * @param includeInterval boolean
	 * @return rangeMax double
	 */
	public double getRangeUpperBound(boolean includeInterval) {
		return rangeMax;
	}

	/**
	 * getRangeBounds
	 *
	 * @see org.jfree.data.RangeInfo#getRangeBounds(boolean)
	 * @param includeInterval boolean
	 * @return range Range
	 **/
	public Range getRangeBounds(boolean includeInterval) {
		return range;
	}

	/**
	 * getDomainLowerBound
	 *
	 * @see org.jfree.data.DomainInfo#getDomainLowerBound(boolean)
	 * @param includeInterval boolean
	 * @return domainMin double
	 */
	public double getDomainLowerBound(boolean includeInterval) {
		return domainMin;
	}

	/**
	 * getDomainUpperBound
	 *
	 * @see org.jfree.data.DomainInfo#getDomainUpperBound(boolean)
	 * @param includeInterval boolean
	 * @return domainMax double
	 */
	public double getDomainUpperBound(boolean includeInterval) {
		return domainMax;
	}

	/**
	 * getDomainBounds
	 *
	 * @see org.jfree.data.DomainInfo#getDomainBounds(boolean)
	 * @param includeInterval boolean
	 * @return domainRange Range
	 * **/
	public Range getDomainBounds(boolean includeInterval) {
		return domainRange;
	}
	
	/**
	 *
	 * @see org.jfree.data.DomainInfo#getDomainOrder()
	 * @return org.jfree.data.DomainOrder#NONE
	 */
	public DomainOrder getDomainOrder() {
		// NONE tells the chart not to assume x values are sorted.
		return DomainOrder.NONE;
	}

	/**
	 * getItemCount
	 * 
	 * @see org.jfree.data.general.Dataset#getItemCount(int)
	 * @param series int
	 * @return itemCount int
	 */
	public int getItemCount(int series) {
		return itemCount;
	}

	/**
	 * getX
	 * 
	 * @see org.jfree.data.xy.XYDataset#getX(int, int)
	 * @param series int
	 * @param item int
	 * @return xValues[series][item] Number
	 */
	public Number getX(int series, int item) {
		return xValues[series][item];
	}

	/**
	 * getXValue
	 * 
	 * @see org.jfree.data.xy.XYDataset#getXValue(int, int)
	 * @param series int
	 * @param item int
	 * @return  xValues[series][item] double
	 */
	public double getXValue(int series, int item) {
		return xValues[series][item].doubleValue();
	}
	/**
	 * getY
	 * 
	 * @see org.jfree.data.xy.XYDataset#getY(int, int)
	 * @param series int
	 * @param item int
	 * @return yValues[series][item] Number
	 */
	public Number getY(int series, int item) {
		return yValues[series][item];
	}

	/**
	 * getYValue
	 * 
	 * @see org.jfree.data.xy.XYDataset#getYValue(int, int)
	 * @param series int
	 * @param item int
	 * @return yValues[series][item] double
	 */
	public double getYValue(int series, int item) {
		return yValues[series][item].doubleValue();
	}

	/**
	 * getSeriesCount
	 * 
	 * @see org.jfree.data.xy.XYDataset#getSeriesCount()
	 * @return seriesCount int
	 */
	public int getSeriesCount() {
		return seriesCount;
	}

	/**
	 * getSeriesKey
	 * 
	 * @see org.jfree.data.xy.XYDataset#getSeriesKey(int)
	 * @param series int
	 * @return yNames[series] String
	 */
	public Comparable<?> getSeriesKey(int series) {
		return yNames[series];
	}


}
