package ru.telbeza.core.communication.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Транзакция обмена сообщениями со стороны сервера
 *
 */
public class Transaction {

    /**
     * The list is synchronized for single add calls; iterating the list returned by getMessages
     * still needs the caller to synchronize on it.
     */
    List<Message> _messages;
    /**
     * This counter is shared by all instances and counts every Transaction ever constructed. It is
     * not a per-transaction number.
     */
    private static int _transactionNumber;
    private String _id;

    static {
        _transactionNumber = 0;
    }

    /**
     * Конструктор
     *
     * @param id Идентификатор транзакции
     */
    public Transaction(String id) {
        _messages = Collections.synchronizedList(new ArrayList<Message>());
        updateTransactionNumber();
        _id = id;
    }

    /**
     * @return Идентификатор транзакции
     */
    public String getId() {
        return _id;
    }

    /**
     * Synchronized on the class so concurrent constructors do not lose increments.
     */
    private static synchronized void updateTransactionNumber() {
        _transactionNumber++;
    }

    /**
     * @return Счётчик созданных транзакций
     */
    public int getTransactionNumber() {
        // The read is not synchronized, so another thread may see a slightly stale count.
        return _transactionNumber;
    }

    /**
     * Добавление сообщения, которое требуется отправить
     *
     * @param message Сообщение
     */
    public void addMessage(Message message) {
        _messages.add(message);
    }

    /**
     * Получение сообщений данной транзакции
     *
     * @return Список сообщений, принадлежащих данной транзакции
     */
    public List<Message> getMessages() {
        return _messages;
    }
}
