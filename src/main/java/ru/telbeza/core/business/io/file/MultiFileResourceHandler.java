/*
 * Handles a resource made of several files: file_ is the main storage file set by init, and
 * getFiles, supplied by each subclass, lists the files belonging to the data. Storage operations
 * act on file_ alone, while the data operations walk getFiles. Delete and move collect failures in
 * an ErrorListHolder, so every file is tried before one IOException reports them all. Import,
 * export and check are not supported.
 */
package ru.telbeza.core.business.io.file;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

public abstract class MultiFileResourceHandler implements ResourceHandlerI
{
	//--- Public methods ----------------------------------------------------------------------------------------------
	
	@Override
    public void init(URI uri) throws IOException
	{
		file_ = new File(uri);
	}

	/**
	 * @see ResourceHandlerI#deleteStorageResource()
	 */
    @Override
    public void deleteStorageResource() throws IOException
	{
		// File.delete returns false on failure instead of throwing, so that is converted to an
		// IOException here.
		boolean ok = file_.delete();
		if (!ok)
			throw new IOException("Failed to delete " + file_);
	}

	/**
	 * @see ResourceHandlerI#deleteDataResource()
	 */
    @Override
    public void deleteDataResource() throws IOException
	{
		File[] files = getFiles();
		ErrorListHolder errors = new ErrorListHolder();
		// Files are visited from last to first; a failed delete is recorded and the loop carries
		// on with the rest.
		for (int i=files.length-1; i>=0; i--)
		{
			deleteFile(files[i], errors);
		}
		if (errors.hasErrors())
			throw new IOException(BuildErrorMessage(errors));
	}

	/**
	 * @see ResourceHandlerI#moveStorageResourceTo(java.net.URI)
	 */
    @Override
    public void moveStorageResourceTo(URI destination) throws IOException
	{
		// Only a rename is tried, with no copy fallback, so a move that the rename cannot perform
		// fails with an IOException.
		if (!file_.renameTo(new File(destination)))
		{
			throw new IOException("Could not move " + file_.toURI() + " to " + destination);
		}
	}

	/**
	 * @see ResourceHandlerI#moveDataResourceTo(java.net.URI)
	 */
    @Override
    public void moveDataResourceTo(URI destination) throws IOException
	{
		File[] files = getFiles();
		// The destination URI names a directory, and each file keeps its own name inside it.
		File destDir = new File(destination);
		ErrorListHolder errors = new ErrorListHolder();
		for (int i=files.length-1; i>=0; i--)
		{
			moveFileTo(files[i], destDir, errors);
		}
		if (errors.hasErrors())
			throw new IOException(BuildErrorMessage(errors));
	}

	/**
	 * @see ResourceHandlerI#copyStorageResourceTo(java.net.URI)
	 */
    @Override
    public void copyStorageResourceTo(URI destination) throws IOException
	{
		File dest = new File(destination);
		// Given a directory, the copy goes inside it under the source's name; otherwise the
		// destination is the target file itself.
		if (dest.isDirectory())
			dest = new File(dest, file_.getName());
		FileUtils.copyFile(file_, dest, true);
	}

	/**
	 * @see ResourceHandlerI#copyDataResourceTo(java.net.URI)
	 */
    @Override
    public void copyDataResourceTo(URI destination) throws IOException
    {
		File dest = new File(destination);
		if (dest.isDirectory())
			new File(dest, file_.getName());
		// Each listed file is written into dest under its own name, so dest is treated as a
		// directory here; try-with-resources closes both streams even when a copy fails.
		for (File source : getFiles())
		{
			try (FileInputStream input = new FileInputStream(source);
				FileOutputStream output = new FileOutputStream(new File(dest, source.getName())))
			{
				FileUtils.copyLarge(input, output);
			}
		}
    }
	
	/**
	 * Gets the underlying file(s) corresponding to this resource.
	 * @return the array of files
	 */
	protected abstract File[] getFiles();
	
	protected void setFile(File file)
	{
		file_= file;
	}
	
	protected File getFile()
	{
	    return file_;
	}
	
	/**
	 * Records the file instead of throwing, so the callers' loops continue past a failure.
	 */
	private void deleteFile(File f, ErrorListHolder errors)
	{
		if (!f.delete())
			errors.add(f);
	}
	
	private void moveFileTo(File file, File destDir, ErrorListHolder errors)
	{
		File destFile = new File(destDir, file.getName());
		if (!file.renameTo(destFile))
			errors.add(file);
	}
	
	/**
	 * Concatenates every recorded file after a fixed prefix, with no separator between entries.
	 */
	private static String BuildErrorMessage(ErrorListHolder errors)
	{
		StringBuffer errorMessage = new StringBuffer("Failed to delete: ");
		Iterator it = errors.list.iterator();
		while (it.hasNext())
			errorMessage.append(it.next());
		return errorMessage.toString();
	}
	
	/**
	 * @see ResourceHandlerI#getResourceSiblings()
	 */
    @Override
    public List<URI> getResourceSiblings() throws IOException 
    {
        File[] files = getFiles();
        List<URI> result = new ArrayList<URI>(files.length);
        // Built in reverse order of getFiles, matching the order used by delete and move.
        for (int i=files.length-1; i>=0; i--)
        {
            result.add(files[i].toURI());
        }
        return result;
    }

	@Override
	public String getPropertyToChangeForDuplicate() {
		return "Name";
	}

    @Override
    public void exportDataResource(Map<String, Object> map, List<URI> dataList, Status progress,
								   ConsoleI messagesHandler) {
        // Export is unsupported: the failure is reported through progress with a translated
        // message rather than thrown.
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
        // Returns an error status rather than throwing, consistent with canCheckResource returning
        // false.
        return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
    }

    //--- Private data -----------------------------------------------------------------------------------------------
	
	private File file_;
	
	/**
	 * Holds failures lazily: list stays null until the first add, so hasErrors is simply a null
	 * check.
	 */
	private static class ErrorListHolder 
	{
		public List list;
		
		public boolean hasErrors() { return list != null; }
		
		public void add(Object error)
		{
			if (!hasErrors()) list = new ArrayList(5);
			list.add(error);
		}
	}

    @Override
    public Status importWithWarning() {
        return Status.fromSuccess();
    }

    @Override
    public Status exportWithWarning() {
        return Status.fromSuccess();
    }
}
