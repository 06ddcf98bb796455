package ru.telbeza.core.communication.message;

/**
 * Класс, отображающий ошибку сервиса
 *
 */
public class ServiceError {

    /**
     * Код ошибки сетевой подсистемы
     */
    public static final String COMMUNICATION_ERROR_CODE = "COMMUNICATION_ERROR_CODE";
    /**
     * Код ошибки конфигурирования
     */
    public static final String CONFIGURATION_ERROR_CODE = "CONFIGURATION_ERROR_CODE";
    /**
     * Код сетевой ошибки
     */
    public static final String NETWORK_ERROR_CODE = "NETWORK_ERROR_CODE";
    /**
     * Код ошибки сервера
     */
    public static final String SERVER_ERROR_CODE = "SERVER_ERROR_CODE";
    /**
     * Код ошибки доступа к БД
     */
    public static final String DATABASE_ERROR = "DATABASE_ERROR";
    /**
     * Код ошибки - отсутствие пользовательской сессии
     */
    public static final String NOSESSION_ERROR = "NOSESSION_ERROR";
    /**
     * Код ошибки сервиса
     */
    public static final String SERVER_ERROR = "SERVER_ERROR";
    /**
     * Both fields are plain mutable references; the constructor and setters accept null and no
     * check keeps code or message non-empty.
     */
    private String _msg;
    private String _code;

    /**
     * Конструктор
     *
     * @param code Код ошибки
     * @param msg  Сообщение
     */
    public ServiceError(String code, String msg) {
        // Argument order is (code, msg); the code is expected to be one of the constants above,
        // but any string is stored as given.
        _msg = msg;
        _code = code;
    }

    /**
     * @return Сообщение об ошибке
     */
    public String getMessage() {
        return _msg;
    }

    /**
     * Изменить сообщение об ошибке
     */
    public void setMessage(String msg) {
        _msg = msg;
    }

    /**
     * @return Код ошибки
     */
    public String getCode() {
        return _code;
    }

    /**
     * Изменить код
     */
    public void setCode(String code) {
        _code = code;
    }
}
