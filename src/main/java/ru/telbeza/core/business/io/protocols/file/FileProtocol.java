/*
 * Works out how files are read and written: a lazily created singleton registers the formats from
 * FileFormatManager plus six fixed reader/writer pairs, then observes that manager so its
 * registrations stay in step. Every name passed through buildFormat is also kept in a list ordered
 * by descending length. getFormatFromURI scans that list to match the longest filename suffix, and
 * falls back to the URI query's format parameter and then to the decoded file extension. The class
 * also creates the file data store, database and filter objects, hands out one shared resource
 * builder, and picks a native or pure-Java file info provider once, at construction.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.DefaultFileResourceHandler;
import ru.telbeza.core.business.io.file.FileFormatManager;
import ru.telbeza.core.business.io.file.FileURIConstants;
import ru.telbeza.core.business.io.protocols.file.attr.FileInfoProviderI;
import ru.telbeza.core.business.io.protocols.file.attr.JavaFileInfoProvider;
import ru.telbeza.core.business.io.protocols.file.attr.PosixFileInfoProvider;
import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdReader;
import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdWriter;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrReader;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrWriter;
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzReader;
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzWriter;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuReader;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuWriter;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstReader;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstWriter;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviReader;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviWriter;
import ru.telbeza.core.foundation.common.GaiaNativeLoader;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;

/**
 * Protocol for java.io objects
 */
public final class FileProtocol extends IOProtocol implements Observer
{
    public static final String FILE_TYPE = "File";
    private static final Logger LOGGER =
            Logger.getLogger(FileProtocol.class);
    /**
     * Set by the first instance() call and returned by every later one.
     */
    private static FileProtocol instance_ = null;
    private IOResourceBuilder rsrcBuilder_;
    private FileInfoProviderI fileInfoProvider_;

    /**
     * Return singleton instance of file protocol
     * @return file protocol singleton
     */
    public static FileProtocol instance()
    {
        if(instance_ == null)
        {
            instance_ = new FileProtocol();
        }
        return instance_;
    }

    private FileProtocol()
    {
        init("file", FileURIEncoder.instance());
        formatsList_ = new ArrayList<String>();
        initFileSystemTools();
    }
    
    private void initFileSystemTools()
    {
        try
        {
            // If the native library cannot be linked, the UnsatisfiedLinkError goes to the catch
            // below, so the POSIX provider is only used after a successful load and the pure-Java
            // provider is used otherwise.
            GaiaNativeLoader.loadLibrary("FileSystemUtils");
            
            fileInfoProvider_ = new PosixFileInfoProvider();
        }
        catch(UnsatisfiedLinkError ule)
        {
            LOGGER.warn("Cannot load FileSystemUtils library");
            
            fileInfoProvider_ = new JavaFileInfoProvider();
        }
    }

    public FileInfoProviderI getFileInfoProvider()
    {
        return fileInfoProvider_;
    }

    /**
     * Subscribes to the format manager before copying its current formats, so formats added or
     * removed later reach update(). The six fixed formats are registered after the manager's
     * formats, each with the default file resource handler.
     */
    protected void registerFormats()
    {
        FileFormatManager fmgr = FileFormatManager.instance();
        fmgr.addObserver(this);
        IOFormat [] fmts = fmgr.getFormats();
        for(int i = 0; i < fmts.length; i++)
        {
            registerFormat(fmts[i]);
        }
        registerFormat(new IOFormat("lhz", "HZ",
            LibrisLhzReader.class, LibrisLhzWriter.class,
            DefaultFileResourceHandler.class));
        registerFormat(new IOFormat("lfd", "FD", 
            LibrisLfdReader.class, LibrisLfdWriter.class,
            DefaultFileResourceHandler.class));
        registerFormat(new IOFormat("lmu", "MU", 
            LibrisLmuReader.class, LibrisLmuWriter.class,
            DefaultFileResourceHandler.class));
        registerFormat(new IOFormat("lvi", "VI", 
            LibrisLviReader.class, LibrisLviWriter.class,
            DefaultFileResourceHandler.class));
        registerFormat(new IOFormat("lgr", "SGD", 
            LibrisLgrReader.class, LibrisLgrWriter.class,
            DefaultFileResourceHandler.class));
        registerFormat(new IOFormat("lst", "ST", 
            LibrisLstReader.class, LibrisLstWriter.class,
            DefaultFileResourceHandler.class));
    }

    protected Class getDefaultResourceHandler()
    {
        return DefaultFileResourceHandler.class;
    }

    public DBConfig createDataStore(Project project)
    {
        return new FileDBConfig();
    }

    public DBConfig createDataStore(URI uri)
    {
        // The store's location is the absolute path of the directory that holds the file the URI
        // names, and the file name itself is dropped; e.g. file:/data/maps/a.lhz gives /data/maps.
        FileDBConfig dbConfig = new FileDBConfig();

        File f = new File(uri).getParentFile();
        dbConfig.setLocation(f.getAbsolutePath());

        return dbConfig; 
    }

    protected DataBase createDataBase(DBConfig dbConfig) throws IOException
    {
        // The database is returned already initialised from the given configuration; an
        // IOException from init propagates to the caller.
        FileDataBase result = new FileDataBase();
        result.init(dbConfig);
        return result;
    }

    public DBFilter createDBFilter()
    {
        return new FileDBFilter();
    }

