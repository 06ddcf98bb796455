/*
 * Lists and describes the data a Tango host and project hold, through a native loader, and builds
 * and encodes Tango URI configurations for it. init must succeed first: it opens the connection
 * and the project and stores the host and project names, which every later query and config
 * factory reuses. getContents and getCompleteContents pick IO formats from the request, ask the
 * native loader for the data names of each format's type, and wrap each name in a TangoURIConfig.
 * getContents filters these through the request and returns encoded URIs, while
 * getCompleteContents returns all of them as TangoDataDescription entries.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * {@link GeoDataBase} implementation for Tango
 * 
 */
public final class TangoDataBase extends GeoDataBase {
	private static final Logger LOGGER = Logger.getLogger(TangoDataBase.class);

	/**
	 * Filter keys come from the TangoDataDescription property list, so a property added there
	 * becomes a filter key too.
	 */
	private static final String[] FILTER_KEYS = StaticProperty.getKeysArray(TangoDataDescription.PROPERTIES);

	private String host_name_;

	private String project_name_;

	@Override
	public URIEncoderI getEncoder() {
		return TangoURIEncoder.instance();
	}

	@Override
	public IOProtocol getProtocol() {
		return TangoProtocol.instance();
	}

	/**
	 * Initialize database : open connection with host_name
	 * 
	 */
	@Override
	public Status init(DBConfig dbConfig) {
		final TangoDBConfig tangoConfig = (TangoDBConfig) dbConfig;
		host_name_ = tangoConfig.getHost();

		// The native connection is only tried for a non-empty host, and the project is only opened
		// after the connection succeeded.
		if (host_name_ == null || host_name_.isEmpty() || !TangoNativeCodeLoader.instance().openConnection(host_name_))
		{
			// A failed connection leaves the host null, and a project name stored by an earlier
			// init is not cleared, so later queries and createURIConfig pass these values on as
			// they are.
			host_name_ = null;//TODO manage error
			return Status.fromError("NO_HOST_NAME");
		}

		project_name_ = tangoConfig.getProjectName();
		
		if (project_name_ == null || project_name_.isEmpty() || !TangoNativeCodeLoader.instance().openProject(host_name_,project_name_))
		{
			project_name_ = null;//TODO manage error
			return Status.fromError("NO_PROJECT_NAME");
		}

		return Status.fromSuccess();
	}

	@Override
	public List <URI> getContents(DBRequest request, Status status) {
		IOFormat[] ioFormats= null;
		if(request.getBusinessType()!=null)
		{
			String type = request.getBusinessType();
			// With a business type, only that type's formats are queried; with none, every format
			// of the valid group is.
			ioFormats = TangoProtocol.instance().getSuitableFormats(type);
			//The purpose is to have the correct formats in order to get the data and 
			//not as type for filtering the datas on the gui
			request.removeProperty("Data Type");
		}
		else
			ioFormats = TangoProtocol.instance().getValidFormatGroup().getFormats();
	
		// Every early return below hands back the URIs gathered for earlier formats with an error
		// message and without setting success. For example, if the first of two formats yields
		// three names and the second fails, the three URIs of the first are returned.
		List<URI> complete_list = new ArrayList<URI>();
		if (ioFormats == null) {
			String error = Translator.translate("EMPTY_FORMATS_LIST");
			LOGGER.error(error);
			status.setShortMsg(error);
			return complete_list;
		}

		for(int i = 0; i < ioFormats.length; i++)
		{
			IOFormat format = ioFormats[i];
			String tangoType = format.getName();
			String version = null;//TODO: Version management;
			List uriCfgList = new ArrayList();
			if (tangoType == null) {
				String error = Translator.translate("NO_TANGO_NATIVE_TYPE_MATCH_THE_REQUEST");
				LOGGER.error(error);
				status.setShortMsg(error);
				return complete_list;
			}

			TangoURIEncoder encoder = TangoURIEncoder.instance();

			// create a TangoURI to match the request to pass to nativeCode
			TangoURIConfig uriConfig;
			try {
				TangoNativeCodeLoader.NativeStringList native_string_list = new TangoNativeCodeLoader.NativeStringList();
				// The native call fills the string list with one data name per item of this type
				// in the host's project.
				TangoNativeCodeLoader.instance().getContents(host_name_, project_name_,tangoType,native_string_list);
				ArrayList<String> listVI = native_string_list.getList();
				ListIterator<String> it = listVI.listIterator();
				while(it.hasNext())
				{
					uriConfig = new TangoURIConfig();
					final String dataName = it.next();
					// Here the native type name is stored as the config's type, whereas
					// getCompleteContents stores the format's business type.
					uriConfig.init(host_name_, project_name_, dataName, tangoType, format, version);
					uriCfgList.add(uriConfig);
				}
			} catch (final Exception exception) {
				final String error = "Problem with TANGO DataBase "+tangoType;
				LOGGER.error(error, exception);
				status.setShortMsg(error);
				return complete_list;
			}
			// Only configs that pass the request's filter are encoded, and this happens after
			// "Data Type" was removed from the request above.
			for (Iterator iterator = request.filterConfigs(uriCfgList).iterator(); iterator.hasNext();) {
				URIConfig uriCfg = (URIConfig) iterator.next();
				URI uri = encoder.encode(uriCfg);
				complete_list.add(uri);
			}
		}
		status.setSuccess(true);
		return complete_list;
	}
	
