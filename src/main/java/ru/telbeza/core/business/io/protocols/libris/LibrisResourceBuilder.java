/*
 * Supplies the images for the Libris protocol and its formats. The constructor reads this
 * protocol's configuration bean. That bean gives a single protocol icon and one image per listed
 * format, and each format image is registered with its format. When no bean is found, getConfig
 * creates a default configuration that points at a bundled icon. Every default-image request
 * returns the protocol icon.
 */
package ru.telbeza.core.business.io.protocols.libris;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

/**
 * Builds the images of the Libris protocol and of its formats.
 * 
 * 
 */
public class LibrisResourceBuilder extends IOResourceBuilder {

    /**
     * Key under which the protocol icon is stored, both in the configuration and in the bean.
     */
    public static final String STANDARD_LIBRI_ICON_KEY = "LibriIcon";

    /**
     * Stays null until init receives a bean or getConfig is first called.
     */
    private LibrisResourceConfig config_;

    public LibrisResourceBuilder() {
        init(getSpecifiedProtocolGBean(LibrisProtocol.instance().getName()));
    }

    @Override
    public Image getProtocolImage() {
        // The icon is read from the configuration, which getConfig creates with defaults if
        // needed.
        ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_LIBRI_ICON_KEY);
        return getImage(ri);
    }

    @Override
    public Image getDefaultImage(URIConfig uriConfig) {
        return getProtocolImage();
    }

    /**
     * Always returns standard Libris.
     */
    @Override
    public Image getDefaultImage(URI uri) {
        // Passes a null config, which the overload ignores, so every URI gets the protocol icon.
        return getDefaultImage((URIConfig) null);
    }

    @Override
    public ConfigI getConfig() {
        if (config_ == null) {
            config_ = new LibrisResourceConfig();
        }
        return config_;
    }

    @Override
    public void init(GBeanI gbean) {
        // A null bean changes nothing, so the default configuration is used later.
        if (gbean != null) {
            GBeanI conf = gbean.getGBean("Config");
            config_ = new LibrisResourceConfig(conf);

            List<GBeanI> formatList = gbean.getList("FormatList");
            int formatCount = formatList.size();
            for (int i = 0; i < formatCount; i++) {
                GBeanI gb = formatList.get(i);
                // Entries without properties are skipped. Each other entry names a format and the
                // image bean to register for it.
                if (gb.getPropertyCount() > 0) {
                    String formatName = gb.getString("Format");
                    ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
                    addResourceImage(LibrisProtocol.instance().getFormat(formatName), getImage(ri));
                }
            }
        }
    }

    public class LibrisResourceConfig extends ConfigModel {

        /**
         * The default configuration points at the bundled "resources/libris.png" icon.
         */
        public LibrisResourceConfig() {
            init();
        }

        public LibrisResourceConfig(GBeanI gbean) {
            // Reads only the icon entry; the bean must contain it.
            setProperty(STANDARD_LIBRI_ICON_KEY,
                    new ResourceImage(gbean.getGBean(STANDARD_LIBRI_ICON_KEY)));
        }

        @Override
        public String getModelID() {
            return null;
        }

        @Override
        protected void setEmptyProperties() {
            // do nothing
        }
        /**
         * Initializes the config with default values for libris.
         */
        public void init() {
            setProperty(STANDARD_LIBRI_ICON_KEY, new ResourceImage("resources/libris.png",
                    TypePath.BUNDLE_PATH));
        }

        @Override
        public GBeanI getGBean() {
            // Writes only the icon entry, the same one that the bean constructor reads back.
            GBeanI gbean = new GBean();
            gbean.setGBean(STANDARD_LIBRI_ICON_KEY, ((ResourceImage) this
                    .getProperty(STANDARD_LIBRI_ICON_KEY)).getGBean());
            return gbean;
        }

    }

}