    public boolean canHaveCustomDatabase()
    {
        return true;
    }
    
    /**
     * Callable when new format is added to file FormatManager
     */
    public void update(Observable o, Object arg)
    {
        // A notified format that the manager still returns by name is registered again. One the
        // manager no longer returns is taken as removed and unregistered. Arguments that are not
        // an IOFormat are ignored.
        if(arg instanceof IOFormat)
        {
            IOFormat fmt = (IOFormat)arg;
            if(FileFormatManager.instance().getFormat(fmt.getName()) == null)
            {
                unregisterFormat(fmt);
            } else {
                registerFormat(fmt);
            }
        }
    }
    
    public IOResourceBuilder getResourceBuilder()
    {
        // Built on first request and then shared. Its constructor itself calls
        // FileProtocol.instance().
        if(rsrcBuilder_ == null)
        {
            rsrcBuilder_ = new FileResourceBuilder();
        }
        return rsrcBuilder_;
    }
    
    public boolean canAddFormat()
    {
        return true;
    }

    /**
     * Every name seen by buildFormat, kept longest-first, so suffix matching in
     * getFormatKeyFromFilename prefers the most specific key.
     */
    private ArrayList<String> formatsList_;
    
    /**
     * The parent builds the format. The name is then recorded once, inserted before the first
     * entry that is not longer than it. Example: with [tar.gz, gz], adding zip passes tar.gz (3 <
     * 6), then goes in before gz (3 >= 2), giving [tar.gz, zip, gz].
     */
    final public IOFormat buildFormat(String name)
    {
        IOFormat format = super.buildFormat(name);
        
        if( ! formatsList_.contains(name))
        {
            if(formatsList_.isEmpty())
            {
                formatsList_.add(name);
            }
            else
            {
                int index = 0;
                for(String fk : formatsList_)
                {
                    if(name.length() >= fk.length() && !(name.equals(fk)))
                    {
                        formatsList_.add(index, name);
                        break;
                    }
                    index++;
                };
                
                // index equals the size only when the loop ended without a break, meaning every
                // entry is longer than the name, so the name goes at the end. After an insertion
                // the size has grown past index.
                if(index == formatsList_.size())
                {
                    formatsList_.add(name);
                }
            }
        }
        
        return format;
    }
    
    final public List<String> getFormatListName ()
    {
        return formatsList_;
    }
    
    /**
     * Tries sources in order: a directory gets the key Directory, then the longest registered
     * suffix of the file name, then the format query parameter, then the extension decoded from
     * the file name. When none gives a valid format, the method returns a bare IOFormat with the
     * last key tried (possibly null) and no reader, writer or handler, so it never returns null.
     */
    public IOFormat getFormatFromURI(URI uri)
    {
        String path = uri.getPath();
        File file = new File(path);
        String filename = file.getName();
        
        String formatKey = null;
        IOFormat ioformat = null;
        
        // Try to get format from filename
        if(file.isDirectory())
        {
            formatKey = "Directory";
        } else {
            formatKey = getFormatKeyFromFilename( filename );
        }
        
        if(formatKey != null)
        {
            ioformat = instance().getValidFormat(formatKey);
        } else {
            // Filename gives no information about the format
            // let's get it from uri query.
            Properties query = decodeQuery(uri.getQuery());
            formatKey = query.getProperty(FileURIConfig.FORMAT_KEY);

            if(formatKey == null)
            {
                // Try to get it from the file extension
                formatKey = FileURIEncoder.decodeFileName(filename)
                    .getProperty(FileURIConfig.EXTENSION_KEY);
            }

            if(formatKey != null)
            {
                ioformat = instance().getValidFormat(formatKey);
            }
        }
        
        if(ioformat == null)
        {
            ioformat = new IOFormat(formatKey, null, null, null);
        }
        
        return ioformat;
    }
    
    private String getFormatKeyFromFilename( String filename )
    {
        // Returns the first listed key that ends the file name, or null if none does. Because the
        // list is longest-first, a.tar.gz matches tar.gz rather than gz.
        for(String fk : formatsList_)
        {
            if(filename.endsWith(fk))
            {
                return fk;
            }
        }
        return null;
    }
    
    /**
     * The format parameter is stored under FileURIConfig.FORMAT_KEY, and any other parameter under
     * its name prefixed with QUERY_, e.g. depth=2 becomes QUERY_depth=2. A null query gives empty
     * Properties. A piece with no '=' or nothing before it, such as =x, is logged and skipped.
     */
    private Properties decodeQuery(String query)
    {
        Properties p = new Properties();
        if(query == null)
        {
            return p;
        }
        String[] queryArray = FileURIConstants.QUERY_SEPARATOR.split(query);
        for(int i = 0; i < queryArray.length; i++)
        {
            String param = queryArray[i];
            int eqIndex = param.indexOf('=');
            if(eqIndex > 0)
            {
                String paramName = param.substring(0, eqIndex);
                String paramValue = param.substring(eqIndex + 1);
                if(paramName.equals("format"))
                {
                    p.put(FileURIConfig.FORMAT_KEY, paramValue);
                }
                else
                {
                    p.put("QUERY_" + paramName, paramValue);
                }
            } 
            else
            {
                LOGGER.error("Malformed query in File URI: " + query);
            }
        }
        return p;
    }
    

    public StaticProperty[] getExtendedKeysList() 
    {
        return FileDataDescription.PROPERTIES;
    }
}
