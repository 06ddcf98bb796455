/*
 * Manages XPS datasets addressed by URI: init stores a source URI, and each delete, copy, move or
 * sibling query resolves that URI through DataBaseManager to an XpsDataBase before acting on it.
 * Copy moves data through an IOBuilder reader and writer pair, and move copies every sibling of
 * the source and then deletes the source. Export and import run shell scripts found under the
 * XPSROOT bin directory and report progress and failure through the given Status. The import form
 * uses ImportFilePathEditor, whose extra button runs the archive list script and shows its output
 * in dialogs.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.business.io.ParameterSetWriter;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.component.jobreportviewer.textmodel.ReadOnlyTextDocument;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.editors.swing.PathEditors;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.toolkit.tools.files.TempFileManager;
import ru.telbeza.utils.Translator;

public class XpsDatasetResourceHandler implements ResourceHandlerI {

    /**
     * These keys name entries in the static property maps and are also used to read the user's
     * values back out of the maps passed to exportDataResource and importDataResource.
     */
    public static String OUTPUT_FILE = "Output file";
    public static String INPUT_FILE = "Input file";
    public static String IMPORT_OVERWRITE_STRATEGY = "If data (ident/version) already exists";
    private static String HELP_EXPORT = Translator.translate("XPS_HELP_EXPORT");
    private static String HELP_IMPORT = Translator.translate("XPS_HELP_IMPORT");
    private static final Logger LOGGER = Logger.getLogger(XpsDatasetResourceHandler.class);
    /**
     * Both maps are static and shared by every instance, and the getters return them directly, so
     * a change made through one handler is seen by all of them.
     */
    private static Map<String, PropertyType> exportMap_ = new HashMap<String, PropertyType>();
    private static Map<String, PropertyType> importMap_ = new HashMap<String, PropertyType>();
    /**
     * Built once at class load. If XPSROOT is unset, string concatenation turns the null into the
     * text "null", so the tool files are not found and canExportResource and canImportResource
     * return false.
     */
    private static String TOOL_PATH = System.getProperty("XPSROOT") + File.separatorChar + "bin" + File.separatorChar;
    private static String EXPORT_TOOL = TOOL_PATH + "XpsArchivePartialCreate.csh";
    private static String IMPORT_TOOL = TOOL_PATH + "XpsArchivePartialRestore.csh";
    private static String LIST_ARCHIVE_TOOL = TOOL_PATH + "XpsArchivePartialList.csh";

    /**
     * importDataResource passes the constant's name() to the import script, so renaming a constant
     * changes the argument the script receives.
     */
    public enum OverwriteStrategy {

        @UserFriendlyName("Skip")
        NOOVERWRITE,
        @UserFriendlyName("Overwrite")
        OVERWRITE
    }

    static {
        // NOOVERWRITE is the default here and also in getDefaultValue, so both sources of the
        // default agree.
        PropertyType overwriteStrategyPropertyType = PropertyTypes.createEnumPropertyType(OverwriteStrategy.class);
        overwriteStrategyPropertyType.setDefaultValue(OverwriteStrategy.NOOVERWRITE);

        // Map keys are translated when the class loads, and HashMap gives no fixed order for the
        // entries.
        importMap_.put(Translator.translate("TIPS_GENARAL"), PropertyTypes.createHelpTextPropertyType(HELP_IMPORT));
        importMap_.put(INPUT_FILE, PropertyTypes.createCustomPropertyType(
                ImportFilePathEditor.class, "/"));
        importMap_.put(IMPORT_OVERWRITE_STRATEGY, overwriteStrategyPropertyType);

        exportMap_.put(Translator.translate("TIPS_FOR_OUTPUT_SPECIFICATION"), PropertyTypes.createHelpTextPropertyType(HELP_EXPORT));
        exportMap_.put(OUTPUT_FILE, PropertyTypes.PATH_TO_FILE);
    }
    private URI uriSource_;

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(URI uri) throws IOException {
        // Every later call that uses uriSource_ depends on this value, so init must run before
        // delete, move, copy, sibling or deleteDatasetJ calls.
        uriSource_ = uri;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteStorageResource() throws IOException {
        // Storage and data deletion share one path, and both remove the resource at the init URI.
        delete(uriSource_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteDataResource() throws IOException {
        delete(uriSource_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveStorageResourceTo(URI destination) throws IOException {
        // Storage and data moves share moveTo, which always moves the init URI.
        moveTo(destination);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void moveDataResourceTo(URI destination) throws IOException {
        moveTo(destination);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyStorageResourceTo(URI destination) throws IOException {
        // Storage and data copies share copyTo, with the init URI as the source.
        copyTo(uriSource_, destination);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void copyDataResourceTo(URI destination) throws IOException {
        copyTo(uriSource_, destination);
    }

    /**
     * Checks that the source is not a view, logs its siblings, and then deletes the dataset
     * through deleteDatasetJ.
     */
    private void delete(URI source) throws IOException {
        XpsURIConfig uriCfg = (XpsURIConfig) XpsURIEncoder.instance().decode(source);
        // db
        DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
        XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        // ds
        XpsDataDescription dd = (XpsDataDescription) db.getResourceInfo(uriCfg);
        // The null check comes first so that datasets without a "Table / View" property skip the
        // test, and only those marked as View are refused.
        if (dd.getProperty("Table / View") != null && dd.getProperty(
                "Table / View").equals(
                XpsDataDescription.TableViewKeys.View)) {
            throw new IOException(
                    "Cannot delete a view by this way.\nYou have to use the Filtering component.");
        }

        // The sibling names are only written to the debug log, in reverse order. For example,
        // names [a, b, c] give "Siblings: c, b, a".
        String[] names = db.getDataSiblings(uriCfg.getFormat(), uriCfg.getVersion(), uriCfg.getIdent());
        StringBuffer msg = new StringBuffer("Siblings: ");
        for (int i = names.length - 1; i >= 0; i--) {
            msg.append(names[i]);
            if (i > 0) {
                msg.append(", ");
            }
        }
        LOGGER.debug(msg);

        // do delete the resource
        int s = deleteDatasetJ(uriCfg);
        // The int result of the database deletion is logged and not compared against anything
        // here.
        LOGGER.debug("deleteDataset=" + s);
    }

    /**
     * The destination conflict check runs before anything is read, so a clash is reported without
     * loading any data.
     */
    private void copyTo(URI source, URI destination) throws IOException {
        Status canCopy = canCopy(destination);
        if (canCopy.hasFailed()) {
            throw new IOException(canCopy.getShortMsg());
        }

        XpsURIConfig uriCfg = (XpsURIConfig) XpsURIEncoder.instance().decode(source);
        // db
        DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
        XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        // ds
        XpsDataDescription dd = (XpsDataDescription) db.getResourceInfo(uriCfg);
        // Views are refused for copying, just as they are for deletion.
        if (dd.getProperty("Table / View") != null && dd.getProperty("Table / View").equals(
                XpsDataDescription.TableViewKeys.View)) {
            throw new IOException("Cannot duplicate a view.");
        }

        // The reader and writer are chosen by IOBuilder from each URI, and their kinds must match:
        // sample sets go to sample writers, parameter sets to parameter writers.
        ReaderI reader = IOBuilder.instance().getReader(source);
        WriterI writer = IOBuilder.instance().getWriter(destination);
        SampleSet sampleSet;

        // The samples and metadata are loaded before the writer type is checked, so a mismatch is
        // found only after the read. A reader of neither kind makes the method return without
        // copying or raising an error.
        if (reader instanceof SampleSetReader) {
            sampleSet = ((SampleSetReader) reader).loadSamples();
            MetaData m = ((SampleSetReader) reader).loadMetaData();
            if (!(writer instanceof SampleSetWriter)) {
                throw new IOException("The writer doesn't match with the input data.");
            }
            ((SampleSetWriter) writer).dump(sampleSet, m);
        } else if (reader instanceof ParameterSetReader) {
            //Add for parameter set handling
            ParameterSet paramSet = ((ParameterSetReader) reader).loadParameters();
            if (!(writer instanceof ParameterSetWriter)) {
                throw new IOException("The writer doesn't match with the input data.");
            }
            ((ParameterSetWriter) writer).dumpParameters(paramSet);
        }
    }

    /**
     * Checks for conflicts first, then copies each resource that shares the source's type, version
     * and ident, and deletes the source only after every copy has succeeded.
     */
    private void moveTo(URI destination) throws IOException {
        //Check that the resources to move don't already exist
        //in the destination.
        Status canMove = canMove(destination);
        if (canMove.hasFailed()) {
            throw new IOException(canMove.getShortMsg());
        }

        //Get the data base of the source and the list of siblings.
        DBConfig dbConfigSource = DataBaseManager.instance().getDBConfig(uriSource_);
        XpsDataBase dbSource = (XpsDataBase) DataBaseManager.instance().getDataBase(dbConfigSource);
        URIConfig uriConfigSource = dbSource.getEncoder().decode(uriSource_);
        // The siblings are selected with the decoded type, unlike getResourceSiblings, which uses
        // the format's business type.
        List<URI> urisSource = dbSource.getContents(DBRequest.fromTypeVersionAndIdent(uriConfigSource.getType(),
                uriConfigSource.getVersion(), uriConfigSource.getIdent()));

        //Get the data base of destination.
        DBConfig dbConfigDest = DataBaseManager.instance().getDBConfig(destination);
        XpsDataBase dbDest = (XpsDataBase) DataBaseManager.instance().getDataBase(dbConfigDest);

        int uriSourceCount = urisSource.size();
        URI[] uriToDelete = new URI[uriSourceCount];
        for (int i = 0; i < uriSourceCount; ++i) {
            URI uriSource = urisSource.get(i);
            uriConfigSource = dbSource.getEncoder().decode(uriSource);
            //Create uri destination
            URIConfig uriConfigDest = dbDest.createLocalURIConfig(uriConfigSource, dbSource.getResourceInfo(uriConfigSource));
            URI uriDest = dbDest.createURI(uriConfigDest);
            // The source is recorded before its copy. The loop at 265 stops before index i, so the
            // error lists only the entries already copied. With three siblings failing at i = 2,
            // it lists entries 0 and 1, then names the failing pair.
            uriToDelete[i] = uriSource;
            try {
                copyTo(uriSource, uriDest);
            } catch (IOException ex) {
                StringBuffer error = new StringBuffer(ex.getMessage());
                error.append("\n");
                error.append("Data copied : \n");
                for (int k = 0; k < i; ++k) {
                    error.append(uriToDelete[k]);
                    error.append("\n");
                }
                error.append("Cannot copy the ").append(uriSource).append(" to the ").append(uriDest);
                // Resources copied before the failure stay at the destination, and the source is
                // not deleted because the throw skips the call below.
                throw new IOException(error.toString());
            }
        }

        //Delete the source resource.
        delete(uriSource_);
    }

    /**
     * Lists the destination database's entries with the same type and version, decodes each with
     * its own encoder, and fails if any entry also has the same ident and data name. An empty list
     * gives success.
     */
    private Status canCopy(URI destination) {
        DBConfig cfg = DataBaseManager.instance().getDBConfig(destination);
        DataBase dbDest = DataBaseManager.instance().getDataBase(cfg);

        URIConfig uriConfigDest = dbDest.getEncoder().decode(destination);
        List<URI> dbDestContents = dbDest.getContents(
                DBRequest.fromTypeAndVersion(uriConfigDest.getType(),
                uriConfigDest.getVersion()));

        for (int i = 0; i < dbDestContents.size(); ++i) {
            URI uri = dbDestContents.get(i);
            URIConfig uriConfig = IOBuilder.instance().getURIEncoder(uri).decode(uri);

            //Check if type, version, IDENT and dataname is fine.
            if (uriConfig.getType().equals(uriConfigDest.getType())
                    && uriConfig.getVersion().equals(uriConfigDest.getVersion())
                    && uriConfig.getIdent().equals(uriConfigDest.getIdent())
                    && uriConfig.getDataName().equals(uriConfigDest.getDataName())) {
                //REturn the excetion
                return Status.fromError(Translator.translate("RESOURCE_ALREADY_EXISTS_MSG"));
            }
        }

        return Status.fromSuccess();
    }

    /**
     * Does canCopy's test on the destination URI, then also tests the destination form of each
     * source sibling against every destination entry. When the destination has no entries of that
     * type and version, nothing is compared and the result is success.
     */
    private Status canMove(URI destination) {
        DBConfig cfg = DataBaseManager.instance().getDBConfig(uriSource_);
        XpsDataBase dbSource = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        URIConfig uriConfigSource = dbSource.getEncoder().decode(uriSource_);

        cfg = DataBaseManager.instance().getDBConfig(destination);
        XpsDataBase dbDest = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        URIConfig uriConfigDest = dbDest.getEncoder().decode(destination);

        // The same destination list is used for both tests, so a sibling clash is found only among
        // entries with the destination's type and version.
        List<URI> dbDestContents = dbDest.getContents(DBRequest.fromTypeAndVersion(
                uriConfigDest.getType(),
                uriConfigDest.getVersion()));
        //Check if the destination is empty or not
        if (dbDestContents.size() > 0) {
            //It is not empty.
            //compare type, version, ident, data name
            //to ensure the left part does not exist in the destination tree.
            //The right part moves.
            for (int i = 0; i < dbDestContents.size(); ++i) {
                URI uri = dbDestContents.get(i);
                URIConfig uriConfig = IOBuilder.instance().getURIEncoder(uri).decode(uri);

                //Check if type, version, IDENT and dataname is fine.
                if (uriConfig.getType().equals(uriConfigDest.getType())
                        && uriConfig.getVersion().equals(uriConfigDest.getVersion())
                        && uriConfig.getIdent().equals(uriConfigDest.getIdent())
                        && uriConfig.getDataName().equals(uriConfigDest.getDataName())) {
                    //REturn the excetion
                    return Status.fromError(Translator.translate("RESOURCE_ALREADY_EXISTS_MSG"));
                }
            }

            //Its now to check the items of the resource to move.
            List<URI> dbSourceContents = dbSource.getContents(DBRequest.fromTypeVersionAndIdent(
                    uriConfigSource.getFormat().getBusinessType(), // TODO: verify the use of the business type
                    uriConfigSource.getVersion(),
                    uriConfigSource.getIdent()));
            // Every conflict returns the same message, so the reverse loop order only affects
            // which clash is found first, not the result. The work is the source count times the
            // destination count.
            for (int i = dbSourceContents.size() - 1; i >= 0; --i) {
                URIConfig uriConfigSrc = dbSource.getEncoder().decode(dbSourceContents.get(i));
                uriConfigDest = dbDest.createLocalURIConfig(uriConfigSrc, dbSource.getResourceInfo(uriConfigSrc));
                //Check if it exist in the destination.
                for (URI uri : dbDestContents) {
                    URIConfig uriConfig = IOBuilder.instance().getURIEncoder(uri).decode(uri);
                    if (uriConfig.getType().equals(uriConfigDest.getType())
                            && uriConfig.getVersion().equals(uriConfigDest.getVersion())
                            && uriConfig.getIdent().equals(uriConfigDest.getIdent())
                            && uriConfig.getDataName().equals(uriConfigDest.getDataName())) {
                        //REturn the excetion
                        return Status.fromError(Translator.translate("RESOURCE_ALREADY_EXISTS_MSG"));
                    }
                }
            }

        }

        return Status.fromSuccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyToChangeForDuplicate() {
        // canCopy rejects a destination that matches an existing entry on type, version, ident and
        // data name, so a changed Version keeps a duplicate from clashing.
        return "Version";
    }

    /**
     * Delete the given dataset from the database
     * @param config URI configuration of the dataset to delete
     * @return the result of the database deletion
     */
    public int deleteDatasetJ(XpsURIConfig config) {
        // The info log is written only when the XpsClient debug flag is set.
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsDatasetResourceHandler.deleteDataset call");
        }
        // The database is resolved from the init URI, not from the config argument, and the
        // handler passes itself to deleteDataset.
        DBConfig cfg = DataBaseManager.instance().getDBConfig(uriSource_);
        XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        return db.deleteDataset(config, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<URI> getResourceSiblings() throws IOException {
        // Siblings are the entries sharing the format's business type, the version and the ident
        // of the init URI.
        XpsURIConfig uriCfgSource = (XpsURIConfig) XpsURIEncoder.instance().decode(uriSource_);

        DBConfig cfg = DataBaseManager.instance().getDBConfig(uriSource_);
        XpsDataBase db = (XpsDataBase) DataBaseManager.instance().getDataBase(cfg);
        return db.getContents(DBRequest.fromTypeVersionAndIdent(
                uriCfgSource.getFormat().getBusinessType(),
                uriCfgSource.getVersion(),
                uriCfgSource.getIdent()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void exportDataResource(Map<String, Object> map, List<URI> dataList, Status progress, ConsoleI messagesHandler) {
        // Writes the selected URIs to a temporary list file, checks the output extension, then
        // runs the export script. Progress goes through 5, 30, 90 and 100. Each failure sets the
        // Status and returns early, so success is set only on the full path.
        BufferedWriter bw = null;
        String projectName = null;
        try {
            progress.setProgress(Translator.translate("START"), 5);
            // Math.random in the name keeps repeated exports from sharing a temp file name.
            File f = TempFileManager.createTempFile("Export", Math.random() + ".xps");
            LOGGER.debug("Temp file for the export of XPS data: " + f.getAbsolutePath());
            bw = new BufferedWriter(new FileWriter(f));
            for (URI uri : dataList) {
                XpsURIConfig uriCfgSource = (XpsURIConfig) XpsURIEncoder.instance().decode(uri);
                // The project name is taken from the first URI only and passed to the script for
                // the whole list.
                if (projectName == null) {
                    projectName = uriCfgSource.getProject();
                }
                // One line per dataset in ident,type,version order. For example, ident A, type T
                // and version 1 give "A,T,1".
                String st = uriCfgSource.getIdent() + "," + uriCfgSource.getType()
                        + "," + uriCfgSource.getVersion();
                LOGGER.debug(st);
                bw.write(st);
                bw.newLine();
            }
            // The writer is closed before the script runs, so the list file is completely written
            // when the script reads it.
            bw.close();

            progress.setProgress(Translator.translate("EXPORTING"), 30);
            String path = (String) map.get(OUTPUT_FILE);
            // The greedy regex strips everything up to the last dot. "out.tar" gives "tar",
            // "out.tar.gz" gives "gz", which is rejected, and a name with no dot keeps the whole
            // name as its extension.
            String ext = new File(path).getName().replaceAll(".*\\.", "");
            if (!("zip".equals(ext) || "tar".equals(ext))) {
                String msg = String.format(Translator.translate("XPS_EXPORT_WRONG_EXT"), ext);
                LOGGER.error(msg);
                progress.setFailure(msg, Status.IO_ERROR);
                return;
            }

            // The arguments go to the script in this order: project, list file, output path,
            // extension.
            ExtCommand.ProcessResult result = ExtCommand.execute(
                    messagesHandler,
                    EXPORT_TOOL,
                    projectName,
                    f.getAbsolutePath(),
                    path,
                    ext);
            // Progress reaches 90 as soon as the script returns, before its exit status is
            // checked.
            progress.setProgress(Translator.translate("EXPORTING"), 90);
            // A non-zero exit status becomes a failure whose text is the script's error output,
            // one line per message.
            if (result.status != 0) {
                String msg = String.format(
                        Translator.translate("XPS_EXPORT_TOOL_ERROR"),
                        getErrorMessages(result));
                LOGGER.error(msg);
                progress.setFailure(msg, Status.IO_ERROR);
                return;
            }
        } catch (IOException ex) {
            String msg = String.format(Translator.translate("XPS_EXPORT_IO_ERROR"), ex.getMessage());
            LOGGER.error(msg, ex);
            progress.setFailure(msg, Status.IO_ERROR);
            return;
        }

        progress.setProgress(Translator.translate("DONE"), 100);
        progress.setSuccess(true);
    }

    /// > ResourceHandlerI API
    ///----------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, PropertyType> getPropertiesForExport() {
        return exportMap_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, PropertyType> getPropertiesForImport() {
        return importMap_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void importDataResource(Map<String, Object> map, Status progress, ConsoleI messagesHandler) {
        // project should be the RESOURCE_PROPERTY
        XpsDataBase db = (XpsDataBase) map.get("RESOURCE_PROPERTY");
        // The map must hold the target XpsDataBase under "RESOURCE_PROPERTY" and an
        // OverwriteStrategy under the strategy key, or the cast or name() call fails. The database
        // location is passed to the script as the project.
        String pName = db.getLocation();
        String overwriteOption = ((OverwriteStrategy) map.get(IMPORT_OVERWRITE_STRATEGY)).name();
        progress.setProgress(Translator.translate("IMPORTING"), 15);

        try {
            // The arguments go to the script in this order: project, overwrite constant name,
            // input archive path.
            ExtCommand.ProcessResult result = ExtCommand.execute(
                    messagesHandler,
                    IMPORT_TOOL,
                    pName,
                    overwriteOption,
                    (String) map.get(INPUT_FILE));
            if (result.status != 0) {
                // The import failure message reuses the export tool error text, filled with the
                // script's error output.
                String msg = String.format(
                        Translator.translate("XPS_EXPORT_TOOL_ERROR"),
                        getErrorMessages(result));
                LOGGER.error(msg);
                progress.setFailure(msg, Status.IO_ERROR);
                return;
            }
        } catch (IOException ex) {
            LOGGER.error("Cannot execute import xps tool: ", ex);
            progress.setFailure("Cannot execute import xps tool: " + ex.getMessage(), Status.IO_ERROR);
            return;
        }
        progress.setProgress(Translator.translate("DONE"), 100);
        progress.setSuccess(true);
        // Listeners are told the content changed only after a successful import, since each
        // failure returns before this line.
        db.notifyContentHasChanged(); /// refresh
    }

    private String getErrorMessages(final ExtCommand.ProcessResult result) {
        // Joins the process's error output lines with newlines. An empty error output gives an
        // empty string.
        return StringUtils.join(result.output.getErrorOutput().toArray(), "\n");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getDefaultValue(String property) {
        // Only the overwrite strategy has a real default. Every other property, including the file
        // paths, gets an empty string.
        return property.equals(IMPORT_OVERWRITE_STRATEGY) ? OverwriteStrategy.NOOVERWRITE : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canExportResource() {
        // Export is offered only when the export script file exists.
        File f = new File(EXPORT_TOOL);
        return f.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canImportResource() {
        // Import also needs the list script, because the import path editor's button runs it to
        // show an archive's contents.
        File f1 = new File(IMPORT_TOOL);
        File f2 = new File(LIST_ARCHIVE_TOOL);
        return f1.exists() && f2.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canCheckResource() {
        // Checking is not supported: canCheckResource returns false, and checkDataResource always
        // returns an error.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status checkDataResource(Container container, List<URI> dataList) {
        return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status importWithWarning() {
        // Neither import nor export has a warning condition, so both return success.
        return Status.fromSuccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Status exportWithWarning() {
        return Status.fromSuccess();
    }

    /**
     * A file path editor that adds a button next to the inherited east component. The button runs
     * the archive list script on the chosen path and shows the result in a summary dialog, with a
     * second detail dialog.
     */
    public static class ImportFilePathEditor extends PathEditors.FilePathEditor {

        private JButton archiListButton_;

        /**
         * {@inheritDoc}
         */
        @Override
        protected JComponent buildEastComponent() {
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
            // The icon is loaded from a path relative to the handler class's own resources.
            archiListButton_ = new JButton(ImageIconService.get(XpsDatasetResourceHandler.class.getResource("resources/zoom.png")));
            archiListButton_.setToolTipText(Translator.translate("DISPLAY_THE_CONTENT_OF_THE_SELECTED_ARCHIVE_FILE"));
            archiListButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            archiListButton_.setMargin(new Insets(0, 0, 0, 0));
            panel.add(super.buildEastComponent());
            panel.add(archiListButton_);

            // View contents button 
            archiListButton_.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    // A blank path does nothing, so the script never runs without an archive
                    // argument.
                    if (!text_.getText().trim().isEmpty()) {
                        String archiveFile = text_.getText();
                        // The list tool writes its output next to this path, inside a new private
                        // temporary directory. The dialogs read "<path>.partial" for the summary
                        // and "<path>.full" for the details, so these names must stay in step.
                        try {
                            final String logPath = Files.createTempDirectory("xpsArchiveList").toString()
                                    + File.separator + "myLog";
                            // The script's exit status is not checked. If it writes no output
                            // files, readTextFile logs the open failure and the text area stays
                            // empty.
                            ExtCommand.execute(LIST_ARCHIVE_TOOL, archiveFile, logPath);
                            SimpleDialog dialog = new SimpleDialog(panel.getTopLevelAncestor(), true, true);
                            dialog.setTitle(Translator.translate("ARCHIVE_CONTENT"));

                            JTextArea area = new JTextArea();
                            area.setEditable(false);
                            area.setFont(Font.decode("monospaced-12"));
                            JLabel label = new JLabel(Translator.translate("CONTENT_OF_THE_ARCHIVE") + ": " + archiveFile);
                            JButton button = new JButton(Translator.translate("DETAIL"));
                            button.setToolTipText(Translator.translate("TO_SEE_THE_STATISTICS_OF_THE_DATASETS_CONTAINED_IN_THE_ARCHIVE_FILE"));
                            // The summary dialog is kept so the detail button can show a wait
                            // cursor on it while the detail dialog is built and shown.
                            final JDialog parent = (JDialog) dialog.getGUI();
                            button.addActionListener(new ActionListener() {
                                @Override
                                public void actionPerformed(ActionEvent e) {
                                    parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));

                                    SimpleDialog dialog = new SimpleDialog(panel.getTopLevelAncestor(), true, true);
                                    dialog.setTitle(Translator.translate("ARCHIVE_DETAIL"));
                                    JTextArea area = new JTextArea();
                                    area.setEditable(false);
                                    area.setFont(Font.decode("monospaced-12"));
                                    JLabel label = new JLabel(Translator.translate("STATISTICS_OF_THE_DATASETS_OF_THE_ARCHIVE") + ": " + archiveFile);
                                    // The detail view reads the .full file written by the same
                                    // script run, so it needs the log path captured when the
                                    // button was pressed.
                                    readTextFile(new File(logPath + ".full"), area);

                                    JPanel northPanel = new JPanel(new BorderLayout());

                                    northPanel.add(label);
                                    JPanel panel = new JPanel(new BorderLayout());

                                    panel.add(northPanel, BorderLayout.NORTH);
                                    panel.add(new JScrollPane(area), BorderLayout.CENTER);
                                    // Both the panel and the dialog get a minimum size of 1000 by
                                    // 1000 before pack, so pack cannot shrink the dialog below
                                    // that.
                                    panel.setMinimumSize(new Dimension(1000, 1000));
                                    dialog.getDialogGUI().setMinimumSize(new Dimension(1000, 1000));
                                    dialog.setContent(panel);
                                    dialog.setVisibleActions("Ok");
                                    ((GenericDialog) dialog.getGUI()).pack();
                                    dialog.setVisible(true);

                                    // The cursor is restored only after setVisible returns.
                                    parent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                }
                            });
                            // The summary file is read before the dialog is shown, but the text
                            // reaches the area later through invokeLater in updateTextContent.
                            readTextFile(new File(logPath + ".partial"), area);

                            JPanel northPanel = new JPanel();
                            northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.LINE_AXIS));
                            northPanel.add(label);
                            northPanel.add(Box.createRigidArea(new Dimension(10, 0)));
                            northPanel.add(button);
                            JPanel panel = new JPanel(new BorderLayout());
                            panel.add(northPanel, BorderLayout.NORTH);
                            panel.add(new JScrollPane(area), BorderLayout.CENTER);
                            dialog.setContent(panel);
                            dialog.setVisibleActions("Ok");
                            panel.setMinimumSize(new Dimension(1000, 1000));
                            dialog.getDialogGUI().setMinimumSize(new Dimension(1000, 1000));
                            ((GenericDialog) dialog.getGUI()).pack();
                            dialog.setVisible(true);
                        } catch (IOException ex) {
                            LOGGER.error("Cannot execute archive list xps tool: ", ex);
                        }

                    }
                }

                // Files under 1 MiB (1,048,576 bytes) are read into a heap buffer and the file is
                // closed. Larger files are memory-mapped read-only. For example, 1,048,575 bytes
                // are read onto the heap, while exactly 1,048,576 bytes are mapped. Any open or
                // read error is logged and the area is left unchanged.
                private void readTextFile(File textFile, JTextArea textArea) {
                    // The length is taken before the open. A missing file fails at the open below,
                    // so the length is never used for it.
                    long length = textFile.length();
                    RandomAccessFile raFile = null;
                    ByteBuffer buffer;

                    try {
                        raFile = new RandomAccessFile(textFile, "r");
                    } catch (FileNotFoundException ex) {
                        LOGGER.error("Cannot open the file: " + textFile, ex);
                        return;
                    }

                    if( length < 1024 * 1024 ) {
                        // The cast to int is safe because this branch only runs for lengths below
                        // 1 MiB.
                        buffer = ByteBuffer.allocate((int)length);
                        try {
                            raFile.getChannel().read(buffer);
                            raFile.close();
                            raFile = null;
                        } catch (IOException ex) {
                            LOGGER.error("Cannot read the file: " + textFile, ex);
                            return;
                        }
                    } else {
                        try {
                            buffer = raFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0l, raFile.length() );
                        } catch (IOException ex) {
                            LOGGER.error("Cannot read the big file: " + textFile, ex);
                            return;
                        }
                    }
                    // The buffer goes straight into a read-only document, so the text is never
                    // copied into a String for the text area.
                    final ReadOnlyTextDocument doc = new ReadOnlyTextDocument(buffer,"XPS Archive Content");
                    updateTextContent(textArea,doc);
                }

                // The document swap and the repack run later on the event dispatch thread. The
                // cast needs the area to be inside a JDialog by the time the runnable runs.
                private void updateTextContent(final JTextArea textArea, final ReadOnlyTextDocument doc) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            textArea.setDocument(doc);
                            ((JDialog)textArea.getTopLevelAncestor()).pack();
                        }
                    });                
                }
            });

            // The returned panel holds the inherited east component and then the list button, in a
            // row.
            return panel;
        }
    }
}
