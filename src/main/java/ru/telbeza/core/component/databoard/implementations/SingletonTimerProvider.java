/*
 * Hands out one shared java.util.Timer, named "DataBoard Update Timer" and created with the
 * provider. The provider itself is created lazily on the first call to instance(). That method is
 * synchronized, so concurrent first calls create only one.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.util.Timer;

import ru.telbeza.core.component.databoard.interfaces.UpdateTimerProviderI;

/**
 * Fournisseur d'un timer unique partagé.
 * 
 *
 */
public class SingletonTimerProvider implements UpdateTimerProviderI {

	private static SingletonTimerProvider INSTANCE;
	
	public synchronized static SingletonTimerProvider instance() {
		if (INSTANCE == null) {
			INSTANCE = new SingletonTimerProvider(); 
		}
		return INSTANCE;
	}
	
	/** 
	 * Timer unique 
	 */
    private Timer timer_;

    private SingletonTimerProvider() {
    	timer_ = new Timer("DataBoard Update Timer");
    }
    
	@Override
	public Timer getTimer() {
	    return timer_;
    }
	
}
