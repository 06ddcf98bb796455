/*
 * Holds the short attribute keys used throughout the program as string constants, and groups them
 * into a flat key array and a "KEY-Category" array, which getAttributeList and
 * getAttributeDescList return as fresh sorted lists. The nested v0 class holds legacy long names
 * under the same field names as the short keys. getCompatibleName translates a legacy name into
 * its short key through a map that is built once, on first use, by reflection that pairs each v0
 * field with the same-named field here. The map is built under a lock and published through a
 * volatile field, so callers need no setup call first.
 */
package ru.telbeza.core.business.common;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public final class AttributesKeys {

	/**
	 * Used only to report a failure while the legacy-name map is being built by reflection.
	 */
	private static final Logger LOGGER = Logger.getLogger(AttributesKeys.class);
	
	public final static String ABSORPTION = "QFT";
	public final static String ALPHA = "Alpha";
	public final static String AMPLITUDE = "AM";
	public final static String AMPLITUDE_COEFF = "QA";
	public final static String ANELLIPTICITY = "AN";
	/**
	 * ANY and ATTRIBUTE share the value "ANY", so code that compares by value cannot tell them
	 * apart; v0 maps both "Any" and "Attribute" to it.
	 */
	public final static String ANY = "ANY";
	public final static String ATTRIBUTE = "ANY";
	public final static String AZIMUTH = "AZ";
	public final static String BETA = "Beta";
	public final static String CDP = "CDP";
	public final static String CHANNEL = "CHN";
	public final static String CHANNEL_INC = "CHIN";
	public final static String CODE = "CODE";
	public final static String COEFFICIENT = "COEF";
	public final static String COMPONENT = "CPN";
	public final static String CROSSLINE = "CRL";
	public final static String DOUBLE = "DBL";
	public final static String DELAY = "DT";
	public final static String DELTA_X = "DLTX";
	public final static String DELTA_Y = "DLTY";
	public final static String DEPTH = "DPTH";
	public final static String FOLD = "FOLD";
	public final static String FREQUENCY = "FQ";
	public final static String FROM_CHANNEL = "CHN1";
	public final static String FROM_RECEIVER = "RPN1";
	public final static String GAIN = "GX";
	public final static String GAMMA = "GA";
	/**
	 * Holds "Gamma", the same string as v0.GAMMA, so getCompatibleName("Gamma") returns "GA"
	 * rather than this value.
	 */
	public final static String GAMMA_NAV = "Gamma";
	public final static String GROUND_ROLL_AMP = "GRAM";
	public final static String GROUND_ROLL_FREQ = "GRFQ";
	public final static String I1K = "I1K";
	public final static String I2K = "I2K";
	/**
	 * Shares the value "ID" with the navigation constant ID; both are in ATTRIBUTES_KEYS_ARRAY, so
	 * getAttributeList returns "ID" twice, side by side after sorting.
	 */
	public final static String IDENTIFIER = "ID";
	public final static String INLINE = "INL";
	public final static String JULIAN_DAY = "JDAY";
	public final static String LAST_SAMPLE = "LSMP";
	public final static String LN = "LIN";
	public final static String LONG_STRING = "LSTR";
	public final static String MAX_SAMPLE = "MSMP";
	public final static String MUTE = "MUT";
	public final static String NAME = "NAME";
	public final static String NOISE_AMP = "NSAM";
	public final static String NOISE_FREQUENCY = "NSFQ";
	public final static String OFFSET = "OFF";
	public final static String PEG_NUMBER = "PEGN";
	public final static String PHASE = "PHI";
	public final static String POINT_CODE = "PTC";
	public final static String POINT_INDEX = "PTI";
	public final static String POINT_NUMBER = "PTN";
	public final static String PRIMARY_DELAY = "DLYP";
	public final static String PRIMARY_STATIC = "STP";
	public final static String RECEIVER = "RPN";
	public final static String RECEIVER_CODE = "RCVC";
	public final static String RECEIVER_DEPTH = "RCVD";
	public final static String RECEIVER_INDEX = "RPTI";
	public final static String RECORD = "RECN";
	public final static String RECORDING_TYPE = "Recording Type";
	public final static String REFRACTION_AMP = "RFAM";
	public final static String REFRACTION_FREQ = "RFFQ";
	public final static String REFRACTOR_VELOCITY = "VRFR";
	/**
	 * "RG", like STATIC_COR "ST", WATER_BOTTOM "FD" and HZ "HZ", equals the matching attribute set
	 * key in AttributeSetKeys, so one string works as both kinds of key.
	 */
	public final static String REGIONAL_STATICS = "RG";
	public final static String RESIDUAL_DELAY = "DLYR";
	public final static String RESIDUAL_STATIC = "STR";
	public final static String SEISMIC_DATUM = "DATM";
	public final static String SENSOR_NUMBER = "SNS";
	public final static String SHORT_STRING = "SSTR";
	public final static String SIGNAL_AMP = "SGAM";
	public final static String SIGNAL_FREQUENCY = "SGFQ";
	public final static String SOURCE = "SPN";
	public final static String SOURCE_CODE = "SRCC";
	public final static String SOURCE_DEPTH = "SRCD";
	public final static String STATIC_COR = "ST";
	public final static String STREAMER_NUMBER = "STN";
	public final static String SURVEY_GRID_DEF = "SGD";
	public final static String THICKNESS = "THCK";
	public final static String TIME = "TIME";
	public final static String TO_CHANNEL = "CHN2";
	public final static String TO_RECEIVER = "RPN2";
	public final static String UPHOLE_TIME = "UHTM";
	public final static String VELOCITY = "VEL";
	public final static String WATER_BOTTOM = "FD";
	public final static String WATER_DEPTH = "WDTH";
	public final static String WEATHERING_VELOCITY = "VWZ";
	public final static String WELL = "WELL";
	public final static String X = "X";
	public final static String Y = "Y";
	public final static String Z = "Z";

	// Filters
	public final static String ORDER_NUMBER = "SEQ";
	/**
	 * The filter keys are listed under the "Filters" category in ATTRIBUTES_KEYS_WITH_DESC_ARRAY,
	 * apart from INPUT_VALUE and OUTPUT_VALUE, which are filed there under "Identification".
	 */
	public final static String OPERATOR = "OPE";
	public final static String CMX = "CMX";
	public final static String NORM = "NORM";
	public final static String SI = "SI";
	public final static String NR = "NR";
	public final static String SHFT = "SHFT";
	public final static String F_PATH_A = "FA";
	public final static String F_PATH_B = "FB";
	public final static String K_PATH_A = "KA";
	public final static String K_PATH_B = "KB";
	public final static String INPUT_VALUE = "FROM";
	public final static String OUTPUT_VALUE = "TO";
	public final static String DECI = "DECI";
	public final static String DELTAK = "DLTK";
	public final static String DELTAF = "DLTF";
	public final static String KLOW = "KLOW";
	public final static String MODE = "MODE";
	public final static String EPSILON = "EPS";
	public final static String EX = "EX";
	public final static String FMAX = "FMX";
	public final static String HZ = "HZ";
	public final static String NT = "NT";
	public final static String RL = "RL";
	public final static String V1 = "V1";
	public final static String V2 = "V2";
	
	// Navigation import
	public final static String ID = "ID";
	/**
	 * SPL is in ATTRIBUTES_KEYS_ARRAY and is categorised as "Filters" in the description array,
	 * though it is declared with the navigation keys.
	 */
	public final static String SPL = "SPL";
	public final static String SOURCE64 = "SP64";
	public final static String RECEIVER64 = "RP64";
	/**
	 * XOR through LINL are in neither key array, so they never show up in getAttributeList or
	 * getAttributeDescList; only SOURCE64 and RECEIVER64 of this group are listed.
	 */
	public final static String XOR = "XOR";
	public final static String YOR = "YOR";
	public final static String AZX = "AZX";
	public final static String AZY = "AZY";
	public final static String DX = "DX";
	public final static String DY = "DY";
	public final static String FCRL = "FCRL";
	public final static String LCRL = "LCRL";
	public final static String FINL = "FINL";
	public final static String LINL = "LINL";

	
	// List of all attributes
	public final static String[] ATTRIBUTES_KEYS_ARRAY = new String[] { 
			ABSORPTION, AMPLITUDE, AMPLITUDE_COEFF, ANELLIPTICITY, ANY, 
			AZIMUTH, CDP, CHANNEL, CHANNEL_INC,
			CODE, COEFFICIENT, COMPONENT, CROSSLINE, DOUBLE,
			DELAY, DELTA_X, DELTA_Y, DEPTH,
			FOLD, FREQUENCY, FROM_CHANNEL, FROM_RECEIVER, GAIN, 
			GAMMA, GROUND_ROLL_AMP, GROUND_ROLL_FREQ, I1K, I2K, 
			IDENTIFIER, INLINE, JULIAN_DAY, LAST_SAMPLE, LN, 
			LONG_STRING, MAX_SAMPLE, MUTE, NAME, NOISE_AMP, 
			NOISE_FREQUENCY, OFFSET, PEG_NUMBER, PHASE, POINT_CODE, 
			POINT_INDEX, POINT_NUMBER, PRIMARY_DELAY, PRIMARY_STATIC, RECEIVER, 
			RECEIVER_CODE, RECEIVER_DEPTH, RECEIVER_INDEX, RECORD, REFRACTION_AMP, 
			REFRACTION_FREQ, REFRACTOR_VELOCITY, REGIONAL_STATICS, RESIDUAL_DELAY, RESIDUAL_STATIC, 
			SEISMIC_DATUM, SENSOR_NUMBER, SHORT_STRING, SIGNAL_AMP, SIGNAL_FREQUENCY, 
			SOURCE, SOURCE_CODE, SOURCE_DEPTH, STATIC_COR, STREAMER_NUMBER, THICKNESS,		
			TIME, TO_CHANNEL, TO_RECEIVER, UPHOLE_TIME, VELOCITY, 	
			WATER_BOTTOM, WATER_DEPTH, WEATHERING_VELOCITY, WELL, X, 	
			Y, Z, ORDER_NUMBER, OPERATOR, CMX, 
			NORM, SI, NR, SHFT, F_PATH_A, 
			F_PATH_B, K_PATH_A, K_PATH_B, INPUT_VALUE, OUTPUT_VALUE,
			DECI, DELTAK, DELTAF, KLOW, MODE, 
			EPSILON, EX, FMAX, HZ, NT, 
			RL, V1, V2, ID, SPL,
			"LINT",
			SOURCE64,// navi importer
			"TR64",
			"FR64",
			RECEIVER64,// navi importer
			
	};

	// Attribute keys with their category, as "KEY-Category"
	public final static String[] ATTRIBUTES_KEYS_WITH_DESC_ARRAY = new String[] {
			"AM-Amplitudes",
			"GRAM-Amplitudes",
			"GX-Amplitudes",
			"NSAM-Amplitudes",
			"QA-Amplitudes",
			"QFT-Amplitudes",
			"RFAM-Amplitudes",
			"SGAM-Amplitudes",
			"CMX-Filters",
			"DECI-Filters",
			"DLTF-Filters",
			"DLTK-Filters",
			"EPS-Filters",
			"EX-Filters",
			"FA-Filters",
			"FB-Filters",
			"FMX-Filters",
			"HZ-Filters",
			"KA-Filters",
			"KB-Filters",
			"KLOW-Filters",
			"MODE-Filters",
			"NORM-Filters",
			"NR-Filters",
			"NT-Filters",
			"OPE-Filters",
			"RL-Filters",
			"SEQ-Filters",
			"SHFT-Filters",
			"SI-Filters",
			"SPL-Filters",
			"V1-Filters",
			"V2-Filters",
			"FQ-Frequencies",
			"GRFQ-Frequencies",
			"NSFQ-Frequencies",
			"RFFQ-Frequencies",
			"SGFQ-Frequencies",
			"SGD-Griding",
			"CDP-Identification",
			"CHIN-Identification",
			"CHN1-Identification",
			"CHN2-Identification",
			"CHN-Identification",
			"CPN-Identification",
			"CRL-Identification",
			"FOLD-Identification",
			"FR64-Identification",
			"FROM-Identification",
			"I1K-Identification",
			"I2K-Identification",
			"ID-Identification",
			"INL-Identification",
			"LIN-Identification",
			"MSMP-Identification",
			"NAME-Identification",
			"PHI-Identification",
			"PTC-Identification",
			"PTI-Identification",
			"PTN-Identification",
			"RCVC-Identification",
			"RECN-Identification",
			"RP64-Identification",
			"RPN1-Identification",
			"RPN2-Identification",
			"RPN-Identification",
			"RPTI-Identification",
			"SNS-Identification",
			"SP64-Identification",
			"SPN-Identification",
			"SRCC-Identification",
			"TO-Identification",
			"TR64-Identification",
			"WELL-Identification",
			"ANY-Miscellanous",
			"CODE-Miscellanous",
			"COEF-Miscellanous",
			"DAY-Miscellanous",
			"DBL-Miscellanous",
			"FLT-Miscellanous",
			"HOUR-Miscellanous",
			"INT-Miscellanous",
			"JDAY-Miscellanous",
			"LINT-Miscellanous",
			"LSMP-Miscellanous",
			"LSTR-Miscellanous",
			"SEIS-Miscellanous",
			"SSTR-Miscellanous",
			"AZ-Positionning",
			"DATM-Positionning",
			"DLTX-Positionning",
			"DLTY-Positionning",
			"OFF-Positionning",
			"PEGN-Positionning",
			"RCVD-Positionning",
			"SRCD-Positionning",
			"THCK-Positionning",
			"X-Positionning",
			"Y-Positionning",
			"Z-Positionning",
			"AN-SubsurfaceProcessing",
			"DPTH-SubsurfaceProcessing",
			"DT-SubsurfaceProcessing",
			"FD-SubsurfaceProcessing",
			"GA-SubsurfaceProcessing",
			"RG-SubsurfaceProcessing",
			"SH-SubsurfaceProcessing",
			"TIME-SubsurfaceProcessing",
			"VEL-SubsurfaceProcessing",
			"VRFR-SubsurfaceProcessing",
			"VWZ-SubsurfaceProcessing",
			"DLYP-SurfaceProcessing",
			"DLYR-SurfaceProcessing",
			"MUT-SurfaceProcessing",
			"STN-SurfaceProcessing",
			"STP-SurfaceProcessing",
			"STR-SurfaceProcessing",
			"ST-SurfaceProcessing",
			"UHTM-SurfaceProcessing",
			"WDTH-SurfaceProcessing"
	};
	
	//===============================================

	public final static List<String> getAttributeList() {
		// Copies into a new list on each call, so the caller may sort or change it without
		// touching the shared array.
		int nbAtt = ATTRIBUTES_KEYS_ARRAY.length;
		List<String> att = new ArrayList<String>(nbAtt);
		for (int i = 0; i < nbAtt; i++) {
			att.add(ATTRIBUTES_KEYS_ARRAY[i]);
		}
		// Natural String order compares character codes, so a shorter prefix comes first and
		// letters rank by code: CHIN, CHN, CHN1, CHN2.
		Collections.sort(att);
		return att;
	}

	/**
	 * Each entry holds exactly one '-', separating the key from its category, so splitting on it
	 * yields both parts.
	 */
	public final static List<String> getAttributeDescList() {
		int nbAtt = ATTRIBUTES_KEYS_WITH_DESC_ARRAY.length;
		List<String> att = new ArrayList<String>(nbAtt);
		for (int i = 0; i < nbAtt; i++) {
			att.add(ATTRIBUTES_KEYS_WITH_DESC_ARRAY[i]);
		}
		// Sorting the whole string orders entries by key, which regroups them away from the
		// by-category layout of the array; because '-' sorts before digits, "CHN-Identification"
		// comes before "CHN1-Identification".
		Collections.sort(att);
		return att;
	}
	
	//===============================================
	
	private static volatile Map<String, String> map_;
	
	// Legacy attribute names; each field maps to the field of the same name in AttributesKeys
	public static class v0 {
		/**
		 * Every field name here must also be a public field of AttributesKeys, since the map is
		 * built by looking up each name there; the map is keyed by these values, so "Receiver
		 * Point Number" becomes "RPN".
		 */
		public final static String ABSORPTION = "Absorption";
		/**
		 * ALPHA, BETA and RECORDING_TYPE hold the same text as their short counterparts, so they
		 * map to themselves.
		 */
		public final static String ALPHA = "Alpha";
		public final static String AMPLITUDE = "Amplitude";
		public final static String ANELLIPTICITY = "Anellipticity";
		public final static String ANY = "Any";
		public final static String ATTRIBUTE = "Attribute";
		public final static String BETA = "Beta";
		public final static String CDP = "CDP";
		public final static String CHANNEL = "Channel Number";
		public final static String CHANNEL_INC = "Channel Increment";
		public final static String CODE = "Code Number";
		public final static String COEFFICIENT = "Coefficient Number";
		public final static String COMPONENT = "Component";
		public final static String CROSSLINE = "Crossline";
		public final static String DOUBLE = "Generic double";
		public final static String DELTA_X = "Delta X";
		public final static String DELTA_Y = "Delta Y";
		public final static String DEPTH = "Depth";
		public final static String FOLD = "Fold";
		public final static String FREQUENCY = "Frequency";
		public final static String FROM_CHANNEL = "From Channel";
		public final static String FROM_RECEIVER = "From Receiver";
		public final static String GAIN = "Gain";
		/**
		 * "Gamma" maps to GAMMA's value "GA", not to GAMMA_NAV.
		 */
		public final static String GAMMA = "Gamma";
		public final static String GROUND_ROLL_AMP = "Ground Roll Amplitude";
		public final static String GROUND_ROLL_FREQ = "Ground Roll Frequency";
		public final static String I1K = "Int Key 1";
		public final static String I2K = "Int Key 2";
		/**
		 * "Identifier" maps to "ID", the value shared by IDENTIFIER and ID.
		 */
		public final static String IDENTIFIER = "Identifier";
		public final static String INLINE = "Inline";
		public final static String JULIAN_DAY = "Julian Day";
		public final static String LAST_SAMPLE = "Last Sample";
		public final static String LN = "Line Number";
		public final static String LONG_STRING = "String with 63 characters maximum";
		public final static String MAX_SAMPLE = "Maximum Sample";
		public final static String MUTE = "Mute";
		public final static String NAME = "Name";
		public final static String NOISE_AMP = "Noise Amplitude";
		public final static String NOISE_FREQUENCY = "Noise Frequency";
		public final static String OFFSET = "Offset";
		public final static String PEG_NUMBER = "Peg Number";
		public final static String PHASE = "Phase";
		public final static String POINT_CODE = "Point Code";
		public final static String POINT_INDEX = "Point Index";
		public final static String POINT_NUMBER = "Point Number";
		public final static String PRIMARY_DELAY = "Primary Delay";
		public final static String PRIMARY_STATIC = "Primary Static";
		public final static String RECEIVER = "Receiver Point Number";
		public final static String RECEIVER_CODE = "Receiver Code";
		public final static String RECEIVER_DEPTH = "Receiver Depth";
		public final static String RECEIVER_INDEX = "Receiver Index";
		public final static String RECORD = "Record Number";
		public final static String RECORDING_TYPE = "Recording Type";
		public final static String REFRACTION_AMP = "Refraction Amplitude";
		public final static String REFRACTION_FREQ = "Refraction Frequency";
		public final static String REFRACTOR_VELOCITY = "Refractor Velocity";
		public final static String REGIONAL_STATICS = "Regional Statics";
		public final static String RESIDUAL_DELAY = "Residual Delay";
		public final static String RESIDUAL_STATIC = "Residual Static";
		public final static String SEISMIC_DATUM = "Seismic Datum";
		public final static String SENSOR_NUMBER = "Sensor Number";
		public final static String SHORT_STRING = "String with 31 characters maximum";
		public final static String SIGNAL_AMP = "Signal Amplitude";
		public final static String SIGNAL_FREQUENCY = "Signal Frequency";
		public final static String SOURCE = "Source Point Number";
		public final static String SOURCE_CODE = "Source Code";
		public final static String SOURCE_DEPTH = "Source Depth";
		public final static String STATIC_COR = "Static Correction";
		public final static String STREAMER_NUMBER = "Streamer Number";
		public final static String SURVEY_GRID_DEF = "Survey Grid Definition";
		public final static String THICKNESS = "Thickness";
		public final static String TIME = "Time";
		public final static String TO_CHANNEL = "To Channel";
		public final static String TO_RECEIVER = "To Receiver";
		public final static String UPHOLE_TIME = "Uphole Time";
		public final static String VELOCITY = "Velocity";
		public final static String WATER_BOTTOM = "Water Bottom";
		public final static String WATER_DEPTH = "Water Depth";
		public final static String WEATHERING_VELOCITY = "Weathering Velocity";
		public final static String WELL = "Well Number";
		public final static String X = "X Abscissa";
		public final static String Y = "Y Ordinate";
		public final static String Z = "Elevation";
		
	}
	
	/**
	 * Fills map_ with one entry per v0 field, legacy value to short value; it runs at most once,
	 * because every path through the lock leaves map_ set.
	 */
	private static final void enableVersionMapping() {
		// The check, the creation and the filling all run under the lock. The map is published
		// only once it is filled.
		synchronized (AttributeSetKeys.class) {
			// A thread that waited on the lock while another built the map finds it set here and
			// returns without rebuilding.
			if(map_!=null) return;
			Map<String, String> map=new HashMap<String, String>();
		
		Class<v0> lClass=v0.class;
		Class<AttributesKeys> cClass=AttributesKeys.class;
		
		// getFields returns the public fields, here all of v0's constants, in no order the JVM
		// guarantees.
		Field[] lfields=lClass.getFields();
		int fieldOSize=lfields.length;
		try {
			Field f;
			String name;
			String oldKey;
			String newKey;
			for(int i=0;i<fieldOSize;i++) {
				f=lfields[i];
				name=f.getName();
				// The fields are static, so get takes no instance and null is passed.
				oldKey=(String)f.get(null);
				// Throws NoSuchFieldException when AttributesKeys has no public field of this
				// name, which ends the loop through the catch below.
				newKey=(String)cClass.getField(name).get(null);
				
				// If two v0 fields ever held the same text, the later field in getFields order
				// would overwrite the earlier entry.
				map.put(oldKey, newKey);
			}
		} catch (Exception e) {
			// A failure stops the loop but keeps the entries already put, so lookups still work
			// for those names.
			LOGGER.error("Failed to enable version mapping",e);
		}
		// Assigned even after a failure, so map_ is never left null and a partial map is never
		// rebuilt.
		map_=map;
		}
		
	}
	
	/**
	 * The unlocked null check on the volatile field skips the lock once the map exists;
	 * enableVersionMapping checks again under the lock. Matching is exact and case-sensitive:
	 * "Offset" gives "OFF", but "offset" or an already short "OFF" is returned unchanged.
	 */
	public final static String getCompatibleName(String legacyName) {
		if(map_==null) enableVersionMapping();
		String result=map_.get(legacyName);
		// A null from the map means the name is not a legacy name, so the input is returned as
		// given; a null input therefore returns null.
		return result==null?legacyName:result;
	}
	
}
