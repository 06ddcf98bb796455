/*
 * Contract each codec keeps: turn text into a value of its getTypeClass type, supply an editor, a
 * display name and the PropertyType.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;

public interface TypeCodecI
{
	public EditorI getEditor();

	public Object decode(String valueS);

	public String getName();

	public Class getTypeClass();

	public PropertyType getPropertyType();
}
