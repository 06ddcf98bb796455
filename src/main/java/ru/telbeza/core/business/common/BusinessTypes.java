/*
 * Enumerates the business element types. Each type carries three strings: a short ident code, a
 * singular display label and a plural display label. The static lookups map one of these strings
 * back to another by walking values() in declaration order. Each asks
 * Translator.equalOriginalOrTranslation to compare the stored string with the argument, and
 * returns null when nothing matches. findIDbyLabelOrPluralLabelOrID chains three lookups so one
 * input may be a label, a plural or an ident. Three builders return idents, labels and plurals as
 * index-aligned arrays, and deprecated static String fields repeat the constants' values under
 * older names.
 */
package ru.telbeza.core.business.common;

import ru.telbeza.utils.Translator;

/**
 * Тип бизнес-элемента.
 *
 */
public enum BusinessTypes {
    /**
     * Declaration order is observable: every lookup below returns the first constant that matches,
     * and getTypeIDs, getTypeLabels and getTypePluralLabels fill their arrays in this order, so
     * reordering or inserting a constant changes both tie-breaking and array indices.
     */
    ABSORPTION("QFT", "Absorption", "Absorptions"),
    ATTRIBUTE_MAP("TYPE_ATTRIBUTE_MAP", "Attribute map", "Attribute maps"),
    COORDINATES("XY", "Coordinate", "Coordinates"),
    EDITION("ED", "Edition", "Editions"),
    ELEVATION("EL", "Elevation", "Elevations"),
    GAINS("GX", "Gain", "Gains"),
    /**
     * Label and plural are the same string here, as for REGIONALSTATICS, ATTOU, QC and DECON, so
     * for such an input the label pass of findIDbyLabelOrPluralLabelOrID already matches before
     * the plural pass is tried.
     */
    GRIDS("SGD", "3D Geometry", "3D Geometry"),
    HORIZON("HZ", "Horizon", "Horizons"),
    ISOCHRON("TYPE_ISOCHRON", "Isochron", "Isochrons"),
    LIMITS("LIM", "Limit", "Limits"),
    MUTES("MU", "Mute", "Mutes"),
    POLYGONS("POLY", "Polygon", "Polygons"),
    POLYLINES("POLYLINE", "Polyline", "Polylines"),
    REGIONALSTATICS("RG", "Regional statics", "Regional statics"),
    SCATTERS("XYZ", "Scatter", "Scatters"),
    SEISMIC("SEIS", "Seismic", "Seismics"),
    SEISMICBLOCK("TYPE_SEISMIC_BLOCK", "Seismic block", "Seismic blocks"),
    SELECTION("SEL", "Selection", "Selections"),
    SPREAD("SPR", "Spread", "Spreads"),
    STATICS("ST", "Static", "Statics"),
    VELOCITIES("VI", "Velocity", "Velocities"),
    WATERBOTTOM("FD", "Water bottom", "Water bottoms"),
    WELLS("WELL", "Well", "Wells"),
    OTHERS("ANY", "Other", "Others"),
    FFILTER("FCN", "F filter", "F filters"),
    FKCHFILTER("FKF", "FKCH filter", "FKCH filters"),
    LIBRIMO("LMO", "Correspondence", "Correspondences"),
    AZ_ANISO("AZAN", "Azimuthal anisotropy", "Azimuthal anisotropies"),
    /**
     * ATTOU, QC and DECON use one string for ident, label and plural, so the ident, label and
     * plural lookups all compare the same input against the same stored text.
     */
    ATTOU("ATTOU", "ATTOU", "ATTOU"),
    QC("QC", "QC", "QC"),
    DECON("DECON", "DECON", "DECON"),
    /**
     * Ident and label are both "Wavelet", mixed case unlike the other codes, so an input of
     * "Wavelet" is compared equal-for-equal against this constant by both the ident and the label
     * lookups.
     */
    WAVELET("Wavelet", "Wavelet", "Wavelets"),
    ;

    /**
     * Ключ типа.
     */
    private final String ident;
    /**
     * Единственное число, отображаемое в интерфейсе.
     */
    private final String label;
    /**
     * Множественное число, отображаемое в интерфейсе.
     */
    private final String plural;


