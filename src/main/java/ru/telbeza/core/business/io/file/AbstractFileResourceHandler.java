/*
 * Handles a resource stored as a single file or directory, held in file_, which a subclass's init
 * must set before any other call. Delete, move and copy act on that path, and the data-resource
 * variants simply forward to the storage ones. Move and copy turn the destination URI into a file
 * path by decoding it through the database found for that URI. Move falls back to copy then delete
 * when a rename fails. Import, export and check are unsupported: they report failure, return empty
 * maps or return false.
 */
package ru.telbeza.core.business.io.file;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public abstract class AbstractFileResourceHandler implements ResourceHandlerI
{
    //--- Public methods ----------------------------------------------------------------------------------------------
    @Override
    public abstract void init(URI uri) throws IOException;

    @Override
    public void deleteStorageResource() throws IOException
    {
        // A real directory is removed with its contents; a symbolic link, even to a directory,
        // goes through File.delete, so only the link is removed and its target is left alone.
        if (file_.isDirectory() && !FileUtils.isSymLink(file_))
            FileUtils.recursiveDelete(file_);
        else
        {
            // File.delete reports failure by returning false rather than throwing, so the result
            // is turned into an exception here.
            boolean ok = file_.delete();
            if (!ok) throw new IOException("Failed to delete " + file_ + ". It may be in use, or you may not have " +
                    "appropriate authorizations on the file or its parent directory.");
        }
    }

    @Override
    public void deleteDataResource() throws IOException
    {
        deleteStorageResource();
    }

    @Override
    public void moveStorageResourceTo(URI destination) throws IOException
    {
        DBConfig cfg = DataBaseManager.instance().getDBConfig(destination);
        DataBase dbDest = DataBaseManager.instance().getDataBase(cfg);
        // The destination's own database encoder decodes the URI into properties, from which the
        // target file path is read.
        URIConfig uriConfig = dbDest.getEncoder().decode(destination);
        String filePath = (String) uriConfig.getProperty(FileURIConfigI.FILE_PATH_KEY);
        if (filePath != null && filePath.trim().length() > 0) {
            File out = new File(filePath);
            // If the rename fails, for example across file systems, the fallback copies to the
            // same destination and then deletes the source. Because a failed copy throws first,
            // the source is deleted only after the copy has succeeded.
            if (!file_.renameTo(out)) {
                copyStorageResourceTo(destination);
                deleteStorageResource();
            }
        } else {
            throw new IOException("Cannot find the file path in the URI : " + destination);
        }
    }

    @Override
    public void moveDataResourceTo(URI destination) throws IOException
    {
        moveStorageResourceTo(destination);
    }

    /**
     * @see ResourceHandlerI#copyStorageResourceTo(java.net.URI)
     */
    @Override
    public void copyStorageResourceTo(URI destination) throws IOException
    {
        DBConfig cfg = DataBaseManager.instance().getDBConfig(destination);
        DataBase dbDest = DataBaseManager.instance().getAndCreateDataBase(cfg);
        URIConfig uriConfig = dbDest.getEncoder().decode(destination);
        String filePath = (String) uriConfig.getProperty(FileURIConfigI.FILE_PATH_KEY);
        if (filePath != null && filePath.trim().length() > 0) {
            File out = new File(filePath);
            // A directory is copied as a whole tree through FileUtils; a plain file is copied
            // through NIO channels below.
            if (file_.isDirectory())
                FileUtils.copyDirectory(file_, out, true);
            else {
                // The source channel is opened before the try so that, if opening the output
                // fails, the finally block still closes it.
                FileChannel sourceChannel = new FileInputStream(file_).getChannel();
                FileChannel destinationChannel = null;
                try {
                    destinationChannel = new FileOutputStream(out).getChannel();
                    long size = sourceChannel.size();
                    // Copy in chunks of at most 50 MB
                    long chunk = Math.min(size, 52428800L);
                    long remain = size;
                    long copied = 0;
                    // Each pass starts at offset size - remain and asks for up to chunk bytes, and
                    // transferTo may move fewer. For a 120 MB file, chunk is 50 MB and passes
                    // start at 0, 50 MB and 100 MB, the last moving 20 MB. An empty file skips the
                    // loop and leaves an empty copy.
                    while (remain > 0) {
                        copied = sourceChannel.transferTo(size - remain, chunk, destinationChannel);
                        remain -= copied;
                        // A pass that moves nothing would otherwise loop forever, so it is treated
                        // as a failure.
                        if (copied == 0)
                            throw new IOException("Failed to copy '" + file_.getAbsolutePath() +
                                    "' to '" + out.getAbsolutePath() + "' (Reason unknown)");
                    }
                } finally {
                    // The channels are closed on every path.
                    try {
                        // The nested finally closes the output channel even if closing the source
                        // throws.
                        sourceChannel.close();
                    } finally {
                        if (destinationChannel != null)
                            destinationChannel.close();
                    }
                }
            }
        } else {
            throw new IOException("Cannot find the file path in the URI : " + destination);
        }
    }

    /**
     * @see ResourceHandlerI#copyDataResourceTo(java.net.URI)
     */
    @Override
    public void copyDataResourceTo(URI destination) throws IOException
    {
        copyStorageResourceTo(destination);
    }

    /**
     * @see ResourceHandlerI#getResourceSiblings()
     */
    @Override
    public List<URI> getResourceSiblings() throws IOException 
    {
        // The resource is a single file, so its only sibling is itself.
        List<URI> result = new ArrayList<URI>(1);
        result.add(file_.toURI());
        return result;
    }


    @Override
    public String getPropertyToChangeForDuplicate() {
        return "Name";
    }

    @Override
    public void exportDataResource(Map<String, Object> map, List<URI> dataList, Status progress,
                                   ConsoleI messagesHandler) {
        // Export is not supported: the progress status is set to a failure with a translated
        // message instead of throwing.
        progress.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
    }

    @Override
    public Map<String, PropertyType> getPropertiesForExport() {
        return new HashMap<String, PropertyType>(0);
    }

    @Override
    public Map<String, PropertyType> getPropertiesForImport() {
        return new HashMap<String, PropertyType>(0);
    }

    @Override
    public void importDataResource(Map<String, Object> map, Status progress, ConsoleI messagesHandler) {
        progress.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
    }

    @Override
    public Object getDefaultValue(String property) {
        return null;
    }

    @Override
    public boolean canExportResource()
    {
        return false;
    }

    @Override
    public boolean canImportResource()
    {
        return false;
    }

    @Override
    public boolean canCheckResource() {
        return false;
    }

    @Override
    public Status checkDataResource(Container container, List<URI> list) {
        return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
    }

    @Override
    public Status importWithWarning() {
        return Status.fromSuccess();
    }

    @Override
    public Status exportWithWarning() {
        return Status.fromSuccess();
    }

    //--- Protected methods ------------------------------------------------------------------------------------------
    protected void setFile(File file)
    {
        file_= file;
    }

    /**
     * Null until init or setFile is called, and every delete, move and copy dereferences it.
     */
    protected File getFile()
    {
        return file_;
    }

    //--- Private data -----------------------------------------------------------------------------------------------
    private File file_;
}
