/*
 * Supplies images for the adaptor protocol: a protocol icon kept in an AdaptorResourceConfig, and
 * per-format images registered through addResourceImage. The constructor stores the protocol, then
 * init reads a bean whose "Config" entry holds the icon and whose "FormatList" holds
 * Format/ImagePath pairs. If no bean is found, config_ stays null and getConfig lazily creates a
 * config with the bundled default icon. Every default-image request returns the protocol icon,
 * whatever URI or config is passed.
 */
package ru.telbeza.core.integration.protocol;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class AdaptorResourceBuilder extends IOResourceBuilder {
    /**
     * Key of the icon both in the config's properties and in its GBean form.
     */
    public static final String STANDARD_ADAPTOR_ICON_KEY = "FoobarIcon";

    /**
     * Set by init from a bean, or created lazily by getConfig with the default icon.
     */
    private AdaptorResourceConfig config_;
    private AdaptorProtocol protocol_;

    /**
     * Holds the protocol icon under STANDARD_ADAPTOR_ICON_KEY and converts it to and from a GBean.
     */
    public class AdaptorResourceConfig extends ConfigModel {
        public AdaptorResourceConfig() {
            init();
        }

        /**
         * Reads the icon from the given bean instead of using the bundled default, so gbean must
         * hold a STANDARD_ADAPTOR_ICON_KEY entry.
         */
        public AdaptorResourceConfig(GBeanI gbean) {
            setProperty(STANDARD_ADAPTOR_ICON_KEY, new ResourceImage(gbean.getGBean(STANDARD_ADAPTOR_ICON_KEY)));
        }

        @Override
        public String getModelID() {
            return null;
        }

        @Override
        protected void setEmptyProperties() {

        }

        /**
         * Used by the no-argument constructor, so the bundled image is the fallback icon.
         */
        public void init() {
            setProperty(STANDARD_ADAPTOR_ICON_KEY, new ResourceImage("resources/nfs_mount.png", TypePath.BUNDLE_PATH));
        }

        @Override
        public GBeanI getGBean() {
            GBeanI gbean = new GBean();
            // Writes only the icon entry, the same entry the GBean constructor reads, so a bean
            // produced here can be read back into a new config.
            gbean.setGBean(STANDARD_ADAPTOR_ICON_KEY, ((ResourceImage)getProperty(STANDARD_ADAPTOR_ICON_KEY)).getGBean());
            return gbean;
        }
    }

    public AdaptorResourceBuilder(AdaptorProtocol protocol) {
        // init looks up formats through protocol_, so it has to be set first
        protocol_ = protocol;
        init(getSpecifiedProtocolGBean(protocol.getName()));
    }

    @Override
    public Image getProtocolImage() {
        // Goes through getConfig rather than config_, so the default icon is used when init had no
        // bean.
        ResourceImage ri = (ResourceImage)getConfig().getProperty(STANDARD_ADAPTOR_ICON_KEY);
        return getImage(ri);
    }

    @Override
    public Image getDefaultImage(URIConfig uriConfig) {
        return getProtocolImage();
    }

    @Override
    public Image getDefaultImage(URI uri) {
        // The URI is ignored, and passing null is harmless because the URIConfig overload does not
        // read its argument.
        return getDefaultImage((URIConfig) null);
    }

    @Override
    public ConfigI getConfig() {
        if (config_ == null) {
            config_ = new AdaptorResourceConfig();
        }
        return config_;
    }

    @Override
    public void init(GBeanI gbean) {
        // A null bean leaves config_ as it was.
        if (gbean != null) {
            GBeanI conf = gbean.getGBean("Config");
            config_ = new AdaptorResourceConfig(conf);
            List <GBeanI> formatList = gbean.getList("FormatList");
            int formatCount = formatList.size();
            for (int i = 0; i < formatCount; i++) {
                GBeanI gb = formatList.get(i);
                // List entries with no properties are skipped, so empty placeholders in FormatList
                // are tolerated.
                if (gb.getPropertyCount() > 0) {
                    String formatName = gb.getString("Format");
                    ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
                    // The format name is resolved through the protocol, so it must match one of
                    // the protocol's formats.
                    addResourceImage(protocol_.getFormat(formatName), getImage(ri));
                }
            }
        }
    }

}
