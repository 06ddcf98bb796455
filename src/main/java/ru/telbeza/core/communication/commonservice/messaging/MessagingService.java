/*
 * Holds topic-based publish/subscribe state for SOAP sessions. _topics maps each topic to its
 * subscribers, and _subscribers maps each session id to one Subscriber, created on first lookup.
 * process dispatches on the ACTION session parameter. A publish hands a Message to the subscribers
 * of its topic, with SOAP publishes filtered by accept, and a later MESSAGING request drains the
 * session's queued messages through MessagingEncoder. The SOAP publish, subscribe and unsubscribe
 * handlers and publish(Message) run inside _messagingLock, and each delivery also locks the
 * subscriber.
 */
package ru.telbeza.core.communication.commonservice.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.communication.container.DefaultService;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Subscriber;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapDecoder;
import ru.telbeza.core.communication.soap.encoding.DefaultSoapEncoder;

public class MessagingService extends DefaultService implements MessagingServiceI {

	private static MessagingService _instance;

	/**
	 * Maps a topic name to its subscribers, and subscribe lists a session at most once per topic.
	 * The synchronized wrapper covers the map calls, not the lists stored in it.
	 */
	private Map<String, List<Subscriber>> _topics = Collections.synchronizedMap(new HashMap<String, List<Subscriber>>());

	/**
	 * Maps a session id to its single Subscriber and is filled lazily by getSubscriber.
	 */
	private Map<String, Subscriber> _subscribers = Collections.synchronizedMap(new HashMap<String, Subscriber>());

	/**
	 * Static, so it is shared by every instance.
	 */
	private static Object _messagingLock = new Object();

	private MessagingService() {
	}

	public void stop() {
	}

	/**
	 * The encoder must stay a MessagingEncoder, because messaging casts to it.
	 */
	public DefaultSoapEncoder createEncoder() {
		return new MessagingEncoder();
	}

	public DefaultSoapDecoder createDecoder() {
		return new DefaultSoapDecoder();
	}

	public static MessagingService instance() {
		if (_instance == null)
			_instance = new MessagingService();
		return _instance;
	}
	
	public void process(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		// As with data services, a missing ACTION throws, and an unknown ACTION does nothing.
		String action = (String) decoder.getSessionParameters().get("ACTION");

		if (action.equalsIgnoreCase("PUBLISH"))
			publish(decoder, encoder);
		else if (action.equalsIgnoreCase("SUBSCRIBE"))
			subscribe(decoder, encoder);
		else if (action.equalsIgnoreCase("UNSUBSCRIBE"))
			unsubscribe(decoder, encoder);
		else if (action.equalsIgnoreCase("MESSAGING"))
			messaging(decoder, encoder);
	}

	/**
	 * Order matters here: createMessage sets the xml element that encode appends under, and
	 * setMessages must come before encode.
	 */
	public void messaging(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		String sessionId = (String) decoder.getSessionParameters().get("SESSIONID");
		// getSubscriber creates a Subscriber for an unknown session, so this never reads from a
		// null subscriber.
		List messages = messaging(sessionId);

		((MessagingEncoder) encoder).createMessage("message", "messaging");
		((MessagingEncoder) encoder).setMessages(messages);
		((MessagingEncoder) encoder).encode();
	}

	public void publish(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		synchronized(_messagingLock)
		{
			String topic = (String) decoder.getParameter("TOPIC");
			// A topic nobody has subscribed to gives null. The reply then says "topic not found"
			// and the loop below does nothing.
			ArrayList list = (ArrayList) _topics.get(topic);

			String msg = null;
			if (list == null)
				msg = "topic not found :  " + topic;
			else
				msg = "publish " + topic;

			encoder.createMessage("message", msg);

			int i = 0;
			while (list != null && (i < list.size()))
			{
				Subscriber subscriber = (Subscriber) list.get(i);
				synchronized (subscriber)
				{
					// accept is checked against the publish parameters, and each accepted
					// subscriber gets its own new Message carrying the topic, the parameters and
					// the decoded data.
					if (subscriber.accept(topic, decoder.getParameters()))
						subscriber.receive(new Message(topic, decoder.getParameters(), decoder.getData()));
					i++;
				}
			}
		}
	}

