package ru.telbeza.core.communication.messaging;

import java.io.Serializable;
import java.util.Map;

/**
 * Сообщение
 * Используется для обмена между клиентом и сервером
 *
 */
public class Message implements Serializable {

    /**
     * The type doubles as the topic under which Messaging looks up subscribers when the message is
     * sent.
     */
    private String _type;

    /**
     * Данные сообщения
     */
    private Object _userData;

    /**
     * Параметры сообщения, используемые для фильтрации
     */
    private Map<String, Object> _parameters;

    /**
     * Конструктор по-умолчанию
     */
    public Message() {
    }

    /**
     * Конструктор
     *
     * @param type     Тип сообщения
     * @param userData Данные сообщения
     */
    public Message(String type, Object userData) {
        _type = type;
        _userData = userData;
    }

    /**
     * Конструктор
     *
     * @param type       Тип сообщения
     * @param parameters Параметры сообщения
     * @param userData   Данные сообщения
     */
    public Message(String type, Map<String, Object> parameters, Object userData) {
        // The parameters map is kept by reference, and Subscriber.accept reads it to match
        // selectors; a null map means no parameters.
        _type = type;
        _userData = userData;
        _parameters = parameters;
    }

    /**
     * @return Параметры сообщения, используемые для фильтрации
     */
    public Map<String, Object> getParameters() {
        return _parameters;
    }

    /**
     * Установить поле Параметры сообщения, используемые для фильтрации
     *
     * @param parameters Параметры сообщения
     */
    public void setParameters(Map<String, Object> parameters) {
        _parameters = parameters;
    }

    /**
     * @return Тип сообщения
     */
    public String getType() {
        return _type;
    }

    /**
     * @return Данные сообщения
     */
    public Object getUserData() {
        return _userData;
    }

    /**
     * Изменить тип сообщения
     *
     * @param type тип сообщения
     */
    public void setType(String type) {
        _type = type;
    }

    /**
     * Изменить данные сообщения
     *
     * @param userData Данные сообщения
     */
    public void setUserData(Object userData) {
        _userData = userData;
    }

    /**
     * Сравнение (по типу)
     *
     * @param type Тип сообщения
     * @return Флаг, что совпало
     */
    public boolean equals(String type) {
        // This overloads equals with a String argument and does not override Object.equals, so
        // collections never use it. It throws NullPointerException when the type has not been set.
        return _type.equals(type);
    }
}
