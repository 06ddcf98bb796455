/*
 * Declares the programmatic side of the messaging service: per-topic session subscriptions with
 * selector parameters, publishing a Message, and stopping.
 */
package ru.telbeza.core.communication.commonservice.messaging;

import java.util.Map;

import ru.telbeza.core.communication.clientapi.ServiceI;
import ru.telbeza.core.communication.messaging.Message;

public interface MessagingServiceI extends ServiceI {

	public void subscribe(String topic, String sessionId, Map<String, Object> params);

	public void unsubscribe(String topic, String sessionId, Map<String, Object> params);

	public void publish(Message message);

	public void stop();

}
