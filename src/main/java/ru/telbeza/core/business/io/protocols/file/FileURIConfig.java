/*
 * Describes a file location for the file protocol, with File path as its only listed key.
 * setProperty keeps File path, Name and File extension consistent: changing the path derives the
 * name and extension again, and changing either of those rebuilds the path in the same directory.
 * Plain writes go through setSingleProperty so they do not re-enter that logic. When no format was
 * set explicitly, the format is looked up by the path's extension.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

public final class FileURIConfig extends URIConfig implements FileURIConfigI
{

    /** Extension key */
    public static final String EXTENSION_KEY = "Extension";
    protected static final String FORMAT_KEY = "Format";
    /**
     * Only File path is listed; Name and File extension are not.
     */
    private static final List<String> KEYS = new ArrayList<String>(2);

    static
    {
        KEYS.add("File path");
    }

    /**
     * Empty constructor.
     */
    public FileURIConfig()
    {
        super();
    }

    /**
     * Copy constructor.
     *
     * @param uriConfig File URI config.
     */
    public FileURIConfig(FileURIConfig uriConfig)
    {
        super(uriConfig);
        // Because this goes through setProperty, the copied path also fills Name and File
        // extension.
        setFilePath(uriConfig.getFilePath());
    }

    public Iterator<String> getKeys()
    {
        return KEYS.iterator();
    }
    
    public void setFilePath(String filename)
    {
        setProperty("File path", filename);
    }
    
    public IOFormat getFormat()
    {
        IOFormat format = super.getFormat();
        if (format == null)
        {
            String filePath = getFilePath();
            // The first element of the split is the extension, the same element setProperty stores
            // as File extension.
            String[] split = FileURIEncoder.extractField(filePath, '.', "");
            String extension = split[0];
            
            return FileProtocol.instance().getFormat(extension);
        }
        return format;
    }
    
    public String getFilePath()
    {
        return (String) getProperty("File path");
    }

    public PropertyType getPropertyType(String propertyName)
    {
        if ("File path".equals(propertyName))
        {
            return PropertyTypes.PATH_TO_FILE;
        }
        else if ("Format".equals(propertyName))
        {
            // The choice list is built from the protocol's format group when the call is made, so
            // it shows the formats registered at that moment.
            Object[] formats = FileProtocol.instance().getFormatGroup().getFormats();
            List list = Arrays.asList(formats);

            return PropertyTypes.createMonoselectionPropertyType(list);
        }
        else
        {
            return super.getPropertyType(propertyName);
        }
    }

    protected void setEmptyProperties()
    {
        // Goes through setProperty, so setting the root path also sets Name and File extension.
        this.setProperty("File path", FileDataBase.ROOT);

    }

    public ru.telbeza.core.foundation.io.IOProtocol getProtocol()
    {
        return FileProtocol.instance();
    }

    public String getFileName()
    {
        File f = new File((String) getProperty("File path"));
        return f.getName();
    }

    /**
     * Example: with path /tmp/a.lhz and extension lhz, setting Name to b rebuilds /tmp/b.lhz; then
     * setting File extension to an empty string drops the dot and gives /tmp/b. A path with no
     * parent is rebuilt without a directory prefix. Other keys are stored unchanged.
     */
    public void setProperty(String key, Object value)
    {
        String oldPath = (String) getProperty("File path");
        String oldName = (String) getProperty("Name");
        String oldExt = (String) getProperty("File extension");

        String newPath = oldPath;
        String newName = oldName;
        String newExt = oldExt;

        if (key.equals("File path"))
        {
            newPath = (String) value;
            File f = new File(newPath);

            String[] name_ext =
                FileURIEncoder.extractField(f.getName(), '.', "");
            newName = name_ext[1];
            newExt = name_ext[0];
        }
        else if (key.equals("Name"))
        {
            newName = (String) value;
            String dirpath = new File(oldPath).getParent();
            StringBuilder path = new StringBuilder(dirpath == null ? "" : dirpath + File.separator);
            path.append(newName);
            if (oldExt != null && oldExt.length() > 0)
            {
                path.append('.').append(oldExt);
            }
            newPath = path.toString();
        }
        else if (key.equals("File extension"))
        {
            newExt = (String) value;
            String dirpath = new File(oldPath).getParent();
            StringBuilder path = new StringBuilder(dirpath == null ? "" : dirpath + File.separator);
            path.append(oldName);
            if (newExt != null && newExt.length() > 0)
            {
                path.append('.').append(newExt);
            }
            newPath = path.toString();
        }
        else
        {
            setSingleProperty(key, value);
        }

        // The comparisons are by reference, so each value a branch reassigned is written back even
        // when its text is unchanged, and values no branch touched are not rewritten.
        if (newPath != oldPath)
        {
            setSingleProperty("File path", newPath);
        }

        if (newName != oldName)
        {
            setSingleProperty("Name", newName);
        }

        if (newExt != oldExt)
        {
            setSingleProperty("File extension", newExt);
        }
    }

    private void setSingleProperty(String key, Object value)
    {
        super.setProperty(key, value);
    }

}
