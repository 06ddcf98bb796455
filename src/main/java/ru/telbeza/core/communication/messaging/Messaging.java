package ru.telbeza.core.communication.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Реализация механизма обмена сообщениями между сервером и
 * клиентом
 *
 */
public class Messaging {

    private static Messaging _instance;
    private Map<String, List<Subscriber>> _subscriber;
    private Map<SubscriberI, Subscriber> _subscribersMap;
    private static Object _messagingLock;

    static {
        _messagingLock = new Object();
    }

    /**
     * The final assignment replaces the synchronized topic map with a plain HashMap. Topic-map
     * access is guarded only by _messagingLock, so every read or write must stay inside that lock.
     */
    private Messaging() {
        _subscriber = Collections.synchronizedMap(new HashMap<String, List<Subscriber>>());
        _subscribersMap = Collections.synchronizedMap(new HashMap<SubscriberI, Subscriber>());
        _subscriber = new HashMap();
    }

    /**
     * @return Единственный экземпляр
     */
    public static Messaging instance() {
        // The check and creation happen under the shared lock, so only one instance is ever
        // created.
        synchronized (_messagingLock) {
            if (_instance == null) {
                _instance = new Messaging();
            }
        }
        return _instance;
    }

    /**
     * Средство подписки
     *
     * @param subcriber Подписчик
     * @param topic     Тема
     */
    public void subscribe(SubscriberI subcriber, String topic) {
        synchronized (_messagingLock) {
            // The cast to ArrayList holds because every list put into the topic map is created
            // here as an ArrayList.
            ArrayList list = (ArrayList) _subscriber.get(topic);
            if (list == null) {
                list = new ArrayList();
                _subscriber.put(topic, list);
            }
            // One Subscriber wrapper is kept per SubscriberI, shared across topics, so the
            // selectors added for different topics accumulate on the same object.
            Subscriber s = _subscribersMap.get(subcriber);
            if (s == null) {
                s = new Subscriber(subcriber);
                _subscribersMap.put(subcriber, s);
            }
            // Subscribing twice to the same topic does not add a second entry, so a message is
            // delivered once per topic.
            if (!list.contains(s)) {
                list.add(s);
            }
        }
    }

    /**
     * Подписка
     *
     * @param suscriber  Подписчик
     * @param topic      Тема
     * @param parameters Параметры подписки
     */
    public void subscribe(SubscriberI suscriber, String topic, Map<String, Object> parameters) {
        synchronized (_messagingLock) {
            ArrayList list = (ArrayList) _subscriber.get(topic);
            if (list == null) {
                list = new ArrayList();
                _subscriber.put(topic, list);
            }
            // When the wrapper is new, the selector is added here and again at the end of the
            // method. The two identical selectors do not change the result, because accept needs
            // only one match.
            Subscriber s = _subscribersMap.get(suscriber);
            if (s == null) {
                s = new Subscriber(suscriber);
                s.addSelector(topic, parameters);
                _subscribersMap.put(suscriber, s);
            }
            if (!list.contains(s)) {
                list.add(s);
            }
            s.addSelector(topic, parameters);
        }
    }

    /**
     * Отмена подписки
     *
     * @param suscriber Подписчик
     * @param topic     Тема
     */
    public void unsubscribe(SubscriberI suscriber, String topic) {
        synchronized (_messagingLock) {
            ArrayList list = (ArrayList) _subscriber.get(topic);
            if (list != null) {
                List remove = new ArrayList();
                Iterator iterator = list.iterator();
                Subscriber s;
                for (; iterator.hasNext(); ) {
                    s = (Subscriber) iterator.next();
                    // This removes the wrapper from the topic list. The wrapper stays in the
                    // subscriber map with its selectors while it is on another topic list, so a
                    // later subscribe reuses it with the old filters.
                    if (s.getSubscriber().equals(suscriber)) {
                        remove.add(s);
                    }
                }

                list.removeAll(remove);
            }
            releaseIfUnused(suscriber);
        }
    }

    /**
     * Drops the wrapper of the subscriber from the subscriber map once it is on no topic list.
     */
    private void releaseIfUnused(SubscriberI suscriber) {
        Subscriber wrapper = _subscribersMap.get(suscriber);
        if (wrapper != null) {
            for (List<Subscriber> l : _subscriber.values()) {
                if (l.contains(wrapper)) {
                    return;
                }
            }
            _subscribersMap.remove(suscriber);
        }
    }

    /**
     * Отмена подписки по параметрам
     *
     * @param subscriber Подписчик
     * @param topic      Тема
     * @param parameters Параметры
     */
    public void unsubscribe(SubscriberI subscriber, String topic, Map<String, Object> parameters) {
        synchronized (_messagingLock) {
            ArrayList list = (ArrayList) _subscriber.get(topic);
            if (list != null) {
                List remove = new ArrayList();
                Iterator iterator = list.iterator();
                Subscriber s;
                for (; iterator.hasNext(); ) {
                    s = (Subscriber) iterator.next();
                    // This removes the whole wrapper only when one of its selectors for the topic
                    // matches the given parameters; the selectors themselves are left in place.
                    if (s.getSubscriber().equals(subscriber) && s.accept(topic, parameters)) {
                        remove.add(s);
                    }
                }

                list.removeAll(remove);
            }
            releaseIfUnused(subscriber);
        }
    }

    /**
     * Отправка сообщения
     *
     * @param message Сообщение
     */
    public void send(Message message) {
        // Delivery runs under the global lock, so a receive callback that blocks stalls every
        // subscribe, unsubscribe and send. A callback that subscribes from inside receive would
        // modify the list while it is being traversed.
        synchronized (_messagingLock) {
            // A message with no subscribers on its type is dropped silently.
            ArrayList list = (ArrayList) _subscriber.get(message.getType());
            if (list != null) {
                Subscriber subscriber = null;
                for (int i = 0; i < list.size(); i++) {
                    subscriber = (Subscriber) list.get(i);
                    subscriber.receive(message);
                }

            }
        }
    }
}
