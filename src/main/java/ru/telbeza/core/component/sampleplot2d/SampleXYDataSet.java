package ru.telbeza.core.component.sampleplot2d;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;

/**
 * X vs. Y dataset which contains x - y value pairs of different series.
 */
public class SampleXYDataSet

{
	/** x values. */
	private Number[][] xValues;

	/** y values. */
	private Number[][] yValues;

	/** Series names. */
	private String[] yNames;

	/** Total count of different series in this dataset. */
	private int seriesCount;

	/** Total count of different x values in this dataset. */
	private int itemCount;

	/** Minimal and maximal x value. */
	private double domainMin;
	private double domainMax;

	/** Minimal and maximal y value. */
	private double rangeMin;
	private double rangeMax;

	/** bounds for get domainBounds and rangeBounds methods. */
	private Range domainRange;
	private Range range;

	/**
	 * Constructor.
	 *
	 * @param s sample
	 * @param xAttr
	 *            <code>Attribute</code> for x axe.
	 * @param yAttrs
	 *            array of <code>Attribute</code> for y axe.
	 * @param decim
	 *            decimation
	 */
	public SampleXYDataSet(final Sample s, final AttributeDesc xAttr, final AttributeDesc[] yAttrs, final int decim)
	{
		// Each y attribute becomes one series, and every series gets its own copy of the x values,
		// so x and y stay paired by index.
		this.seriesCount = yAttrs.length;
		// init itemCount from the key values if x-axe is an int or long key, else from the x buffer size.
		this.itemCount =
			(int) (xAttr.isDomainKey() && xAttr.getType() == int.class ? s.getKeyValues(xAttr.getName()).length / decim
				: xAttr.isDomainKey() && xAttr.getType() == long.class ? s.getLongKeyValues(xAttr.getName()).length / decim : s
				.getBuffer(xAttr).getSize()
				/ decim);
		// These rows are replaced below by the decimated arrays. getItemCount assumes every row
		// has at least itemCount entries.
		this.xValues = new Number[seriesCount][itemCount];
		this.yValues = new Number[seriesCount][itemCount];
		this.yNames = new String[seriesCount];

		// The infinite seeds mean the first series always sets the bounds. With no y attributes
		// they stay inverted, which is why fillChart2D returns early on an empty selection.
		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;

		for(int series = 0; series < seriesCount; series++)
		{
			this.yNames[series] = yAttrs[series].getName();

			// check x-axe
			if(xAttr.isDomainKey() && xAttr.getType() == int.class)
			{
				final int[] x = s.getKeyValues(xAttr.getName());
				this.xValues[series] = toObjectDecimated(x, decim);
			}
			else if(xAttr.isDomainKey() && xAttr.getType() == long.class)
			{
				this.xValues[series] = toObjectDecimated(s.getLongKeyValues(xAttr.getName()), decim);
			}
			else
			{
				// char and String values are drawn as 0, as the sample viewer does; a null result
				// (an empty buffer) makes Arrays.asList below throw.
				this.xValues[series] =
					getNumberArray(s.getBuffer(xAttr), s.getBuffer(xAttr).getType(), decim);
			}

			// sort out minimum and maximum of x
			final List xArray = Arrays.asList(this.xValues[series]);
			// The raw List relies on all elements being one boxed type, which holds because each
			// array comes from a single toObjectDecimated overload.
			final double mX = ((Number) Collections.min(xArray)).doubleValue();
			final double MX = ((Number) Collections.max(xArray)).doubleValue();
			if(mX < minX)
			{
				minX = mX;
			}
			if(MX > maxX)
			{
				maxX = MX;
			}

			// check y-axe
			final AttributeDesc yAttr = yAttrs[series];
			if(yAttr.isDomainKey() && yAttr.getType() == int.class)
			{
				final int[] y = s.getKeyValues(yAttr.getName());
				this.yValues[series] = toObjectDecimated(y, decim);
			}
			else if(yAttr.isDomainKey() && yAttr.getType() == long.class)
			{
				this.yValues[series] = toObjectDecimated(s.getLongKeyValues(yAttr.getName()), decim);
			}
			else
			{
				try
				{
					this.yValues[series] =
						getNumberArray(s.getBuffer(yAttr), s.getBuffer(yAttr).getType(), decim);
				}
				catch(final ArrayStoreException e)
				{
					System.out.println(e);
				}
			}

			// sort out minimum and maximum of y
			final List yArray = Arrays.asList(this.yValues[series]);
			final double mY = ((Number) Collections.min(yArray)).doubleValue();
			final double MY = ((Number) Collections.max(yArray)).doubleValue();
			if(mY < minY)
			{
				minY = mY;
			}
			if(MY > maxY)
			{
				maxY = MY;
			}
		}

		this.domainMin = new Double(minX);
		this.domainMax = new Double(maxX);
		this.domainRange = new Range(minX, maxX);
		this.rangeMin = new Double(minY);
		this.rangeMax = new Double(maxY);
		this.range = new Range(minY, maxY);

	}