	public void subscribe(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		synchronized(_messagingLock)
		{
			String topic = (String) decoder.getParameter("TOPIC");
			String sessionId = (String) decoder.getSessionParameters().get("SESSIONID");
			// Adds the session to the topic list first, then records the parameters as a selector
			// on its Subscriber.
			subscribe(topic, sessionId, decoder.getParameters());

			encoder.createMessage("message", "subscribe " + topic);
		}
	}

	public void unsubscribe(DefaultSoapDecoder decoder, DefaultSoapEncoder encoder) {
		synchronized(_messagingLock)
		{
			String topic = (String) decoder.getParameter("TOPIC");
			String sessionId = (String) decoder.getSessionParameters().get("SESSIONID");
			Map params = decoder.getParameters();

			// Without parameters the topic's selector is removed with null parameters. Either way
			// the session stays in the topic's list.
			if (params == null)
				unsubscribe(topic, sessionId);
			else
				unsubscribe(topic, sessionId, params);

			encoder.createMessage("message", "unsubscribe " + topic);
		}
	}

	/**
	 * Get-or-create: this never returns null, and later calls with the same id get the stored
	 * object.
	 */
	private Subscriber getSubscriber(String sessionId) {
		Subscriber subscriber = _subscribers.get(sessionId);
		if (subscriber == null)
		{
			subscriber = new Subscriber(sessionId);
			_subscribers.put(sessionId, subscriber);
		}
		return subscriber;
	}

	public void subscribe(String topic, String id, Map<String, Object> parameters) {
		subscribe(topic, id);

		Subscriber subscriber = getSubscriber(id);
		subscriber.addSelector(topic, parameters);
	}

	private void subscribe(String topic, String id) {
		ArrayList<Subscriber> list = (ArrayList<Subscriber>) _topics.get(topic);

		if (list == null)
		{
			list = new ArrayList<Subscriber>();
			_topics.put(topic, list);
		}

		// Both calls return the same stored Subscriber, so the contains check keeps a session
		// listed at most once per topic.
		if (!list.contains(getSubscriber(id)))
			list.add(getSubscriber(id));
	}

	/**
	 * Only the selector is removed. The subscriber stays in the topic list, and publish(Message)
	 * still calls receive on it with no accept check.
	 */
	public void unsubscribe(String topic, String id, Map<String, Object> parameters) {
		Subscriber subscriber = getSubscriber(id);
		subscriber.removeSelector(topic, parameters);
	}

	/**
	 * Fully removes a session by dropping it from _subscribers and from every topic list. A
	 * never-seen id gets a Subscriber created only to be removed.
	 */
	public void unsubscribeSubcriber(String id) {
		Subscriber sb = getSubscriber(id);
		_subscribers.remove(id);
		Iterator itr = _topics.values().iterator();
		while (itr.hasNext())
		{
			List<Subscriber> list = (List<Subscriber>) itr.next();
			list.remove(sb);
		}
	}

	private void unsubscribe(String topic, String id) {
		Subscriber sb = getSubscriber(id);
		sb.removeSelector(topic, null);
	}

	public List messaging(String id) {
		List messages = null;
		Subscriber sb = getSubscriber(id);
		// This is always true, because getSubscriber creates missing subscribers.
		if (sb != null)
			messages = sb.getMessages();
		return messages;
	}

	/**
	 * Delivers to every subscriber of message.getType() without an accept filter, and silently
	 * ignores a topic with no list.
	 */
	public void publish(Message message) {
		synchronized(_messagingLock)
		{
			ArrayList list = (ArrayList) _topics.get(message.getType());

			if (list != null)
			{
				int i = 0;
				while (i < list.size())
				{
					Subscriber subscriber = (Subscriber) list.get(i);
					synchronized (subscriber)
					{
						subscriber.receive(message);
						i++;
					}
				}
			}
		}
	}
}
