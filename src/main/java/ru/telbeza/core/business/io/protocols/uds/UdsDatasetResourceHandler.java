package ru.telbeza.core.business.io.protocols.uds;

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

/**
 * Handle resource builder for uds protocol! <br>
 * For now, only deletion is implemented !
 */
public class UdsDatasetResourceHandler implements ResourceHandlerI {

	/** the source uri */
	private URI uriSource_;

	public UdsDatasetResourceHandler() {}

	/**
	 * {@inheritDoc}
	 */
	public void init(final URI uri) throws IOException {
		this.uriSource_ = uri;
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteStorageResource() throws IOException {
		// Storage and data deletion both remove the same dataset, since the URI names a single
		// dataset.
		delete(uriSource_);
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteDataResource() throws IOException {
		delete(uriSource_);
	}

	/**
	 * {@inheritDoc}
	 */
	public void moveStorageResourceTo(final URI destination) throws IOException {
		// Both move variants do nothing and report no error, so a caller cannot tell the move did
		// not happen.
		this.moveTo(destination);
	}

	/**
	 * {@inheritDoc}
	 */
	public void moveDataResourceTo(final URI destination) throws IOException {
		this.moveTo(destination);
	}

	/**
	 * {@inheritDoc}
	 */
	public void copyStorageResourceTo(final URI destination) throws IOException {
		// Both copy variants do nothing and report no error; canCopy holds the matching error
		// status but is not called.
		this.copyTo(uriSource_, destination);
	}

	/**
	 * {@inheritDoc}
	 */
	public void copyDataResourceTo(final URI destination) throws IOException {
		this.copyTo(uriSource_, destination);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a list containing only the source uri.
	 */
	public List<URI> getResourceSiblings() throws IOException {
		final List<URI> list = new ArrayList<URI>();
		// The list holds only the source URI, and it is null if init was not called.
		list.add(uriSource_);
		return list;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>Version</code>.
	 */
	public String getPropertyToChangeForDuplicate() {
		// A duplicate is told apart from its source by changing its version property.
		return "Version";
	}

	/**
	 * Deletes the uds data from the given uri which is a form of an {@link UdsURIConfig}, and which is encoded using
	 * {@link UdsURIEncoder}.
	 * 
	 * @param source
	 *            the uds datas to delete
	 * @throws IOException
	 *             if the data cannot be deleted.
	 */
	private void delete(final URI source) throws IOException {
		// The URI must decode to a UdsURIConfig and its database must be a UdsDataBase, otherwise
		// the casts throw ClassCastException.
		final UdsURIConfig uriCfg = (UdsURIConfig) UdsURIEncoder.instance().decode(source);
		// The database is found from the same URI, so the dataset is deleted from the store that
		// URI points to.
		final DBConfig cfg = DataBaseManager.instance().getDBConfig(source);
		final UdsDataBase db = (UdsDataBase) DataBaseManager.instance().getDataBase(cfg);
		final Status status = db.deleteDataset(uriCfg.getStoreDescrition());
		if (!status.isOK()) {
			throw new IOException(status.getShortMsg());
		}
	}

	private void copyTo(final URI source, final URI destination) throws IOException {
		// Do nothing, feature to implement
	}

	/**
	 * Would move the uds datas from the builder's URI to the given one; not implemented.
	 * 
	 * @param destination
	 *            the destination of the uds data
	 */
	private void moveTo(final URI destination) throws IOException {
		// Do nothing, feature to implement
	}

	/**
	 * Tells if it possible to copy the uds data from the builder's URI to the given one.
	 * 
	 * @param destination
	 *            the destination of the uds data
	 * @return always an error, copy is not implemented
	 */
	@SuppressWarnings({ "unused" })
	private Status canCopy(final URI destination) {
		return Status.fromError("Cannot copy UDS datasets: option not implemented");
	}

	/**
	 * Tells if it possible to move the uds data from the builder's URI to the given one.
	 * 
	 * @param destination
	 *            the destination of the uds data
	 * @return always an error, move is not implemented
	 */
	@SuppressWarnings({ "unused" })
	private Status canMove(final URI destination) {
		return Status.fromError("Cannot move UDS datasets: option not implemented");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>false</code>, no export.
	 */
	public boolean canExportResource() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return <code>true</code> if it's a QC resource, else <code>false</code>.
	 */
	public boolean canImportResource() {
		// The source URI is decoded on every call; init must have been called first.
		final UdsURIConfig cfg = (UdsURIConfig) UdsURIEncoder.instance().decode(uriSource_);
		// The comparison is called on the property value, so a resource with no "Class" property
		// throws NullPointerException instead of returning false.
		return (cfg.getProperty("Class").equals("QC"));
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>false</code>, no check or correction for uds resource.
	 */
	public boolean canCheckResource() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always an empty map.
	 */
	public Map<String, PropertyType> getPropertiesForExport() {
		return new HashMap<String, PropertyType>(0);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always an empty map.
	 */
	public Map<String, PropertyType> getPropertiesForImport() {
		return new HashMap<String, PropertyType>(0);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always <code>null</code>
	 */
	public Object getDefaultValue(@SuppressWarnings({ "unused" }) final String property) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Not implemented: always sets a failure on the given status.
	 */
	public void importDataResource(final Map<String, Object> properties, final Status ret,
			@SuppressWarnings("unused") final ConsoleI messagesHandler) {
		// The failure is reported through the given status object rather than thrown, so callers
		// must check it.
		ret.setFailure("Not implemented", Status.UNSPECIFIED_ERROR);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a success status.
	 */
	public Status importWithWarning() {
		// Returns success without doing any work, so it never adds a warning.
		return Status.fromSuccess();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return always a failure with error <code>Not implemented</code>
	 */
	public Status checkDataResource(@SuppressWarnings("unused") final Container container,
			@SuppressWarnings("unused") final List<URI> uris) {
		return Status.fromError("Not implemented");
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return a success status.
	 */
	public Status exportWithWarning() {
		return Status.fromSuccess();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Not implemented: always sets a failure with error <code>Not implemented</code> on the given status.
	 */
	public void exportDataResource(@SuppressWarnings("unused") final Map<String, Object> properties,
			@SuppressWarnings("unused") final List<URI> uris, final Status ret,
			@SuppressWarnings("unused") final ConsoleI messagesHandler) {
		ret.setFailure("Not implemented", Status.UNSPECIFIED_ERROR);
	}

}
