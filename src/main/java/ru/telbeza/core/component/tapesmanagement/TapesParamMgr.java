package ru.telbeza.core.component.tapesmanagement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.io.config.VersionedGBeanReader;
import ru.telbeza.core.foundation.io.config.VersionedGBeanWriter;

/**
 * Keeps the list of tapes and the default tape. In shared mode they are read from and written to
 * the shared Admin file; otherwise to the config store given to the constructor.
 */
public class TapesParamMgr extends ConfigModel {

	/**
	 * These keys name the stored properties in both the shared file and the config store. Renaming
	 * one stops existing files from being read.
	 */
	public static String TAPES_PARAMS_PROP = "tapesParams";

	public static String DEFAULT_TAPES_PROP = "defaultTapes";

	public static String LABEL_PROP = "Label";

	public static String PARAM_PROP = "Parameters";

	private static final Logger LOGGER = Logger.getLogger(TapesParamMgr.class);

	/**
	 * Le fichier de paramètre communs Admin
	 */
	public static final String SHARED_FILE_PATH = System.getProperty("APPLISITE", "/") + File.separator + "tapesParams_1.xml";

	private List<TapesParam> tapesList_ = new ArrayList<TapesParam>();

	private TapesParam tapesDefault_;

	private boolean sharedMode_;

	private boolean writeEnabled_ = true;

	/**
	 * Constructor
	 *
	 * @param sharedMode true to manage the shared (Admin) tapes file, false for the config store.
	 * @param configStore config store that this instance reads and writes when not in shared mode.
	 */
	public TapesParamMgr(final boolean sharedMode, final String... configStore) {
		super();
		sharedMode_ = sharedMode;
		setConfigStore(configStore);
	}

	public boolean isSharedMode() {
		return sharedMode_;
	}

	public List<TapesParam> getTapesList() {
		return tapesList_;
	}

	public void setTapesList(final List<TapesParam> tapesList) {
		// The list is copied, but its entries are shared with the caller.
		tapesList_ = new ArrayList<TapesParam>(tapesList);
	}

	public TapesParam getTapesDefault() {
		return tapesDefault_;
	}

	public void setTapesDefault(final TapesParam tapes) {
		tapesDefault_ = tapes;
		LOGGER.info("Default tapes = " + tapesDefault_);
	}

	/**
	 * Retourne true si l'écriture sur les fichiers est autorisé.
	 *
	 * @return true si l'écriture sur les fichiers est autorisé.
	 */
	public boolean isWriteEnabled() {
		return writeEnabled_;
	}

	/**
	 * A missing file gives an empty list; any other failure disables dump so that a file which
	 * could not be read is not overwritten.
	 */
	@Override
	public synchronized Status load() {
		Status st;
		GBeanI gbean = null;
		if (sharedMode_) {
			VersionedGBeanReader reader = new VersionedGBeanReader();
			st = reader.init(SHARED_FILE_PATH);
			if (st.isOK()) {
				try {
					gbean = reader.loadGBean();
				} catch (final IOException e) {
					// An IOException while reading becomes an IO_ERROR status, which disables dump
					// below.
					st = Status.fromErrorType("Cannot load the shared tapes. " + e.getMessage(), Status.IO_ERROR);
				}
			}
		} else {
			st = super.load();
			if (st.isOK()) {
				gbean = getGBean();
			}
		}
		if (gbean == null) {
			if (st.getErrorType() != Status.RESOURCE_NOT_FOUND) {
				// Nothing in this class sets the flag back to true, so dump stays refused for the
				// life of this instance.
				writeEnabled_ = false;
				LOGGER.error("Cannot load tapes parameters. " + st.getShortMsg());
				return st;
			}
			// A missing file or store starts an empty list with no default.
			gbean = new GBean();
		}
		readGBean(gbean);
		// Listeners are notified only when the list was actually replaced.
		notify(MODIFY_PROPERTY_SIGNAL);
		return Status.fromSuccess();
	}

	@Override
	public synchronized Status dump() {
		if (!writeEnabled_) {
			return Status.fromError("Dump is currently disabled on purpose because of a previous load error");
		}
		List<GBeanI> gbeanList = new ArrayList<GBeanI>(tapesList_.size());
		for (TapesParam p : tapesList_) {
			GBeanI g = new GBean();
			g.setString(LABEL_PROP, p.getLabel());
			g.setString(PARAM_PROP, p.getParam());
			gbeanList.add(g);
		}
		// The default is stored by label and found again on load by label. With duplicate labels,
		// the first matching entry becomes the default.
		String defaultLabel = tapesDefault_ != null ? tapesDefault_.getLabel() : null;
		if (sharedMode_) {
			try {
				// Ecriture du fichier de paramètres communs admin (tapesParams_1.xml)
				VersionedGBeanWriter writer = new VersionedGBeanWriter();
				writer.init(SHARED_FILE_PATH);
				GBeanI gbean = new GBean();
				gbean.setList(TAPES_PARAMS_PROP, gbeanList);
				// With no default, the key is left out and loading then finds no default.
				if (defaultLabel != null) {
					gbean.setString(DEFAULT_TAPES_PROP, defaultLabel);
				}
				writer.dumpGBean(gbean);
				return Status.fromSuccess();
			} catch (final IOException e) {
				String msg = "Cannot dump the shared tapes. " + e.getMessage();
				LOGGER.error(msg);
				return Status.fromErrorType(msg, Status.IO_ERROR);
			}
		}
		setProperty(TAPES_PARAMS_PROP, gbeanList);
		// Outside shared mode, a null default is stored as a null property.
		setProperty(DEFAULT_TAPES_PROP, defaultLabel);
		return super.dump();
	}

	/**
	 * Entries with no label are skipped; the default is the first entry carrying the stored label.
	 */
	private void readGBean(final GBeanI gbean) {
		List<TapesParam> list = new ArrayList<TapesParam>();
		TapesParam defaultTapes = null;
		String defaultLabel = gbean.getString(DEFAULT_TAPES_PROP);
		List<GBeanI> beans = gbean.getList(TAPES_PARAMS_PROP);
		if (beans != null) {
			for (GBeanI g : beans) {
				TapesParam p = new TapesParam();
				p.setLabel(g.getString(LABEL_PROP));
				p.setParam(g.getString(PARAM_PROP));
				// Only the label is required; the parameters may be null.
				if (p.getLabel() == null) {
					LOGGER.info("Tapes with no label. Not included it in the list");
					continue;
				}
				list.add(p);
				// A null stored label never matches, so there is no default.
				if (defaultTapes == null && p.getLabel().equals(defaultLabel)) {
					defaultTapes = p;
				}
			}
		}
		// Both fields are replaced with new objects. Table models still holding the old entries no
		// longer match the manager's default.
		tapesList_ = list;
		tapesDefault_ = defaultTapes;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getModelID() {
		return "default_1";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setEmptyProperties() {
	}
}
