package ru.telbeza.core.business.io.file;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.ascii.FileAsciiColumnedReader;
import ru.telbeza.core.business.io.file.ascii.FileAsciiColumnedWriter;
import ru.telbeza.core.business.io.file.excel.FileExcelReader;
import ru.telbeza.core.business.io.file.excel.FileExcelWriter;
import ru.telbeza.core.business.io.file.geodata.SampleSetDataFileReader;
import ru.telbeza.core.business.io.file.geodata.SampleSetDataFileResourceHandler;
import ru.telbeza.core.business.io.file.geodata.SampleSetDataFileWriter;
import ru.telbeza.core.business.io.file.nav.FileNAVReader;
import ru.telbeza.core.business.io.file.xbin.FileXbinReader;
import ru.telbeza.core.business.io.file.xbin.FileXbinResourceHandler;
import ru.telbeza.core.business.io.file.xbin.FileXbinWriter;
import ru.telbeza.core.business.io.file.xcsv.FileXcsvReader;
import ru.telbeza.core.business.io.file.xcsv.FileXcsvWriter;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.utils.Translator;

/**
 * This class manages the file writers/readers.
 */
public final class FileFormatManager extends ConfigModel {
    //--- Inner classes -----------------------------------------------------------------------------------------------
    /** Spy */
    private static class FileFormatManagerSpy extends Observable {

