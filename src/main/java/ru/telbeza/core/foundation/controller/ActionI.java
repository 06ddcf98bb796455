/*
 * Action contract: subscribe, unsubscribe, enable or disable, and report activability.
 */
package ru.telbeza.core.foundation.controller;

public interface ActionI {
    public void subscribe();
    
    public void unsuscribe();

    public void setEnabled(boolean b);
    
    public boolean isActivable(); 


}