	@Override
	public List <DataDescription> getCompleteContents(DBRequest request, Status status) {
		IOFormat[] ioFormats= null;
		
		if(request.getProperty("TANGO type")!=null)
		{
			String tangoType = (String)((OperatorValue)request.getProperty("TANGO type")).getValue();
			// The special label "All Tango types" selects every format; any other value is looked
			// up as a single format label.
			if(tangoType.equals("All Tango types"))
				ioFormats = TangoProtocol.instance().getValidFormatGroup().getFormats();
			else {
				// A label that matches no format leaves no format array, so an error status is returned below.
				IOFormat labelFormat = TangoProtocol.instance().getFormatFromLabel(tangoType);
				ioFormats = labelFormat == null ? null : new IOFormat[] { labelFormat };
			}
			// The type property is removed so the request no longer holds it once the formats have
			// been chosen from it.
			request.removeProperty("TANGO type");
		} else {
			ioFormats = TangoProtocol.instance().getValidFormatGroup().getFormats();
		}
		
		List<DataDescription> complete_list = new ArrayList<DataDescription>();
		if (ioFormats == null) {
			String error = Translator.translate("EMPTY_FORMATS_LIST");
			LOGGER.error(error);
			status.setShortMsg(error);
			return complete_list;
		}

		for(int i = 0; i < ioFormats.length; i++)
		{
			IOFormat format = ioFormats[i];
			String tangoType = format.getName();
			String tangoLabelType = format.getLabel();
			String version = null;//TODO: Version management;
			List uriCfgList = new ArrayList();
			if (tangoType == null) {
				String error = Translator.translate("NO_TANGO_NATIVE_TYPE_MATCH_THE_REQUEST");
				LOGGER.error(error);
				status.setShortMsg(error);
				return complete_list;
			}

			TangoURIEncoder encoder = TangoURIEncoder.instance();

			// create a TangoURI to match the request to pass to nativeCode
			TangoURIConfig uriConfig;
			try {
				TangoNativeCodeLoader.NativeStringList native_string_list = new TangoNativeCodeLoader.NativeStringList();
				TangoNativeCodeLoader.instance().getContents(host_name_, project_name_,tangoType,native_string_list);
				List<String> listVI = native_string_list.getList();
				ListIterator<String> it = listVI.listIterator();
				while(it.hasNext())
				{
					uriConfig = new TangoURIConfig();
					final String dataName = it.next();
					uriConfig.init(host_name_, project_name_, dataName, format.getBusinessType(), format, version);
					uriCfgList.add(uriConfig);
				}
			} catch (final Exception exception) {
				final String error = Translator.translate("PROBLEM_WITH_TANGO_DATABASE")+" "+tangoType;
				LOGGER.error(error, exception);
				status.setShortMsg(error);
				return complete_list;
			}
			// Unlike getContents, no request filtering is applied: every name found becomes a
			// description.
			for(TangoURIConfig uriCfg : (List<TangoURIConfig>)uriCfgList){
				URI uri = encoder.encode(uriCfg);
				TangoDataDescription dataDesc = new TangoDataDescription();
				// The data name fills the "Data name" property, the data name and the identifier
				// alike, and the format label becomes the type shown for the entry.
				dataDesc.setProperty("Data name", uriCfg.getDataName());
				dataDesc.setDataName(uriCfg.getDataName());
				dataDesc.setIdent(uriCfg.getDataName());
				dataDesc.setURI(uri);
				dataDesc.setProperty("TANGO type", tangoLabelType);
				complete_list.add(dataDesc);
			}
		}
		status.setSuccess(true);
		return complete_list;
	}

	@Override
	public URIConfig createURIConfig() {
		final TangoURIConfig uriConfig = new TangoURIConfig();
		uriConfig.setProject(project_name_);
		// The same host serves as data host and server host; both are null if init failed on the
		// connection.
		uriConfig.setDataHost(host_name_);
		uriConfig.setServerHost(host_name_);
		return uriConfig;
	}

	@Override
	public String getLocation() {
		return project_name_;
	}

	@Override
	public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
		// The status returned by init is dropped, so a failed reconfiguration is not reported from
		// here.
		this.init(dbConfig);
	}

	@Override
	public ResourceInfo getResourceInfo(URIConfig uriConfig) {
		TangoDataDescription result = new TangoDataDescription();
		// The data is marked as existing without asking the native code; the type label is only
		// set when the config carries a "Format" property.
		result.setExistData(true);
		result.setDataName(uriConfig.getDataName());
		result.setVersion(uriConfig.getVersion());
		result.setURI(TangoURIEncoder.instance().encode(uriConfig));
		final IOFormat format = (IOFormat) uriConfig.getProperty("Format");
		if (format != null) {
			result.setProperty(TangoDataDescription.TANGO_TYPE_LABEL_KEY,format.getLabel());
		}
		
		return result;
	}

	@Override
	public String[] getFilterKeys() {
		return FILTER_KEYS;
	}

	/**
	 * List of data names collected through {@link #append(String)}
	 * 
	 */
	public static class NativeStringList {
		/**
		 * Names are kept in append order and duplicates are kept; getList returns this same list,
		 * not a copy.
		 */
		private ArrayList<String> list_ = new ArrayList<String>();

		NativeStringList() {
		}

		/**
		 * Method called from native code
		 * 
		 * @param name
		 *            the data name to add
		 */
		public void append(final String name) {
			list_.add(name);
		}

		public ArrayList<String> getList() {
			return list_;
		}
	}

	@Override
	public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
		// The result of the base class is cast to TangoURIConfig, and the data ID is only copied
		// when the source is also a Tango config.
		final TangoURIConfig configDestination = (TangoURIConfig) super.createLocalURIConfig(configSource, infoSource);
		if (configSource instanceof TangoURIConfig) {
			configDestination.setDataID(((TangoURIConfig) configSource).getDataID());
		}
		return configDestination;
	}

}
