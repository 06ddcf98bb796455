package ru.telbeza.core.communication.message;

import ru.telbeza.core.communication.client.ClientService;

/**
 * Интерфейс обработчика ошибок
 *
 */
public interface ServiceErrorHandler {

    /**
     * Обработка ошибки запроса к сервису
     *
     * @param lastClientService Сервис, на котором произошла ошибка
     */
    public void handleError(ClientService lastClientService);
}
