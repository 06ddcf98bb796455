/*
 * Abstract description of a geodata resource that stores its common properties (version, ident,
 * name, modification date, size, project) in the inherited ResourceInfo property store under fixed
 * string keys. Typed getters cast the stored objects back and setters write them in, so each key
 * must always hold the type its getter casts to. It also supplies display helpers, an icon per key
 * and a size-specific property type, and lets callers such as the ident and version wrappers tell
 * the database owning this description's URI that its content changed.
 */
package ru.telbeza.core.business.io;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Базовое описание данных
 * <br>Содержит базовые свойства присущие любым геоданным.
 */
public abstract class DataDescription extends ResourceInfo {
    
    /** Ключ свойства версии данных */
    public static final String VERSION_KEY           = "Version";
    
    /** Ключ свойства идентификатора данных */
    public static final String IDENT_KEY             = "Ident";
    
    /** Ключ свойства названия данных */
    public static final String DATA_NAME_KEY         = "Data name";
    
    /** Ключ свойства даты модификации данных */
    public static final String MODIFICATION_DATE_KEY = "Modification Date";
    
    /** Ключ свойства размера данных */
    public static final String SIZE_KEY              = "Size";

    /** Ключ свойства проекта, в рамках которого данные были созданы */
    public static final String PROJECT_KEY           = "Project";
    
    /**
     * @return Список ключей по умолчанию
     */
    public static List<String> getDefaultKeys() {
        // Returns the shared static list itself, filled once by the static block below in
        // alphabetical key order.
        return DEFAULT_KEYS;
    }

    private static List<String> DEFAULT_KEYS = new ArrayList<String>();
    static {
        DEFAULT_KEYS.add(DATA_NAME_KEY);
        DEFAULT_KEYS.add(IDENT_KEY);
        DEFAULT_KEYS.add(MODIFICATION_DATE_KEY);
        DEFAULT_KEYS.add(PROJECT_KEY);
        DEFAULT_KEYS.add(SIZE_KEY);
        // "URI" has no constant here; it is listed with the other keys as a literal.
        DEFAULT_KEYS.add("URI");
        DEFAULT_KEYS.add(VERSION_KEY);
    }
    
    /**
     * Конструктор с параметрами
     * @param properties Массив дополнительных свойств
     */
    public DataDescription(StaticProperty[] properties) {
        super(properties);
    }

    /**
     * Получить список ключей дополнительных полей.
     * @return Список ключей дополнительных полей.
     */
    public List<String> getExtendedKeyList() {
        return Collections.emptyList();
    }

    /**
     * Получить список суммируемых полей.
     * @return Список суммируемых полей.
     */
    public List<String> getSummableKeyList() {
        return Collections.emptyList();
    }
    
    
    ///////////////////////////////////////
    //
    // Определения свойств
    //
    
    public String getVersion() {
        return (String)getProperty(VERSION_KEY);
    }
    
    public String getIdent() {
        return (String)getProperty(IDENT_KEY);
    }

    public String getDataName() {
        return (String)getProperty(DATA_NAME_KEY);
    }
    
    public GDate getModificationDate() {
        return (GDate)getProperty(MODIFICATION_DATE_KEY);
    }

    public long getSize() {
        // Absent size reads as 0; a stored value must be a Long, which setSize guarantees by
        // boxing with Long.valueOf.
        return getProperty(SIZE_KEY) != null ? ((Long)getProperty(SIZE_KEY)).longValue() : 0;
    }
    
    public void setVersion(String version) {
        setProperty(VERSION_KEY, version);
    }
    
    /**
     * Version and data name icons come from ImageIconService, the ident icon and the fallback from
     * image resources resolved relative to this class's package; any other key, including the
     * date, size and project keys, gets default.gif. The name must be non-null, since equals is
     * called on it.
     */
    public Icon getIconProperty(String propertyname) {
        Icon icon = null;        
        if (propertyname.equals(VERSION_KEY)) {
            icon = ImageIconService.getGaiaIcon("version.png");
        } else if (propertyname.equals(IDENT_KEY)) {
            icon = new ImageIcon(DataDescription.class.getResource("resources/images/ident.png")); //$NON-NLS-1$
        } else if (propertyname.equals(DATA_NAME_KEY)) {
            icon = ImageIconService.getGaiaIcon("dataname.png"); //$NON-NLS-1$ 
        } else {
            icon = new ImageIcon(DataDescription.class.getResource("resources/images/default.gif")); //$NON-NLS-1$
        }
        return icon;
    }
    
    public void setIdent(String ident) {
        setProperty(IDENT_KEY, ident);
    }

    public void setDataName(String dataName) {
        setProperty(DATA_NAME_KEY, dataName);
    }
        
    public void setModificationDate(GDate date) {
        setProperty(MODIFICATION_DATE_KEY, date);
    }

    public void setSize(long size) {
        setProperty(SIZE_KEY, Long.valueOf(size));
    }
    
    @Override
    public PropertyType getPropertyType(String propertyName) {
        // Only the size key is typed as PropertyTypes.SIZE so it is shown as a size rather than a
        // plain number; every other key keeps the superclass type.
        if (SIZE_KEY.equals(propertyName) == true) {
            return PropertyTypes.SIZE;
        } else {
            return super.getPropertyType(propertyName);
        }
    }
    
    /**
     * Package-private hook used by the ident and version wrappers after renaming; it resolves the
     * database configuration from this description's URI and does nothing when no database is
     * found for it.
     */
    void notifyChangeToDataBase() {
        URI uri = getURI();
        DBConfig dbcfg = DataBaseManager.instance().getDBConfig(uri);
        DataBase db = DataBaseManager.instance().getDataBase(dbcfg);
        if (db != null) {
            db.notifyContentHasChanged();
        }
    }

}
