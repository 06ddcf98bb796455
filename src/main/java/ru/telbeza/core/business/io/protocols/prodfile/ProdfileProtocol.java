/*
 * Provides the prodfile protocol as one lazily created shared instance and supplies its parts: URI
 * encoder, default resource handler, database config, database, filter and resource builder. A
 * data store for a URI is keyed by the project and the parent directory of the file path decoded
 * from it, so files in one directory share one store. The public form of a prodfile URI is a file
 * URI holding only the file path.
 */
package ru.telbeza.core.business.io.protocols.prodfile;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.IOResourceBuilder;
import ru.telbeza.core.foundation.project.Project;

/**
 * Main class of the Prodfile protocol
 */
public final class ProdfileProtocol extends IOProtocol {

	public static final String PRODFILE_TYPE = "Prodfile";

	private IOResourceBuilder rsrcBuilder_;

	private static ProdfileProtocol instance_ = null;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public synchronized static ProdfileProtocol instance() {
		if (instance_ == null) {
			instance_ = new ProdfileProtocol();
		}
		return instance_;
	}

	private ProdfileProtocol() {
		init(PRODFILE_TYPE, ProdfileURIEncoder.instance());
	}

	@Override
	protected void registerFormats() {
	}

	@Override
	protected Class getDefaultResourceHandler() {
		return ProdfileDatasetResourceHandler.class;
	}

	@Override
	public DBConfig createDataStore(Project project) {
		return new ProdfileDBConfig();
	}

	@Override
	public DBConfig createDataStore(URI uri) {
		ProdfileDBConfig dbConfig = new ProdfileDBConfig();
		ProdfileURIConfig uriConfig = (ProdfileURIConfig) ProdfileURIEncoder.instance().decode(uri);
		// For URI path /proj/a/b.txt the decoded project is proj and path /a/b.txt, so the
		// location becomes /a.
		String dirPath = new File(uriConfig.getPath()).getParent();
		dbConfig.setProject(uriConfig.getProject());
		dbConfig.setLocation(dirPath);
		return dbConfig;
	}

	@Override
	protected DataBase createDataBase(DBConfig dbConfig) {
		DataBase result = new ProdfileDataBase();
		Status status = result.init(dbConfig);
		// A database whose init status is not OK is dropped and null returned.
		return status.isOK() ? result : null;
	}

	@Override
	public DBFilter createDBFilter() {
		return new ProdfileDBFilter();
	}

	public boolean canHaveCustomDatabase() {
		return true;
	}


	@Override
	public IOResourceBuilder getResourceBuilder() {
		// Built on first request and reused afterwards.
		if(rsrcBuilder_ == null) {
			rsrcBuilder_ = new ProdfileResourceBuilder();
		}
		return rsrcBuilder_;
	}

	@Override
	public boolean canAddFormat() {
		return false;
	}

	@Override
	public URI getPublicURI(URI privateURI) {
		String filePath = ProdfileURIEncoder.extractFilePath(privateURI.getPath());
		try {
			return new URI("file", "//"+filePath, null);
		} catch (URISyntaxException e) {
			// A path the URI class rejects is rethrown unchecked, so callers get no URI at all.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public StaticProperty[] getExtendedKeysList() {
		return ProdfileDataDescription.PROPERTIES;
	}
}
