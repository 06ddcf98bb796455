/*
 * Supplies the XPS protocol icon and per-format images. The constructor looks up the protocol's
 * configuration bean by name and passes it to init. With a bean, init reads the icon from its
 * Config entry and an image for each listed format. Without one, getConfig later falls back to the
 * bundled resources/xps.png.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class XpsResourceBuilder extends IOResourceBuilder {

	private static final String STANDARD_ICON_KEY = "XpsIcon";

	private XpsResourceConfig config_;

	public XpsResourceBuilder() {
		init(this.getSpecifiedProtocolGBean(XpsProtocol.instance().getName()));
	}

	@Override
	public Image getProtocolImage() {
		// The icon comes from the XpsIcon property, set either from configuration or from the
		// bundled default.
		IOResourceBuilder.ResourceImage ri = (IOResourceBuilder.ResourceImage) getConfig().getProperty(STANDARD_ICON_KEY);
		return getImage(ri);
	}

	@Override
	public Image getDefaultImage(URIConfig uriConfig) {
		// The argument is ignored; every URI or config gets the protocol icon.
		return getProtocolImage();
	}

	@Override
	public Image getDefaultImage(URI uri) {
		return getDefaultImage((URIConfig) null);
	}

	@Override
	public ConfigI getConfig() {
		if (config_ == null) {
			config_ = new XpsResourceConfig();
		}
		return config_;
	}

	@Override
	public void init(GBeanI gbean) {
		if (gbean != null) {
			GBeanI conf = gbean.getGBean("Config");
			config_ = new XpsResourceConfig(conf);

			List<GBeanI> formatList = gbean.getList("FormatList");
			int formatCount = formatList.size();
			GBeanI gb;
			String formatName;
			IOResourceBuilder.ResourceImage ri;
			for (int i = 0; i < formatCount; i++) {
				gb = formatList.get(i);
				// Entries with no properties are skipped; each other entry maps its named format
				// to the image read from its ImagePath.
				if (gb.getPropertyCount() > 0) {
					formatName = gb.getString("Format");
					ri = new IOResourceBuilder.ResourceImage(gb.getGBean("ImagePath"));
					addResourceImage(XpsProtocol.instance().getFormat(formatName), getImage(ri));
				}
			}
		}
	}

	public static class XpsResourceConfig extends ConfigModel {

		public XpsResourceConfig() {
			init();
		}

		public XpsResourceConfig(GBeanI gbean) {
			GBeanI k = gbean.getGBean(STANDARD_ICON_KEY);
			setProperty(STANDARD_ICON_KEY, new IOResourceBuilder.ResourceImage(k));
		}

		@Override
		public String getModelID() {
			return null;
		}

		@Override
		protected void setEmptyProperties() {
		}

		public void init() {
			setProperty(STANDARD_ICON_KEY, new IOResourceBuilder.ResourceImage("resources/xps.png",
					IOResourceBuilder.TypePath.BUNDLE_PATH));
		}

		@Override
		public GBeanI getGBean() {
			GBeanI gbean = new GBean();
			// Only the icon is written back, the single property either constructor sets.
			gbean.setGBean(STANDARD_ICON_KEY, ((IOResourceBuilder.ResourceImage) getProperty(STANDARD_ICON_KEY))
					.getGBean());
			return gbean;
		}
	}
}
