/*
 * Supplies the SDS protocol icon and the images of its data formats, read from the protocol's
 * GBean configuration. The constructor passes that GBean to init. init builds a SdsResourceConfig
 * holding the icon and registers an image for each non-empty entry of "FormatList". Without a
 * GBean, getConfig later creates a default config that points to a bundled image. Default images
 * for any URI or URIConfig are the protocol icon.
 */
package ru.telbeza.core.business.io.protocols.sds;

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
 * Класс SdsResourceBuilder предоставляет иконку поставщика SDS и изображения
 * форматов его данных.
 */
public class SdsResourceBuilder extends IOResourceBuilder
{
    public static final  String  STANDARD_SDS_ICON_KEY = "SdsIcon";

    private SdsResourceConfig config_;
    
    public SdsResourceBuilder() {
        // Looks up the configuration by the protocol's name, so the SdsProtocol singleton is
        // created first if needed.
        init(getSpecifiedProtocolGBean(SdsProtocol.instance().getName()));
    }
    
    @Override
    public Image getProtocolImage() {
        // Both SdsResourceConfig constructors store a ResourceImage under this key, which the cast
        // requires.
        ResourceImage ri = (ResourceImage)getConfig().getProperty(STANDARD_SDS_ICON_KEY);

        return getImage(ri);
    }

    @Override
    public Image getDefaultImage(URIConfig uriConfig) {
        return getProtocolImage();
    }

    @Override
    public Image getDefaultImage(URI uri) {
        // The URI is ignored; every item gets the protocol icon.
        return getDefaultImage((URIConfig)null);
    }

    @Override
    public ConfigI getConfig() {
        // Used when init received no GBean and so left the config unset; the default config points
        // to the bundled icon.
        if (config_ == null)
            config_ = new SdsResourceConfig();

        return config_;
    }

    @Override
    public void init(GBeanI gbean) {
        if (gbean != null) {
            GBeanI conf = gbean.getGBean("Config");
            config_ = new SdsResourceConfig(conf);

            // The list must be present; entries with no properties are skipped, and each other
            // entry names a format under "Format" and its image under "ImagePath".
            List<GBeanI> formatList = gbean.getList("FormatList");
            int formatCount = formatList.size();
            for (int i=0; i<formatCount; i++) {
                GBeanI gb = formatList.get(i);
                if (gb.getPropertyCount() > 0) {
                    String formatName = gb.getString("Format");
                    ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
                    // The format is resolved by name on the protocol, for example "SEIS" as
                    // registered by SdsProtocol.
                    addResourceImage(SdsProtocol.instance().getFormat(formatName), getImage(ri));
                }
            }
        }
    }

    public class SdsResourceConfig extends ConfigModel
    {
        public SdsResourceConfig() {
            init();
        }

        public SdsResourceConfig(GBeanI gbean) {
            // Takes the icon from the "SdsIcon" sub-bean and does not call init, so no bundled
            // default is set.
            setProperty(STANDARD_SDS_ICON_KEY, new ResourceImage(gbean.getGBean(STANDARD_SDS_ICON_KEY)));
        }

        @Override
        public String getModelID() {
            return null;
        }

        @Override
        protected void setEmptyProperties() {
            // Ignore
        }

        public void init() {
            // Default icon, loaded from the bundle path.
            setProperty(STANDARD_SDS_ICON_KEY, new ResourceImage("resources/sds.png", TypePath.BUNDLE_PATH));
        }

        @Override
        public GBeanI getGBean() {
            // Writes only the icon, under the same key the GBean constructor reads, so the saved
            // bean can be read back by that constructor.
            GBeanI gbean = new GBean();
            gbean.setGBean(STANDARD_SDS_ICON_KEY, ((ResourceImage)getProperty(STANDARD_SDS_ICON_KEY)).getGBean());
            return gbean;
        }

    }

}
