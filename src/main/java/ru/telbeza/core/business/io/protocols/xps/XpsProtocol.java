/*
 * Defines the XPS IO protocol as a single shared instance, set up under the translated name "Xps"
 * with the XPS URI encoder. registerFormats declares the fixed set of dataset formats, each keyed
 * by a short code. Loading the class registers an enum bean factory for the table view keys and
 * runs DatabaseInit.fromEnv once. The protocol also creates XPS data stores, databases and filters
 * and a cached resource builder. It exposes LOCK, which the grid writer holds while writing, and
 * canAddFormat keeps the format list to what is registered here.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.config.EnumGBeanFactory;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.toolkit.io.DatabaseInit;
import ru.telbeza.utils.Translator;

public class XpsProtocol extends IOProtocol {
	public static final String XPS_TYPE = "Xps";

	/**
	 * Each format code is passed to IOFormat as both the first and the fourth argument, together
	 * with the GROUP_ constant of equal value.
	 */
	public static final String FORMAT_HORIZONS = "HZ";
	public static final String FORMAT_REGIONALSTATICS = "RG";
	public static final String FORMAT_WATERBOTTOM = "FD";
	public static final String FORMAT_MUTE = "MU";
	public static final String FORMAT_VELOCITIES = "VI";
	public static final String FORMAT_GRIDS = "SGD";
	public static final String FORMAT_STATICS = "ST";
	public static final String FORMAT_SCATTERS = "XYZ";
	public static final String FORMAT_OTHER = "ANY";
	public static final String FORMAT_ABSORPTION = "QFT";
	public static final String FORMAT_COORDINATES = "XY";
	public static final String FORMAT_EDITION = "ED";
	public static final String FORMAT_ELEVATION = "EL";
	public static final String FORMAT_GAINS = "GX";
	public static final String FORMAT_LIMITS = "LIM";
	public static final String FORMAT_POLYGON = "POLY";
	public static final String FORMAT_SPREAD = "SPR";
	public static final String FORMAT_WELLS = "WELL";
	public static final String FORMAT_AZAN = "AZAN";
	public static final String FORMAT_FFILTER = "FCN";
	public static final String FORMAT_FKCHFILTER = "FKF";
	public static final String FORMAT_LIBRIMO = "LMO";
	public static final String FORMAT_SEL = "SEL";


    /**
     * Each group code equals the FORMAT_ code of the same kind; for example GROUP_SGD and
     * FORMAT_GRIDS are both "SGD".
     */
    public static final String GROUP_HZ = "HZ"; // Горизонты
    public static final String GROUP_RG = "RG"; // Региональные статики
    public static final String GROUP_FD = "FD"; // Данные по дну
    public static final String GROUP_MU = "MU"; // Муты
    public static final String GROUP_VI = "VI"; // Скорости
    public static final String GROUP_SGD = "SGD"; // Геометрия 3D
    public static final String GROUP_ST = "ST"; // Статики
    public static final String GROUP_SC = "XYZ"; // Разброс
    public static final String GROUP_OT = "ANY"; // Другие
    public static final String GROUP_QFT = "QFT"; // Поглощения
    public static final String GROUP_XY = "XY"; // Координаты
    public static final String GROUP_ED = "ED"; // Изменения
    public static final String GROUP_EL = "EL"; // Высоты
    public static final String GROUP_GX = "GX"; // Усиления
    public static final String GROUP_LIM = "LIM"; // Границы
    public static final String GROUP_POLY = "POLY"; // Полигоны
    public static final String GROUP_SPR = "SPR"; // Расстановки
    public static final String GROUP_WELL = "WELL"; // Скважины
    public static final String GROUP_AZAN = "AZAN"; // Азимутальная анизотропия
    public static final String GROUP_SEL = "SEL"; // Выборки
    public static final String GROUP_FFILTER = "FCN"; // F-фильтры
    public static final String GROUP_FKCHFILTER = "FKF"; // FKCH фильтры
    public static final String GROUP_LIBRIMO = "LMO"; // Соответствия

    
	/**
	 * Shared monitor for XPS writes; XpsGridsWriter.dumpParameters synchronizes on it around its
	 * database write.
	 */
	public static final Object LOCK = new Object();

	private static final Logger LOGGER = Logger.getLogger(XpsProtocol.class);

	static {
		// Runs once when the class loads, so this factory registration and the environment-based
		// database setup happen before the first instance() call returns.
		GBeanFactoriesManager.registerFactory("XpsTableViewKeys", XpsDataDescription.TableViewKeys.class,
				new EnumGBeanFactory("XpsTableViewKeys", XpsDataDescription.TableViewKeys.class));

		DatabaseInit.fromEnv();
	}

	/**
	 * Assigned on the first instance() call and returned unchanged afterwards.
	 */
	private static XpsProtocol instance_;

	/**
	 * Built on first use by getResourceBuilder.
	 */
	private IOResourceBuilder rsrcBuilder_;
	
	/**
	 * Lazily creates the singleton instance.
	 */
	public static XpsProtocol instance() {
		if (instance_ == null) {
            instance_ = new XpsProtocol();
        }
		return instance_;
	}
    
	private XpsProtocol() {
		// The registered protocol name is whatever Translator returns for "Xps", not necessarily
		// that literal.
		init(Translator.translate("Xps"), XpsURIEncoder.instance());
	}

	@Override
	protected void registerFormats() {

		// One format is registered for each of the 23 FORMAT_ constants, though not in declaration
		// order. Every format uses XpsDatasetResourceHandler, and all but SGD use the generic
		// dataset reader and writer.
		this.registerFormat(new IOFormat(FORMAT_HORIZONS, XpsProtocol.GROUP_HZ, "Horizons", FORMAT_HORIZONS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

        this.registerFormat(new IOFormat(FORMAT_REGIONALSTATICS, XpsProtocol.GROUP_RG, "Regional statics", FORMAT_REGIONALSTATICS,
                XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));
		
		this.registerFormat(new IOFormat(FORMAT_WATERBOTTOM, XpsProtocol.GROUP_FD, "Water bottoms", FORMAT_WATERBOTTOM,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_MUTE, XpsProtocol.GROUP_MU, "Mutes", FORMAT_MUTE,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_VELOCITIES, XpsProtocol.GROUP_VI, "Velocities", FORMAT_VELOCITIES,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_STATICS, XpsProtocol.GROUP_ST, "Statics", FORMAT_STATICS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));
		
		this.registerFormat(new IOFormat(FORMAT_SCATTERS, XpsProtocol.GROUP_SC, "Scatters", FORMAT_SCATTERS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_OTHER, XpsProtocol.GROUP_OT, "Others", FORMAT_OTHER,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));
		
		// Only the SGD format has its own reader and writer; XpsGridsWriter keeps a single sgd row
		// per version and ident.
		this.registerFormat(new IOFormat(FORMAT_GRIDS, XpsProtocol.GROUP_SGD, "3D Geometry", FORMAT_GRIDS,
				XpsGridsReader.class, XpsGridsWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_ABSORPTION, XpsProtocol.GROUP_QFT, "Absorptions", FORMAT_ABSORPTION,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));
		
		this.registerFormat(new IOFormat(FORMAT_COORDINATES, XpsProtocol.GROUP_XY, "Coordinates", FORMAT_COORDINATES,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_EDITION, XpsProtocol.GROUP_ED, "Editions", FORMAT_EDITION,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_ELEVATION, XpsProtocol.GROUP_EL, "Elevations", FORMAT_ELEVATION,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_GAINS, XpsProtocol.GROUP_GX, "Gains", FORMAT_GAINS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_LIMITS, XpsProtocol.GROUP_LIM, "Limits", FORMAT_LIMITS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_POLYGON, XpsProtocol.GROUP_POLY, "Polygons", FORMAT_POLYGON,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_SPREAD, XpsProtocol.GROUP_SPR, "Spreads", FORMAT_SPREAD,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_WELLS, XpsProtocol.GROUP_WELL, "Wells", FORMAT_WELLS,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_AZAN, XpsProtocol.GROUP_AZAN, "Azimuthal anisotropies", FORMAT_AZAN,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_SEL, XpsProtocol.GROUP_SEL, "Selections", FORMAT_SEL,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

		this.registerFormat(new IOFormat(FORMAT_LIBRIMO, XpsProtocol.GROUP_LIBRIMO, "Correspondences", FORMAT_LIBRIMO,
				XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

        this.registerFormat(new IOFormat(FORMAT_FFILTER, XpsProtocol.GROUP_FFILTER, "F filters", FORMAT_FFILTER,
                XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

        this.registerFormat(new IOFormat(FORMAT_FKCHFILTER, XpsProtocol.GROUP_FKCHFILTER, "FKCH filters", FORMAT_FKCHFILTER,
                XpsDatasetReader.class, XpsDatasetWriter.class, XpsDatasetResourceHandler.class));

	}

	@Override
	protected Class getDefaultResourceHandler() {
		// Same handler class that every format in registerFormats uses.
		return XpsDatasetResourceHandler.class;
	}

	/**
	 * Each call returns a fresh XpsDBConfig with nothing taken from the project.
	 */
	@Override
	public DBConfig createDataStore(Project project) {
		// the project is not used
		return new XpsDBConfig();
	}

	@Override
	public DBConfig createDataStore(URI uri) {
		DBConfig dbConfig = new XpsDBConfig();
		// The URI must decode to an XpsURIConfig; a null result or another type makes this line
		// throw. Its project becomes the store location.
		XpsURIConfig uriConfig = (XpsURIConfig) XpsURIEncoder.instance().decode(uri);
		dbConfig.setLocation(uriConfig.getProject());
		return dbConfig;
	}

	@Override
	protected DataBase createDataBase(DBConfig dbConfig) throws IOException {
		XpsDataBase db = new XpsDataBase();
		// A failed init is logged and rethrown as an IOException with the same short message, so a
		// database is returned only when its init succeeded.
		Status status = db.init(dbConfig);
		if (status.isOK())
			return db;
		else {
			LOGGER.error(status.getShortMsg());
			throw new IOException(status.getShortMsg());
		}
	}

	@Override
	public DBFilter createDBFilter() {
		// Each call returns a new filter.
		return new XpsDBFilter();
	}

	@Override
	public boolean canHaveCustomDatabase() {
		return true;
	}

	@Override
	public IOResourceBuilder getResourceBuilder() {
		// Created on the first call and reused; the builder's constructor reads this protocol's
		// name through instance().
		if (rsrcBuilder_ == null) {
			rsrcBuilder_ = new XpsResourceBuilder();
		}
		return rsrcBuilder_;

	}

	@Override
	public boolean canAddFormat() {
		// Callers cannot add formats beyond those registered in registerFormats.
		return false;
	}
	
	@Override
	public StaticProperty[] getExtendedKeysList() {
		return XpsDataDescription.PROPERTIES;
	}
}
