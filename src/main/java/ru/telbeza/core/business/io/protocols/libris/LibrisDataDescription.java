package ru.telbeza.core.business.io.protocols.libris;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/**
 * Description of the data that are stored into a Libris database.
 * 
 * 
 */
public class LibrisDataDescription extends DataDescription {

    /**
     * The property key for the name of the file. This is the filename in the
     * Libris database.
     */
    public static final String FILE_NAME_KEY = "File name";

    /**
     * The property key for the type. This is the business type of the
     * corresponding format.
     */
    public static final String DATA_TYPE_KEY = "Data Type";
    
    /**
     * Public and mutable, yet shared: LibrisDataBase derives its filter keys from it and
     * LibrisProtocol returns it as the extended key list. Only the file name entry carries the
     * extra null and true arguments.
     */
    public static StaticProperty[] PROPERTIES = 
        {
            new StaticProperty(DATA_TYPE_KEY, String.class, PropertyTypes.STRING),
            new StaticProperty("Version", String.class, PropertyTypes.STRING),
            new StaticProperty("Ident", String.class, PropertyTypes.STRING),
            new StaticProperty("Data name", String.class, PropertyTypes.STRING),
            new StaticProperty(FILE_NAME_KEY, String.class, PropertyTypes.STRING, null, true),
            new StaticProperty("Modification Date", GDate.class, PropertyTypes.STRING),
            new StaticProperty("Read authorization", String.class, PropertyTypes.STRING),
            new StaticProperty("Write authorization", String.class, PropertyTypes.STRING),
            new StaticProperty("Size", Long.class, PropertyTypes.LONG)
        };

    /**
     * Constructor.
     *  
     */
    public LibrisDataDescription() {
        super(PROPERTIES);
    }

    @Override
    public String getType() {
        return (String) getProperty(DATA_TYPE_KEY);
    }

    @Override
    public void setType(String type) {
        setProperty(DATA_TYPE_KEY, type);
    }

}
