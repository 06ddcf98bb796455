/*
 * Parses text into Float values and pairs that type with a FloatTextField editor and the
 * PropertyType given at construction, so a registry can hand out parsing and editing for one class
 * together.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;
import ru.telbeza.toolkit.gui.formattextdocument.FloatTextField;

public final class FloatCodec implements TypeCodecI
{
	private PropertyType pType_;

	public FloatCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public EditorI getEditor()
	{
		return new FloatTextField();
	}

	@Override
	public Object decode(String valueS)
	{
		Float result= null;
		try
		{
			// Magnitudes beyond the float range give Infinity rather than an error, e.g. "3.4e39";
			// malformed text raises NumberFormatException to the caller.
			result= new Float(valueS);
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
		return "Float";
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
		return Float.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
