/*
 * Checked exception whose getMessage returns the text given to its constructor, not the superclass
 * message.
 */
package ru.telbeza.core.communication.container;

public class CommunicationException extends Exception{

	private static final long serialVersionUID = 1L;
	
	private String _msg;
	
	public CommunicationException(String msg){
		this._msg = msg;
	}
	
	public String getMessage(){
		return _msg;
	}

}
