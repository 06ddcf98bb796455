/*
 * Decodes text into constants of one enum type, found from a sample constant, and edits them with
 * an EnumCombobox listing every constant of that type.
 */
package ru.telbeza.core.foundation.common.typemanager;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.formattextdocument.EditorI;

public class EnumCodec< T extends Enum > implements TypeCodecI
{
	private PropertyType pType_;
	private T enum_;

	public EnumCodec(PropertyType pt, T anEnum)
	{
		pType_= pt;
		enum_= anEnum;
	}

	@Override
	public Object decode(String valueS)
	{
		// Needs the exact, case-sensitive constant name; an unknown name makes Enum.valueOf throw
		// IllegalArgumentException.
		return Enum.valueOf(enum_.getDeclaringClass(), valueS);
	}

	@Override
	public EditorI getEditor()
	{
		return new EnumCombobox(getTypeClass());
	}

	@Override
	public String getName()
	{
		// getDeclaringClass rather than getClass, because a constant with its own body has an
		// anonymous subclass as its runtime class.
		return enum_.getDeclaringClass().getSimpleName();
	}

	@Override
	public PropertyType getPropertyType()
	{
		return pType_;
	}

	@Override
	public Class getTypeClass()
	{
		return enum_.getDeclaringClass();
	}
}