    /**
     * Создание константы перечисления.
     *
     * @param ident ключ.
     * @param label Единственное число для пользователя.
     * @param plural Множественное число для пользователя.
     *
     */
    BusinessTypes(String ident, String label, String plural) {
        // The constructor stores the values without checks, so nothing here rejects a null or a
        // duplicate ident; with a duplicate ident, the lookups by ident would reach only the
        // earlier constant.
        this.ident = ident;
        this.label = label;
        this.plural = plural;
    }

    /**
     * Код объекта.
     *
     * @return Код объекта.
     *
     */
    public String getIdent() {
        // This is the code used by the lookups, by toString and by the TYPE_ aliases; it is a
        // different string from the constant name.
        return ident;
    }

    /**
     * Наименование для вывода пользователю.
     *
     * @return Единственное число для пользователю.
     *
     */
    public String getLabel() {
        return label;
    }

    /**
     * Наименование во множественном числе для вывода пользователю.
     *
     * @return Множественное число для пользователю.
     *
     */
    public String getPluralLabel() {
        return plural;
    }

    /**
     * Код элемента.
     *
     * @return Код элемента.
     *
     */
    @Override
    public String toString() {
        // Returns the ident rather than the enum name, so string concatenation and String.valueOf
        // yield for example "XY" for COORDINATES, while Enum.valueOf still expects "COORDINATES";
        // findTypebyIdent is the way back from the ident to the constant.
        return this.ident;
    }

    /**
     * Ключ типа.
     */
    public static final String TYPE_ALL = "TYPE_ALL";

    /**
     * Enum constants are initialised before other static fields, so reading ABSORPTION.ident here
     * is valid; because the initialiser is a field read and not a constant expression, these
     * aliases are not compile-time constants and cannot be switch case labels, unlike TYPE_ALL,
     * which no enum constant uses as its ident.
     */
    @Deprecated
    public static final String TYPE_ABSORPTION = ABSORPTION.ident;
    @Deprecated
    public static final String TYPE_ATTRIBUTE_MAP = ATTRIBUTE_MAP.ident;
    @Deprecated
    public static final String TYPE_COORDINATES = COORDINATES.ident;
    @Deprecated
    public static final String TYPE_EDITION = EDITION.ident;
    @Deprecated
    public static final String TYPE_ELEVATION = ELEVATION.ident;
    @Deprecated
    public static final String TYPE_GAINS = GAINS.ident;
    @Deprecated
    public static final String TYPE_GRIDS = GRIDS.ident;
    @Deprecated
    public static final String TYPE_HORIZON = HORIZON.ident;
    @Deprecated
    public static final String TYPE_ISOCHRON = ISOCHRON.ident;
    @Deprecated
    public static final String TYPE_LIMITS = LIMITS.ident;
    @Deprecated
    public static final String TYPE_MUTES = MUTES.ident;
    @Deprecated
    public static final String TYPE_POLYGONS = POLYGONS.ident;
    @Deprecated
    public static final String TYPE_REGIONALSTATICS = REGIONALSTATICS.ident;
    @Deprecated
    public static final String TYPE_SCATTERS = SCATTERS.ident;
    @Deprecated
    public static final String TYPE_SEISMIC = SEISMIC.ident;
    @Deprecated
    public static final String TYPE_SEISMICBLOCK = SEISMICBLOCK.ident;
    @Deprecated
    public static final String TYPE_SELECTION = SELECTION.ident;
    @Deprecated
    public static final String TYPE_SPREAD = SPREAD.ident;
    @Deprecated
    public static final String TYPE_STATICS = STATICS.ident;
    @Deprecated
    public static final String TYPE_VELOCITIES = VELOCITIES.ident;
    @Deprecated
    public static final String TYPE_WATERBOTTOM = WATERBOTTOM.ident;
    @Deprecated
    public static final String TYPE_WELLS = WELLS.ident;
    @Deprecated
    public static final String TYPE_OTHERS = OTHERS.ident;
    @Deprecated
    public static final String TYPE_FFILTER = FFILTER.ident;
    @Deprecated
    public static final String TYPE_FKCHFILTER = FKCHFILTER.ident;
    @Deprecated
    public static final String TYPE_LIBRIMO = LIBRIMO.ident;
    @Deprecated
    public static final String TYPE_AZ_ANISO = AZ_ANISO.ident;
    @Deprecated
    public static final String TYPE_ATTOU = ATTOU.ident;
    @Deprecated
    public static final String TYPE_QC = QC.ident;
    @Deprecated
    public static final String TYPE_DECON = DECON.ident;
    @Deprecated
    public static final String TYPE_WAVELET = WAVELET.ident;

