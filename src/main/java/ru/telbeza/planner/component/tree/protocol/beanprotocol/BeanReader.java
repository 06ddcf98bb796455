package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.io.IOBuilder;

/**
 * Класс читателя данных из базы данных реализующей протокол ввода-вывода Planner bean.
 * 
 * 
 */
public abstract class BeanReader implements ReaderI {

	private BeanURIConfig _config;

	private List<Object> _data = new ArrayList<Object>();

	private Map<String, BeanLoader> _loaders;

	/* (non-Javadoc)
     * @see ru.telbeza.core.foundation.common.io.ReaderI#init(java.net.URI)
     */
    @Override
    public Status init(URI uri) {
    	_loaders = new HashMap<String, BeanLoader>();
		// A BeanURIConfig is expected. Another config type causes a ClassCastException.
		BeanURIConfig config = (BeanURIConfig)IOBuilder.instance().getURIEncoder(uri).decode(uri);
		if(config != null){
			_config = config;
			return Status.DEFAULT_SUCCESS;
		}
 		return Status.fromError("Reader init failed, could not decode URI "+uri);
	}
    
    /**
     * Метод извлечения набора данных.
     * 
     * @return набор данных
     */
    public List<Object> getData(){
        return _data;
    }

	/**
	 * Метод регистрации нового загрузчика набора данных.
	 * 
	 * @param type тип данных
	 * 
	 * @param loader загрузчик
	 */
	public void registerLoader(String type, BeanLoader loader){
		// The same type key replaces the loader registered before it.
		_loaders.put(type, loader);
	}
	
	/**
	 * Метод получения параметров URI
	 * 
	 *  @return параметры URI(отображение, название параметра-значение параметра)
	 */
	public Map<String, String> getParameters(){
		return _config.getParameters();
	}

	/**
	 * Метод загрузки данных.
	 * 
	 * @return статус операции
	 */
	@Override
	public Status load() {
		Map<String, String> parameters = getParameters();
		// The "type" parameter chooses the loader. If no loader is registered for it, the next
		// line fails with a NullPointerException.
		String type = parameters.get("type");
		String ident = parameters.get("ident");
		String kidtype = parameters.get("kidtype");
		
		BeanLoader loader = _loaders.get(type);
		loader.init(ident, kidtype);
		// Data is appended and never cleared, so a second load adds the same items again.
		_data.addAll(loader.load());

		return Status.fromCondition(true);
	}

}
