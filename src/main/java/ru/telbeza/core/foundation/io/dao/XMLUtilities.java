package ru.telbeza.core.foundation.io.dao;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.w3c.dom.Node;

/**
 * Some useful tools for XML management
 *
 */
public class XMLUtilities {
	
	private static final Logger logger = Logger.getLogger(XMLUtilities.class);

	/**
	 * Set the fields in the data object with JDOM.
	 * @param methods Map of data object methods
	 * @param data Data object to be changed
	 * @param fields List of the object fields
	 * @param element XML element containing the values
	 * @return true if the object fields were set properly, false otherwise
	 */
	public static boolean updateFields(Map methods, Object data, List fields, Element element) {
		// Stops at the first field that fails to set, so earlier fields stay changed.
		boolean status = true;
		synchronized (element) {
			for (int i = 0; i < fields.size(); i++) {
				Field field = (Field) fields.get(i);
				// Attributes that are missing or fail to convert come back as null and leave the
				// field as it was.
				Object value = XMLUtilities.getValue(field, element);
				if ((value != null) && !DataUtilities.setFieldValue(methods, data, field.getName(), value)) {
					status = false;
					break;
				}
			}
		}
		return status;
	}

	/**
	 * Set the fields in the data object with w3c DOM.
	 * @param methods Map of data object methods
	 * @param data Data object to be changed
	 * @param fields List of the object fields
	 * @param element XML element containing the values
	 * @return true if the object fields were set properly, false otherwise
	 */
	public static boolean updateFields(Map methods, Object data, List fields, Node element, Object[] valueArray) {
	    // valueArray is a one-slot buffer the caller supplies and that is reused for each field;
	    // it must have length at least 1.
	    boolean status = true;
	    synchronized (element) {
			for (int i = 0; i < fields.size(); i++) {
				Field field = (Field) fields.get(i);
				Object value = XMLUtilities.getValue(field, element);
				valueArray[0] = value;
				if ((value != null) && !DataUtilities.setFieldValue(methods, data, field.getName(), valueArray)) {
					status = false;
					break;
				}
			}
	    }
		return status;
	}

	/**
	 * Set the XML element attributes from the data object.
	 * @param data Data object
	 * @param element XML element to be changed
	 * @return true if the element was set properly, false otherwise
	 */
	public static boolean updateElement(Object data, Element element) {
		boolean status = true;
		Class dataClass = data.getClass();
		Map methods = DataUtilities.getMethods(dataClass);
		// Uses only fields declared on the class itself, not inherited ones, and writes an empty
		// attribute for nulls.
		Field[] fields = data.getClass().getDeclaredFields();
	    synchronized (element) {
			for (int i=0; i<fields.length; ++i) {
				Field field = fields[i];
				Object value = DataUtilities.getFieldValue(methods, data, field.getName());
				element.setAttribute(field.getName(), (value == null) ? "" : value.toString());
			}
	    }
		return status;
	}
	
	/**
	 * Convert a String to an object recognized type
	 * @param type Object type
	 * @param val String value
	 * @return Converted object value
	 */
	public static Object getValue(Class type, String val) {
		Object value = null;
		try {
			if (type.equals(String.class))
				value = val;
			else if (type.equals(int.class) || type.equals(Integer.class))
				value = new Integer(val);
			else if (type.equals(float.class) || type.equals(Float.class))
				value = new Float(val);
			else if (type.equals(double.class) || type.equals(Double.class))
				value = new Double(val);
			else if (type.equals(Timestamp.class)) {
				// An empty string gives a null Timestamp; otherwise the value is read as epoch
				// milliseconds, or as the Timestamp text form when it is not a number.
				if (!val.isEmpty()) {
					try {
						value = new Timestamp(Long.parseLong(val));
					}
					catch (NumberFormatException nfe) {
						value = Timestamp.valueOf(val);
					}
				}
			}
			else if (type.equals(boolean.class) || type.equals(Boolean.class))
				value = new Boolean(val);
			else if (type.equals(long.class) || type.equals(Long.class))
				value = new Long(val);
			else if (type.equals(Date.class)) {
				if (!val.isEmpty())
					value = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(val);
			}
			else
				value = val;
		}
		catch (NumberFormatException nfe) {
			logger.error("Cannot get the number from the string: " + val, nfe);
			value = null;
		}
		catch (IllegalArgumentException iae) {
			logger.error("Cannot get the value from the string: " + val, iae);
			value = null;
		}
		catch (ParseException pe) {
			logger.error("Cannot get the date from the string: " + val, pe);
			value = null;
		}
		return value;
	}
	
	/**
	 * Get a field value from an XML element.
	 * @param field Object field
	 * @param element XML element
	 * @return Field value
	 */
	public static Object getValue(Field field, Node element) {
		Class type = field.getType();
		synchronized (element) {
			// Tries the exact field name, then the lower-case form, then the upper-case form; for
			// "myField" that is "myField", "myfield", "MYFIELD".
			Node  n  = element.getAttributes().getNamedItem(field.getName());
			if ( n == null ) 
				n = element.getAttributes().getNamedItem(field.getName().toLowerCase());
			if (n == null)
				n = element.getAttributes().getNamedItem(field.getName().toUpperCase());
			if (n == null)
				return null;
			String val = n.getNodeValue();
			return (val == null) ? null : getValue(type, val);        
		}
	}

	/**
	 * Get a field value from a JDOM element.
	 * @param field Object field
	 * @param element XML element
	 * @return Object field value
	 */
	public static Object getValue(Field field, Element element) {
		Class type = field.getType();
		String val = null; 
		synchronized (element) {
			// Unlike the DOM version, there is no upper-case attempt here.
			val = element.getAttributeValue(field.getName());
			if (val == null)
				val = element.getAttributeValue(field.getName().toLowerCase());
			return (val == null) ? null : getValue(type, val);
		}
	}
	
}
