/*
 * Abstract base for geographic data models built on Model. It holds identity strings (ident,
 * version, domain, type, data name) and metadata that is built on first use. The static block
 * registers three properties with MetaDataManager when the class loads: type and domain as
 * single-choice lists, and statistics with no type. Constructors either build a transient URI from
 * the identity parts or take a URI and fill ident, version and name from its encoder. load and
 * dump call the abstract loadData and dumpData and turn an IOException into a Status.
 */
package ru.telbeza.core.business.model;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.common.Domains;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.MetaDataManager;
import ru.telbeza.core.foundation.model.Model;

public abstract class GeoData extends Model {

	// Il s'agit des différentes métadonnées liées aux données géographiques.
	public static final String GEO_TYPE_KEY = "Type";

	public static final String GEO_DOMAIN_KEY = "Domain";

	public static final String GEO_STATISTICS_KEY = "Statistics";

	private String version_;

	private String ident_;

	private String domain_;

	private String type_;

	private String dataName_;

	private MetaData metadata_;


	static {
		MetaDataManager mdMgr = MetaDataManager.getInstance();
		mdMgr.registerProperty(GEO_TYPE_KEY, PropertyTypes
				.createMonoselectionPropertyType(Arrays.asList(BusinessTypes.getTypeLabels())));
		mdMgr.registerProperty(GEO_DOMAIN_KEY, PropertyTypes
				.createMonoselectionPropertyType(Arrays.asList(Domains.DOMAINS_ARRAY)));
		mdMgr.registerProperty(GEO_STATISTICS_KEY, PropertyTypes.NONE);
	}


	public GeoData(String ident, String version, String domain, String type) {
		super(URI.create("transient://" + type + "/" + domain + "/" + ident + "/" + version));
		setVersion(version);
		setIdent(ident);
		setDomain(domain);
		setType(type);
	}


	/**
	 * type_ stays null, and the literal "geodata" takes its place in the URI path.
	 */
	public GeoData(String ident, String version, String domain) {
		super(URI.create("transient://geodata/" + domain + "/" + ident + "/" + version));
		setVersion(version);
		setIdent(ident);
		setDomain(domain);
	}


	/**
	 * With no encoder for the URI, ident, version and name stay null; this constructor never sets
	 * domain or type.
	 */
	public GeoData(URI uri) {
		super(uri);
		URIEncoderI encoder = IOBuilder.instance().getURIEncoder(uri);
		if (encoder != null) {
			setVersion(encoder.getDataVersion(uri));
			setIdent(encoder.getDataID(uri));
			setDataName(encoder.getDataName(uri));
		}
	}


	/**
	 * The cast holds for objects made by these constructors, since each of them passes a URI to
	 * Model as the source.
	 */
	public URI getURI() {
		return (URI) getSource();
	}


	public abstract void loadMetaData() throws IOException;


	public abstract void loadData() throws IOException;


	public abstract void dumpData() throws IOException;


	public abstract void unloadData();


	/**
	 * Only IOException becomes a failure Status; runtime exceptions from loadData propagate to the
	 * caller.
	 */
	@Override
	public Status load() {
		try {
			loadData();
		} catch (IOException e) {
			return Status.fromException(e);
		}
		return Status.DEFAULT_SUCCESS;
	}


	@Override
	public Status dump() {
		try {
			dumpData();
		} catch (IOException e) {
			return Status.fromException(e);
		}
		return Status.DEFAULT_SUCCESS;
	}


	public abstract void dumpTo(URI targetURI) throws IOException;


	public String getType() {
		return type_;
	}


	public String getDomain() {
		return domain_;
	}


	public String getVersion() {
		return version_;
	}


	public String getIdent() {
		return ident_;
	}


	public String getDataName() {
		return dataName_;
	}


	public void setType(String type) {
		type_ = type;
	}


	public void setDomain(String domain) {
		domain_ = domain;
	}


	public void setVersion(String version) {
		version_ = version;
	}


	public void setIdent(String ident) {
		ident_ = ident;
	}


	public void setDataName(String name) {
		dataName_ = name;
	}


	public MetaData getMetaData() {
		return getMyMetaData();
	}


	/**
	 * Copies every property into this object's metadata and also updates type_ and domain_ for the
	 * Type and Domain keys; those two values are cast to String. A null argument does nothing.
	 */
	public void importMetaData(MetaData meta) {
		if (meta != null) {
			for (Iterator it = meta.getPropertiesIterator(); it.hasNext();) {
				String key = (String) it.next();
				// Update some MetaData
				if (key.equals(GEO_TYPE_KEY))
					type_ = (String) meta.getProperty(key);
				else if (key.equals(GEO_DOMAIN_KEY))
					domain_ = (String) meta.getProperty(key);
				// Update MetaData
				getMetaData().setProperty(key, meta.getProperty(key));
			}
		}
	}


	/**
	 * Synchronized so that concurrent first calls build the metadata only once; buildMetaData runs
	 * again later only if it returned null.
	 */
	private synchronized MetaData getMyMetaData() {
		if (metadata_ == null)
			metadata_ = buildMetaData();
		return metadata_;
	}


	public Object getProperty(String name) {
		return getMyMetaData().getProperty(name);
	}


	public void setProperty(String name, Object value) {
		getMyMetaData().setProperty(name, value);
	}


	public Iterator getPropertiesIterator() {
		return getMyMetaData().getPropertiesIterator();
	}


	protected abstract MetaData buildMetaData();
}
