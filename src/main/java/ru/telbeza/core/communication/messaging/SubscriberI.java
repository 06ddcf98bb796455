package ru.telbeza.core.communication.messaging;

/**
 * Интерфейс подписчика
 *
 */
public interface SubscriberI {

    /**
     * Доставка сообщения подписчику
     *
     * @param message Сообщение
     */
    public void receive(Message message);
}
