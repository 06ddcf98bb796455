/*
 * Describes one Tango data item through a fixed set of six properties: type label, version,
 * identifier, data name, modification date and read/write authorization. getType and setType read
 * and write the "TANGO type" property, the same key TangoDataBase fills with the format label.
 */
package ru.telbeza.core.business.io.protocols.tango;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * {@link DataDescription} for Tango data
 *
 */
public class TangoDataDescription extends DataDescription {

	public final static String RW_AUTHORIZATION_KEY = "R / W Authorization";

	public final static String TANGO_TYPE_LABEL_KEY = "TANGO type";

	
	/**
	 * Passed to every description's constructor and used by TangoDataBase to derive its filter
	 * keys, so entries here are shared by both.
	 */
	public static StaticProperty[] PROPERTIES = new StaticProperty[] {
		    new StaticProperty(TANGO_TYPE_LABEL_KEY, String.class, PropertyTypes.STRING),
	        new StaticProperty("Version", String.class, PropertyTypes.STRING, null, true),
	        new StaticProperty("Ident", String.class, PropertyTypes.STRING, null, true),
	        new StaticProperty("Data name", String.class, PropertyTypes.STRING),
	        new StaticProperty("Modification Date", GDate.class),
	        new StaticProperty(RW_AUTHORIZATION_KEY, String.class,PropertyTypes.STRING)
	 };

	public TangoDataDescription() {
		super(PROPERTIES);
	}

	@Override
	public long getSize() {
		// The size is always reported as 0, whatever the data.
		return 0;//TODO: Not managed yet
	}

	/**
	 * this function returns the TANGO type label of the data
	 */
	@Override
	public String getType() {
		return (String) this.getProperty(TANGO_TYPE_LABEL_KEY);
	}

	@Override
	public void setType(final String type) {
		setProperty(TANGO_TYPE_LABEL_KEY, (type));
	}
}
