/*
 * Describes how a property is edited and compared: the editor class to instantiate, optional init
 * data, the allowed operators, a formatter and a default value. buildEditor creates a new editor
 * by reflection on each call and initialises it with the observer, this type and the parent GUI
 * object.
 */
package ru.telbeza.core.foundation.common.property;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.operators.Comparators;

/**
 * Class used to describe a property in the user interface.
 * <p>
 * This class defines a type for a property.
 * </p>
 */
public final class PropertyType {
	/**
	 * Every type starts with only EQUAL_TO until setOperators replaces it. The array is shared by
	 * all instances left on this default, so changing the array returned by getOperators affects
	 * all of them.
	 */
	private static final PropertyOperatorI[] EQUALITY_OPERATOR_ARRAY = { Comparators.EQUAL_TO };

	private static final Logger LOGGER = Logger.getLogger(PropertyType.class);

	private Class<PropertyEditorI<?>> editorClass_;

	private Object[] initData_;

	private PropertyOperatorI[] operators_ = EQUALITY_OPERATOR_ARRAY;

	private ValueFormatter<?> formatter_;

	private Object defaultValue_;

	/**
	 * Because the class is final, these protected constructors can be called only from this class
	 * and its package.
	 */
	protected PropertyType() {
	}

	protected PropertyType(Class<PropertyEditorI<?>> editorClass) {
		editorClass_ = editorClass;
	}

	public void setInitData(Object[] data) {
		initData_ = data;
	}

	public Object[] getInitData() {
		return initData_;
	}

	public Class<PropertyEditorI<?>> getEditorClass() {
		return editorClass_;
	}

	public PropertyOperatorI[] getOperators() {
		return operators_;
	}

	public void setOperators(PropertyOperatorI[] operators) {
		operators_ = operators;
	}

	public void setDefaultValue(Object defaultValue) {
		defaultValue_ = defaultValue;
	}

	public Object getDefaultValue() {
		return defaultValue_;
	}

	public ValueFormatter<?> getFormatter() {
		return formatter_;
	}

	public void setFormatter(ValueFormatter<?> formatter) {
		formatter_ = formatter;
	}

	/**
	 * Build an editor object from the type
	 */
	public PropertyEditorI<Object> buildEditor(PropertyEditorObserverI observer, Object parentGUI) {
		PropertyEditorI<Object> editor = null;
		try {
			Class<PropertyEditorI<?>> c = editorClass_;
			// With no editor class set, no editor is built and null is returned.
			if (c == null) return null;
			// newInstance needs an accessible no-argument constructor. If instantiation fails, the
			// error is logged and null is returned, the same as having no editor class, while
			// exceptions thrown by init are not caught here.
			editor = (PropertyEditorI<Object>) c.newInstance();
			editor.init(observer, this, parentGUI);
		}
		catch (InstantiationException e) {
			LOGGER.error("Could not build a PropertyEditor for " + this, e);
		}
		catch (IllegalAccessException e) {
			LOGGER.error("Could not build a PropertyEditor for " + this, e);
		}

		return editor;
	}
}
