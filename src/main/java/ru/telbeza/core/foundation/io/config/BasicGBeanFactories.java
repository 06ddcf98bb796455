/*
 * Converts common AWT value types, dates, calendars and ConditionalValue to and from GBeans so
 * they can be stored in configuration. Each nested factory pairs buildObject, which reads named
 * properties from a GBean, with buildGBean, which writes the same property names from an object,
 * so a value written by one can be read back by the other. registerFactories files every factory
 * with GBeanFactoriesManager under a string key and a class, and the manager's static initializer
 * calls it before any lookup.
 */
package ru.telbeza.core.foundation.io.config;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.ConditionalValue;

public class BasicGBeanFactories {

	/**
	 * Each key is both the registry key and the type name given to new GBean in the matching
	 * buildGBean, so a stored bean names the factory that reads it back.
	 */
	private static final String BasicRectangle = "BasicRectangle";
	private static final String BasicPoint = "BasicPoint";
	private static final String BasicDimension = "BasicDimension";
	private static final String BasicColor = "BasicColor";
	private static final String BasicDate = "BasicDate";
	private static final String BasicGregorianCalendar = "BasicGregorianCalendar";
	private static final String BasicConditionalValue = "BasicConditionalValue";
	private static final String BasicFont = "BasicFont";

	/**
	 * Registering a key or class that is already present replaces the earlier entry in the
	 * manager's maps.
	 */
	public static void registerFactories(){
		GBeanFactoriesManager.registerFactory(BasicColor, Color.class, new ColorFactory());
		GBeanFactoriesManager.registerFactory(BasicPoint, Point.class, new PointFactory());
		GBeanFactoriesManager.registerFactory(BasicRectangle, Rectangle.class, new RectangleFactory());
		GBeanFactoriesManager.registerFactory(BasicDimension, Dimension.class, new DimensionFactory());
		GBeanFactoriesManager.registerFactory(BasicDate, Date.class, new DateFactory());
		GBeanFactoriesManager.registerFactory(BasicGregorianCalendar, GregorianCalendar.class, new GregorianCalendarFactory());
		GBeanFactoriesManager.registerFactory(BasicConditionalValue, ConditionalValue.class, new ConditionalValueFactory());
		GBeanFactoriesManager.registerFactory(BasicFont, Font.class, new FontFactory());
	}

	public static class ColorFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			int r = bean.getInt("red");
			int g = bean.getInt("green");
			int b = bean.getInt("blue");
			// Alpha is stored with red, green and blue, so a translucent colour keeps its
			// transparency; each channel must lie in 0..255 or the Color constructor throws.
			int a = bean.getInt("alpha");

			return new Color(r, g, b, a);
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Color c = (Color) o;
			GBean bean = new GBean(BasicColor);

			bean.setInt("red", c.getRed());
			bean.setInt("green", c.getGreen());
			bean.setInt("blue", c.getBlue());
			bean.setInt("alpha", c.getAlpha());

