/*
 * Supplies the icons for the wz protocol: a protocol-wide icon kept in a WzResourceConfig, and one
 * image per format registered through addResourceImage. The constructor passes the protocol's
 * GBean to init, which builds the config from its Config child and walks its FormatList. When no
 * GBean is found, getConfig later creates a config pointing at the bundled resources/wz.png, so
 * getProtocolImage still finds an icon.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class WzResourceBuilder extends IOResourceBuilder {

    /**
     * Property key under which the config stores the protocol icon; it is also the GBean child
     * name that WzResourceConfig reads and writes.
     */
    public static final String STANDARD_WZ_ICON_KEY = "WzIcon"; 

    private WzResourceConfig config_;

    public WzResourceBuilder() {
        init(getSpecifiedProtocolGBean(WzProtocol.instance().getName()));
    }

    public Image getProtocolImage() {
        ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_WZ_ICON_KEY);
        return getImage(ri);
    }
 
    /**
     * Both overloads ignore their argument and return the protocol icon, so every wz URI gets the
     * same default image.
     */
    public Image getDefaultImage(URIConfig uriConfig) {
        
        return getProtocolImage();
    }

    public Image getDefaultImage(URI uri) {
        return getDefaultImage((URIConfig)null);
    }

    public ConfigI getConfig() {
        if (config_ == null) {
            config_ = new WzResourceConfig();
        }
        return config_;
    }

    /**
     * A null GBean changes nothing, and config_ is left for getConfig to fill lazily.
     */
    public void init(GBeanI gbean) {
        if (gbean == null) {
            return;
        }
        // Config
        GBeanI conf = gbean.getGBean("Config");
        config_ = new WzResourceConfig(conf);
        // FormatList
        List<GBeanI> formatList = gbean.getList("FormatList");
        int formatCount = formatList.size();
        for (int idx = 0; idx < formatCount; ++idx) {
            GBeanI gb = formatList.get(idx);
            // Entries with no properties are skipped; each other entry maps the format named by
            // Format to the image described by ImagePath.
            if (gb.getPropertyCount() <= 0) {
                continue;
            }
            String formatName = gb.getString("Format");
            ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
            addResourceImage(
                    WzProtocol.instance().getFormat(formatName), getImage(ri)
                    );
        }
    }

    public class WzResourceConfig extends ConfigModel {

        public WzResourceConfig() {
            init();
        }

        public WzResourceConfig(GBeanI gbean) {
            setProperty(STANDARD_WZ_ICON_KEY, 
                    new ResourceImage(gbean.getGBean("WzIcon")));
        }

        public String getModelID() {
            return null;
        }

    protected void setEmptyProperties() {

        }

        public void init() {
        setProperty(STANDARD_WZ_ICON_KEY, 
                    new ResourceImage("resources/wz.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
        }

        /**
         * Writes the icon back under the same key that the GBean constructor reads, so a config
         * saved this way can be loaded again.
         */
        public GBeanI getGBean() {
            GBeanI gbean = new GBean();
            gbean.setGBean(STANDARD_WZ_ICON_KEY, 
                    ((ResourceImage) getProperty(STANDARD_WZ_ICON_KEY)).getGBean());
            return gbean;
        }
    }
}
