/*
 * Supplies images and colour hints for prodfile resources. Per-file icons come from the file
 * protocol's builder: the file path is taken from the prodfile URI or config and wrapped as a file
 * URI before delegating. The protocol icon comes from a lazily created config holding a bundled
 * image, and the colour hint is looked up from the resource's Status property.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import java.awt.Color;
import java.awt.Image;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.file.FileResourceBuilder;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;

public class ProdfileResourceBuilder extends IOResourceBuilder{

	public final static String STANDARD_PRODFILE_ICON_KEY = "ProdfileIcon";

	/**
	 * Created on first getConfig call; the constructor's init call does not fill it, because init
	 * is overridden to do nothing.
	 */
	private ProdfileResourceConfig config_;
	private FileResourceBuilder delegate_;

	/**
	 * Maps a job status to its display colour; a status not listed here gets no hint.
	 */
	private static final Map<String, Color> COLOR_HINTS_MAP = new HashMap<String, Color>();
	static {
		COLOR_HINTS_MAP.put("ABORT", Color.RED);
		COLOR_HINTS_MAP.put("ALIVE", Color.BLUE);
		COLOR_HINTS_MAP.put("BLOCK", Color.ORANGE);
		COLOR_HINTS_MAP.put("END", Color.GREEN.darker());
		COLOR_HINTS_MAP.put("HELP", Color.ORANGE);
		COLOR_HINTS_MAP.put("WAIT", Color.BLUE.darker());
		COLOR_HINTS_MAP.put("XFER", Color.GRAY);
	}

	public ProdfileResourceBuilder() {
		init(getSpecifiedProtocolGBean(ProdfileProtocol.instance().getName()));
		// The cast assumes the file protocol's builder is a FileResourceBuilder, whose icon choice
		// is reused for every prodfile path.
		delegate_ = (FileResourceBuilder)FileProtocol.instance().getResourceBuilder();
	}

	public Image getProtocolImage() {
		ResourceImage ri = (ResourceImage) getConfig().getProperty(STANDARD_PRODFILE_ICON_KEY);
		return getImage(ri);
	}

	public Image getDefaultImage(URIConfig uriConfig) {
		String path = (String)uriConfig.getProperty(ProdfileURIConfig.PATH_KEY);
		return getImageFromPath(path);
	}

	public Image getDefaultImage(URI uri) {
		String path = ProdfileURIEncoder.extractFilePath(uri.getPath());
		return getImageFromPath(path);
	}

	/**
	 * @param path path to the file
	 * @return image given by the file resource builder for that file
	 */
	private Image getImageFromPath(String path) {
		try {
			return delegate_.getDefaultImage(new URI("file", "", path, null));
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public Color getResourceColorHint(DataDescription desc) {
		final String status = (String)desc.getProperty(ProdfileDataDescription.KEY_STATUS);
		// Both a missing status and one absent from the map give null, meaning no colour hint.
		return status == null ? null : COLOR_HINTS_MAP.get(status);
	}

	@Override
	public void init(GBeanI gbean) {
		//do nothing;
	}

	public ConfigI getConfig() {
		if (config_ == null) {
			config_ = new ProdfileResourceConfig();
		}
		return config_;
	}

	/**
	 * Holds only the protocol icon: the no-argument form uses the bundled prodfile.png, the GBean
	 * form reads it from the bean, and getGBean writes it back under the same key.
	 */
	public static class ProdfileResourceConfig extends ConfigModel{

		public ProdfileResourceConfig() {
			init();
		}

		public ProdfileResourceConfig(GBeanI gbean) {
			// This constructor skips init, so the icon comes only from the bean.
			setProperty(STANDARD_PRODFILE_ICON_KEY, new ResourceImage(gbean.getGBean(STANDARD_PRODFILE_ICON_KEY)));
		}

		public String getModelID() {
			return null;
		}

		protected void setEmptyProperties() {
			//nothing
		}

		public void init() {
			setProperty(STANDARD_PRODFILE_ICON_KEY, new ResourceImage("resources/prodfile.png", TypePath.BUNDLE_PATH));
		}

		public GBeanI getGBean() {
			GBeanI gbean = new GBean();
			// The cast holds because both constructors store a ResourceImage under this key.
			gbean.setGBean(STANDARD_PRODFILE_ICON_KEY, ((ResourceImage)getProperty(STANDARD_PRODFILE_ICON_KEY)).getGBean());

			return gbean;
		}
	}
}
