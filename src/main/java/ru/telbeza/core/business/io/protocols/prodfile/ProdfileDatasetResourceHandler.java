/*
 * Deletes the dataset behind the prodfile URI passed to init, and answers the remaining
 * resource-handler queries with fixed values. Deletion decodes the URI into its parts, asks
 * DataBaseManager for the matching config and database, reads the resource's description from that
 * database and deletes the dataset by that description. Storage and data variants of each
 * operation share one private helper. Import, export and check report failure through a status or
 * return false, and the import and export property maps are empty.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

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

public class ProdfileDatasetResourceHandler implements ResourceHandlerI{
	
	/**
	 * Set by init and read by the delete, copy and sibling methods, so init must run before any of
	 * them.
	 */
	private URI uriSource_;
	
	public void init(URI uri) throws IOException {
		uriSource_=uri;
	}
	
	public void deleteStorageResource() throws IOException {
		delete(uriSource_);
	}

	public void deleteDataResource() throws IOException {
		delete(uriSource_);
	}	

	public void moveStorageResourceTo(URI uri) throws IOException {	   
		moveTo(uri);
	}
	
	public void moveDataResourceTo(URI uri) throws IOException {	   
		moveTo(uri);
	}
	
	public void copyStorageResourceTo(URI uri) throws IOException {
		copyTo(uriSource_, uri);
	}

	public void copyDataResourceTo(URI uri) throws IOException {
		copyTo(uriSource_, uri);		
	}
	
	public List<URI> getResourceSiblings() throws IOException {
		ArrayList<URI> list=new ArrayList<URI>();
		// The resource is its own only sibling, so the list always holds exactly the URI from
		// init.
		list.add(uriSource_);
		return list;
	}

	public String getPropertyToChangeForDuplicate() {
		// Duplicates of a resource are told apart by changing their Version property.
		return "Version";
	}
	
	private void delete(URI uri) throws IOException {
		// Resolves the URI in order: split it into logger, project and path, look up the database
		// config for the URI, get the database for that config, then read the file's description;
		// the casts assume the manager returns prodfile types for a prodfile URI.
		final ProdfileURIConfig uriCfg = (ProdfileURIConfig) ProdfileURIEncoder.instance().decode(uri);
		final DBConfig cfg = DataBaseManager.instance().getDBConfig(uri);
		final ProdfileDataBase db = (ProdfileDataBase) DataBaseManager.instance().getDataBase(cfg);
		final ProdfileDataDescription dd = (ProdfileDataDescription) db.getResourceInfo(uriCfg);
		
		// The database deletes by description rather than by URI.
		db.deleteDataset(dd);		
	}
	
	private void copyTo(URI uriSrc, URI uriDest) throws IOException {
	}
	
	private void moveTo(URI uriDest) throws IOException {                                     
	}

	private Status canCopy(URI dest) {
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}

	private Status canMove(URI dest) {
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}

	public void exportDataResource(Map<String, Object> map, List<URI> dataList, Status exportStatus, ConsoleI console) {
		// Export always fails, marking the given status with a translated message and the
		// unspecified-error code.
		exportStatus.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
	}

	public Map<String, PropertyType> getPropertiesForExport() {
		// Import and export expose no properties: both maps are empty, created with capacity zero.
		return new HashMap<String, PropertyType>(0);
	}

	public Map<String, PropertyType> getPropertiesForImport() {
		return new HashMap<String, PropertyType>(0);
	}

	public void importDataResource(Map<String, Object> map, Status importStatus, ConsoleI console) {
		importStatus.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
	}

	public Object getDefaultValue(String property) {
		return null;
	}

	public boolean canExportResource() {
		return false;
	}

	public boolean canImportResource() {
		return false;
	}

	public boolean canCheckResource() {
		return false;
	}
	
	public Status checkDataResource(Container parent, List<URI> data) {
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}
	
	public Status importWithWarning() {
		// Both warning checks always report success.
		return Status.fromSuccess();
	}
	
	public Status exportWithWarning() {
		return Status.fromSuccess();
	}
}
