/*
 * Parses text into Integer values and pairs that type with an IntegerTextField editor and the
 * PropertyType given at construction, so a registry can hand out parsing and editing for one class
 * together.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;

public final class IntegerCodec implements TypeCodecI
{
	private PropertyType pType_;

	public IntegerCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public EditorI getEditor()
	{
		return new IntegerTextField();
	}

	@Override
	public Object decode(String valueS)
	{
		Integer result= null;
		try
		{
			// Accepts an optional sign such as "+5" but no spaces; a value outside the int range,
			// e.g. "2147483648", raises NumberFormatException to the caller.
			result= Integer.parseInt(valueS);
		}
		catch(NumberFormatException nfe)
		{
			throw nfe;
		}
		return result;
	}

	@Override
	public String getName()
	{
		return "Integer";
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
		return Integer.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