	/**
	 * includeInterval is ignored here and in the other bound getters; all bounds are computed once
	 * in the constructor.
	 */
	public double getRangeLowerBound(final boolean includeInterval)
	{
		return this.rangeMin;
	}

	public double getRangeUpperBound(final boolean includeInterval)
	{
		return this.rangeMax;
	}

	public Range getRangeBounds(final boolean includeInterval)
	{
		return this.range;
	}

	public double getDomainLowerBound(final boolean includeInterval)
	{
		return this.domainMin;
	}

	public double getDomainUpperBound(final boolean includeInterval)
	{
		return this.domainMax;
	}

	public Range getDomainBounds(final boolean includeInterval)
	{
		return this.domainRange;
	}

	/**
	 * The x values are never sorted, so no order is declared.
	 */
	public DomainOrder getDomainOrder()
	{
		return DomainOrder.NONE;
	}

	/**
	 * Returns the number of items; the same for every series.
	 *
	 * @param series
	 *            series index
	 *
	 * @return the number of items.
	 */
	public int getItemCount(final int series)
	{
		return this.itemCount;
	}

	public Number getX(final int series, final int item)
	{
		return this.xValues[series][item];
	}

	public double getXValue(final int s, final int i)
	{
		return this.xValues[s][i].doubleValue();
	}

	/**
	 * Returns array of X values for series with index series.
	 *
	 * @param series series
	 *
	 * @return array of X values for series with index series.
	 */
	public Number[] getXValues(final int series)
	{
		return this.xValues[series];
	}

	public Number getY(final int series, final int item)
	{
		return this.yValues[series][item];
	}

	public double getYValue(final int s, final int i)
	{
		return Double.valueOf(this.yValues[s][i].doubleValue());
	}

	public Number[] getYValues(final int series)
	{
		return this.yValues[series];
	}

	public int getSeriesCount()
	{
		return this.seriesCount;
	}

	/**
	 * Returns the name of the series with index s.
	 *
	 * @param s series
	 *
	 * @return The name of the series with index s.
	 */
	public Comparable<?> getSeriesKey(final int s)
	{
		// The series key is the name of the y attribute at the same index.
		return this.yNames[s];
	}

	/**
	 * Get Java object values of given primitive type, keeping only every <code>decim</code>-th value.
	 *
	 * @param buf data buffer
	 * @param type data type
	 * @param decim decimation
	 *
	 * @return Java object values, zeros for char and String values, or null for unsupported types.
	 */
	private Number[] getNumberArray(final BufferI buf, final Class<?> type, final int decim)
	{
		if(type == int.class)
		{
			return toObjectDecimated(buf.toIntArray(), decim);
		}
		else
		{
			if(type == float.class)
			{
				return toObjectDecimated(buf.toFloatArray(), decim);
			}
			else
			{
				if(type == double.class)
				{
					return toObjectDecimated(buf.toDoubleArray(), decim);
				}
				else
				{
					if(type == long.class)
					{
						return toObjectDecimated(buf.toLongArray(), decim);
					}
					else
					{
						if(type == byte.class)
						{
							return toObjectDecimated(buf.toByteArray(), decim);
						}
						else
						{
							if(type == short.class)
							{
								return toObjectDecimated(buf.toShortArray(), decim);
							}
							else
							{
								if(type == char.class)
								{
									return toObjectDecimated(new int[(int) buf.getSize()], decim);
								}
								else if(type == String.class) { return toObjectDecimated(new int[(int) buf.getSize()], decim); }
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Convert int[] to Integer[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final int[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		// An empty input yields null rather than an empty array.
		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Integer[] result = new Integer[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Integer(javaArray[j]);
		}
		return result;
	}

	/**
	 * Convert float[] to Float[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final float[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Float[] result = new Float[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Float(javaArray[j]);
		}

		return result;
	}

	/**
	 * Convert double[] to Double[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final double[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Double[] result = new Double[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Double(javaArray[j]);
		}

		return result;
	}

	/**
	 * Convert long[] to Long[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final long[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Long[] result = new Long[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Long(javaArray[j]);
		}

		return result;
	}

	/**
	 * Convert byte[] to Byte[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final byte[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Byte[] result = new Byte[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Byte(javaArray[j]);
		}

		return result;
	}

	/**
	 * Convert short[] to Short[].
	 *
	 * @param javaArray raw java array
	 * @param decim decimation
	 *
	 * @return Objects.
	 */
	private Number[] toObjectDecimated(final short[] javaArray, final int decim)
	{
		if(javaArray == null)
			return null;

		if(javaArray.length == 0)
			return null;

		final int size = javaArray.length / decim;
		final Short[] result = new Short[size];
		for(int i = 0, j = 0; i < size; j += decim, i++)
		{
			result[i] = new Short(javaArray[j]);
		}

		return result;
	}
}
