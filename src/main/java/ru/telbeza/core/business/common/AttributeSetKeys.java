package ru.telbeza.core.business.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the short attribute-set keys and their long labels, with static lookups between the two
 * forms.
 */
public final class AttributeSetKeys {
	
	// short labels
	public final static String FD = "FD";
	public final static String HZ = "HZ";
	public final static String MU = "MU";
	public final static String MUFD = "MUFD";
	public final static String RG = "RG";
	public final static String ST = "ST";
	public final static String XYZ = "XYZ";
	/**
	 * Lists every short key, including MUFD, in declaration order.
	 */
	public final static String[] ATTRIBUTE_SET_KEYS_ARRAY = { FD, HZ, MU, MUFD, RG, ST, XYZ };

	// long labels
	public final static String FD_LABEL = "Water Bottom";
	public final static String HZ_LABEL = "Time";
	public final static String MU_LABEL = "Offset, Mute";
	public final static String MUFD_LABEL = "Water Bottom, Offset, Mute";
	public final static String RG_LABEL = "Regional Statics";
	public final static String ST_LABEL = "Static";
	public final static String XYZ_LABEL = "X, Y, [Name], [Any]";
	
	/**
	 * Getting full name from short key.
	 * 
	 * @param key : key name to be converted to long label, if not recognized returns the provided parameter value.
	 * @return full name or provided parameter value if provided parameter is not recognized.
	 */
	public static String getNameFromKey(final String key){
		
		// Starts as the input so that an unrecognised key comes back unchanged. A null key throws
		// NullPointerException at the first equals call.
		String name = key;
		// Keys are compared with equals, so the match is case-sensitive: "fd" is not matched and
		// is returned as given.
		if ( key.equals(FD) ) {
			name = FD_LABEL;
		} else if ( key.equals(HZ) ) {
			name = HZ_LABEL;
		} else if ( key.equals(MU) ) {
			name = MU_LABEL;
		} else if ( key.equals(MUFD) ) {
			name = MUFD_LABEL;
		} else if ( key.equals(RG) ) {
			name = RG_LABEL;
		} else if ( key.equals(ST) ) {
			name = ST_LABEL;
		} else if ( key.equals(XYZ) ) {
			name = XYZ_LABEL;
		}
		return name;
	}
	
	/**
	 * Getting full names from short keys.
	 * 
	 * @param keys : keys of type String
	 * @return list of full names of type String.
	 */
	public static List getNamesFromKeys(final List keys){
		int nbKey = keys.size();
		// Returns a new list of the same length and order as the input, one label per key. An
		// empty input gives an empty list.
		List label = new ArrayList(nbKey);
		for (int i=0; i<nbKey; i++) {
			label.add(getNameFromKey( (String) keys.get(i) ));
		}
		return label;
	}

	/**
	 * Getting short key from long names.
	 * 
	 * @param name : long name to be converted to short key, if not recognized returns the provided parameter value.
	 * @return short name or provided parameter value if provided parameter is not recognized.
	 */
	public static String getKeyFromName(final String name){
		
		// Starts as the input so that an unrecognised name comes back unchanged. A null name
		// throws NullPointerException.
		String key = name;
		if ( name.equals(FD_LABEL) ) {
			key = FD;
		} else if ( name.equals(HZ_LABEL) ) {
			key = HZ;
		} else if ( name.equals(MU_LABEL) ) {
			key = MU;
		} else if ( name.equals(MUFD_LABEL) ) {
			key = MUFD;
		} else if ( name.equals(RG_LABEL) ) {
			key = RG;
		} else if ( name.equals(ST_LABEL) ) {
			key = ST;
		} else if ( name.equals(XYZ_LABEL) ) {
			key = XYZ;
		}
		return key;
	}
	
	

}