			return bean;
		}
	}

	public static class ConditionalValueFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			return new ConditionalValue(bean.getProperty(
					"conditionValue"),
					bean.getProperty("conditionedValue"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			ConditionalValue cv = (ConditionalValue) o;
			GBean bean = new GBean(BasicConditionalValue);

			bean.setProperty("conditionValue", cv.getConditionValue());
			bean.setProperty("conditionedValue", cv.getConditionedValue());

			return bean;
		}
	}

	public static class DateFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			// The date is kept as milliseconds since the epoch, the value Date.getTime returns.
			return new Date(bean.getLong("date"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Date d = (Date) o;
			GBean bean = new GBean(BasicDate);

			bean.setLong("date", d.getTime());

			return bean;
		}
	}

	public static class DimensionFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			// Width and height are written as doubles by buildGBean but cast back to int here; the
			// cast truncates toward zero, so a stored 2.7 becomes 2, while values written from a
			// Dimension are whole and come back unchanged.
			return new Dimension((int) bean.getDouble("width"), (int) bean.getDouble("height"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Dimension d = (Dimension) o;
			GBean bean = new GBean(BasicDimension);

			bean.setDouble("width", d.getWidth());
			bean.setDouble("height", d.getHeight());

			return bean;
		}
	}

	public static class FontFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			int style;
			String styleName = bean.getString("Style");

			// Style names map to Font bit flags: BOLD_ITALIC combines BOLD (1) and ITALIC (2) into
			// 3; any other name, PLAIN included, gives PLAIN (0).
			if(styleName.equals("BOLD_ITALIC")){
				style = Font.BOLD | Font.ITALIC;
			}else if(styleName.equals("BOLD")){
				style = Font.BOLD;
			}else if(styleName.equals("ITALIC")){
				style = Font.ITALIC;
			}else{
				style = Font.PLAIN;
			}

			return new Font(bean.getString("Name"), style, bean.getInt("Size"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Font f = (Font) o;

			GBean bean = new GBean(BasicFont);
			// The family name is stored and later passed to the Font constructor as the font name;
			// size is the integer point size.
			bean.setString("Name", f.getFamily());
			bean.setInt("Size", f.getSize());

			String styleName;
			int style = f.getStyle();

			if(style == (Font.BOLD | Font.ITALIC)){
				styleName = "BOLD_ITALIC";
			}else if(style == Font.BOLD){
				styleName = "BOLD";
			}else if(style == Font.ITALIC){
				styleName = "ITALIC";
			}else{
				styleName = "PLAIN";
			}

			bean.setString("Style", styleName);

			return bean;
		}
	}

	public static class GregorianCalendarFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			// Month is zero-based, as Calendar.MONTH reports it and as this constructor takes it,
			// and hour is 0..23 from HOUR_OF_DAY; milliseconds and time zone are not stored, so
			// the rebuilt calendar has zero milliseconds and the default time zone.
			return new GregorianCalendar(bean.getInt("year"),
					bean.getInt("month"),
					bean.getInt("date"),
					bean.getInt("hour"),
					bean.getInt("minute"),
					bean.getInt("second"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			GregorianCalendar c = (GregorianCalendar) o;
			GBean bean = new GBean(BasicGregorianCalendar);

			bean.setInt("year", c.get(Calendar.YEAR));
			bean.setInt("month", c.get(Calendar.MONTH));
			bean.setInt("date", c.get(Calendar.DATE));
			bean.setInt("hour", c.get(Calendar.HOUR_OF_DAY));
			bean.setInt("minute", c.get(Calendar.MINUTE));
			bean.setInt("second", c.get(Calendar.SECOND));

			return bean;
		}
	}

	public static class PointFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			// Coordinates round-trip through doubles and are cast back to int, dropping any
			// fractional part toward zero.
			return new Point((int) bean.getDouble("x"), (int) bean.getDouble("y"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Point p = (Point) o;
			GBean bean = new GBean(BasicPoint);

			bean.setDouble("x", p.getX());
			bean.setDouble("y", p.getY());

			return bean;
		}
	}

	public static class RectangleFactory implements GBeanFactoryI
	{
		@Override
		public Object buildObject(GBeanI bean)
		{
			// Same double-to-int conversion as the point and dimension factories, applied to
			// position and size.
			return new Rectangle(
					(int) bean.getDouble("x"),
					(int) bean.getDouble("y"),
					(int) bean.getDouble("width"),
					(int) bean.getDouble("height"));
		}

		@Override
		public GBeanI buildGBean(Object o)
		{
			Rectangle r = (Rectangle) o;
			GBean bean = new GBean(BasicRectangle);

			bean.setDouble("x", r.getX());
			bean.setDouble("y", r.getY());
			bean.setDouble("width", r.getWidth());
			bean.setDouble("height", r.getHeight());

			return bean;
		}
	}
}
