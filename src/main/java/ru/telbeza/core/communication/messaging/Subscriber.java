package ru.telbeza.core.communication.messaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Подписчик
 *
 */
public class Subscriber implements SubscriberI {

    /**
     * Exactly one delivery target is set: either a wrapped SubscriberI, which receives messages
     * directly, or a session id, whose messages queue in _messages.
     */
    private String _sessionId;
    /**
     * Copy-on-write lets readers iterate getMessages while deliveries are appended, with no extra
     * locking.
     */
    private CopyOnWriteArrayList<Message> _messages;
    /**
     * Selectors are keyed by topic. Within a topic they are OR-ed: one matching selector is enough
     * for acceptance.
     */
    private Map<String, List<Selector>> _selectors;
    private SubscriberI _subscriber;

    /**
     * Конструктор
     *
     * @param subscriber Подписчик
     */
    public Subscriber(SubscriberI subscriber) {
        _subscriber = subscriber;
        _messages = new CopyOnWriteArrayList<Message>();
        _selectors = new HashMap();
    }

    /**
     * Конструктор
     *
     * @param sessionId Идентификатор клиентской сессии
     */
    public Subscriber(String sessionId) {
        _subscriber = null;
        _sessionId = sessionId;
        _messages = new CopyOnWriteArrayList<Message>();
        _selectors = new HashMap();
    }

    /**
     * @return Подписчик
     */
    public SubscriberI getSubscriber() {
        return _subscriber;
    }

    /**
     * Добавление фильтра, определяющего какие сообщения
     * следует доставлять текущему подписчику
     *
     * @param topic      Типа сообщения, на которое распространяются
     *                   фильтры
     * @param parameters Параметры, по которым происходит фильтрация
     */
    public void addSelector(String topic, Map<String, Object> parameters) {
        List selectors = (List) _selectors.get(topic);
        if (selectors == null) {
            selectors = new ArrayList();
            _selectors.put(topic, selectors);
        }
        // Each call adds a new Selector, even when identical parameters are already present.
        selectors.add(new Selector(parameters));
    }

    /**
     * Средство, позволяющее удалить фильтры подписчика
     *
     * @param topic      Тема
     * @param parameters Параметры фильтрации
     */
    public void removeSelector(String topic, Map<String, Object> parameters) {
        List selectors = (List) _selectors.get(topic);
        if (selectors != null) {
            // A null or empty parameters map clears every selector for the topic, which then
            // accepts nothing.
            if (parameters == null || parameters.isEmpty()) {
                selectors.clear();
            } else {
                List remove = new ArrayList();
                Iterator iterator = selectors.iterator();
                Selector selector;
                for (; iterator.hasNext(); ) {
                    selector = (Selector) iterator.next();
                    // Matching here treats the given parameters as a message. A stored selector is
                    // removed if it would accept that input, not only if its parameters are
                    // exactly equal.
                    if (selector.select(parameters)) {
                        remove.add(selector);
                    }
                }

                selectors.removeAll(remove);
            }
        }
    }

    /**
     * @return Идентификатор клиентской сессии, с которой работает текущий подписчик
     */
    public String getSessionId() {
        return _sessionId;
    }

    /**
     * Решение передать сообщение или нет
     *
     * @param message Сообщение для посылки
     */
    @Override
    public void receive(Message message) {
        // Filtering happens here, not in Messaging.send, so every wrapper on a topic is asked and
        // each applies its own selectors.
        if (!accept(message.getType(), message.getParameters())) {
            return;
        }
        if (_subscriber != null) {
            _subscriber.receive(message);
        } else {
            _messages.add(message);
        }
    }

    /**
     * Проверка, удовлетворяет ли сообщение всем условиям фильтрации заданным
     * у текущего подписчика
     *
     * @param topic      Тип
     * @param parameters Параметры
     */
    public boolean accept(String topic, Map<String, Object> parameters) {
        boolean accept = false;
        List<Selector> selectors = (List) _selectors.get(topic);
        // A topic subscribed with no selector accepts any message; one whose selectors were all
        // removed accepts none.
        if (selectors == null) {
            accept = true;
            return accept;
        }
        Iterator iterator = selectors.iterator();
        Selector selector;
        do {
            if (!iterator.hasNext()) {
                break;
            }
            selector = (Selector) iterator.next();
            if (!selector.select(parameters)) {
                continue;
            }
            accept = true;
            break;
        } while (true);
        return accept;
    }

    /**
     * @return Доставленные сообщения
     */
    public List getMessages() {
        // Returns the live queue, not a copy, and nothing here ever removes entries from it.
        return _messages;
    }
}
