/*
 * Single registry mapping Java classes to the codec that parses and edits them, created lazily on
 * first getInstance call. The constructor registers the numeric wrappers with their primitive
 * counterparts, plus String; further codecs can be added later through registerType. Lookups go
 * through getTypeCodec, and getRegisteredTypeCodec lists each distinct codec once.
 */
package ru.telbeza.core.foundation.common.typemanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.property.PropertyTypes;

public final class TypeManager
{
	private HashMap classTypeCodec_= new HashMap();
	private static TypeManager instance_;

	public static TypeManager getInstance()
	{
		if(instance_ == null)
		{
			instance_= new TypeManager();
		}
		return instance_;
	}

	private TypeManager()
	{
		// One codec instance is stored under both the wrapper and the primitive class, so
		// int.class and Integer.class resolve to the same object.
		TypeCodecI codec= new IntegerCodec(PropertyTypes.INTEGER);
		registerType(Integer.class, codec);
		registerType(Integer.TYPE, codec);
		codec= new ShortCodec(PropertyTypes.SHORT);
		registerType(Short.class, codec);
		registerType(Short.TYPE, codec);
		codec= new LongCodec(PropertyTypes.LONG);
		registerType(Long.class, codec);
		registerType(Long.TYPE, codec);
		codec= new FloatCodec(PropertyTypes.FLOAT);
		registerType(Float.class, codec);
		registerType(Float.TYPE, codec);
		codec= new DoubleCodec(PropertyTypes.DOUBLE);
		registerType(Double.class, codec);
		registerType(Double.TYPE, codec);
		registerType(String.class, new StringCodec(PropertyTypes.STRING));
	}

	/**
	 * Register a type codec under the class it serves
	 * @param aType
	 * @param aCodec
	 */
	public void registerType(Class aType, TypeCodecI aCodec)
	{
		// A second registration for the same class replaces the earlier codec.
		classTypeCodec_.put(aType, aCodec);
	}

	/**
	 * Get the codec associated to a class
	 * @param aType the class for which we want the codec
	 * @return the codec
	 */
	public TypeCodecI getTypeCodec(Class aType)
	{
		// Returns null for a class never registered, e.g. Boolean.class with the built-in set.
		return (TypeCodecI)classTypeCodec_.get(aType);
	}

	public List getRegisteredTypeCodec()
	{
		List result= new ArrayList();
		TypeCodecI codec;
		// HashMap key order is unspecified, so the list order can differ between runs.
		Iterator itrTypeCodecs= classTypeCodec_.keySet().iterator();
		while(itrTypeCodecs.hasNext())
		{
			codec=
				(TypeCodecI)classTypeCodec_.get(itrTypeCodecs.next());
			// Codecs shared by two keys are skipped the second time, so the 11 built-in keys yield
			// 6 codecs; codecs named "CommandOwnerType" are left out.
			if(!result.contains(codec)
				&& !codec.getName().equals("CommandOwnerType"))
			{
				result.add(codec);
			}
		}
		return result;
	}
}
