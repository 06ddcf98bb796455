/*
 * Supplies a tree/filtering context whose inputs are objects stored by class: the database, the
 * filtering context, that context's container and, once set, a child provider. getSelection
 * exposes the current type as a one-entry element viewer model. handleException and registerInput
 * do nothing, and the array form of getInput returns null.
 */
package ru.telbeza.core.component.xpsview;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.business.io.protocols.xps.XpsDataBase;
import ru.telbeza.core.business.io.protocols.xps.XpsVersionChildProvider;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.filtering.TreeContextI;

public class XpsViewContext implements TreeContextI
{
	private ElementModelI type_;
	/**
	 * Keys are exact classes, so getInput finds a value only when asked for the very class it was
	 * stored under.
	 */
	private Map<Class, Object> map_ = new HashMap<Class, Object>();
	
	public XpsViewContext(XpsDataBase database, FilteringContext context){
		map_.put(XpsDataBase.class, database);
		map_.put(FilteringContext.class, context);
		// context must be non-null, since its container is read here and stored under
		// Container.class.
		map_.put(Container.class, context.getContainer());
	}
	
	public void setChildProvider(XpsVersionChildProvider provider){
		map_.put(XpsVersionChildProvider.class, provider);
	}
	
	/**
	 * @return the type_
	 */
	public ElementModelI getType()
	{
		return type_;
	}

	/**
	 * @param type the type_ to set
	 */
	public void setType(ElementModelI type)
	{
		this.type_ = type;
	}

	@Override
	public ElementViewerModel getSelection(String viewID)
	{
		// The map holds one entry keyed by the type's name, or stays empty while no type is set.
		Map<String, ElementModelI> m = new HashMap<String, ElementModelI>();
		if(type_ != null)
			m.put(type_.getName(), type_);
		return new ElementViewerModel(m, true, "Data Type");
	}

	@Override
	public Object[] getInput(Class[] formalParameters)
	{
		return null;
	}

	@Override
	public <T> T getInput(Class<T> clazz)
	{
		// An unchecked cast of whatever was stored under clazz; null when nothing was.
		return (T) map_.get(clazz);
	}

	@Override
	public void handleException(CommandI command, Throwable e)
	{
	}

	@Override
	public void registerInput(Class<?> ref, Object input)
	{
	}

}
