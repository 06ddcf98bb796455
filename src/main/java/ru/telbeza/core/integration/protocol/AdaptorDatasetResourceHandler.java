/*
 * Works on one dataset URI stored by init. Both delete calls resolve that URI's database through
 * DataBaseManager and ask it to remove the dataset. Copy and move return without effect. Import
 * and export report a NOT_IMPLEMENTED failure through the given Status, and each can-query answers
 * false. Every operation reads the stored URI, which is null until init runs.
 */
package ru.telbeza.core.integration.protocol;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.utils.Translator;

/** Handles resources controlled by XSEIS. Only deletion of a dataset
 * is supported; copy and move do nothing.
 */
public class AdaptorDatasetResourceHandler implements ResourceHandlerI {
    	
	private URI uriSource_;

	public void init(URI uri) throws IOException {
		uriSource_ = uri;		
	}

	/**
	 * Storage deletion and data deletion are the same operation here: both remove the dataset that
	 * the stored URI points to.
	 */
	public void deleteStorageResource() throws IOException {
		delete(uriSource_);
	}

	public void deleteDataResource() throws IOException {
		delete(uriSource_);
	}

	public void moveStorageResourceTo(URI destination) throws IOException {
		moveTo(destination);
	}

	public void moveDataResourceTo(URI destination) throws IOException {
		moveTo(destination);
	}

	public void copyStorageResourceTo(URI destination) throws IOException {
		copyTo(uriSource_, destination);
	}

	public void copyDataResourceTo(URI destination) throws IOException {
		copyTo(uriSource_, destination);
	}

	/**
	 * The dataset is its own only sibling, so the list always holds exactly the source URI.
	 */
	public List<URI> getResourceSiblings() throws IOException {
		ArrayList<URI> list = new ArrayList<URI>();
		list.add(uriSource_);
		return list;
	}

	/** Deletes the dataset referenced by the URI through its database
	 * @param source dataset URI reference
	 */
	private void delete(URI source) throws IOException{
		// The cast expects the URI to resolve to an adaptor database. A URI owned by another kind
		// of database fails here with a ClassCastException.
		DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
		AdaptorDataBase db = (AdaptorDataBase) DataBaseManager.instance()
				.getDataBase(cfg);
		db.deleteDataset(source);
	}

	/** Copy not supported */
	private void copyTo(URI source, URI destination) throws IOException {
	}
	
	/** Move not supported */
	private void moveTo(URI destination) throws IOException {
	}

	/** Copy status not supported */
	private Status canCopy(URI destination) {
		// Returns an error status carrying the translated NOT_IMPLEMENTED message rather than
		// throwing.
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}
	
	/** Move status not supported */
	private Status canMove(URI destination) {
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}

	@Override
    public void exportDataResource(Map<String, Object> properties,
            List<URI> exportUri, Status progress, ConsoleI messagesHandler) {
        // Failure is reported through the progress status with an unspecified error code. Nothing
        // is thrown and nothing is exported.
        progress.setFailure(Translator.translate("NOT_IMPLEMENTED"),
                Status.UNSPECIFIED_ERROR);        
    }

    @Override
    public Map<String, PropertyType> getPropertiesForExport() {
        // Returns a fresh empty map on each call, so callers get no export properties to fill.
        return new HashMap<String, PropertyType>(0);
    }

    @Override
    public Map<String, PropertyType> getPropertiesForImport() {
        return new HashMap<String, PropertyType>(0);
    }

    @Override
    public void importDataResource(Map<String, Object> properties,
            Status progress, ConsoleI messagesHandler) {
        progress.setFailure(Translator.translate("NOT_IMPLEMENTED"),
                Status.UNSPECIFIED_ERROR);
    }

    @Override
    public Object getDefaultValue(String property) {
        return null;
    }

    @Override
    public boolean canExportResource() {
        return false;
    }

    @Override
    public boolean canImportResource() {
        return false;
    }

    @Override
    public String getPropertyToChangeForDuplicate() {
        return null;
    }

    @Override
    public boolean canCheckResource() {
        return false;
    }

    @Override
    public Status checkDataResource(Container parent,
            List<URI> processingUris) {
        return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));        
    }

    @Override
    public Status importWithWarning() {
        // Reports success unconditionally.
        return Status.fromSuccess();
    }

    @Override
    public Status exportWithWarning() {
        return Status.fromSuccess();
    }
}
