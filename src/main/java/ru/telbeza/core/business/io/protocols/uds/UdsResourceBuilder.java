/*
 * Supplies the images shown for the Uds protocol and for each of its formats, built from the
 * protocol's configuration bean. The constructor fetches that bean and hands it to init, which
 * builds the icon config from its "Config" child and registers one image per non-empty entry of
 * "FormatList". If no bean was found, getConfig later builds a default config pointing at a
 * bundled icon. Requests for a default image, whether for a dataset or a URI, all resolve to that
 * single protocol icon.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.awt.Image;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class UdsResourceBuilder extends IOResourceBuilder {
    final public static String STANDARD_UDS_ICON_KEY = "UdsIcon";
    private UdsResourceConfig config_;

    public UdsResourceBuilder() {
        init(getSpecifiedProtocolGBean(UdsProtocol.instance().getName()));
    }

    @Override
    public Image getProtocolImage() {
        // The cast relies on the icon property holding a ResourceImage, which both config
        // constructors set under this key.
        ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_UDS_ICON_KEY);
        return getImage(ri);
    }

    @Override
    public Image getDefaultImage(URIConfig datasetinfo) {
        return getProtocolImage();
    }

    @Override
    public Image getDefaultImage(URI uri) {
        // The URI is not consulted; the dataset overload ignores its argument too, so a null
        // config is enough to reach the protocol icon.
        return getDefaultImage((URIConfig) null);
    }

    public ConfigI getConfig() {
        // When init received a null bean, config_ is still null here, so a default config with the
        // bundled icon is built on the first call and reused afterwards.
        if (config_ == null) config_ = new UdsResourceConfig();
        return config_;
    }

    public void init(GBeanI gbean) {
        // With no bean nothing is registered and config_ stays null, leaving getConfig to supply
        // the default.
        if (gbean == null) return;
        GBeanI conf = gbean.getGBean("Config");
        config_ = new UdsResourceConfig(conf);
        List<GBeanI> formatGBeans = gbean.getList("FormatList");
        for (Iterator iterator = formatGBeans.iterator(); iterator.hasNext(); ) {
            GBeanI formatGBean = (GBeanI) iterator.next();
            // Entries with no properties register no image.
            if (formatGBean.getPropertyCount() > 0) {
                String formatName = formatGBean.getString("Format");
                ResourceImage ri = new ResourceImage(formatGBean.getGBean("ImagePath"));
                // The format is looked up by name in the Uds protocol, and the image is loaded
                // immediately through getImage.
                addResourceImage(UdsProtocol.instance()
                        .getFormat(formatName), getImage(ri));
            }
        }
    }

    public static class UdsResourceConfig extends ConfigModel {
        public UdsResourceConfig() {
            super();
            init();
        }

        /**
         * Unlike the no-argument constructor this does not call init, so the icon comes only from
         * the bean's child of the same key.
         */
        public UdsResourceConfig(GBeanI gbean) {
            setProperty(STANDARD_UDS_ICON_KEY,
                    new ResourceImage(gbean.getGBean(STANDARD_UDS_ICON_KEY)));
        }

        public String getModelID() {
            return null;
        }

        protected void setEmptyProperties() {
        }

        public void init() {
            setProperty(STANDARD_UDS_ICON_KEY,
                    new ResourceImage("resources/uds.png", ru.telbeza.core.foundation.io.IOResourceBuilder.TypePath.BUNDLE_PATH));
        }

        /**
         * Writes the icon under the same child key the bean constructor reads, so a config saved
         * here and reloaded keeps its icon.
         */
        public GBeanI getGBean() {
            GBeanI gbean = new GBean();
            gbean.setGBean(STANDARD_UDS_ICON_KEY, ((ResourceImage) getProperty(STANDARD_UDS_ICON_KEY)).getGBean());
            return gbean;
        }
    }
}
