package ru.telbeza.core.foundation.common.io;

import java.awt.Container;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.property.PropertyType;

/**
 * Manages a stored resource and its data: delete, move, copy, import, export and check it.
 */
public interface ResourceHandlerI {

	/**
	 * Key under which the resource is published as a property.
	 */
	public static final String RESOURCE_PROPERTY = "RESOURCE_PROPERTY";

	void init(URI storageURI) throws IOException;

	void deleteStorageResource() throws IOException;
	
	void deleteDataResource() throws IOException;

	void moveStorageResourceTo(URI newStorage) throws IOException;
	
	void moveDataResourceTo(URI newStorage) throws IOException;

	void copyStorageResourceTo(URI newStorage) throws IOException;
	
	void copyDataResourceTo(URI newStorage) throws IOException;

	/**
	 * The name of the property that has to differ when a resource is duplicated.
	 */
	String getPropertyToChangeForDuplicate();
	
	Map<String, PropertyType> getPropertiesForImport();
	
	/**
	 * The default value for the named import or export preference.
	 */
	Object getDefaultValue(String prefName);
	
	Map<String, PropertyType> getPropertiesForExport();
	
	// imports the resource from resource handler format to the data storage managed be this data storage handler. 
	void importDataResource( Map<String, Object> params, Status parentStatus, ConsoleI console);
	
	// export the resource managed be this data storage handler to an outside path
	void exportDataResource(Map<String, Object> params, List<URI> srcURIs, Status parentStatus, ConsoleI console);
	
	/**
	 * The can* flags tell callers whether the matching import, export or check operation is
	 * supported.
	 */
	boolean canExportResource();
	
	boolean canImportResource();
	
	boolean canCheckResource();

	// used to get OK, WARNING or ERROR status before launching the specific treatment (no execution in it, only common checks)
	Status importWithWarning();
	
	// used to get OK, WARNING or ERROR status before launching the specific treatment (no execution in it, only common checks)
		Status exportWithWarning();
	
	// checking columns only
	Status checkDataResource(Container parentComponent, List<URI> resourceURIs);

	// used in duplicate to get all resource tree against to input one
	public List<URI> getResourceSiblings() throws IOException;
	
}
