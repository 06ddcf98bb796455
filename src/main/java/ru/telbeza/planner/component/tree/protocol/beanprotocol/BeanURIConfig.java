package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Класс конфигурации входящих/выходящих данных используемая в базах данных реализующих протокол ввода вывода Planner bean.
 * 
 * 
 */
public class BeanURIConfig extends URIConfig{

	private Map<String, String> _parameters = new HashMap<String, String>();

	/**
	 * Метод параметров ввода/вывода.
	 * 
	 * @param parameters параметры ввода/вывода
	 */
	public void setParameters(Map<String, String> parameters){
		// The incoming map is copied, so later changes to the caller's map have no effect here.
		_parameters.clear();
		_parameters.putAll(parameters);
	}
	
	/**
	 * Метод получения параметров ввода/вывода.
	 * 
	 * @return параметры ввода/вывода
	 */
	public Map<String, String> getParameters(){
		return _parameters;
	}
	
    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.URIConfig#getProtocol()
     */
    @Override
    public IOProtocol getProtocol() {
        // Every BeanURIConfig reports the shared BeanProtocol singleton.
        return BeanProtocol.instance();
    }
}
