/*
 * URI configuration for the adaptor protocol that carries the protocol instance it belongs to.
 */
package ru.telbeza.core.integration.protocol;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

public class AdaptorURIConfig extends URIConfig {
    public static final String TYPE = "type";
    public static final String DOMAIN = "domain";
	
    private AdaptorProtocol protocol_;
    
    /**
     * Copies made through the copy constructor take protocol_ from the original config.
     */
    public AdaptorURIConfig(AdaptorProtocol protocol) {
        protocol_ = protocol;
    }
    
    /**
     * Shares the original's protocol_ object.
     */
    public AdaptorURIConfig(AdaptorURIConfig uriConfig) {
        super(uriConfig);
        protocol_ = uriConfig.protocol_;
    }
    
    @Override
    public IOProtocol getProtocol() {
        return protocol_;
    }

    @Override
    public void updateConfigFromModel(ModelI model) {
        // Only GeoData models change the config. The format is looked up with the same type string
        // that is stored as "Data Type", so the two stay consistent.
        if (model instanceof GeoData) {
            setProperty("Data Type", ((GeoData)model).getType());
            setProperty("Domain", ((GeoData)model).getDomain());
            setFormat(getProtocol().getFormat(((GeoData)model).getType()));
        }
    }
}
