package ru.telbeza.core.communication.container;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of SOAP services keyed by SOAPAction value, with one shared instance per action.
 * Registering an action again replaces the earlier service.
 */
public class ServiceManager {	
		
	private static ServiceManager _instance;
	//Карта с сервисами.
	private Map<String, Service> _services;
	
	private ServiceManager(){
		_services = new HashMap<String,Service>();
	}	

	public static ServiceManager instance()	{
		if (_instance == null) {
			_instance = new ServiceManager();
		}
		return _instance;
	}
	/*Добавление сервиса. 
	 * @param action - название сервиса.
	 * @param service - сервис.
	 */
	
	public void registerService(String action,Service service){
		//TODO Что если убрать подмену и если уже содержит ключ action - кинуть exception
		_services.put(action, service);
	}
	/*
	 * Получение сервиса. 
	 * @param action - название сервиса.
	 */
	public Service getService(String action){
		// Returns null for an action that was never registered.
		return _services.get(action);
	}	

}
