package ru.telbeza.core.foundation.model.event;

import java.util.EventObject;

/**
 * Базовый класс для реализации всевозможных сигнальных событий.
 */
public class SignalEvent extends EventObject {

	/**
	 * Null until set by the three-argument constructor or setContent.
	 */
	private Object content_;

	private String name_;

	/**
	 * Конструктор класса.
	 */
	public SignalEvent(Object source) {
		super(source);
	}

	/**
	 * Конструктор класса.
	 * @param name имя события.
	 */
	public SignalEvent(String name, Object source) {
		super(source);
		name_ = name;
	}
	
	/**
	 * Конструктор класса.
	 * @param name имя события.
	 * @param c содержимое события.
	 */
	public SignalEvent(String name, Object source, Object c) {
		super(source);
		content_ = c;
		name_ = name;
	}

	/**
	 * Метод getter получения имени текущего события.
	 * @return имя текущего события.
	 */
	public String getName() {
		return name_;
	}
	
	/**
	 * Метод getter получения содержимого события.
	 * @return содержимое события.
	 */
	public Object getContent() {
		return content_;
	}
	
	/**
	 * Метод установки нового имени события.
	 * @param name имя события.
	 */
	public void setName(String name) {
		name_ = name;
	}
	
	/**
	 * Метод установки нового содержимого события.
	 * @param c содержимое события.
	 */
	public void setContent(Object c) {
		content_ = c;
	}
}
