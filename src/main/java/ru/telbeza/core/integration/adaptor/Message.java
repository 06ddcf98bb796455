package ru.telbeza.core.integration.adaptor;

import java.util.List;

/**
 * Message passed along the processors of an adaptor: the parameters of the request and the data that each
 * processor hands on to the next one.
 */
public class Message {

    /**
     * The parameters stay the same for the message's whole life; only the data is replaced from
     * one processor to the next.
     */
    private final List<String> parameters_;
    private Object data_;

    public Message(List<String> parameters, Object data) {
        parameters_ = parameters;
        data_ = data;
    }

    public List<String> getParameters() {
        return parameters_;
    }

    public Object getData() {
        return data_;
    }

    public void setData(Object data) {
        data_ = data;
    }
}
