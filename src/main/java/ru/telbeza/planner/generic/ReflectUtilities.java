package ru.telbeza.planner.generic;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Contains some reflexions utils
 */
public class ReflectUtilities {

	private static final Logger LOGGER = Logger
			.getLogger(ReflectUtilities.class);

	/**
	 * Test if an object support default constructor, it means if one of its
	 * public constructors takes no parameters
	 * 
	 * @param objectClass
	 *            the type of the myObject
	 * @return true if we are sure that the default constructor exist false,
	 *         otherwise.
	 */
	public static boolean checkDefaultConstructor(Class objectClass) {
		Constructor[] constructors = objectClass.getConstructors();
		Constructor constructor;
		boolean status = false; // By default
		for (int i = 0; i < constructors.length; i++) {
			constructor = constructors[i];
			int nbParameters = constructor.getParameterTypes().length;
			if (nbParameters == 0) {
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Just a simple dispatcher to the polimorphic transform.
	 * 
	 * @param object
	 *            the object to test
	 * @return true if the object support default constructors, false otherwise.
	 */
	public static boolean checkDefaultConstructor(Object object) {
		// Throws NullPointerException when object is null.
		return checkDefaultConstructor(object.getClass());
	}

	public static Object invoke(Object o, String methodName,
			Class[] argsClasses, Object[] args) {
		Object result;
		Method m;

		result = null;

		try {
			// getMethod matches exact parameter types and public methods only, so a subtype
			// argument class will not find a method declared with its supertype.
			m = o.getClass().getMethod(methodName, argsClasses);
			result = m.invoke(o, args);
		} catch (Exception e) {
			// For an exception thrown inside the called method, the underlying cause is logged
			// instead of the reflection wrapper.
			if (e instanceof InvocationTargetException) {
				LOGGER.error("Cannot invoke the method " + methodName
						+ " in the class " + o.getClass(), e.getCause());
			} else {
				LOGGER.error("Cannot invoke the method " + methodName
						+ " in the class " + o.getClass(), e);
			}

			// Callers cannot tell a failed call from a method that returned null or is void.
			result = null;
		}

		return result;
	}

	public static Object invokeSetAccessor(Object o, String attributeName,
			Object value) {

		Method[] methods = o.getClass().getMethods();
		Method method;

		for (int i = 0; i < methods.length; i++) {
			method = methods[i];

			// Names are compared ignoring case, and the first public method whose name matches is
			// used, even if it takes no or several parameters.
			if (method.getName().compareToIgnoreCase("set" + attributeName) == 0) {

				Class[] parameterClass = method.getParameterTypes();

				Object[] values = { value };

				Class[] parameterclasses = { parameterClass[0] };

				try {
					// A method with no parameters makes parameterClass[0] throw outside this try
					// block.
					method.invoke(o, getParameters(values, parameterclasses));
				} catch (Exception e) {
					LOGGER.error("Cannot invoke the class " + o.getClass(), e);
				}

				break;
			}
		}

		// Always returns null, whether or not a setter was found or succeeded.
		return null;
	}

	public static Object invokeGetAccessor(Object o, Object attributeName) {

		Method[] methods = o.getClass().getMethods();
		Method method;
		Object result = null;

		for (int i = 0; i < methods.length; i++) {
			method = methods[i];

			// Only the name is compared; a getter overloaded with parameters makes the invoke fail
			// and it is logged.
			if (method.getName().compareToIgnoreCase("get" + attributeName) == 0) {
				try {
					result = method.invoke(o, (Object[]) null);
				} catch (Exception e) {
					LOGGER.error("Cannot invoke the class " + o.getClass(), e);
				}

				break;
			}
		}

		return result;
	}

	public static ArrayList getAttributes(Object o) {
		Method[] methods = o.getClass().getMethods();
		Method method;
		ArrayList attributes = new ArrayList();
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			// getClass() is also public and named get..., so "Class" is always in the list.
			if (method.getName().startsWith("get")
					&& method.getName().length() > 3) {
				attributes.add(method.getName().substring(3, method.getName()
						.length()));
			}
		}
		return attributes;
	}

	public static boolean methodExist(Object o, String methodName) {
		boolean status = false;
		Method[] methods = o.getClass().getMethods();
		Method method;
		for (int i = 0; i < methods.length; i++) {
			method = methods[i];
			if (method.getName().compareToIgnoreCase(methodName) == 0) {
				status = true;
				break;
			}
		}
		return status;
	}

	private static Object[] getParameters(Object[] values,
			Class[] parameterclasses) {
		int i;
		Object[] parameters;

		parameters = new Object[values.length];

		for (i = 0; i < values.length; i++) {
			parameters[i] = getParameter(values[i], parameterclasses[i]);
		}

		return parameters;
	}

	private static Object getParameter(Object value, Class parameterClass) {
		if (parameterClass.equals(String.class)) {
			return value;
		} else if (parameterClass.equals(int.class)) {
			return value;
		} else if (parameterClass.equals(float.class)) {
			// For float, double and boolean the value is passed as given, so a boxed value of the
			// matching type is unwrapped by invoke.
			return value;
		} else if (parameterClass.equals(double.class)) {
			return value;
		} else if (parameterClass.equals(boolean.class)) {
			return value;
		} else {
			return value;
		}
	}

	/**
	 * Estimates the size of an object from its non-static fields, or from the
	 * elements of an array.
	 */
	public static int sizeof(Object obj) {
		if (obj == null) {
			return 0;
		}
		Class c = obj.getClass();
		int size = 0;
		if (c.isArray()) {
			// The result is only an estimate: object references count 4 bytes each, and referenced
			// objects other than nested arrays are not followed.
			size = size_arr(obj, c);
		} else {
			size = size_inst(c);
		}
		return size;
	}

	/**
	 * The helper for any array deemed Object type.
	 */
	private static int size_arr(Object obj, Class c) {
		Class ct = c.getComponentType();
		int len = Array.getLength(obj);
		if (ct.isPrimitive()) {
			return len * size_prim(ct);
		} else {
			int sz = 0;
			for (int i = 0; i < len; i++) {
				// Every element slot counts 4 bytes for the reference; only nested arrays are
				// added on top. For example, Object[3] with one int[2] element gives 3*4 + 2*4 =
				// 20.
				sz += 4;
				Object element = Array.get(obj, i);
				if (element != null) {
					Class elementClass = element.getClass();
					if (elementClass.isArray()) {
						sz += size_arr(element, elementClass);
					}
				}
			}
			return sz;
		}
	}

	/**
	 * The helper for any instance deemed Object type.
	 */
	private static int size_inst(Class c) {
		Field[] flds = c.getDeclaredFields();
		int sz = 0;
		for (int i = 0; i < flds.length; i++) {
			Field f = flds[i];
			// Interface fields are implicitly static, so for interfaces they are counted even
			// though they are static.
			if (c.isInterface() || (f.getModifiers() & Modifier.STATIC) == 0) {
				sz += size_prim(f.getType());
			}
		}
		if (c.getSuperclass() != null) {
			// Walking up to Object and through every interface adds the inherited fields; an
			// interface reached along more than one path is counted each time.
			sz += size_inst(c.getSuperclass());
		}
		Class[] cv = c.getInterfaces();
		for (int i = 0; i < cv.length; i++) {
			sz += size_inst(cv[i]);
		}
		return sz;
	}

	/**
	 * The helper for any primitive.
	 */
	private static int size_prim(Class t) {
		if (t == Boolean.TYPE) { // 1
			return 1;
		}
		if (t == Byte.TYPE) { // 1
			return 1;
		}
		if (t == Character.TYPE) { // 2
			return 2;
		}
		if (t == Short.TYPE) { // 2
			return 2;
		}
		if (t == Integer.TYPE) { // 4
			return 4;
		}
		if (t == Long.TYPE) { // 8
			return 8;
		}
		if (t == Float.TYPE) { // 4
			return 4;
		}
		if (t == Double.TYPE) { // 8
			return 8;
		}
		if (t == Void.TYPE) { // 0
			return 0;
		}
		// Any non-primitive field type counts as a 4-byte reference.
		return 4;
	}
}
