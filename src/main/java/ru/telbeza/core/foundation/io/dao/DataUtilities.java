/*
 * Reads, writes, copies and searches bean-style objects through reflection. An accessor is found
 * by prefixing GET or SET to the upper-cased attribute name and looking that key up in a per-class
 * table built by getMethods, so matching ignores case. getFields decides which attributes
 * cloneData and copy carry over, and each value passes through the getter and then the setter.
 * Every cache is static and keyed by class or attribute name, so it lasts for the whole process
 * and is shared by all callers.
 */
package ru.telbeza.core.foundation.io.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class DataUtilities {
	
    /**
     * Maps each class to its table of upper-cased public method names.
     */
    private static Map _methodsMaps = new ConcurrentHashMap();
    
    /**
     * Maps each class to its list of non-static fields, filled by getFields.
     */
    private static Map _fieldsMaps = new ConcurrentHashMap();
    
    /**
     * Maps an attribute name to its setter key; the key depends only on the name, so one entry
     * serves every class.
     */
    private static Map _setKeys = new ConcurrentHashMap();
    
    private static Map _getKeys = new ConcurrentHashMap();
    
	/**
	 * Maps each class to its field names and their types; getFields fills it together with
	 * _fieldsMaps.
	 */
	private static Map<Class, HashMap<String, Class>> _dataFieldsMaps = new ConcurrentHashMap<>();
    
    private static final Logger LOG = Logger.getLogger(DataUtilities.class);
    
    
    /**
     * Looks up the class's cached table under the _methodsMaps lock; any exception is logged and
     * yields null.
     */
    private static Method getSetMethod(Class dataClass, String attribute) {
    	Method method = null;
    	
    	synchronized (_methodsMaps) {
    		
	    	try {
				Map methodMap = getMethods(dataClass);
				method = getSetMethod(methodMap, attribute);
	    		
			} catch (Exception e) {
				LOG.error("Failed to find setter method for attribute " 
																	+ describe(dataClass, attribute), e);
			}
		
			return method;
		}
    }

    /**
     * getSetMethod
     */
    private static Method getSetMethod(Map methods, String attribute) {
    	Method method = null;
    	String key = (String) _setKeys.get(attribute);
    			
    	if (key == null) {
			// For attribute "name" the key is "SETNAME", which matches setName and any other
			// public method whose name upper-cases to the same text.
			method = (Method) methods.get("SET"+attribute.toUpperCase());
			_setKeys.put(attribute, "SET"+attribute.toUpperCase());
			
			// Warn when the setter is missing from the method table
			if (method == null) {
				LOG.warn("No setter for attribute " + attribute);
			}
    	} else {
    		method = (Method) methods.get(key);
    	}    	
    	
    	return method;
    }
    
    /**
     * getGetMethod
     * @param dataClass
     * @param attribute
     * @return
     */
    private static Method getGetMethod(Class dataClass, String attribute) {
    	Method method = null;

    	synchronized (_methodsMaps) {

	    	try {
				Map methodMap = getMethods(dataClass);
				method = getGetMethod(methodMap, attribute);
	    		
			} catch (Exception e) {
				LOG.error("Failed to find getter method for attribute " 
																	+ describe(dataClass, attribute), e);
			}
		
			return method;
		}
    }

    /**
     * getGetMethod
     */
	private static Method getGetMethod(Map methods, String attribute) {
		
		Method method = null;

		if(attribute==null){
			return null;
		}

    	String key = (String) _getKeys.get(attribute);
    			
    	if (key == null) {
			// Only GET-prefixed names match, so an accessor named isActive is not found for
			// "active".
			method = (Method) methods.get("GET"+attribute.toUpperCase());
			
			// Warn when the getter is missing from the method table
			if (method == null) {
				LOG.warn("No getter for attribute " + attribute);
			}
			
			// The key is cached after the search, unlike the setter path which caches before the
			// search.
			_getKeys.put(attribute, "GET"+attribute.toUpperCase());
    	} else {
    		method = (Method) methods.get(key);
    	}    	
    	
    	return method;
    }
    
    
    
	/**
	 * Return a table including all datamodel method. Indexed on the method name
	 */
	public static Map getMethods(Class dataClass) {

		Map methodMap = (Map) _methodsMaps.get(dataClass);
		if (methodMap == null) {
			methodMap = new HashMap();

			// Class.getMethods already includes inherited public methods, so only public accessors
			// can ever be found.
			Method[] methods = dataClass.getMethods();

			/*
			 * Add methods table
			 */
			Class dClass = dataClass;
			// Each superclass pass puts its entries over earlier ones with the same name; invoking
			// such a Method on a subclass instance still runs the override.
			while (dClass != null) {
				for (int i = 0; i < methods.length; i++) {
					// Because names are upper-cased, overloads or names that differ only in case
					// share one entry, and the last one put wins.
					if (!methods[i].getName().equals("getClass"))
						methodMap.put(methods[i].getName().toUpperCase(),
								methods[i]);
				}

				dClass = dClass.getSuperclass();
				if (dClass != null) {
					methods = dClass.getMethods();
				}
			}
			// Registered once filled, so another caller never sees it partly built.
			_methodsMaps.put(dataClass, methodMap);

		}

		return methodMap;

	}
	
	/**
	 * Return a list including all the fields defined in this class
	 * (includes superclasses, but not Object)
	 */
	public static List<Field> getFields(Class dataClass) {

        List<Field> fieldList = (List) _fieldsMaps.get(dataClass);

        if (fieldList == null) {
			fieldList = new ArrayList<Field>();

            // Both caches are put here together, and getFieldType depends on _dataFieldsMaps
            // having an entry whenever _fieldsMaps does.
            _fieldsMaps.put(dataClass, fieldList);

            
			HashMap<String, Class> dataFieldsMaps = new HashMap<>();

			_dataFieldsMaps.put(dataClass, dataFieldsMaps);
            
            
            /*
             * Add class and superclasses fields
             */

            Field[] fields = dataClass.getDeclaredFields();


            // Private fields are included too, because getDeclaredFields does not filter by
            // access.
            for (Field f : fields) {
				if (!Modifier.isStatic(f.getModifiers())) {
					fieldList.add(f);
					dataFieldsMaps.put(f.getName(), f.getType());

				}
			}

            Class dataClass2 = dataClass.getSuperclass();
            // The walk stops before Object, and the class's own fields come first in the list.
            while (!dataClass2.equals(Object.class)) {
				fields = dataClass2.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					if (!Modifier.isStatic(fields[i].getModifiers())) {
						fieldList.add(fields[i]);
						// When a superclass field has the same name as a subclass field, its type
						// replaces the subclass entry here, while the list keeps both fields.
						dataFieldsMaps.put(fields[i].getName(), fields[i].getType());

					}
                }

                dataClass2 = dataClass2.getSuperclass();
            }
        }

        return fieldList;
    }




	public static Class getFieldType(Class dataClass, String field) {

		List<Field> fieldList = (List) _fieldsMaps.get(dataClass);

		if (fieldList == null) {

			getFields(dataClass);

		}

		// The lookup uses the exact, case-sensitive field name, and an unknown name gives null.
		return _dataFieldsMaps.get(dataClass).get(field);
	}
    
    
    
    /**
     * setFieldValue
     * @param methods
     * @param data
     * @param field
     * @param value
     * @return
     */
    public static boolean setFieldValue(Map methods, Object data, String field, Object value) {
    	try {
    		// A null value is skipped and reported as success, so the target keeps its current
    		// value.
    		if (value == null)
    			return true;
    		
    		LOG.debug("Value:= "+value.toString());
    		
    		// When no setter exists, invoke is called on a null method; the exception is caught
    		// below and the result is false.
    		Method method = getSetMethod(methods, field);    		
        	Object[] param = {value};
        
        	method.invoke(data ,param );
        	return true;
        	
    	} catch (Exception e) {
    		LOG.error("Failed to set value for field " 
    																+ describe(data, field), e);
    		return false;
    	}
    }
    
    /**
     * 
     * @param methods
     * @param data
     * @param field
     * @return
     */
    public static Object getFieldValue(Map methods, Object data, String field) {
    	try {
    		// A null result means a missing getter, a failure or a real null value, and callers
    		// cannot tell which.
    		Method method = getGetMethod(methods, field); 
        	// getGetMethod returns null when no getter is found for the name.
        	if (method != null)
        		return method.invoke(data, (Object[])null);
        	else {
        		LOG.error("getFieldValue1 : No getter method for field " 
        				+ describe(data, field));
        		return null;
        	}
        
        	
    	} catch (Exception e) {
    		LOG.error("Failed to get value of field " + describe(data, field), e);
    		return null;
    	}
    }

    public static boolean setFieldValue(Map methods, Object data, String field, Object[] value) {
    	try {
    		Method method = getSetMethod(methods, field); 
        	if (method != null) {
        		// The array is the setter's full argument list, so its length must match the
        		// parameter count; null elements are passed through.
        		method.invoke(data, value);
        		return true;
        		
        	} else {
        		LOG.error("No setter method for field " 
        				+ describe(data, field));
        		return false;
        	}
        
        	
    	} catch (Exception e) {
    		LOG.error("Failed to set value for field " + describe(data, field), e);
    		return false;
    	}
    }
  
    /**
     * setFieldValue
     * @param data
     * @param field
     * @param value
     * @return
     */

    public static boolean setFieldValue(Object data, String field, Object[] value) {
    	try {
    		
	    	// A null data throws here and is caught, and describe then reports it as a null
	    	// object.
	    	Class dataClass = data.getClass();
	    	Method method = getSetMethod(dataClass, field); 
	    	
	    	if (method != null) {
	    			    		
	    		method.invoke(data, value);
	    		return true;
	    	}
	    	else {
	    		LOG.error("No setter method for field " 
	    				+ describe(data, field));
	    		return false;
	    	}
        
        	
    	} catch (Exception e) {
    		LOG.error("Data utilities : failed to set value for field " + describe(data, field), e);
    		return false;
    	}
    }
    
    /**
     * getFieldValue
     * @param data
     * @param field
     * @return
     */
    public static Object getFieldValue(Object data, String field) {
    	// This call is outside the try block, so a null data throws to the caller.
    	Class dataClass = data.getClass();
    	try {
    		Method method = getGetMethod(dataClass, field); 
        	if (method != null) {
        		return method.invoke(data, (Object[])null);
        	}
        	else {
        		LOG.error("No getter method for field " 
        				+ describe(data, field));
        		return null;
        	}    		
        
        	
    	} catch (Exception e) {
    		LOG.error("Data utilities : failed to get value of field " + describe(data, field), e);
    		return null;
    	}
    }
    
    /**
     * getFieldValue
     * @param dataclass
     * @param data
     * @param field
     * @return
     */
    public static Object getFieldValue(Class dataclass, Object data, String field) {
    	      		
    	try {
    		// The caller supplies the class used for the lookup, which lets getData resolve
    		// methods from its first element for the whole list.
    		Method method = getGetMethod(dataclass, field); 
        	if (method != null) {
        		return method.invoke(data, (Object[])null);
        		
        	}
        	else {
        		LOG.error("No getter method for field " 
        				+ describe(data, field));
        		return null;
        	}
        
        	        	
    	} catch (Exception e) {
    		LOG.error("Failed to get Field value : " +field , e);
    		return null;
    	}
    }
    
    /**
     * getData
     * @param dataList
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public static Object getData(List dataList, String fieldName, Object fieldValue) {
    	
    	Object data = null;
    	
    	Class dataclass = null;
    	
    	for (Iterator it = dataList.iterator() ; it.hasNext(); ) {
    		Object data2 = it.next();
    		

    		// Null elements are skipped, and the first non-null element fixes the class for every
    		// later lookup.
    		if (data2 == null) continue;
    		if (dataclass == null) {
    			dataclass = data2.getClass();
    			
    		}
			
    		Object curFiedValue = getFieldValue(dataclass, data2, fieldName);
			// Only the first match is returned; a null fieldValue never matches, because a null
			// current value is rejected before equals is called.
			if (curFiedValue != null && curFiedValue.equals(fieldValue)) {
				data = data2;
				break;
			}
    	
    	}
    	
    	return data;
    }
    
    /**
     * getDataList
     * @param dataList
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public static List getDataList(List dataList, String fieldName, Object fieldValue) {
    	
    	List kidList = new ArrayList();
    	
    	for (int i=0; i < dataList.size(); i++) {
    		
    		Object data = dataList.get(i);
    		// Each element's own class is used for the lookup, and a null element throws from
    		// getFieldValue.
    		Object curFiedValue = getFieldValue(data, fieldName);
    		if (curFiedValue != null && curFiedValue.equals(fieldValue)) {
    			kidList.add(data);
    		}
    	}
    	
    	return kidList;
    }
    
    /**
     * cloneData
     * @param data
     * @return
     */
    public static Object cloneData(Object data) {
    	Object clone = null;

    	// Fields are not duplicated, but present in clone

    	try {
    		Object[] valueArray = new Object[1];
    		
	    	Class dataClass = data.getClass();
	    	// Needs an accessible no-argument constructor; if construction throws, the error is
	    	// logged and null is returned.
	    	clone = dataClass.newInstance();
	    	
	    	List fields = getFields(dataClass);
	    	for (int i = 0; i < fields.size(); i++) {
	    		Field f = (Field) fields.get(i);
	    		Object value = getFieldValue(data, f.getName());
	    		valueArray[0] = value;
	    		// A single missing or failing setter discards the whole clone and returns null.
	    		// The same valueArray is reused for every field.
	    		if (!setFieldValue(clone, f.getName(), valueArray))
	    			return null;
	    	}
	    		
    	} catch (Exception e) {
    		LOG.error("Failed to clone data, class=" + (data==null?"null":data.getClass()));
    	}
    	
    	return clone;
    	
    }

    /**
     * The methods table must belong to the class of data; a caller-supplied valueArray is
     * overwritten for each field.
     */
    public static Object cloneData(Map methods, Object data, Object[] valueArray) {
    	Object clone = null;

    	// Fields are not duplicated, but present in clone

    	try {
    		if (valueArray==null)
    			valueArray = new Object[1];

	    	Class dataClass = data.getClass();
	    	clone = dataClass.newInstance();

	    	List fields = getFields(dataClass);
	    	for (int i = 0; i < fields.size(); i++) {
	    		Field f = (Field) fields.get(i);
	    		Object value = getFieldValue(methods, data, f.getName());
	    		valueArray[0] = value;
	    		if (!setFieldValue(methods, clone, f.getName(), valueArray))
	    			return null;
	    	}

    	} catch (Exception e) {
    		LOG.error("Failed to clone data, class=" + (data==null?"null":data.getClass()));
    	}

    	return clone;

    }






    public static boolean copy(Map methods, Object data, Object copy) {

		try {

		    Class dataClass = data.getClass();

		    List fields = getFields(dataClass);
		    for (int i = 0; i < fields.size(); i++) {
		    	Field f = (Field) fields.get(i);
				Object value = getFieldValue(methods, data, f.getName());
				// This uses the single-value setter, so null source values are skipped and leave
				// copy's existing values in place. The method returns false at the first failed
				// setter.
				if (!setFieldValue(methods, copy, f.getName(), value))
				    return false;
		    }

		    dataClass = dataClass.getSuperclass();
		} catch (Exception e) {
            // An exception thrown outside the setters is logged here, and the method still returns
            // true.
            LOG.error("Failed to copy data, class="
                    + (data == null ? "null" : data.getClass()));
        }
        return true;
    }

    public static List cloneDataList(List datalist) {
        List list = new ArrayList(datalist == null ? 0 : datalist.size());

        if (datalist == null || datalist.isEmpty())
            return list;

        Object data = datalist.get(0);

        // The first element's method table is used for every item in the list.
        Map methods = getMethods(data.getClass());

        if (datalist != null) {
            Object[] valueArray = new Object[1];

            for (Iterator it = datalist.iterator(); it.hasNext();) {
                Object item = it.next();

                Object clone = cloneData(methods, item, valueArray);

                // A failed clone is added as null, so the result always has the same size as the
                // input.
                list.add(clone);
            }
        }

        return list;
    }
    
    /**
     * describe
     * @return
     */
    private static String describe(Object data, String element) {
    	// Accepts either a Class or an instance; describe(someString, "name") gives "'name' in
    	// class java.lang.String", and a null data gives "'name' in null object".
    	Class dataClass = data instanceof Class ? (Class) data : (data == null ? null : data.getClass());
    	String dataClassDesc =  data == null 
    									? "null object"
    																: "class " +dataClass.getName() ;
    	return "'" + element + "' in " + dataClassDesc;
    }
    
    
}
