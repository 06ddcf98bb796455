package ru.telbeza.core.foundation.io.config;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;

public class EnumGBeanFactory  implements GBeanFactoryI<Enum>{

	private String factoryKey_;

	private Class enumClass_;

	public EnumGBeanFactory(String factoryKey, Class enumClass)
	{
		factoryKey_ = factoryKey;
		enumClass_ = enumClass;
	}

	public GBeanI buildGBean(Enum value)
	{
		// The factory key is the GBean type, so the bean can be sent back to this factory by key.
		GBeanI bean = new GBean(factoryKey_);

		// name() is used as the stored name, so it parses back with valueOf even when toString
		// is overridden.
		bean.setString("EnumValueName", value.name());

		return bean;
	}

	public Enum buildObject(GBeanI bean)
	{
		return Enum.valueOf(enumClass_, bean.getString("EnumValueName"));
	}

	String getKey()
	{
		return factoryKey_;
	}

	Class getEnumClass()
	{
		return enumClass_;
	}

}