    /**
     * Тип бизнес-элемента в единственном числе
     */
    @Deprecated
    public static final String TYPE_ATTRIBUTE_MAP_L = ATTRIBUTE_MAP.label;
    /**
     * Each singular alias holds the label of the named constant, read once at class
     * initialisation.
     */
    @Deprecated
    public static final String TYPE_GRIDS_L = GRIDS.label;
    @Deprecated
    public static final String TYPE_HORIZON_L = HORIZON.label;
    @Deprecated
    public static final String TYPE_ISOCHRON_L = ISOCHRON.label;
    @Deprecated
    public static final String TYPE_MUTES_L = MUTES.label;
    @Deprecated
    public static final String TYPE_REGIONAL_L = REGIONALSTATICS.label;
    @Deprecated
    public static final String TYPE_SCATTERS_L = SCATTERS.label;
    @Deprecated
    public static final String TYPE_SEISMIC_L = SEISMIC.label;
    @Deprecated
    public static final String TYPE_SEISMICBLOCK_L = SEISMICBLOCK.label;
    @Deprecated
    public static final String TYPE_SELECTION_L = SELECTION.label;
    @Deprecated
    public static final String TYPE_STATICS_L = STATICS.label;
    @Deprecated
    public static final String TYPE_VELOCITIES_L = VELOCITIES.label;
    @Deprecated
    public static final String TYPE_WATERBOTTOM_L = WATERBOTTOM.label;
    @Deprecated
    public static final String TYPE_OTHERS_L = OTHERS.label;
    @Deprecated
    public static final String TYPE_ABSORPTION_L = ABSORPTION.label;
    @Deprecated
    public static final String TYPE_COORDINATES_L = COORDINATES.label;
    @Deprecated
    public static final String TYPE_EDITION_L = EDITION.label;
    @Deprecated
    public static final String TYPE_ELEVATION_L = ELEVATION.label;
    @Deprecated
    public static final String TYPE_GAINS_L = GAINS.label;
    @Deprecated
    public static final String TYPE_LIMITS_L = LIMITS.label;
    @Deprecated
    public static final String TYPE_POLYGONS_L = POLYGONS.label;
    @Deprecated
    public static final String TYPE_SPREAD_L = SPREAD.label;
    @Deprecated
    public static final String TYPE_WELLS_L = WELLS.label;
    @Deprecated
    public static final String TYPE_FFILTER_L = FFILTER.label;
    @Deprecated
    public static final String TYPE_FKCHFILTER_L = FKCHFILTER.label;
    @Deprecated
    public static final String TYPE_LIBRIMO_L = LIBRIMO.label;
    @Deprecated
    public static final String TYPE_AZ_ANISO_L = AZ_ANISO.label;
    @Deprecated
    public static final String TYPE_ATTOU_L = ATTOU.label;
    @Deprecated
    public static final String TYPE_QC_L = QC.label;
    @Deprecated
    public static final String TYPE_DECON_L = DECON.label;
    @Deprecated
    public static final String TYPE_WAVELET_L = WAVELET.label;

