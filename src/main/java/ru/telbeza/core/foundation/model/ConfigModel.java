/*
 * Exposes a Config record loaded through the GModel machinery as a ConfigI. The constructor
 * registers Config as the model's data class, and each ConfigI call then delegates to the first
 * Config in that class's handler list. Reads return null or false when no Config is held; writes
 * create and insert one.
 */
package ru.telbeza.core.foundation.model;

import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.gcomponent.GContextI;

public class ConfigModel
extends
GModel<Config>
implements
ConfigI {

    public ConfigModel(GModel parent, GContextI ctx) {
        super(parent, ctx, Config.class);
    }

    public String buildPersistentID() {
        // Unlike the getters below, this reads element 0 without checking, so a Config must
        // already be loaded.
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return cfg.buildPersistentID();
    }

    public Iterator getKeys() {
        // getData is called again for each check, and each call goes back through getHandler.
        if (getData(Config.class) == null || getData(Config.class).isEmpty())
            return null;
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return cfg.getKeys();
    }

    public Object getProperty(String key) {
        if (getData(Config.class) == null || getData(Config.class).isEmpty())
            return null;
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return cfg.getProperty(key);
    }

    /**
     * Returns false when no Config is loaded.
     */
    public boolean isPropertyModifiable(String key) {
        if (getData(Config.class) == null || getData(Config.class).isEmpty()) return false;
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return cfg.isPropertyModifiable(key);
    }

    public void setProperty(String key, Object value) {
        List<Config> data = getData(Config.class);
        Config cfg = null;
        // With no data, a fresh Config takes the property and is inserted. Otherwise the first
        // Config is changed in place and the whole list is passed to update.
        if (data == null || data.isEmpty())
            cfg = new Config();
        else
            cfg = getData(Config.class).get(0);
        cfg.setProperty(key, value);
        if (data == null || data.isEmpty())
            insert(cfg);
        else
            update(data);        
    }

    public int compareTo(Object o) {
        return 0;
    }

    public PropertyType getPropertyType(String propertyName) {
        // These two names are typed as colours without consulting any loaded Config.
        if (propertyName.equals("BG_COLOR") ||
            propertyName.equals("FG_COLOR"))
            return PropertyTypes.COLOR;
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return cfg.getPropertyType(propertyName);
    }

    public GBean getGBean() {
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        return (GBean)cfg.getGBean();
    }

    public void init(GBeanI bean) {
        ConfigI cfg = (ConfigI) getData(Config.class).get(0);
        cfg.init(bean);
    }

    /**
     * Every object counts as contained, and each gets the same empty id.
     */
    @Override
    public boolean contains(Object data) {
        return true;
    }

    @Override
    public Object getId(Object data) {
        return "";
    }

}
