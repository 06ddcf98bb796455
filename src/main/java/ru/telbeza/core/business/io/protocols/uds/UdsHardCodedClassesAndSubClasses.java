/*
 * Holds a fixed table that maps each UDS main class entity to the set of sub-class entities it is
 * known to have, plus a small set of main classes marked as supported for import. Every entity is
 * built once, either as a constant or inline in the static block, through the entity and
 * entityClass factories. Every link goes through register, either directly or through a per-class
 * helper such as registerVelocity. The table is filled once when the class loads, and the two
 * public methods only read it: getSubClasses for one main class and getSupportedClasses for the
 * import set.
 */
package ru.telbeza.core.business.io.protocols.uds;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * A naive version of selection of specific extensions based on hard code knowledge.
 * See {@link #getSubClasses(UdsEntity)}.
 */
public final class UdsHardCodedClassesAndSubClasses {

	/**
	 * Main class for the velocity types registered in the static block; it is one of the three
	 * import-supported classes. The four public velocity sub-class constants below are the same
	 * objects that getSubClasses returns for this key.
	 */
	public static final UdsEntity VELOCITY_CLASS = entityClass("velocity", "VZ");
	public static final UdsEntity TIME_RMS_SUB_CLASS = entity("time_rms", "VL_TIME_RMS");
	public static final UdsEntity TIME_INTERVAL_SUB_CLASS = entity("time_interval", "VL_TIME_INT");
	public static final UdsEntity TIME_FOC_SUB_CLASS = entity("time_foc", "VL_TIME_CNS");
	public static final UdsEntity DEPTH_INTERVAL_SUB_CLASS = entity("depth_interval", "VL_DEPTH_INT");

	/**
	 * Import-supported main class whose sub-classes include NORMAL_SUB_CLASS alongside its own
	 * list.
	 */
	public static final UdsEntity MAPDATA_CLASS = entityClass("mapdata", "LG");
	/**
	 * A single object registered under three keys: the datacatalog, interpolation and mapdata
	 * classes.
	 */
	public static final UdsEntity NORMAL_SUB_CLASS = entity("normal", "QCEXAM");

	/**
	 * Import-supported main class; GENERIC_SUB_CLASS is the only sub-class registered for it.
	 */
	public static final UdsEntity HORIZON_CLASS = entityClass("horizon", "HZ");
	public static final UdsEntity GENERIC_SUB_CLASS = entity("generic", "GENERIC");

	/**
	 * Built with a UDS name only and no second name, as are the semblance and generic classes; its
	 * sub-classes are built the same way.
	 */
	public static final UdsEntity SEISMIC_CLASS = entityClass("seismic");
	/**
	 * The classes from here down are private and serve only as keys inside this table;
	 * getSubClasses finds their entries only for a key the multimap treats as equal to one of
	 * them.
	 */
	private static final UdsEntity DATACATALOG_CLASS = entityClass("datacatalog", "DC");
	private static final UdsEntity INTERPOLATION_CLASS = entityClass("iterpolation", "IT");
	private static final UdsEntity TREX_CLASS = entityClass("trex", "TX");
	private static final UdsEntity DISPLAY_CLASS = entityClass("display", "DI");
	private static final UdsEntity PICKS_CLASS = entityClass("picks", "PK");
	private static final UdsEntity GRIDDING_CLASS = entityClass("gridding", "GD");
	private static final UdsEntity BACKUPS_CLASS = entityClass("backups", "BU");
	private static final UdsEntity NEURALNETWORK_CLASS = entityClass("neuralnetwork", "NN");
	private static final UdsEntity NAVUTIL_CLASS = entityClass("navutil", "NU");
	private static final UdsEntity SHAPES_CLASS = entityClass("shapes", "SH");
	private static final UdsEntity ATTRIBUTESET_CLASS = entityClass("attributeset", "AS");
	private static final UdsEntity FILTERS_CLASS = entityClass("filters", "FL");
	private static final UdsEntity GEOMETRY_CLASS = entityClass("geometry", "GM");
	private static final UdsEntity SEMBLANCE_CLASS = entityClass("semblance");
	private static final UdsEntity GENERIC_CLASS = entityClass("generic");
	private static final UdsEntity SCPROCESS_CLASS = entityClass("scprocess", "SC");
	private static final UdsEntity MUTE_CLASS = entityClass("mute", "MU");
	private static final UdsEntity ATTRDATA_CLASS = entityClass("attrdata", "AD");
	private static final UdsEntity GEOMDATA_CLASS = entityClass("geomdata", "GA");
	private static final UdsEntity LINE_CLASS = entityClass("line", "LN");
	private static final UdsEntity LINETIE_CLASS = entityClass("linetie", "LT");
	private static final UdsEntity COEFFICIENTS_CLASS = entityClass("coefficients", "CF");
	private static final UdsEntity FILEBANK_CLASS = entityClass("filebank", "FB");

	/**
	 * Main class to sub-classes; HashMultimap keeps each key's values in a hash set, so one key
	 * holds many sub-classes. It must be declared before the static block, because static
	 * initializers run in text order and register would otherwise put into a null map.
	 */
	private static final HashMultimap<UdsEntity, UdsEntity> SUB_CLASSES_BY_CLASS = HashMultimap.create();

    /**
     * The main classes offered for import, a subset of the table's keys.
     */
    private static final Set<UdsEntity> IMPORT_SUPPORTED_CLASSES =  Sets.newHashSet(VELOCITY_CLASS, HORIZON_CLASS, MAPDATA_CLASS);

	static {
		// Velocity links cover plain, gridded (_G names) and _SL variants of time, depth and
		// horizon types. The public sub-class constants are registered by reference, so the table
		// holds those same objects rather than new ones.
		registerVelocity(DEPTH_INTERVAL_SUB_CLASS);
		registerVelocity(entity("depth_invfoc", "VL_DEPTH_SNC"));
		registerVelocity(entity("time_avg", "VL_TIME_AVG"));
		registerVelocity(entity("time_dpt", "VL_TIME_DPT"));
		registerVelocity(TIME_INTERVAL_SUB_CLASS);
		registerVelocity(TIME_RMS_SUB_CLASS);
		registerVelocity(TIME_FOC_SUB_CLASS);
		registerVelocity(entity("time_eta", "VL_TIME_ETA"));
		registerVelocity(entity("time_dpx", "VL_TIME_DPX"));
		registerVelocity(entity("time_dpy", "VL_TIME_DPY"));
		registerVelocity(entity("time_invfoc", "VL_TIME_SNC"));
		registerVelocity(entity("time_sem", "VL_TIME_SEM"));
		registerVelocity(entity("horiz_avg", "VL_HORIZ_AVG"));
		registerVelocity(entity("horiz_dpt", "VL_HORIZ_DPT"));
		registerVelocity(entity("horiz_int", "VL_HORIZ_INT"));
		registerVelocity(entity("horiz_rms", "VL_HORIZ_RMS"));
		registerVelocity(entity("horiz_tim", "VL_HORIZ_TIM"));
		registerVelocity(entity("gridded_depth_interval", "VL_DEPTH_INT_G"));
		registerVelocity(entity("gridded_depth_invfoc", "VL_DEPTH_SNC_G"));
		registerVelocity(entity("gridded_time_avg", "VL_TIME_AVG_G"));
		registerVelocity(entity("gridded_time_dpt_", "VL_TIME_DPT_G"));
		registerVelocity(entity("gridded_time_interval", "VL_TIME_INT_G"));
		registerVelocity(entity("gridded_time_rms", "VL_TIME_RMS_G"));
		registerVelocity(entity("gridded_time_invfoc", "VL_TIME_SNC_G"));
		registerVelocity(entity("gridded_time_foc", "VL_TIME_CNS_G"));
		registerVelocity(entity("gridded_time_eta", "VL_TIME_ETA_G"));
		registerVelocity(entity("depth_int_sl", "VL_DEPTH_INT_SL"));
		registerVelocity(entity("depth_invfoc_sl", "VL_DEPTH_SNC_SL"));
		registerVelocity(entity("time_avg_sl", "VL_TIME_AVG_SL"));
		registerVelocity(entity("time_dpt_sl", "VL_TIME_DPT_SL"));
		registerVelocity(entity("time_int_sl", "VL_TIME_INT_SL"));
		registerVelocity(entity("time_rms_sl", "VL_TIME_RMS_SL"));
		registerVelocity(entity("time_invfoc_sl", "VL_TIME_SNC_SL"));
		registerVelocity(entity("time_foc_sl", "VL_TIME_CNS_SL"));
		registerVelocity(entity("time_eta_sl", "VL_TIME_ETA_SL"));
		registerVelocity(entity("gridded_horiz_avg", "VL_HORIZ_AVG_G"));
		registerVelocity(entity("gridded_horiz_dpt", "VL_HORIZ_DPT_G"));
		registerVelocity(entity("gridded_horiz_int", "VL_HORIZ_INT_G"));
		registerVelocity(entity("gridded_horiz_rms", "VL_HORIZ_RMS_G"));
		registerVelocity(entity("gridded_horiz_tim", "VL_HORIZ_TIM_G"));
		registerVelocity(entity("horiz_avg_sl", "VL_HORIZ_AVG_SL"));
		registerVelocity(entity("horiz_dpt_sl", "VL_HORIZ_DPT_SL"));
		registerVelocity(entity("horiz_int_sl", "VL_HORIZ_INT_SL"));
		registerVelocity(entity("horiz_rms_sl", "VL_HORIZ_RMS_SL"));
		registerVelocity(entity("horiz_tim_sl", "VL_HORIZ_TIM_SL"));
		registerVelocity(entity("depth_avg", "VL_DEPTH_AVG"));
		registerVelocity(entity("gridded_depth_avg", "VL_DEPTH_AVG_G"));
		registerVelocity(entity("depth_avg_sl", "VL_DEPTH_AVG_SL"));
		registerVelocity(entity("horizon_full", "VL_HORIZON_FULL"));

		// The same NORMAL_SUB_CLASS object goes under datacatalog and interpolation here and under
		// mapdata further down.
		register(DATACATALOG_CLASS, NORMAL_SUB_CLASS);
		register(INTERPOLATION_CLASS, NORMAL_SUB_CLASS);
		registerTrex(entity("swath", "SWATH"));
		registerTrex(entity("swathaux", "SWATHAUX"));
		registerTrex(entity("excur", "EXCUR"));
		registerTrex(entity("excuraux", "EXCURAUX"));
		registerTrex(entity("output", "OUTPUT"));
		registerTrex(entity("outputaux", "OUTPUTAUX"));
		registerTrex(entity("outline", "OUTLINE"));
		registerTrex(entity("outlineaux", "OUTLINEAUX"));
		registerTrex(entity("outref", "OUTREF"));
		register(DISPLAY_CLASS, entity("colormap_t", "DI_COLORMAP_T"));
		// Picks sub-classes reuse UDS names also used under velocity, such as time_avg, but they
		// are separate objects with PK_ names. Each stays filed under its own main class, since
		// the multimap keeps values per key.
		registerPicks(entity("depth_int", "PK_DEPTH_INT"));
		registerPicks(entity("depth_snc", "PK_DEPTH_SNC"));
		registerPicks(entity("time_avg", "PK_TIME_AVG"));
		registerPicks(entity("time_dpt", "PK_TIME_DPT"));
		registerPicks(entity("time_int", "PK_TIME_INT"));
		registerPicks(entity("time_rms", "PK_TIME_RMS"));
		registerPicks(entity("time_dpx", "PK_TIME_DPX"));
		registerPicks(entity("time_dpy", "PK_TIME_DPY"));
		registerMapdata(entity("mgid", "MGID"));
		registerMapdata(entity("shots", "SHOTS"));
		registerMapdata(entity("recvers", "RECVERS"));
		registerMapdata(entity("relations", "RELATIONS"));
		registerMapdata(entity("patterns", "PATTERNS"));
		registerMapdata(entity("edits", "EDITS"));
		registerMapdata(entity("picks", "PICKS"));
		registerMapdata(entity("midpoints", "MIDPOINTS"));
		registerMapdata(NORMAL_SUB_CLASS);
		registerMapdata(entity("scave_rms", "SCAVE_RMS"));
		registerMapdata(entity("formats", "FORMATS"));
		registerMapdata(entity("shtstk_picks", "SHTSTK_PICKS"));
		registerMapdata(entity("recstk_picks", "RECSTK_PICKS"));
		registerMapdata(entity("reversal", "REVERSAL"));
		registerMapdata(entity("gridded", "ATTREDIT"));
		registerGridding(entity("grid", "GRID"));
		registerGridding(entity("params", "PARAMS"));
		registerGridding(entity("lgparams", "LGPARAMS"));
		registerBackups(entity("round", "ROUND"));
		registerBackups(entity("roundlib", "ROUNDLIB"));
		registerBackups(entity("square", "SQUARE"));
		registerBackups(entity("squarelib", "SQUARELIB"));
		registerBackups(entity("cartridge", "CARTRIDGE"));
		registerBackups(entity("cartridgelib", "CARTRIDGELIB"));
		registerBackups(entity("3490e", "3490E"));
		registerBackups(entity("3490elib", "3490ELIB"));
		registerBackups(entity("3590", "3590"));
		registerBackups(entity("3590lib", "3590LIB"));
		registerBackups(entity("disk", "DISK"));
		registerBackups(entity("disklib", "DISKLIB"));
		// This filebank entry is a backups sub-class and is not linked to FILEBANK_CLASS, which
		// gets its own archive entry at the end.
		registerBackups(entity("filebank", "FB_BACKUP"));
		register(NEURALNETWORK_CLASS, entity("neural_weight", "NEURAL_WEIGHT"));
		registerNavutil(entity("cable", "CABLE"));
		registerNavutil(entity("channel", "CHANNEL"));
		registerNavutil(entity("compass", "COMPASS"));
		registerNavutil(entity("event", "EVENT"));
		registerNavutil(entity("geom", "GEOM"));
		registerNavutil(entity("gun", "GUN"));
		registerNavutil(entity("leaseblock", "LEASEBLOCK"));
		registerNavutil(entity("line", "LINE"));
		registerNavutil(entity("obstruction", "OBSTRUCTION"));
		registerNavutil(entity("projection", "PROJECTION"));
		registerNavutil(entity("rawpos", "RAWPOS"));
		registerNavutil(entity("recvrs", "RECVRS"));
		registerNavutil(entity("spheroid", "SPHEROID"));
		registerNavutil(entity("station", "STATION"));
		registerNavutil(entity("spare", "SPARE"));
		registerNavutil(entity("survey", "SURVEY"));
		registerNavutil(entity("vessel", "VESSEL"));
		registerNavutil(entity("navdyn", "NAVDYN"));
		registerNavutil(entity("navarea", "NAVAREA"));
		register(HORIZON_CLASS, GENERIC_SUB_CLASS);
		register(SHAPES_CLASS, entity("polygons", "POLYGONS"));
		register(SHAPES_CLASS, entity("polylines", "polylines"));
		registerAttributeset(entity("set", "AS_SET"));
		registerAttributeset(entity("seismic", "SEISMIC"));
		registerAttributeset(entity("velocity", "VELOCITY"));
		registerAttributeset(entity("grid", "GRID"));
		registerAttributeset(entity("horizon", "HORIZON"));
		registerAttributeset(entity("mapdata", "MAPDATA"));
		registerAttributeset(entity("semblance", "SEMBLANCE"));
		registerAttributeset(entity("geometry", "GEOMETRY"));
		registerAttributeset(entity("geometry", "LINE"));
		registerAttributeset(entity("attrdata", "ATTRDATA"));
		register(FILTERS_CLASS, entity("filt22", "FILT22"));
		register(FILTERS_CLASS, entity("filtqc", "FILTQC"));
		// Geometry and geomdata both get shots, relations, receivers and patterns entries, and
		// mapdata also has shots, relations and patterns. Each is its own object filed under its
		// own key.
		registerGeometry(entity("shots", "SHOTS"));
		registerGeometry(entity("receivers", "RECEIVERS"));
		registerGeometry(entity("patterns", "PATTERNS"));
		registerGeometry(entity("relations", "RELATIONS"));
		registerGeometry(entity("cmp", "CMP"));
		registerGeometry(entity("cmps", "CMPS"));
		registerGeometry(entity("collections", "COLLECTIONS"));
		registerGeometry(entity("chunk", "CHUNK"));
		// Seismic sub-classes carry only a UDS name, like the seismic class itself.
		registerSeismic(entity("time"));
		registerSeismic(entity("timeslice"));
		registerSeismic(entity("presdm3d"));
		registerSeismic(entity("offloaddisk"));
		registerSeismic(entity("offloadheader"));
		registerSeismic(entity("moffldheader"));
		registerSeismic(entity("depth"));
		register(SEMBLANCE_CLASS, entity("amplitude"));
		register(GENERIC_CLASS, entity("generic"));
		register(GENERIC_CLASS, entity("time"));
		register(SCPROCESS_CLASS, entity("basic", "BASIC"));
		register(MUTE_CLASS, entity("offset", "OFFSET"));
		register(ATTRDATA_CLASS, entity("data", "DATA"));
		registerGeomdata(entity("shots", "SHOTS"));
		registerGeomdata(entity("relations", "RELATIONS"));
		registerGeomdata(entity("receivers", "RECEIVERS"));
		registerGeomdata(entity("patterns", "PATTERNS"));
		register(LINE_CLASS, entity("cmp", "CMP"));
		register(LINETIE_CLASS, entity("multisurvey", "MULTISURVEY"));
		register(COEFFICIENTS_CLASS, entity("coefficients", "CF_MIG_EXPLICIT"));
		register(FILEBANK_CLASS, entity("archive", "FB_ARCHIVE"));
	}

    /**
     * Returns the set object held by this class, not a copy, so a change made by a caller is seen
     * by every later caller.
     */
    public static Set<UdsEntity> getSupportedClasses() {
        return IMPORT_SUPPORTED_CLASSES;
    }

    /**
     * Reads the multimap. For a registered key such as VELOCITY_CLASS it yields the velocity
     * sub-classes added in the static block. For a key with no links it yields an empty set, never
     * null. Guava returns a live view of that key's values, so adding to or removing from the
     * result changes the table itself.
     */
    public static Set<UdsEntity> getSubClasses(final UdsEntity mainClass) {
		return SUB_CLASSES_BY_CLASS.get(mainClass);
	}

	private UdsHardCodedClassesAndSubClasses() {
		//no public constructors
	}

	private static UdsEntity entity(final String udsName) {
		return new UdsEntity(udsName);
	}

	/**
	 * Builds the same kind of object as entity; the two names only mark whether the result is used
	 * as a main class or as a sub-class in the table.
	 */
	private static UdsEntity entityClass(final String udsName) {
		return new UdsEntity(udsName);
	}

	/**
	 * Pairs the UDS name with the tangoName, e.g. time_rms with VL_TIME_RMS for
	 * TIME_RMS_SUB_CLASS.
	 */
	private static UdsEntity entity(final String udsName, final String tangoName) {
		return new UdsEntity(udsName, tangoName);
	}

	private static UdsEntity entityClass(final String udsName, final String tangoName) {
		return new UdsEntity(udsName, tangoName);
	}

	/**
	 * Each registerXxx helper fixes the main class and forwards to register; they only shorten the
	 * static block.
	 */
	private static void registerVelocity(final UdsEntity subClass) {
		register(VELOCITY_CLASS, subClass);
	}

	private static void registerTrex(final UdsEntity subClass) {
		register(TREX_CLASS, subClass);
	}

	private static void registerPicks(final UdsEntity subClass) {
		register(PICKS_CLASS, subClass);
	}

	private static void registerMapdata(final UdsEntity subClass) {
		register(MAPDATA_CLASS, subClass);
	}

	private static void registerGridding(final UdsEntity subClass) {
		register(GRIDDING_CLASS, subClass);
	}

	private static void registerBackups(final UdsEntity subClass) {
		register(BACKUPS_CLASS, subClass);
	}

	private static void registerNavutil(final UdsEntity subClass) {
		register(NAVUTIL_CLASS, subClass);
	}

	private static void registerAttributeset(final UdsEntity subClass) {
		register(ATTRIBUTESET_CLASS, subClass);
	}

	private static void registerGeometry(final UdsEntity subClass) {
		register(GEOMETRY_CLASS, subClass);
	}

	private static void registerSeismic(final UdsEntity subClass) {
		register(SEISMIC_CLASS, subClass);
	}

	private static void registerGeomdata(final UdsEntity subClass) {
		register(GEOMDATA_CLASS, subClass);
	}

	/**
	 * Adds one link; HashMultimap ignores a pair equal to one already stored, so repeating a
	 * registration leaves the table unchanged.
	 */
	private static void register(final UdsEntity mainClass, final UdsEntity subClass) {
		SUB_CLASSES_BY_CLASS.put(mainClass, subClass);
	}
}