    /**
     * Тип бизнес-элемента во множественном числе
     */
    @Deprecated
    public static final String TYPE_ATTRIBUTE_MAP_LP = ATTRIBUTE_MAP.plural;
    /**
     * Each plural alias holds the plural of the named constant; for GRIDS it is the same "3D
     * Geometry" text as TYPE_GRIDS_L.
     */
    @Deprecated
    public static final String TYPE_GRIDS_LP = GRIDS.plural;
    @Deprecated
    public static final String TYPE_HORIZON_LP = HORIZON.plural;
    @Deprecated
    public static final String TYPE_ISOCHRON_LP = ISOCHRON.plural;
    @Deprecated
    public static final String TYPE_MUTES_LP = MUTES.plural;
    @Deprecated
    public static final String TYPE_REGIONALSTATICS_LP = REGIONALSTATICS.plural;
    @Deprecated
    public static final String TYPE_SCATTERS_LP = SCATTERS.plural;
    @Deprecated
    public static final String TYPE_SEISMIC_LP = SEISMIC.plural;
    @Deprecated
    public static final String TYPE_SEISMICBLOCK_LP = SEISMICBLOCK.plural;
    @Deprecated
    public static final String TYPE_SELECTION_LP = SELECTION.plural;
    @Deprecated
    public static final String TYPE_STATICS_LP = STATICS.plural;
    @Deprecated
    public static final String TYPE_VELOCITIES_LP = VELOCITIES.plural;
    @Deprecated
    public static final String TYPE_WATERBOTTOM_LP = WATERBOTTOM.plural;
    @Deprecated
    public static final String TYPE_OTHERS_LP = OTHERS.plural;
    @Deprecated
    public static final String TYPE_ABSORPTION_LP = ABSORPTION.plural;
    @Deprecated
    public static final String TYPE_COORDINATES_LP = COORDINATES.plural;
    @Deprecated
    public static final String TYPE_EDITION_LP = EDITION.plural;
    @Deprecated
    public static final String TYPE_ELEVATION_LP = ELEVATION.plural;
    @Deprecated
    public static final String TYPE_GAINS_LP = GAINS.plural;
    @Deprecated
    public static final String TYPE_LIMITS_LP = LIMITS.plural;
    @Deprecated
    public static final String TYPE_POLYGONS_LP = POLYGONS.plural;
    @Deprecated
    public static final String TYPE_SPREAD_LP = SPREAD.plural;
    @Deprecated
    public static final String TYPE_WELLS_LP = WELLS.plural;
    @Deprecated
    public static final String TYPE_AZ_ANISO_LP = AZ_ANISO.plural;
    @Deprecated
    public static final String TYPE_FFILTER_LP = FFILTER.plural;
    @Deprecated
    public static final String TYPE_FKCHFILTER_LP = FKCHFILTER.plural;
    @Deprecated
    public static final String TYPE_LIBRIMO_LP = LIBRIMO.plural;
    @Deprecated
    public static final String TYPE_ATTOU_LP = ATTOU.plural;
    @Deprecated
    public static final String TYPE_QC_LP = QC.plural;
    @Deprecated
    public static final String TYPE_DECON_LP = DECON.plural;
    @Deprecated
    public static final String TYPE_WAVELET_LP = WAVELET.plural;

    /**
     * Возвращает наименование бизнес-типа для вывода пользователю.
     *
     * @param typeID id бизнес-типа
     * @return Единственное число для пользователя.
     *          null - если тип не найден
     *
     */
    public static String getLabel(String typeID) {
        // Linear scan over all 32 constants; the stored ident is passed first and the argument
        // second, and the first match in declaration order decides the result.
        for (BusinessTypes type : BusinessTypes.values()) {
            if (Translator.equalOriginalOrTranslation(type.ident, typeID)) {
                return type.label;
            }
        }
        // Null, not an exception, signals an unknown id, so callers must null-check before using
        // the label.
        return null;
    }

    /**
     * Возвращает наименование во множественном числе бизнес-типа для вывода пользователю.
     *
     * @param typeID id бизнес-типа
     * @return Множественное число для пользователя.
     *          null - если тип не найден
     *
     */
    public static String getPluralLabel(String typeID) {
        // Same scan as getLabel, returning the plural of the matched constant instead of its
        // label.
        for (BusinessTypes type : BusinessTypes.values()) {
            if (Translator.equalOriginalOrTranslation(type.ident, typeID)) {
                return type.plural;
            }
        }
        return null;
    }

