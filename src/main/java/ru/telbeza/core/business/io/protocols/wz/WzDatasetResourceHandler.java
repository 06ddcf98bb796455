/*
 * Handles storage operations for a WZ dataset identified by a single URI. init stores that URI,
 * and the other operations read it, so init must run first. Deletion decodes the URI into ident
 * and version, resolves the database through DataBaseManager and asks it to drop that dataset.
 * Import, export and check report failure through a Status, and the can* queries return false.
 */
package ru.telbeza.core.business.io.protocols.wz;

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

/**
 * The {@linkplain ResourceHandlerI} implementation for Wz datasets.
 *
 */
public class WzDatasetResourceHandler implements ResourceHandlerI {

	/**
	 * Null until init is called.
	 */
	private URI uriSource_;

	@Override
	public void init( URI uri ) throws IOException
	{
		uriSource_ = uri;
	}

	@Override
	public void deleteStorageResource() throws IOException {
		// Storage and data deletion share one path because the dataset has a single resource.
		this.delete(uriSource_);
	}

	@Override
	public void deleteDataResource() throws IOException {
		this.delete(uriSource_);
	}

	@Override
	public void moveStorageResourceTo(URI uriDestination) throws IOException {
		this.moveTo(uriDestination);

	}

	@Override
	public void moveDataResourceTo(URI uriDestination) throws IOException {
		this.moveTo(uriDestination);
	}

	@Override
	public void copyStorageResourceTo(URI uriDestination) throws IOException {
		this.copyTo(uriSource_, uriDestination);
	}

	@Override
	public void copyDataResourceTo(URI uriDestination) throws IOException {
		this.copyTo(uriSource_, uriDestination);
	}

	/**
	 * The only resource of a WZ dataset is the source itself
	 */
	@Override
	public List<URI> getResourceSiblings() throws IOException {
		// A one-element list holding the source URI; before init it holds null.
		List<URI> list = new ArrayList<>();
		list.add(uriSource_);
		return list;
	}

	/**
	 * If data with the same ident is already present on the database, we have to rename it.
	 * For now the WZ business component can achieve only a DUPLICATE operation with the version as
	 * propertyName  parameter 
	 */
	@Override
    public String getPropertyToChangeForDuplicate() {
		// On a duplicate, the Version property is the one changed, so the same ident can be stored
		// again under a new version.
		return "Version";
	}

	private void delete(URI source) throws IOException{
		// The URI is decoded first for ident and version, then used again to find the database
		// config; the cast fails with ClassCastException if the manager returns a database of
		// another type.
		WzURIConfig uriCfg = (WzURIConfig) WzURIEncoder.instance().decode( source  );
		DBConfig cfg = DataBaseManager.instance().getDBConfig( source );
		WzDataBase db = (WzDataBase) DataBaseManager.instance().getDataBase( cfg );
		db.deleteDataset(uriCfg.getIdent(), uriCfg.getVersion());
	}

	private void copyTo(URI source, URI destination) throws IOException {

	}

	private void moveTo(URI destination) throws IOException{

	}
	
	private Status canCopy(URI destination){
		return Status.fromError(Translator.translate("CANNOT_COPY_WZ_DATASETS_OPTION_NOT_IMPLEMENTED"));
	}
	
	private Status canMove( URI destination){
		return Status.fromError(Translator.translate("CANNOT_MOVE_WZ_DATASETS_OPTION_NOT_IMPLEMENTED"));
	}

	@Override
	public void exportDataResource(Map<String, Object> properties, List<URI> uris, Status status,
			ConsoleI output) {
		// Failure is reported through the passed Status with UNSPECIFIED_ERROR rather than by
		// throwing, so callers must inspect the status.
		status.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
	}

	@Override
	public Map<String, PropertyType> getPropertiesForExport() {
		// An empty map means no properties are offered for export; import below does the same.
		return new HashMap<String, PropertyType>(0);
	}

	@Override
	public Map<String, PropertyType> getPropertiesForImport() {
		return new HashMap<String, PropertyType>(0);
	}

	@Override
	public void importDataResource(Map<String, Object> properties, Status status, ConsoleI output) {
		status.setFailure(Translator.translate("NOT_IMPLEMENTED"), Status.UNSPECIFIED_ERROR);
	}

	@Override
	public Object getDefaultValue(String propertyIdentifier) {
		return null;
	}

	@Override
	public boolean canExportResource() {
		// Returning false here and in the two queries below tells callers not to offer export,
		// import or check.
		return false;
	}

	@Override
	public boolean canImportResource() {
		return false;
	}

	@Override
	public boolean canCheckResource() {
		return false;
	}

	@Override
	public Status checkDataResource(Container parent, List<URI> uris) {
		return Status.fromError(Translator.translate("NOT_IMPLEMENTED"));
	}
	
	@Override
	public Status importWithWarning(){
		// No warning is raised for import or export.
		return Status.fromSuccess();
	}
	
	@Override
	public Status exportWithWarning(){
		return Status.fromSuccess();
	}

}
