package ru.telbeza.core.communication.messaging;

import java.util.List;

/**
 * Интерфейс обработчика сообщений
 *
 */
public interface MessageHandler {

    /**
     * Обработка полученных сообщений
     *
     * @param list Список сообщений
     */
    public void handleMessages(List list);
}
