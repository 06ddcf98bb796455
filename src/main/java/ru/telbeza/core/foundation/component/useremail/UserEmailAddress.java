/*
 * Persists a single e-mail address for each operating-system user. The model ID is the user.name
 * system property, the only key is the address string, and empty properties mean an empty address.
 * The accessors read and write that property through the inherited config methods.
 */
package ru.telbeza.core.foundation.component.useremail;

import java.util.Arrays;
import java.util.Iterator;

import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * A placeholder for the system user's e-mail address, with facilities
 *  to persist and reload stored addresses.
 */
public class UserEmailAddress extends ConfigModel{

    static String EMAIL_ADDRESS = "E-mail address";
    
    
    @Override
   	public Iterator<String> getKeys() {
       return  Arrays.asList(new String[]{EMAIL_ADDRESS}).iterator();
	}
    
    
    @Override
    public String getModelID(){
        return System.getProperty("user.name");
    }
    
    @Override
    protected void setEmptyProperties(){
        setProperty(EMAIL_ADDRESS, "");
    }
    
   
    public String getAddress(){
        return (String) getProperty(EMAIL_ADDRESS);
    }
    
    
    public void setAddress(String address){
        setProperty(EMAIL_ADDRESS, address);
    }
    

    
    public PropertyType getPropertyType(String propertyName){
        // Only the address key is typed here; any other name is resolved by the parent class.
        if(EMAIL_ADDRESS.equals(propertyName))
            return PropertyTypes.STRING;
        return super.getPropertyType(propertyName);
    }
}
