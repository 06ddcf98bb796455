/*
 * Routes an incoming SOAP data request to one of nine abstract handlers, chosen by the ACTION
 * session parameter matched ignoring case. Subclasses supply the handlers. instance() only returns
 * whatever a subclass stored in the shared static _instance, and null until one is stored.
 */
package ru.telbeza.core.communication.commonservice.data;

import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;

public abstract class SoapDataService extends DefaultService {

	protected static SoapDataService _instance;

	protected SoapDataService() {
	}

	public static SoapDataService instance() {
		return _instance;
	}

	public void process(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// ACTION must be present, because a missing value makes the first equalsIgnoreCase call
		// throw NullPointerException.
		String action = (String) decoder.getSessionParameters().get("ACTION");

		// An action that matches no branch falls through, so no handler runs and the encoder is
		// left untouched.
		if (action.equalsIgnoreCase("LOADKIDS"))
			loadKids(decoder, encoder);
		else if (action.equalsIgnoreCase("LOAD"))
			load(decoder, encoder);
		else if (action.equalsIgnoreCase("LOADFILTER"))
			loadFilter(decoder, encoder);
		else if (action.equalsIgnoreCase("DELETE"))
			delete(decoder, encoder);
		else if (action.equalsIgnoreCase("UPDATE"))
			update(decoder, encoder);
		else if (action.equalsIgnoreCase("INSERT"))
			insert(decoder, encoder);
		else if (action.equalsIgnoreCase("LOCK"))
			lock(decoder, encoder);
		else if (action.equalsIgnoreCase("UNLOCK"))
			unlock(decoder, encoder);
		else if (action.equalsIgnoreCase("GETLOCKS"))
			getLocks(decoder, encoder);
	}

	/**
	 * Every handler receives the same decoder and encoder that were passed to process.
	 */
	protected abstract void loadKids(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void load(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void loadFilter(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void delete(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void update(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void insert(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void lock(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void unlock(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
	protected abstract void getLocks(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder);
}
