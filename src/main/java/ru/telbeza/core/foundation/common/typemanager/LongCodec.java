/*
 * Parses text into Long values and pairs that type with a LongTextField editor and the
 * PropertyType given at construction, so a registry can hand out parsing and editing for one class
 * together.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.toolkit.gui.formattextdocument.LongTextField;

public final class LongCodec implements TypeCodecI
{
	private PropertyType pType_;

	public LongCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public EditorI getEditor()
	{
		return new LongTextField();
	}

	@Override
	public Object decode(String valueS)
	{
		Long result= null;
		try
		{
			// Decimal digits only, with no "L" suffix; "9223372036854775808" exceeds the long
			// range and raises NumberFormatException to the caller.
			result= Long.parseLong(valueS);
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
		return "Long";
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
		return Long.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
