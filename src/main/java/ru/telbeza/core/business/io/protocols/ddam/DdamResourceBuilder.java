/*
 * Supplies the images used for the ddam protocol: one protocol icon plus one image per data
 * format. The constructor finds the protocol's GBean by the protocol's name and hands it to init.
 * init builds the config from the "Config" child and registers an image for each non-empty
 * "FormatList" entry. If no GBean is given, getConfig later creates a default config that points
 * at a bundled icon. Both getDefaultImage overloads return the protocol icon, whatever argument
 * they get.
 */
package ru.telbeza.core.business.io.protocols.ddam;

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
 * Init builder for ddam protocol.
 * 
 */
public class DdamResourceBuilder extends IOResourceBuilder {

  public static final String STANDARD_DDAM_ICON_KEY = "DdamIcon";

  /**
   * Config.
   */
  private DdamResourceConfig config_;

    /**
   * Constructor.
   */
  public DdamResourceBuilder() {
    // A null GBean leaves config_ unset here, so the default config is only built on the first
    // getConfig call.
    init(getSpecifiedProtocolGBean(DdamProtocol.instance().getName()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Image getProtocolImage() {
    ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_DDAM_ICON_KEY);
    return getImage(ri);
  }

  @Override
  public Image getDefaultImage(URIConfig uriConfig) {
    return getProtocolImage();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Image getDefaultImage(URI uri) {
    // The cast to URIConfig picks the other overload, so the URI itself is never looked at.
    return getDefaultImage((URIConfig) null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ConfigI getConfig() {
    if (config_ == null) {
      config_ = new DdamResourceConfig();
    }
    return config_;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void init(GBeanI gbean) {
    if (gbean != null) {
      // Init config.
      GBeanI conf = gbean.getGBean("Config");
      config_ = new DdamResourceConfig(conf);
      // Init format list.
      List<GBeanI> formatList = gbean.getList("FormatList");
      int formatCount = formatList.size();
      for (int i = 0; i < formatCount; i++) {
        GBeanI gb = formatList.get(i);
        // Entries with no properties are skipped, so an empty placeholder never reaches getString
        // or getGBean.
        if (gb.getPropertyCount() > 0) {
          String formatName = gb.getString("Format");
          ResourceImage ri = new ResourceImage(gb.getGBean("ImagePath"));
          // The format name is resolved through the protocol singleton, and the image through the
          // inherited getImage.
          this.addResourceImage(DdamProtocol.instance().getFormat(formatName), getImage(ri));
        }
      }
    }
  }

  /**
   * Class encapsulates IO Resource builder configuration.
   */
  public class DdamResourceConfig extends ConfigModel {

    /**
     * Constructor. Builds configuration.
     */
    public DdamResourceConfig() {
      init();
    }

    /**
     * Constructor. Builds configuration from gbean.
     * 
     * @param gbean GBean
     */
    public DdamResourceConfig(GBeanI gbean) {
      // Unlike the no-argument constructor, this one does not call init, so the icon comes only
      // from the gbean's "DdamIcon" child.
      setProperty(STANDARD_DDAM_ICON_KEY, new ResourceImage(gbean.getGBean(STANDARD_DDAM_ICON_KEY)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getModelID() {
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setEmptyProperties() {
    }

    /**
     * Initialization of configuration.
     */
    public void init() {
      setProperty(STANDARD_DDAM_ICON_KEY, new ResourceImage("resources/ddam.png",
          TypePath.BUNDLE_PATH));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GBeanI getGBean() {
      GBeanI gbean = new GBean();
      // Only the icon is written out; the cast relies on both constructors having stored a
      // ResourceImage under this key.
      gbean.setGBean(STANDARD_DDAM_ICON_KEY, ((ResourceImage) getProperty(STANDARD_DDAM_ICON_KEY))
          .getGBean());
      return gbean;
    }

  }

}
