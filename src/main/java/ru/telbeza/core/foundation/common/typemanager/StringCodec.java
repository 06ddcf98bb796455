/*
 * Treats text as already being its value, pairing String with a StringTextField editor and the
 * PropertyType given at construction.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.toolkit.gui.formattextdocument.StringTextField;

public final class StringCodec implements TypeCodecI
{
	private PropertyType pType_;

	public StringCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public Object decode(String valueS)
	{
		// Returns the input unchanged, without trimming; null stays null.
		return valueS;
	}

	@Override
	public EditorI getEditor()
	{
		return new StringTextField();
	}

	@Override
	public String getName()
	{
		return "String";
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public Class getTypeClass()
	{
		return String.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
