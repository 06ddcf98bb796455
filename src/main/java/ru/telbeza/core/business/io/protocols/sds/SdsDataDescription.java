/*
 * Describes an SDS data item as a property-backed descriptor whose allowed keys come from two
 * static StaticProperty tables. The default constructor uses the base table. PROPERTIES_EXT is
 * built once in the static block by appending job, trace, attribute and history keys after the
 * base ones, and it is what getExtendedKeyList reports. The typed getters and setType read and
 * write fixed keys through the inherited property map. getPropertyType maps the attribute-info,
 * history-info and "Exist" keys to NONE and passes every other key to DataDescription.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class SdsDataDescription
    extends DataDescription
{
    /**
     * Key strings used both in the property tables below and by other classes of this package,
     * such as SdsURIConfig, to read and write the same entries.
     */
    public static final String SDS_SITE_KEY            = "Site";
    public static final String SDS_TYPE_LABEL_KEY      = "Data Type";
    public static final String S_INTERVAL_KEY          = "Sample Interval";
    public static final String R_LENGTH_KEY            = "Record Length";
    public static final String TRACE_COUNT_KEY         = "Trace Count";
    public static final String OWNER_USER_KEY          = "Owner User";
    public static final String COMPRESSION_KEY         = "Compression";
    public static final String JOB_NAME_KEY            = "Job Name";
    public static final String JOB_ID_KEY              = "Job ID";
    public static final String GROUP_KEY               = "Group";
    public static final String SUBGROUP_KEY            = "Subgroup";

    public static final String ATTR_COUNT_KEY          = "Attributes Count";
    public static final String ATTR_INFO_KEY           = "Attributes info";
    public static final String HIST_INFO_KEY           = "History info";
    public static final String CUSTOM_PROPERTIES_KEY   = "Custom Properties";

    public static final String SIZE_KEY                = "Size";
    public static final String OWNER_GROUP_KEY         = "Owner Group";
    public static final String MODIFICATION_DATE_KEY   = "Modification Date";
    public static final String CREATION_DATE_KEY       = "Creation Date";

    /**
     * Base table: each entry pairs a key with the Java class of its value and a PropertyType; the
     * two authorization entries hold Status values typed as STRING.
     */
    public static       StaticProperty[]         PROPERTIES = {
            new StaticProperty(SDS_SITE_KEY, String.class, PropertyTypes.STRING),
            new StaticProperty(SDS_TYPE_LABEL_KEY, String.class, PropertyTypes.STRING),
            new StaticProperty("Project", String.class, PropertyTypes.STRING),
            new StaticProperty("Version", String.class, PropertyTypes.STRING, null, true),
            new StaticProperty("Ident", String.class, PropertyTypes.STRING, null, true),
            new StaticProperty(SIZE_KEY, Long.class, PropertyTypes.SIZE),
            new StaticProperty(OWNER_USER_KEY, String.class, PropertyTypes.STRING),
            new StaticProperty(OWNER_GROUP_KEY, String.class, PropertyTypes.STRING),
            new StaticProperty(MODIFICATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
            new StaticProperty(CREATION_DATE_KEY, GDate.class, PropertyTypes.GDATE),
            new StaticProperty("Read authorization", Status.class, PropertyTypes.STRING),
            new StaticProperty("Write authorization", Status.class, PropertyTypes.STRING) };

    /**
     * Not final and not set here; it stays null until the static block below has run.
     */
    public static       StaticProperty[]         PROPERTIES_EXT;

    static {
        // Extra keys for the extended table; counts, intervals and lengths are declared as String
        // values, and the two info entries are given no PropertyType.
        StaticProperty[] ext = { new StaticProperty(JOB_NAME_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(JOB_ID_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(TRACE_COUNT_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(COMPRESSION_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(S_INTERVAL_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(R_LENGTH_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(GROUP_KEY, String.class, PropertyTypes.STRING),
                                 new StaticProperty(SUBGROUP_KEY, String.class, PropertyTypes.STRING),

                                 new StaticProperty(ATTR_COUNT_KEY, Integer.class, PropertyTypes.INTEGER),
                                 new StaticProperty(ATTR_INFO_KEY, AttributesInfo.class),
                                 new StaticProperty(HIST_INFO_KEY, AttributesInfo.class),
                                 new StaticProperty(CUSTOM_PROPERTIES_KEY, Map.class, PropertyTypes.READ_ONLY_MAP),

                                 new StaticProperty("Read authorization", Status.class, PropertyTypes.STRING),
                                 new StaticProperty("Write authorization", Status.class, PropertyTypes.STRING), };

        // Sized to hold both tables, for example 12 base entries plus 14 extra ones gives 26
        // slots.
        PROPERTIES_EXT = new StaticProperty[PROPERTIES.length + ext.length];

        // Base entries fill indices 0 to PROPERTIES.length - 1, so the extended table keeps the
        // base order as its prefix.
        System.arraycopy(PROPERTIES, 0, PROPERTIES_EXT, 0, PROPERTIES.length);

        // Extra entries start right after the base ones, at index PROPERTIES.length.
        System.arraycopy(ext, 0, PROPERTIES_EXT, PROPERTIES.length, ext.length);
    }

    /**
     * Declares only the base keys; pass PROPERTIES_EXT to the other constructor to get the
     * extended set.
     */
    public SdsDataDescription() {
        this(PROPERTIES);
    }

    public SdsDataDescription(StaticProperty[] properties) {
        super(properties);
    }
    
    @Override
    public long getSize() {
        // The cast needs the stored Size value to be a Long, as the base table declares; an unset
        // size yields 0 instead of null.
        Long value = (Long)getProperty(SIZE_KEY);

        return value == null ? 0 : value.longValue();
    }

    @Override
    public String getType() {
        // Reads the same "Data Type" key that setType writes, so a type set here reads back
        // unchanged.
        return (String)getProperty(SdsDataDescription.SDS_TYPE_LABEL_KEY);
    }

    @Override
    public void setType(String type) {
        setProperty(SdsDataDescription.SDS_TYPE_LABEL_KEY, type);
    }

    @Override
    public PropertyType getPropertyType(String propertyName) {
        // propertyName must not be null, since equals is called on it; NONE is returned for these
        // three keys instead of the type the base class would give.
        if (propertyName.equals(ATTR_INFO_KEY) || propertyName.equals("Exist") || propertyName.equals(HIST_INFO_KEY)) {
            return PropertyTypes.NONE;
        }

        return super.getPropertyType(propertyName);
    }
    
    @Override
    public List<String> getExtendedKeyList() {
        // Always reports the extended keys, whichever table this instance was constructed with.
        return StaticProperty.getKeysList(PROPERTIES_EXT);
    }
}
