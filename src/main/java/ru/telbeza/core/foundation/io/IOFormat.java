package ru.telbeza.core.foundation.io;

/***************************************************************************************************************
 * IOFormat is a standard format that can be encountered in the IO world. A format has a name, a group, it is
 * supported by a IOProtocol.
 *
 *
 **************************************************************************************************************/
public final class IOFormat{

    // name and family of the format.
    // the label will be used for display
    private String name_;
    /**
     * Identity rests on name_ alone: equals and hashCode compare only the name, so two formats
     * with the same name but different family, label or classes count as the same key in maps.
     */
    private String family_;
    /**
     * Returned by toString, so a null label prints as "null" when the format is shown in a list.
     */
    private String label_;
    private String businessType_;

    // what objects to use for reading and writing
    private Class readerClass_;
    private Class writerClass_;
    /**
     * May be null: the six-argument and four-argument constructors pass null here, and no setter
     * exists for it.
     */
    private Class resourceHandlerClass_;

    /*************************************************
     * Construction de IO format from business type and format label
     * @param name Name of the format
     * @param group Group of the format
     * @param label Label of the format
     * @param businessType Business type of format
     * @param readerC Class that implements reading interface for this format
     * @param writerC Class that implements writing interface for this format
     ************************************************/
    public IOFormat(String name, String group, String label, String businessType, Class readerC, Class writerC) {
      // The resource handler is left null; callers reading getResourceHandlerClass must expect
      // that.
      init(name, group, label, businessType, readerC, writerC, null);
    }

    /*************************************************
     * Construction de IO format from business type and format label
     * @param name Name of the format
     * @param group Group of the format
     * @param label Label of the format
     * @param businessType Business type of format
     * @param readerC Class that implements reading interface for this format
     * @param writerC Class that implements writing interface for this format
     * @param resourceHandlerC Class that implements Resource handler for this format
     ************************************************/
    public IOFormat(String name, String group, String label, String businessType, Class readerC, Class writerC, Class resourceHandlerC) {
      init(name, group, label, businessType, readerC, writerC, resourceHandlerC);
    }

    /*************************************************
     * Construction de IO format as a copy of another format
     * @param fmt format to copy
     ************************************************/
    public IOFormat(IOFormat fmt) {
        // Copies the class references, not the classes; the new format equals the source because
        // equals compares names only.
        init(fmt.getName(), fmt.getGroupID(), fmt.getLabel(), fmt.getBusinessType(), fmt.getReaderClass(), fmt.getWriterClass(), fmt.getResourceHandlerClass());
    }

    /*************************************************
     * Construction de IO format with label same as name
     * @param name Name of the format
     * @param businessType Business type of format
     * @param readerC Class that implements reading interface for this format
     * @param writerC Class that implements writing interface for this format
     * @param resourceHandlerC Class that implements Resource handler for this format
     ************************************************/
    public IOFormat(String name, String businessType, Class readerC, Class writerC, Class resourceHandlerC) {
      // The name also serves as family and label, so getGroupID and getLabel return the name for
      // formats built this way.
      init(name, name, name, businessType, readerC, writerC, resourceHandlerC);
    }

    /*************************************************
     * Construction de IO format with label same as name
     * @param name Name of the format
     * @param businessType Business type of format
     * @param readerC Class that implements reading interface for this format
     * @param writerC Class that implements writing interface for this format
     ************************************************/
    public IOFormat(String name, String businessType, Class readerC, Class writerC) {
      init(name, name, name, businessType, readerC, writerC, null);
    }

    /****************************************************
     * Initializes the format
     * @param name name of the format
     * @param group family the format belongs to
     * @param label label dedicated to display
     * @param businessType business type
     * @param readerC class charged to deal with reading for this format
     * @param writerC class charged to deal with writing for this format
     * @param resourceHandlerC class charged to handle resources for this format
     ****************************************************/
    public void init(String name, String group, String label, String businessType, Class readerC, Class writerC, Class resourceHandlerC) {
      // init is public and can be called again later, which replaces every field at once,
      // including the name used as a map key by IOFormatGroup and IOProtocol.
      name_ = name;
      family_ = group;
      businessType_ = businessType;
      label_ = label;
      readerClass_ = readerC;
      writerClass_ = writerC;
      resourceHandlerClass_ = resourceHandlerC;
    }

    public String getGroupID() { return family_; }
    public String getName() {return name_;}
    /**
     * Renaming a format already stored in a name-keyed map leaves it under its old key, and its
     * hash code changes with it.
     */
    public void setName(String name) {name_ = name;}
    public String getLabel() {return label_;}
    public String getBusinessType() {return businessType_;}
    public Class getReaderClass() {return readerClass_;}
    public Class getWriterClass() {return writerClass_;}
    public Class getResourceHandlerClass() {return resourceHandlerClass_;}

    /****************************************************
     * sets the reader class associated to this format
     ****************************************************/
    public void setReaderClass(Class readerClass) { readerClass_ = readerClass; }

    /****************************************************
     * sets the writer class associated to this format
     ****************************************************/
    public void setWriterClass(Class writerClass) { writerClass_ = writerClass; }

    /****************************************************
     * sets the business type related to this format
     ****************************************************/
    public void setBusinessType(String businessType) { businessType_ = businessType; }

    /*****************************************************
      * used for displays
      ****************************************************/
    public String toString() { return label_; }

    /*****************************************************
      * compares with another IOFormat
      ****************************************************/
    public boolean equals(Object obj) {
        // Throws NullPointerException when this format's name is null; a format built with a null
        // name cannot be compared or hashed.
        return (obj instanceof IOFormat) ? ( name_.equals(((IOFormat)obj).getName()) ) : false;
    }

    /*****************************************************
      * used to compute a hashcode
      ****************************************************/
    public int hashCode() {
        // Must stay consistent with equals: both depend only on name_.
        return name_.hashCode();
    }

}
