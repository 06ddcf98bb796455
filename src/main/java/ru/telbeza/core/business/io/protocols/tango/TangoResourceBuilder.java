package ru.telbeza.core.business.io.protocols.tango;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * This Class is used to create customizable images for Tango DataSource and
 * format.
 *
 */
public class TangoResourceBuilder extends IOResourceBuilder {

    /**
     * Loads any saved icon settings stored under this protocol's name; if none exist, init leaves
     * config_ null and getConfig builds the defaults.
     */
    public TangoResourceBuilder() {
        init(getSpecifiedProtocolGBean(TangoProtocol.instance().getName()));
    }

    /**
     * Returns the bundled default image of the protocol.
     *
     * @return the protocol image
     */
    public Image getProtocolImage() {
        // The protocol image is always this bundled icon, whatever the configured Tango icon.
        return ImageIconService.getGaiaIcon("sds.png").getImage();
    }

    public Image getDefaultImage(URIConfig cfg) {
        return getProtocolImage();
    }

    public Image getDefaultImage(URI uri) {
        // Every URI gets the same image, since the URIConfig overload ignores its argument.
        return getDefaultImage((URIConfig) null);
    }

    /**
     * ConfigI to create or manages the images of the Tango protocol.
     *
     * @return a ConfigI, created with default values if needed
     */
    public ConfigI getConfig() {
        // Lazily falls back to the default icon config when init got no GBean.
        if (config_ == null) {
            config_ = new TangoResourceConfig();
        }
        return config_;
    }

    /**
     * Initializes the builder from a GBean.
     *
     * @param gbean the GBean
     */
    public void init(GBeanI gbean) {
        if (gbean != null) {
            // A missing "Config" entry is not checked here; TangoResourceConfig(GBeanI) reads from
            // it directly.
            GBeanI conf = gbean.getGBean("Config");
            config_ = new TangoResourceConfig(conf);

            List<GBeanI> formatList = gbean.getList("FormatList");
            int formatCount = formatList.size();

            GBeanI gb;
            for (int i = 0; i < formatCount; i++) {
                gb = formatList.get(i);

                // Empty entries are skipped, so a blank placeholder in FormatList does not
                // register an image.
                if (gb.getPropertyCount() > 0) {
                    String formatName = gb.getString("Format");
                    IOResourceBuilder.ResourceImage ri =
                            new IOResourceBuilder.ResourceImage(gb.getGBean("ImagePath"));
                    // The format name must match one registered by TangoProtocol, such as "grid";
                    // otherwise getFormat's result is used as is.
                    addResourceImage(TangoProtocol.instance().getFormat(formatName), getImage(ri));
                }
            }
        }
    }
    // Members.
    private TangoResourceConfig config_;
    // Static members.
    /**
     * Name of the property corresponding to the Tango icon.
     */
    public static final String STANDARD_TANGO_ICON_KEY = "TangoIcon";

    /**
     * Contains the resources (icon) used to represent the Tango.
     *
     */
    public class TangoResourceConfig extends ConfigModel {

        /**
         * Initializes the configuration from a GBean.
         *
         * @param gbean the GBean.
         */
        public TangoResourceConfig(GBeanI gbean) {
            // The configuration is rebuilt only from the STANDARD_TANGO_ICON_KEY child; other
            // properties in the GBean are ignored.
            setProperty(
                    STANDARD_TANGO_ICON_KEY,
                    new IOResourceBuilder.ResourceImage(gbean.getGBean(STANDARD_TANGO_ICON_KEY)));
        }

        /**
         * Default constructor.
         */
        public TangoResourceConfig() {
            super();
            init();
        }

        public String getModelID() {
            return null;
        }

        protected void setEmptyProperties() {
        }

        /**
         * Initializes the icon with the default values.
         */
        public void init() {
            // Default icon path, resolved from the bundle instead of the file system.
            setProperty(
                    STANDARD_TANGO_ICON_KEY,
                    new IOResourceBuilder.ResourceImage(
                    "resources/folder_tango.png",
                    IOResourceBuilder.TypePath.BUNDLE_PATH));
        }

        /**
         * Creates a GBean from the configuration.
         *
         * @return the GBean built.
         */
        public GBeanI getGBean() {
            GBeanI gbean = new GBean();

            // The cast assumes the icon property always holds a ResourceImage, which both
            // constructors ensure.
            gbean.setGBean(STANDARD_TANGO_ICON_KEY, ((IOResourceBuilder.ResourceImage) getProperty(STANDARD_TANGO_ICON_KEY)).getGBean());
            return gbean;
        }
    }
}
