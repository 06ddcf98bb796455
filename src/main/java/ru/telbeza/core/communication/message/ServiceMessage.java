package ru.telbeza.core.communication.message;

/**
 * Сообщение сервиса
 *
 */
public class ServiceMessage {

    /**
     * Сообщение информационное
     */
    public static final int INFO_MSG = 1;
    /**
     * Сообщение об ошибке
     */
    public static final int ERROR_MSG = 2;
    /**
     * Предупреждение
     */
    public static final int WARNING_MSG = 3;
    /**
     * The type is a plain int with no range check, so values other than INFO_MSG, ERROR_MSG and
     * WARNING_MSG are stored as given.
     */
    String _msg;
    int _type;

    /**
     * Конструктор
     *
     * @param type Тип
     * @param msg  Текст сообщения
     */
    public ServiceMessage(int type, String msg) {
        // Argument order is (type, msg), the reverse of the field order.
        _msg = msg;
        _type = type;
    }

    /**
     * @return Текст сообщения
     */
    public String getMsg() {
        return _msg;
    }

    /**
     * Изменить текст сообщения
     */
    public void setMsg(String _msg) {
        this._msg = _msg;
    }

    /**
     * @return Тип сообщения
     */
    public int getType() {
        return _type;
    }

    /**
     * Изменить тип сообщения
     */
    public void setType(int _type) {
        this._type = _type;
    }
}