    /**
     * Ищет id бизнес-типа по наименованию для вывода клиенту.
     *
     * @param typeLabel Наименование для вывода пользователю.
     * @return Код объекта.
     *          null - если тип не найден
     *
     */
    public static String findIDbyLabel(String typeLabel) {
        for (BusinessTypes type : BusinessTypes.values()) {
            // Reverse lookup on the label: for example "Coordinate" gives "XY", unless an earlier
            // constant's label already matched it.
            if (Translator.equalOriginalOrTranslation(type.label, typeLabel)) {
                return type.ident;
            }
        }
        return null;
    }

    /**
     * Ищет элемент бизнес-типа по ident-у бизнес-типа.
     *
     * @param ident Ident бизнес-типа
     * @return BusinessType
     *          null - если тип не найден
     *
     */
    public static BusinessTypes findTypebyIdent(String ident) {
        for (BusinessTypes type : BusinessTypes.values()) {
            // Returns the constant itself rather than a string, so callers can reach label and
            // plural through the getters.
            if (Translator.equalOriginalOrTranslation(type.ident, ident)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Ищет id бизнес-типа по множественному числу для вывода пользователю.
     *
     * @param typePluralLabel Множественное число для пользователя.
     * @return Код объекта.
     *          null - если тип не найден
     *
     */
    public static String findIDbyPluralLabel(String typePluralLabel) {
        for (BusinessTypes type : BusinessTypes.values()) {
            if (Translator.equalOriginalOrTranslation(type.plural, typePluralLabel)) {
                return type.ident;
            }
        }
        return null;
    }

    /**
     * Возвращает переданный ident, если тип с таким ident существует,
     * иначе null.
     */
    public static String findTypeHasID(String ident) {
        for (BusinessTypes type : BusinessTypes.values()) {
            if (Translator.equalOriginalOrTranslation(type.ident, ident)) {
                // Returns the argument as given rather than type.ident, so when the match succeeds
                // on a string other than the stored ident, the caller gets its own spelling back.
                return ident;
            }
        }
        return null;
    }

    /**
     * Если есть хоть в одном значении какое-то соответствие, тогда получаем id.
     * таким образом будет работать для единственных и множественных надписей
     * а также для id
     */
    public static String findIDbyLabelOrPluralLabelOrID(String theLabel) {
        String id;
        // The label pass runs first, so an input that equals one constant's label and another
        // constant's plural or ident resolves by label.
        id = findIDbyLabel(theLabel);
        if (id != null) {
            return id;
        }
        // Reached only when no label matched, so a plural such as "Horizons" is resolved here to
        // "HZ" unless some label already matched it.
        id = findIDbyPluralLabel(theLabel);
        if (id != null) {
            return id;
        }
        // The ident check is the last resort, and its result is the input itself, so a value from
        // this pass need not equal a stored ident character for character.
        return findTypeHasID(theLabel);
    }

    /**
     * Возвращает массив кодов типов.
     */
    public static String[] getTypeIDs() {
        int i = 0;
        // Sized from values().length, currently 32; values() yields declaration order on every
        // call, so index i here lines up with index i of getTypeLabels and getTypePluralLabels.
        String[] typeIds = new String[BusinessTypes.values().length];
        for (BusinessTypes type : BusinessTypes.values()) {
            // Post-increment writes slot 0 first and leaves i equal to the array length after the
            // last constant.
            typeIds[i++] = type.ident;
        }
        return typeIds;
    }

    /**
     * Возвращает массив наименований типов для вывода пользователю.
     */
    public static String[] getTypeLabels() {
        int i = 0;
        // Built the same way as getTypeIDs, so entry i is the label of the constant whose ident
        // sits at entry i there.
        String[] typeLabels = new String[BusinessTypes.values().length];
        for (BusinessTypes type : BusinessTypes.values()) {
            typeLabels[i++] = type.label;
        }
        return typeLabels;
    }

    /**
     * Возвращает массив наименований типов во множественном числе для вывода пользователю.
     */
    public static String[] getTypePluralLabels() {
        int i = 0;
        // Same pattern again; entry i is the plural for the same constant as entry i of the ident
        // and label arrays.
        String[] typePluralLabels = new String[BusinessTypes.values().length];
        for (BusinessTypes type : BusinessTypes.values()) {
            typePluralLabels[i++] = type.plural;
        }
        return typePluralLabels;
    }

}
