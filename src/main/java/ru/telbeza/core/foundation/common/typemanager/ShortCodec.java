/*
 * Parses text into Short values and pairs that type with a ShortTextField editor and the
 * PropertyType given at construction, so a registry can hand out parsing and editing for one class
 * together.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.toolkit.gui.formattextdocument.ShortTextField;

public final class ShortCodec implements TypeCodecI
{
	private PropertyType pType_;

	public ShortCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public EditorI getEditor()
	{
		return new ShortTextField();
	}

	@Override
	public Object decode(String valueS)
	{
		Short result= null;
		try
		{
			// Values must fall within -32768 to 32767; "40000" or malformed text raises
			// NumberFormatException to the caller.
			result= Short.parseShort(valueS);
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
		return "Short";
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
		return Short.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
