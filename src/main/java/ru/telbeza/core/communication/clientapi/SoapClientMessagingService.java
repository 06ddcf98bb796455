/*
 * Client for a publish/subscribe messaging service over SOAP. subscribe, unsubscribe and publish
 * each send one request carrying a TOPIC parameter. start launches a background thread, unless one
 * is already recorded, that sleeps POLLING_INTERVAL milliseconds, then sends a MESSAGING request
 * with the messaging encoder and decoder, passing any received messages to the MessageHandler
 * given to init. stop sets a flag the thread checks once per cycle; on exit the thread clears its
 * reference so a later start can launch a new one.
 */
package ru.telbeza.core.communication.clientapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.commonservice.messaging.MessagingDecoder;
import ru.telbeza.core.communication.commonservice.messaging.MessagingEncoder;
import ru.telbeza.core.communication.commonservice.messaging.MessagingServiceI;
import ru.telbeza.core.communication.commonservice.session.SessionServiceI;
import ru.telbeza.core.communication.message.ServiceErrorHandler;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.MessageHandler;
import ru.telbeza.core.communication.soap.client.SoapClient;

/**
 * Service for communication with Messaging service. Allows to publish or subscribe to topics.
 * Received messages are polled by a background thread.
 */
public class SoapClientMessagingService extends ClientService implements MessagingServiceI {
	
	/**
	 * Read once when the class loads; NumberUtils.toInt falls back to 250 ms when the property is
	 * missing or not an integer.
	 */
	private static final int POLLING_INTERVAL = NumberUtils.toInt(System.getProperty("planner.messaging.polling_interval_ms"), 250);
	private MessageHandler _messageHandler;
	private Thread _reader = null;
	private boolean _stop = false;
	private final static Logger LOG = Logger.getLogger(SoapClientMessagingService.class);
	
	/**
	 * Creates messaging service with specified service session
	 * @param session
	 */
	public SoapClientMessagingService(SessionServiceI session) {
		super(session);
	}
	
	/**
	 * Initializes messaging service.
	 * Clients will receive published messages in {@link MessageHandler}.
	 * @param host
	 * @param port
	 * @param uri
	 * @param messageHandler
	 * @param handler
	 */
	public void init(String host,String port,String uri,MessageHandler messageHandler,ServiceErrorHandler handler) {
		super.init(host, port, uri, handler);
		_messageHandler = messageHandler;
	}
	
	/**
	 * Stops messaging service
	 */
	@Override
	public void stop() {
		// Only sets the flag, so the reader finishes its current sleep and poll before leaving the
		// loop.
		_stop = true;
	}
	
	@Override
	public void subscribe(String topic,String id,Map<String,Object> parameters) {
		// TOPIC is put first, so a TOPIC key in the caller's parameters replaces it.
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("TOPIC", topic);
		if (parameters != null) {
			param.putAll(parameters);
		}
		sendMessage("SUBSCRIBE",param,null);
	}
	
	/**
	 * Starts messaging service for background polling
	 */
	public void start() {
		checkThreadInit();
	}

	/**
	 * Synchronized so that concurrent start calls create one thread; _stop is reset first so that
	 * a start after stop polls again.
	 */
	private synchronized void checkThreadInit () {
		if (_reader == null) {
			_stop = false;
			_reader = new Thread(new Runnable(){
				public void run() {
					while (!_stop) {
						try {
							Thread.sleep(POLLING_INTERVAL);
							messaging(null);
						} catch (Exception ex) {
							LOG.error("Error in SoapClientMessaging",ex);
							// Any exception in a poll is reported through handleUnknownError,
							// which uses its message or, when that is null, the class's simple
							// name; the loop keeps running.
							handleUnknownError(ex);
						}
					}
					// Clearing the reference lets checkThreadInit create a fresh thread on the
					// next start.
					_reader = null;
				}
			}, "SoapClientMessaging");
			_reader.start();
		}
	}
	
	@Override
	public void unsubscribe(String topic,String id,Map<String,Object> parameters) {
		// A caller's map gets TOPIC added to it directly; with a null topic nothing is sent.
		if (parameters == null) {
			parameters = new HashMap<String,Object>();
		}
		if (topic != null) {
			parameters.put("TOPIC", topic);
			sendMessage("UNSUBSCRIBE",parameters,null);
		}
	}
	
	private List messaging(String id) {
		// The handler is called only for a non-empty message list.
		SoapClient client = sendMessage("MESSAGING",(Map)null,null,new MessagingEncoder(),new MessagingDecoder());
		List messages = ((MessagingDecoder)client.getDecoder()).getMessages();
		if (messages != null && !messages.isEmpty()) {
			_messageHandler.handleMessages(messages);
			return messages;
		}
		else {
			return null;
		}
	}

	@Override
	public void publish(Message message) {
		Map<String,Object> param = new HashMap<String,Object>();
		// Message parameters are added after TOPIC, so a TOPIC key among them overrides the
		// message type.
		param.put("TOPIC", message.getType());
		if (message.getParameters() != null) {
			param.putAll(message.getParameters());
		}
		sendMessage("PUBLISH",param,message.getUserData());
	}
	
}
