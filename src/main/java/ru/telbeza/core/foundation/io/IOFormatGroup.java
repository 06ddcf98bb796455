package ru.telbeza.core.foundation.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import ru.telbeza.core.foundation.io.config.ConfigModel;

/***************************************************************************************************************
  * FormatGroups gather groups of formats, identified by a name. They can filter themselves
  * from a list of formats, in which case they build themselves based on a list of formats, get added some other formats
  * or get some formats removed.
  *
  * This interface relies on a 'type' property based on a simple string identifier.
  *
  **************************************************************************************************************/
public final class IOFormatGroup extends ConfigModel {

    // formats of the group, indexed by name
    private HashMap formats_;

    // name of the group
    private String name_;

    // types
    public final static IOFormat[] IOFORMAT_RUNTIME_TYPE = new IOFormat[0];
    /**
     * Zero-length arrays passed to toArray so that it returns a typed array instead of Object[].
     */
    public final static IOFormatGroup[] IOFORMATGROUP_RUNTIME_TYPE = new IOFormatGroup[0];

    /**************************************************
     * special format group representing all of the formats.
     ***************************************************/
    final static public ru.telbeza.core.foundation.io.IOFormatGroup ANY_FORMAT = new ru.telbeza.core.foundation.io.IOFormatGroup(null, null, "All file formats");

    /***************************************************
     * constructor using a list of formats
     * @param formats set of formats contained by the current group
     **************************************************/
    public IOFormatGroup(IOFormat[] formats) {
        // With a null array formats_ stays null, so getFormats then returns null and getNbFormats,
        // getID and filter throw NullPointerException.
        if (formats != null) {
            setFormats(formats);
        }
        name_ = "undefined";
    }

    /***************************************************
     * constructor using a list of formats
     * @param name name specific to this group
     * @param default_format default format (unused)
     * @param label label of the group (unused)
     * @param formats set of formats contained by the current group
     **************************************************/
    public IOFormatGroup(String name, String default_format, String label, IOFormat[] formats) {
        if (formats != null) {
            setFormats(formats);
        }
        name_ = name;
    }

    /***************************************************
     * constructor of an empty group
     * @param name name of the group
     * @param default_format default format (unused)
     * @param label dedicated for the display (unused)
     **************************************************/
    public IOFormatGroup(String name, String default_format, String label) {
        // Unlike the array constructors, this one always allocates the map, so an empty group
        // built here reports zero formats rather than null.
        formats_ = new HashMap();
        name_ = name;
    }

    /***************************************************
     * internal use only : used in order to build the format list
     * @param formats set of formats contained by this group
     **************************************************/
    private void setFormats(IOFormat[] formats) {
        if (formats != null) {
            if (formats_ == null) { formats_ = new HashMap(); }
            // iterating, because some may be null (undefined)
            for (int i=0; i<formats.length; i++) {
                // Keys are names; when two entries share a name, the later one wins.
                if (formats[i] != null) { formats_.put(formats[i].getName(), formats[i]); }
            }
        }
    }

    /***************************************************
     * adds a format
     * @param format one of the formats to add to the current set
     **************************************************/
    public void addFormat(IOFormat format) {
        if (formats_ == null) { formats_ = new HashMap(); }
        // The first format added under a name is kept, unlike addFormatFromGroup, which
        // overwrites.
        if (!formats_.containsKey(format.getName())) {
            formats_.put(format.getName(), format);
        }
    }

    /***************************************************
     * removes a format
     * @param format one of the formats to remove from the current set
     **************************************************/
    public void removeFormat(IOFormat format) {
        if (format != null) { removeFormat(format.getName()); }
    }

    /***************************************************
     * delete a format based on its name
     * @param name name of one of the formats to remove from the current set
     **************************************************/
    public void removeFormat(String name) {
        if (formats_ != null) {
            // Removing an absent name does nothing.
            if (formats_.containsKey(name)) { formats_.remove(name); }
        }
    }

    /**************************************************
     * asks whether a format exists
     *************************************************/
    public boolean hasFormat(String name) { return formats_ != null && formats_.containsKey(name); }

    /***************************************************
     * adds a format group to the set of formats
     * @param group group whose formats are to add to the current set
     **************************************************/
    public void addFormatFromGroup(IOFormatGroup group) {
        if (formats_ == null) { formats_ = new HashMap(); }
        // Throws NullPointerException when the other group's map was never allocated, because
        // getFormats then returns null.
        IOFormat[] formats = group.getFormats();
        for (int i=0; i<formats.length; i++) {
            // Overwrites an existing entry with the same name, unlike addFormat.
            formats_.put(formats[i].getName(), formats[i]);
        }
    }

    /***************************************************
     * get the format corresponding to a given name
     * @param name name of the format to search
     **************************************************/
    public IOFormat getFormat(String name) {
        // The size check only short-circuits; an empty map would return null anyway.
        if (formats_ == null || formats_.size() == 0) { return null; }
        return (IOFormat) formats_.get(name);
    }


    /***************************************************
     * returns all the formats contained in the group
     * @return all the formats contained in the group
     **************************************************/
    public IOFormat[] getFormats() { return formats_ == null ? null : (IOFormat[]) formats_.values().toArray(IOFORMAT_RUNTIME_TYPE); }

    /*************************************************
     * returns the number of formats contained in the group
     * @return the number of formats contained in the group
     ************************************************/
    public int getNbFormats() { return formats_.size(); }

    /*************************************************
     * returns associated group type.
     * @return associated group type
     ************************************************/
    public String getType() { return name_; }

    /*************************************************
     * returns an array containing the formats labels
     * @return array
     */
    public String[] getID() {
        // Labels come out in map iteration order, which has no relation to insertion order;
        // entries with a null label stay null in the array.
        String[] id = new String[formats_.size()];
        int i=0;
        IOFormat f;
        Collection set = formats_.values();
        if (set != null) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                f = (IOFormat) it.next();
                id[i++] = f.getLabel();
            }
        }
        return id;
    }

    /**
     * Builds a new group with the given formats that belong to the current group.
     * Note that formats are identified by their name.
     * @param formats formats to filter
     * @return New format group depending on the current one
     */
    public IOFormatGroup filter(IOFormat[] formats) {
        // ANY_FORMAT accepts every format, so the input is wrapped as is, nulls included, while
        // the path below filters by name.
        if (this == ANY_FORMAT) {
            return new ru.telbeza.core.foundation.io.IOFormatGroup(formats);
        }

        ArrayList list = new ArrayList();
        for (int i=0; i<formats.length; i++) {
            // Membership is by name only, so the returned group holds the caller's instances, not
            // this group's.
            if (formats_.containsKey(formats[i].getName())) { list.add(formats[i]); }
        }

        IOFormat[] fArray = (IOFormat[]) list.toArray(IOFORMAT_RUNTIME_TYPE);
        // The result has the name "undefined" whatever this group's name is.
        return new ru.telbeza.core.foundation.io.IOFormatGroup(fArray);
    }

    /**
     * Adds all items from <tt>group</tt> to local group
     */
    public void addAll(IOFormatGroup group) {
        IOFormat[] formats = group.getFormats();
        if (formats != null) {
            // Goes through addFormat, so formats whose name is already present are not replaced.
            for (int i=0; i<formats.length; i++) { addFormat(formats[i]); }
        }
    }

    protected void setEmptyProperties() {
        // No need
    }

    public String getModelID() {
        return null;
    }
}