        /** Notify observer */
        private void notify(IOFormat fmt) {
            // Observable only notifies observers after setChanged, so both calls are needed for
            // every event.
            setChanged(); notifyObservers(fmt);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(FileFormatManager.class);

    /**
     * A zero-length array that only supplies the element type to toArray.
     */
    private final IOFormat[] IOFORMAT_RUNTIME_TYPE = new IOFormat[0];

    //--- Public static members ---------------------------------------------------------------------------------------

    /** Directory format */
    public static final IOFormat DIRECTORY_FORMAT = new IOFormat("Directory", null, null, null, DefaultFileResourceHandler.class);

    /** Pseudo format for all files */
	public static final IOFormat PSEUDO_FORMAT_ALL = new IOFormat("*", "Any", "Any(*.*)", null, null, null, DefaultFileResourceHandler.class);

    /** Binary format */
    public static final String FORMAT_XBIN = "xbin";

    /** Excel XLS format */
    public static final String FORMAT_XLS = "xls";

    /** Excel XLSX format */
    public static final String FORMAT_XLSX = "xlsx";

    /** ASCII format */
    public static final String FORMAT_XCSV = "xcsv";

    /** CSV format */
    public static final String FORMAT_CSV = "csv";

    /** CST format */
    public static final String FORMAT_CST = "cst";

    /** SEG-Y format */
    public static final String FORMAT_SGY = "segy";

    /** Seismic description format */
    public static final String FORMAT_CSTEXT = "info";

    /** Horizon format*/
    public static final String FORMAT_HORIZON = "horizon";

    /** Water bottom format */
    public static final String FORMAT_WATERBOTTOM = "waterbottom";

    /** Point set format */
    public static final String FORMAT_POINTSET = "pointset";

    /** Mute format */
    public static final String FORMAT_MUTE = "mute";

    /** NAV format */
    public static final String FORMAT_NAV = "SAV";

    /** Seismic group name */
    public static final String GROUP_SEISMIC = "Seismic format";

    /** Binary group name */
    public static final String GROUP_XBIN = "Binary format";

    /** XCSV group name */
    public static final String GROUP_XCSV = "XCSV format";

    /** ACOL group name */
    public static final String GROUP_ACOL = "ColumnedASCII";

    /** "Any" group name */
    public static final String GROUP_ANY = "Any";

    /** Horizon group name */
    public static final String GROUP_HORIZON = "Horizon";

    /** Water bottom group name */
    public static final String GROUP_WATERBOTTOM = "Water bottom";

    /** Point set group name */
    public static final String GROUP_POINTSET = "Point set";

    /** Mutes group name */
    public static final String GROUP_MUTE = "Mute";

    /** NAV group name */
    public static final String GROUP_NAV = "NAV format";

    //--- Public methods ----------------------------------------------------------------------------------------------

    /**
     * Gets the instance of the FileFormatManager.
     * @return The instance.
     */
    public static FileFormatManager instance() {
        // Lazy creation without synchronization, so the first call should come from a single
        // thread.
        if (instance_ == null) {
            instance_ = new FileFormatManager();
        }
        return instance_;
    }

    /**
     * Registers an object to be notified of format changes.
     * @param observer The object to be notified.
     */
    @Override
    public void addObserver(Observer observer) {
        // Observers are kept on the private spy, because the manager cannot call setChanged for
        // them itself.
        spy_.addObserver(observer);
    }

    /**
     * Unregisters an object to be notified of format changes.
     * @param observer The object to be notified.
     */
    public void removeObserver(Observer observer) {
        spy_.deleteObserver(observer);
    }

    /**
     * Builds and returns a format group holding all the formats of the family.
     * @param family The family of the formats in the group.
     * @return The format group.
     */
    public IOFormatGroup buidFormatGroupFromFamily(String family) {
        IOFormat[] fmts = getFormats();
        IOFormatGroup group = new IOFormatGroup(null);
        for (int i=0; i<fmts.length; i++) {
            // Formats whose group ID is null would throw here; every format registered in the
            // constructor has one.
            if (fmts[i].getGroupID().equals(family)) {
                group.addFormat(fmts[i]);
            }
        }
        return group;
    }

    /**
     * Gets the available formats.
     * @return The available formats.
     */
    public IOFormat[] getFormats() {
        // A new array is returned on each call, and since the map is a HashMap its order is not
        // defined.
        return formats_.values().toArray(IOFORMAT_RUNTIME_TYPE);
    }

    /**
     * Adds a new format.
     * @param fmt The new format.
     */
    public void addFormat(IOFormat fmt) {
        // Names are unique. A second format with the same name is logged and dropped, and the
        // first one is kept.
        if (!formats_.containsKey(fmt.getName())) {
            formats_.put(fmt.getName(), fmt);
            spy_.notify(fmt);
        } else {
            LOGGER.error("Cannot add a format with the same name as another existing format: " + fmt);
        }
    }

    /**
     * Removes an existing format.
     * @param fmt The format to remove.
     */
    public void removeFormat(IOFormat fmt) {
        if (formats_.containsKey(fmt.getName())) {
            formats_.remove(fmt.getName());
            // Observers get the same kind of notification for an add and a remove, so they have to
            // check the registry to know which happened.
            spy_.notify(fmt);
        }
    }

    /**
     * Gets an available format.
     * @param name The format name.
     * @return The format.
     */
    public IOFormat getFormat(String name) {
        return formats_.get(name);
    }

    /**
     * @see ConfigModel#getModelID()
     */
    @Override
    public String getModelID() {
        // This model has no model ID; buildPersistentID uses the class name instead.
        return null;
    }

    /**
     * @see ConfigModel#buildPersistentID()
     */
    @Override
    public String buildPersistentID() {
        return getClass().getName();
    }

    /**
     * @see ConfigModel#setEmptyProperties()
     */
    @Override
    protected void setEmptyProperties() {}

    /**
     * Saves the user's columned-ASCII formats, each as its name (the extension) with its label; the
     * constructor reads them back.
     */
    @Override
    public Status dump() {
        GBean userFormats = new GBean();
        // An empty group gives null
        IOFormat[] fmts = buidFormatGroupFromFamily(GROUP_ACOL).getFormats();
        for (int i = 0; fmts != null && i < fmts.length; i++) {
            userFormats.setProperty(fmts[i].getName(), fmts[i].getLabel());
        }
        init(userFormats);
        return super.dump();
    }

    //--- Private methods ---------------------------------------------------------------------------------------------
    /**
     * Constructor.
     */
    private FileFormatManager() {
        // Initialize the known formats
        addFormat(PSEUDO_FORMAT_ALL);
        // Formats given with null reader and writer classes are registered but cannot be read or
        // written.
        addFormat(new IOFormat("Undefined", "Any", "Undefined", null, null, null));
        addFormat(new IOFormat(FORMAT_XBIN, GROUP_XBIN, "Binary format(*.xbin)", null,
                                FileXbinReader.class,
                                FileXbinWriter.class, FileXbinResourceHandler.class));
        addFormat(new IOFormat(FORMAT_XCSV, GROUP_XCSV, "XCSV format(*.xcsv)", null,
                                FileXcsvReader.class,
                                FileXcsvWriter.class));
        addFormat(new IOFormat(FORMAT_CSV, GROUP_XCSV, Translator.translate("EXTENSION_CSV"), null,
                                FileExcelReader.class,
                                FileExcelWriter.class));
        addFormat(new IOFormat(FORMAT_XLS, GROUP_ANY, Translator.translate("EXTENSION_XLS"), null,
                                FileExcelReader.class,
                                FileExcelWriter.class));
        addFormat(new IOFormat(FORMAT_XLSX, GROUP_ANY, Translator.translate("EXTENSION_XLSX"), null,
                                FileExcelReader.class,
                                FileExcelWriter.class));
        addFormat(new IOFormat(FORMAT_CST, GROUP_SEISMIC, Translator.translate("EXTENSION_CST"), null, null, null));
        addFormat(new IOFormat(FORMAT_SGY, GROUP_SEISMIC, "Seismic format(*.segy)", null, null, null));
        addFormat(new IOFormat(FORMAT_CSTEXT, GROUP_SEISMIC, "Seismic format(*.info)", null, null, null));
        addFormat(new IOFormat(FORMAT_HORIZON, GROUP_HORIZON, "Horizon format(*.horizon)", "HZ",
                                SampleSetDataFileReader.class,
                                SampleSetDataFileWriter.class, SampleSetDataFileResourceHandler.class));
        addFormat(new IOFormat(FORMAT_WATERBOTTOM, GROUP_WATERBOTTOM, "Water Bottom format(*.waterbottom)", "FD",
                                SampleSetDataFileReader.class,
                                SampleSetDataFileWriter.class, SampleSetDataFileResourceHandler.class));
        addFormat(new IOFormat(FORMAT_POINTSET, GROUP_POINTSET, "Universal point set format(*.pointset)", null,
                                SampleSetDataFileReader.class,
                                SampleSetDataFileWriter.class, SampleSetDataFileResourceHandler.class));
        addFormat(new IOFormat(FORMAT_MUTE, GROUP_MUTE, "Mute format(*.mute)", "MU",
                                SampleSetDataFileReader.class,
                                SampleSetDataFileWriter.class, SampleSetDataFileResourceHandler.class));
        // NAV can be read only: its writer class is null.
        addFormat(new IOFormat(FORMAT_NAV, GROUP_NAV, "NAV format(*.SAV)", "XYZ",
                                FileNAVReader.class, null));
        // Added last, after every named format is in place.
        addFormat(DIRECTORY_FORMAT);
        // The user's columned-ASCII formats saved by dump; none on a first run.
        if (load().isOK()) {
            for (Iterator<?> names = getKeys(); names.hasNext();) {
                String name = (String) names.next();
                addFormat(new IOFormat(name, GROUP_ACOL, (String) getProperty(name), null,
                                FileAsciiColumnedReader.class, FileAsciiColumnedWriter.class));
            }
        }
    }

    //--- Private members ---------------------------------------------------------------------------------------------
    /** The instance */
    private static FileFormatManager instance_;
    /** Formats and their names */
    private Map<String, IOFormat> formats_ = new HashMap<String, IOFormat>();
    /** Observer */
    private FileFormatManagerSpy spy_ = new FileFormatManagerSpy();
}
