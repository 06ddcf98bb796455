package ru.telbeza.core.communication.messaging;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Селектор - класс, определяющий правила фильтрации
 * сообщений, поступающих на сервер или клиенту
 *
 */
public class Selector {

    private Map<String, Object> _parameters;

    /**
     * Конструктор селектора
     *
     * @param parameters Параметры, по которым происходит фильтрация
     */
    public Selector(Map<String, Object> parameters) {
        // The caller's map is kept by reference and its "TOPIC" entry is removed from it in place,
        // so the caller sees that key disappear.
        _parameters = parameters;
        if (parameters != null) {
            parameters.remove("TOPIC");
        }
    }

    /**
     * Метод, определяющий, удовлетворяют ли сообщение условиям
     * фильтрации
     *
     * @param parameters Параметры, по которым сравниваются параметры
     *                   фильтрации
     * @return Флаг, определяющий, удовлетворяет ли поступившее сообщение
     * условиям фильтрации
     */
    public boolean select(Map<String, Object> parameters) {
        boolean select = true;
        // An empty or null incoming map matches only a selector that has no parameters of its own.
        if (parameters == null || parameters.isEmpty()) {
            if (_parameters != null && !_parameters.isEmpty()) {
                select = false;
            }
            return select;
        }
        // At this point the incoming map is non-empty, so this condition is always true and the
        // else branch cannot run.
        if (parameters == null || !parameters.isEmpty() || _parameters == null || _parameters.isEmpty()) {
            // Селектор без параметров пропускает любое сообщение
            if (_parameters == null) {
                return select;
            }
            Object param, param2;
            // Every selector key must be present in the message. A list value means "any of
            // these"; for example, {"id": [1, 2]} matches a message with id 2. A missing key or a
            // null value rejects the message. Extra keys in the message are ignored.
            for (Iterator iterator = _parameters.keySet().iterator(); iterator.hasNext(); ) {
                Object key = iterator.next();
                param = _parameters.get(key);
                param2 = parameters.get(key);
                if (param2 == null) {
                    select = false;
                    break;
                }
                if (param instanceof List) {
                    List params = (List) param;
                    Iterator iter2 = params.iterator();
                    boolean found = false;
                    Object p = null;
                    for (; iter2.hasNext(); ) {
                        p = iter2.next();
                        if (param2.equals(p)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        select = false;
                        break;
                    }
                } else if (!param2.equals(param)) {
                    select = false;
                    break;
                }
            }

        } else {
            select = false;
        }
        return select;
    }
}
