package ru.telbeza.core.business.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * 
 * A parameter set is just a set of keys and their value.  In theory, it should be compatible with the {@link ConfigI} interface, but the contrary is not true.
 * That's why the getParameter function returns directly the object contained in the parameterSet, and not the generic Argument<br>
 * The additionnal asConfig() method allows to get correct configI.
 */
public class ParameterSet extends StaticConfig{
    /** Constructor */
    public ParameterSet(){
        super();
    }
    
    // -----------------
    // Set
    // -----------------
    /**
     * Sets the value of an attribute.
     * 
     * @param attID the attribute to access
     * @param value the value of the attribute
     */
    public void setParameter(String attID, Object value){
        setProperty(attID, value);
    }

    /**
     * Sets the value and formatter of an attribute.
     * 
     * @param attID the attribute to access
     * @param value the value of the attribute
     * @param formatter the {@link ValueFormatter} to use for display (can be null)
     */
    public void setParameter(String attID, Object value, ValueFormatter formatter){
        // The property type is chosen from the runtime class of value. The formatter, which may be
        // null, becomes that type's single init datum.
        PropertyType pt = PropertyTypes.getDefaultPropertyType(value);
        Object[] initData = new Object[]{formatter};
        pt.setInitData(initData);
        setProperty(attID, value, pt);
    }
    
    // -----------------
    // Remove
    // -----------------
    /**
     * Removes the value and formatter of an attribute.
     * 
     * @param attID the attribute to remove
     */
    public void removeParameter(String attID){
        // Goes straight to the underlying bean, so removing an absent id does whatever that bean
        // does.
        super.getGBean().removeProperty(attID);
    }
    
    // -----------------
    // Get
    // -----------------
    /**
     * Returns the value of an attribute.
     * 
     * @param attID the attribute to access
     * @return the value of the attribute
     */
    public Object getParameter(String attID){
        return getProperty(attID);
    }

    /**
     * Returns an Iterator on the Set's parameter KEYS.
     * 
     * @return an Iterator on the Set's parameter KEYS.
     */
    public Iterator<String> getParameterKeys(){
        return getGBean().keyIterator();
    }

	public ConfigI asConfig() {
		// Returns this same instance, not a copy, so changes made through the ConfigI view show up
		// in this set.
		return this;
	}
	
    /**
     * Returns the number of parameter stored in this set
     * 
     * @return the parameter count
     */
    public int getNbParameter(){
    	// Same count as getParameterCount(); both read the bean's property count.
    	return getGBean().getPropertyCount();
    }
    
    /**
     * Returns the number of parameter stored in this set
     * 
     * @return the parameter count
     */
    public int getParameterCount(){
    	return getGBean().getPropertyCount();
    }
    
    /**
     * Returns the parameter list whose its id satisfy the given regular expression
     * @param regex a regular expression.
     * @return a parameter list. It is an empty list if no parameter id is matched.
     */
    public List<Object> getParameters(String regex) {
    	Iterator<String> itr = getParameterKeys();
    	List<Object> res = new ArrayList<Object>();
    	while(itr.hasNext()) {
    		String id = itr.next();
    		// String.matches must match the whole id, not a substring. For example, regex "gain"
    		// matches "gain" but not "gain2", while "gain.*" matches both. An invalid regex throws
    		// PatternSyntaxException on the first key, and no keys yields an empty list.
    		if(id.matches(regex))
    			res.add(getProperty(id));
    	}
    	return res;
    }
}
