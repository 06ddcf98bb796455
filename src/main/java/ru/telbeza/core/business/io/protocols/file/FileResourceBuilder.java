/*
 * Supplies the icons shown for file resources. The images come from a FileResourceConfig that is
 * either read from the protocol's configuration bean in init or filled with bundled defaults on
 * the first getConfig call; the same bean can also map formats to images. A directory gets a
 * different icon when it is the user's home, unreadable or unwritable, while plain files share one
 * standard icon. Each lookup asks FileProtocol's file info provider whether the path is a symbolic
 * link, and if so returns a copy with the link emblem drawn in its lower-left corner.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.util.List;

import ru.telbeza.core.business.io.protocols.file.attr.FileInfo;
import ru.telbeza.core.business.io.protocols.file.attr.FileInfoProviderI;
import ru.telbeza.core.business.io.protocols.file.attr.FileType;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class FileResourceBuilder extends IOResourceBuilder
{

    /** Standard directory icon key */
    public static final String STANDARD_DIR_ICON_KEY = "DirectoryIcon";
    /** Home directory icon key */
    public static final String HOME_DIR_ICON_KEY = "HomeDirectoryIcon";
    /** Unreadable directory icon key */
    public static final String UNREADABLE_DIR_ICON_KEY = 
        "UnreadableDirectoryIcon";
    /** Unwritable directory icon key */
    public static final String UNWRITABLE_DIR_ICON_KEY = 
        "UnwritableDirectoryIcon";    
    /** Standard file icon key */
    public static final String STANDARD_FILE_ICON_KEY = "FileIcon";
    /** Standard file protocol icon key */
    public static final String STANDARD_PROTO_FILE_ICON_KEY = 
        "FileProtocolIcon";
        
    /**
     * Loaded once, when the class is initialised, and drawn over any icon whose file info reports
     * a symbolic link.
     */
    private static final Image SYMLINK_EMBLEM = 
        ImageIconService.getGaiaIcon("symlink.png").getImage();
    
    /**
     * Compared as an exact string with a directory's absolute path, so only that exact spelling of
     * the home path gets the home icon.
     */
    private static final String HOME = System.getProperty("user.home");

    public FileResourceBuilder()
    {
        super();
        // Reads this builder's configuration from the bean registered under the file protocol's
        // name. init ignores a null bean, which leaves getConfig to build the bundled defaults on
        // first use.
        init(getSpecifiedProtocolGBean(
            FileProtocol.instance().getName()));
    }

    public Image getProtocolImage()
    {
        IOResourceBuilder.ResourceImage ri = 
            (IOResourceBuilder.ResourceImage)
            getConfig().getProperty(
                STANDARD_PROTO_FILE_ICON_KEY);
        return getImage(ri);
    }

    public Image getDefaultImage(URIConfig uriConfig)
    {
        URI uri = null;
        if (uriConfig != null)
        {
            // The URIConfig is turned into a URI by its own protocol's encoder. A null config
            // becomes a null URI, which gives the standard file icon.
            uri = uriConfig.getProtocol().getUriEncoder().encode(uriConfig);
        }
        return getDefaultImage(uri);
    }

    public Image getDefaultImage(URI uri)
    {
        if(uri == null)
        {
            return getImage((IOResourceBuilder.ResourceImage)
                getConfig().getProperty(
                    FileResourceBuilder.STANDARD_FILE_ICON_KEY));
        } 

        File file = new File(uri.getPath());
        
        FileInfoProviderI fip = 
            FileProtocol.instance().getFileInfoProvider();
        
        // File info is fetched up front because only it, not java.io.File, tells whether the path
        // is a symbolic link.
        FileInfo fInfo = fip.getFileInfo(file);
        
        IOResourceBuilder.ResourceImage ri = null;

        // Checks run in priority order: the home icon wins even if home is unreadable, and a
        // directory that is both unreadable and unwritable shows the unreadable icon.
        if(file.isDirectory())
        {
            // Directory icon
            if(HOME.equals(file.getAbsolutePath()))
            {
                ri = (IOResourceBuilder.ResourceImage)
                    getConfig().getProperty(
                        FileResourceBuilder.HOME_DIR_ICON_KEY);
            } 
            else 
            if(!file.canRead())
            {
                ri = (IOResourceBuilder.ResourceImage)
                    getConfig().getProperty(
                        FileResourceBuilder.UNREADABLE_DIR_ICON_KEY);
            } 
            else 
            if(!file.canWrite())
            {
                ri = (IOResourceBuilder.ResourceImage)
                    getConfig().getProperty(
                        FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY);
            }
            else
            {
                ri = (IOResourceBuilder.ResourceImage)
                    getConfig().getProperty(
                        FileResourceBuilder.STANDARD_DIR_ICON_KEY);
            }        
        } 
        else 
        {
            ri = (IOResourceBuilder.ResourceImage)
                getConfig().getProperty(
                    FileResourceBuilder.STANDARD_FILE_ICON_KEY);
        }
        
        Image img = getImage(ri);
        
        return (fInfo.fileType == FileType.SymbolicLink)?
            getDecoratedImage(img, SYMLINK_EMBLEM) : img;
    }

    public Image getResourceImage(URI uri)
    {
        // Starts from the parent's image for this URI and adds the link emblem when the provider
        // reports a symbolic link.
        Image img = super.getResourceImage(uri);
        
        File file = new File(uri.getPath());
        
        FileInfoProviderI fip = 
            FileProtocol.instance().getFileInfoProvider();
        
        FileInfo fInfo = fip.getFileInfo(file);
        
        return (fInfo.fileType == FileType.SymbolicLink)?
            getDecoratedImage(img, SYMLINK_EMBLEM) : img;
    }
        
    /**
     * Draws onto a new ARGB canvas whose width and height both equal the base image's height. The
     * base goes at the origin and the symlink emblem is aligned to the bottom-left; for a 32-pixel
     * base and a 16-pixel emblem, the emblem starts at (0, 16).
     */
    private Image getDecoratedImage(Image baseImage, Image emblem)
    {
        BufferedImage bi = new BufferedImage(
            baseImage.getHeight(null), baseImage.getHeight(null),
            BufferedImage.TYPE_INT_ARGB);
        
        Graphics g = bi.getGraphics();
        g.drawImage(baseImage, 0, 0, null);
        g.drawImage(SYMLINK_EMBLEM, 0,
            baseImage.getHeight(null) - emblem.getHeight(null), null);
    
        return bi;
    }
        
    // ================== Resource Builder Configuration ===================== //
    
    private FileResourceConfig config_;
    
    public ConfigI getConfig()
    {
        // If no bean was loaded by init, the first call builds a config that holds the bundled
        // icon paths.
        if(config_ == null)
        {
            config_ = new FileResourceConfig();
        }
        return config_;
    }


    /**
     * A null bean changes nothing. Otherwise the Config sub-bean replaces the current
     * configuration, and each non-empty FormatList entry maps a format name to an image. A name
     * the protocol does not know gets a placeholder IOFormat so its image can still be registered,
     * and entries whose image cannot be loaded are skipped.
     */
    public void init(GBeanI gbean)
    {
        if (gbean != null)
        {
            GBeanI conf = gbean.getGBean("Config");
            
            config_ = new FileResourceConfig(conf);
            
            List<GBeanI> formatList =
                gbean.getList("FormatList");
                
            int formatCount = formatList.size();
            
            for (int i = 0; i < formatCount; i++)
            {
                GBeanI gb = formatList.get(i);
                
                if(gb.getPropertyCount() > 0)
                {
                    String formatName = gb.getString("Format");
                    IOResourceBuilder.ResourceImage ri = new IOResourceBuilder.ResourceImage(gb.getGBean(
                        "ImagePath"));
                    
                    IOFormat format = 
                        FileProtocol.instance().getFormat(formatName);
        
                    if (format == null)
                    {
                        format = new IOFormat(formatName, null, null, null);
                    }
        
                    Image img = getImage(ri);
                    
                    if (img != null)
                        addResourceImage(format, img);
                }
            }
        }
    }
    
    /**
     * Holds six icon entries, each a ResourceImage stored under a FileResourceBuilder key
     * constant. The bean constructor and getGBean read and write the same six keys, so a saved
     * config can be loaded back.
     */
    public static class FileResourceConfig extends ConfigModel
    {
        public FileResourceConfig()
        {
            init();
        }
    
        public FileResourceConfig(GBeanI gbean)
        {
            setProperty(FileResourceBuilder.STANDARD_PROTO_FILE_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.STANDARD_PROTO_FILE_ICON_KEY)));
            setProperty(FileResourceBuilder.STANDARD_FILE_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.STANDARD_FILE_ICON_KEY)));
            setProperty(FileResourceBuilder.STANDARD_DIR_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.STANDARD_DIR_ICON_KEY)));
            setProperty(FileResourceBuilder.HOME_DIR_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.HOME_DIR_ICON_KEY)));
            setProperty(FileResourceBuilder.UNREADABLE_DIR_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.UNREADABLE_DIR_ICON_KEY)));
            setProperty(FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY,
                new ResourceImage(gbean.getGBean(
                    FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY)));
        }
    
        public String getModelID()
        {
            return null;
        }
    
        protected void setEmptyProperties()
        {}
        
        /**
         * Defaults come from bundled resources. The protocol icon reuses the folder image, and
         * unreadable and unwritable directories share the lock image.
         */
        public void init()
        {
            setProperty(FileResourceBuilder.STANDARD_PROTO_FILE_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/folder.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
            setProperty(FileResourceBuilder.STANDARD_FILE_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/file.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
            setProperty(FileResourceBuilder.STANDARD_DIR_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/folder.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
            setProperty(FileResourceBuilder.HOME_DIR_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/home.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
            setProperty(FileResourceBuilder.UNREADABLE_DIR_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/folder_lock.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
            setProperty(FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY, new ResourceImage(
                "/ru/telbeza/core/icons/folder_lock.png", IOResourceBuilder.TypePath.BUNDLE_PATH));
        }
        
        public GBeanI getGBean()
        {
            GBeanI gbean = new GBean();
    
            gbean.setGBean(FileResourceBuilder.STANDARD_PROTO_FILE_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.STANDARD_PROTO_FILE_ICON_KEY)).getGBean());
            gbean.setGBean(FileResourceBuilder.STANDARD_FILE_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.STANDARD_FILE_ICON_KEY)).getGBean());
            gbean.setGBean(FileResourceBuilder.STANDARD_DIR_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.STANDARD_DIR_ICON_KEY)).getGBean());
            gbean.setGBean(FileResourceBuilder.HOME_DIR_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.HOME_DIR_ICON_KEY)).getGBean());
            gbean.setGBean(
                FileResourceBuilder.UNREADABLE_DIR_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.UNREADABLE_DIR_ICON_KEY)).getGBean());
            gbean.setGBean(
                FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY, 
                ((ResourceImage)getProperty(
                    FileResourceBuilder.UNWRITABLE_DIR_ICON_KEY)).getGBean());
            
            return gbean;
        }
    
    }
}
