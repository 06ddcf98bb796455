/*
 * Resolves images for Planner bean resources from a table that maps types to paths. registerImage
 * fills the table; init then builds a BeanResourceConfig that wraps every registered path as a
 * BUNDLE_PATH ResourceImage under the same key. getDefaultImage decodes a URI, reads its
 * "datatype" property and uses that as the key; getImage loads bundle paths as class resources and
 * other paths from the file system.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.awt.Image;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Класс организующий работу с ресурсами Bean(иконки и т.д.)
 * 
 * 
 */
public class BeanResourceBuilder extends IOResourceBuilder {
	private ConfigModel _config;
	private Map<String,String> _images = new HashMap<String, String>();

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.config.ConfigurableAgentI#getConfig()
	 */
	@Override
	public ConfigI getConfig() {
		return _config;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.io.IOResourceBuilder#getDefaultImage(java.net.URI)
	 */
	@Override
	public Image getDefaultImage(URI uri) {
		// Decoding goes through the encoder of the BeanProtocol singleton, whatever protocol the
		// URI names.
		URIConfig uriConfig = BeanProtocol.instance().getUriEncoder().decode(uri);
		return getDefaultImage(uriConfig);
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.io.IOResourceBuilder#getImage(ru.telbeza.core.foundation.io.IOResourceBuilder.ResourceImage)
	 */
	@Override
	protected Image getImage(ResourceImage ri) {
		if(ri.getType().equals(TypePath.BUNDLE_PATH)){
			// Class.getResource resolves a path without a leading "/" against BeanDatabase's
			// package, so "resources/file.png" is looked up under the beanprotocol package
			// directory.
			URL url = BeanDatabase.class.getResource(ri.getPath());
			return  new ImageIcon(url).getImage();
		} else {
			// Non-bundle paths are read as file-system file names by ImageIcon.
			return new ImageIcon(ri.getPath()).getImage();
		}
	}
	
	public Image getNodeImage(ResourceImage ri) {
		if(ri.getType().equals(TypePath.BUNDLE_PATH)){
			URL url = BeanDatabase.class.getResource(ri.getPath());
			return  new ImageIcon(url).getImage();
		} else {
			return new ImageIcon(ri.getPath()).getImage();
		}
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.config.GBeanI#init(ru.telbeza.core.foundation.common.config.GBeanI)
	 */
	@Override
	public void init(GBeanI gbean) {
    	// The argument is not used; each call rebuilds the config from the images registered so
    	// far.
    	_config = createConfig();
	}
	
	
    /**
     * Метод регистрации иконок для типов данных
     * 
     * @param type тип данных
     * @param path путь до иконки
     */
	public void registerImage(String type, String path) {
		_images.put(type, path);
	}

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.IOResourceBuilder#getDefaultImage(ru.telbeza.core.foundation.io.URIConfig)
     */
    @Override
    public Image getDefaultImage(URIConfig uriConfig) {
        String type = (String) uriConfig.getProperty("datatype");
        // A datatype with no registered image yields null, so the method returns null instead of
        // an image.
        ResourceImage ri = (ResourceImage)getConfig().getProperty(type);
        Image im = null;
        if(ri != null){
            im = getImage(ri);
        }
        return im;
    }

    /* (non-Javadoc)
     * @see ru.telbeza.core.foundation.io.IOResourceBuilder#getProtocolImage()
     */
    @Override
    public Image getProtocolImage(){
        // Relies on the "protocol" key that BeanProtocol registers before initializing the
        // builder.
        ResourceImage ri = (ResourceImage)getConfig().getProperty("protocol");
        return getImage(ri);
    }
	
	protected ConfigModel createConfig() {
		return new BeanResourceConfig();
	}
	
	/**
	 * Inner (non-static) class, so it reads the enclosing builder's _images table.
	 */
	public class BeanResourceConfig extends ConfigModel{

    	/**
    	 * Because the constructor fills the properties, a config reflects only the images
    	 * registered at the moment it is created.
    	 */
    	public BeanResourceConfig(){
    		init();
    	}
    	
        @Override
        public String getModelID() {
            return null;
        }

        @Override
        protected void setEmptyProperties() {
        }
        
        public void init(){
        	ResourceImage rim = null;
        	for(Object key : _images.keySet()){
        		String str = _images.get(key);
 	            // Every entry is tagged BUNDLE_PATH, so getImage always takes the class-resource
 	            // branch for these images.
 	            TypePath tpath = TypePath.BUNDLE_PATH;
 	            GBeanI gbean = new GBean();
 	            gbean.setProperty("Type",tpath.name());
 	            gbean.setProperty("Path",str);
 	            rim = new ResourceImage(gbean);
        		setProperty((String)key,rim);
        	}        	
        }        
    }
}
