package ru.telbeza.core.communication.container;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

/*
 * Базовый класс для SOAP сервисов.
 */
public abstract class Service {
	
	/**
	 * DefaultService.process sets this on every request. A registered Service is one instance
	 * shared by all requests, so this holds the handler of the latest request.
	 */
	private SAAJHandler _handler;
	
	//Метод вызывается контейнером и служит входной точкой для запросов
	public abstract void process(SAAJHandler handler,MessageFactory fac, SOAPMessage response, SOAPMessage message);
	
	public SAAJHandler getHandler() {
		return _handler;
	}
	
	public void setHandler(SAAJHandler handler) {
		_handler = handler;
	}

}
