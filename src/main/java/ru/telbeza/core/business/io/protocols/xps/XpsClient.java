package ru.telbeza.core.business.io.protocols.xps;

public class XpsClient {
	/** If true print more debug info*/
	public static boolean XPS_DEBUG = true;
	
	/** Default client name */
	private static String DEFAULT_NAME = "GaiaApp";
	/** Current client name */
	private static String NAME = DEFAULT_NAME;
	
	/**
	 * While the default name is in use, takes the client name from the
	 * "gaia.xps.client" system property if it is set.
	 */
	static void updateName() {
		// Reference comparison: this is true only while no name has been set, since any name set
		// through setName, even one with the same text, is a different object.
		if (NAME == DEFAULT_NAME)
		{
			String tmp = System.getProperty("gaia.xps.client");
			if (tmp!=null){
				// Once set from the property, NAME no longer matches DEFAULT_NAME, so the property
				// is read only until the first name is stored.
				XpsClient.setName(tmp);
			}
		}
	}
	public static String getName(){
		updateName();
		return NAME;
	}
	/**
	 * Set the XPS client name thatis transmited to the XPS database GaiaInterface bridge
	 * 
	 * @param name desired XPS client name 
	 */
	public static void setName(String name) {
		// Rejecting null keeps getName from ever returning null.
		if (name == null) {
			throw new IllegalArgumentException("Invalid XPS client name (null)");
		}
		NAME = name;
	}
	
	static void applyNameToNativeCode() {
		// TODO here nous n'avons pas de methode native a appeler
		setName(getName());
	}
	
	

}
