/*
 * Parses text into Double values and pairs that type with a DoubleTextField editor and the
 * PropertyType given at construction, so a registry can hand out parsing and editing for one class
 * together.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.DoubleTextField;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;

public final class DoubleCodec implements TypeCodecI
{
	private PropertyType pType_;

	public DoubleCodec(PropertyType pt)
	{
		pType_= pt;
	}

	@Override
	public EditorI getEditor()
	{
		return new DoubleTextField();
	}

	@Override
	public Object decode(String valueS)
	{
		Double result= null;
		try
		{
			// Accepts the forms Double parsing takes, such as "1e3" giving 1000.0 or text with
			// surrounding spaces; malformed text raises NumberFormatException to the caller.
			result= new Double(valueS);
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
		return "Double";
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
		return Double.class;
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}
}
