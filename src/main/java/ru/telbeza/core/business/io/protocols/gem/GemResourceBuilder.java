/*
 * Supplies images for the Gem protocol: the constructor looks up the protocol's settings bean, and
 * init reads the protocol icon from its Config entry and one image per FormatList entry, attached
 * to the matching registered format. When no settings bean is found, init does nothing and
 * getConfig later builds a config holding a bundled default icon. Both default-image methods
 * return the protocol icon.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.awt.Image;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class GemResourceBuilder extends IOResourceBuilder {
	
	public static final String STANDARD_GEM_ICON_KEY 		= "GemIcon";
	private GemResourceConfig config_;
	
	
	public GemResourceBuilder() {
		// Use category GBean to initialize all the resources
		init(getSpecifiedProtocolGBean(GemProtocol.instance().getName()));
	}

	@Override
	public Image getProtocolImage() {
		// The icon is stored under STANDARD_GEM_ICON_KEY and cast back to ResourceImage here.
		ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_GEM_ICON_KEY);
		return getImage(ri);
	}

	@Override
	public Image getDefaultImage(URIConfig uriConfig) {
		return getProtocolImage();
	}

	@Override
	public Image getDefaultImage(URI uri) {
		// The URI is ignored; the null cast selects the URIConfig overload.
		return getDefaultImage((URIConfig)null);
	}

	@Override
	public ConfigI getConfig() {
		if (config_ == null)
			config_ = new GemResourceConfig();
		return config_;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(GBeanI gbean) {
		if (gbean != null) {
			GBeanI conf = gbean.getGBean("Config");
			// Replaces any config built earlier; the Config bean must exist, since the constructor
			// reads the icon from it without a null check.
			config_ = new GemResourceConfig(conf);
			
			List<GBeanI> formatList = (List<GBeanI>) gbean.getList("FormatList");
			int formatCount = formatList.size();
			
			for (int i = 0; i < formatCount; i++) {
				GBeanI gb = formatList.get(i);
				// Entries without properties are skipped; the others must name a format registered
				// by GemProtocol and carry an ImagePath bean.
				if (gb.getPropertyCount() > 0) {
					String formatName = gb.getString("Format");
	
					ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
	
					addResourceImage(GemProtocol.instance().getFormat(formatName), getImage(ri));
				}
			}
		}
	}		
	
	/**
	 * Gem Resource Config 
	 * 
	 */
	public static class GemResourceConfig extends ConfigModel {

		public GemResourceConfig() {
			init();			
		}
		/**
		 * Reads the icon from the given bean and, unlike the no-argument constructor, sets no
		 * bundled default.
		 */
		public GemResourceConfig(GBeanI gbean) {			
			setProperty(STANDARD_GEM_ICON_KEY, new ResourceImage(gbean.getGBean(STANDARD_GEM_ICON_KEY)));	
		}

		@Override
		public String getModelID() {
			return null;
		}

		@Override
		protected void setEmptyProperties() {
		}



		public void init() {
			setProperty(STANDARD_GEM_ICON_KEY, new ResourceImage("resources/folder_gem.png", TypePath.BUNDLE_PATH));
		}		
		
		@Override
		public GBeanI getGBean() {
			
			// Main GBean for Config
			GBeanI gbean = new GBean();

			// Writes back only the icon, under the same key the bean constructor reads, so the
			// config can be rebuilt from this bean.
			gbean.setGBean(STANDARD_GEM_ICON_KEY, ((ResourceImage) this.getProperty(STANDARD_GEM_ICON_KEY)).getGBean());
				
			return gbean;
		}	
	}	
}
