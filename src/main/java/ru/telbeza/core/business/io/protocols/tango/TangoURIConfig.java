/*
 * Extends the base URI configuration with a data ID, a data host, a server host and a project. The
 * Tango encoder reads these fields to build a URI and fills them through init when it decodes one.
 * setDataID keeps the raw ID and also derives the data name from it.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * URI configuration of a Tango data set.
 */
public final class TangoURIConfig extends URIConfig
{
	private String dataID_  ;
	private String data_host_name_ ;
	private String server_host_name_ ;
	private String project_ ; 

	/**
	 * CTOR
	 */
	public TangoURIConfig()
	{
	}

	/**
	 * CTOR COPY
	 */
	public TangoURIConfig(TangoURIConfig uriConfig)
	{
		// The data ID, host, server host and project are copied on top of the base copy.
		super(uriConfig);

		// The null check is needed because setDataID splits its argument. Calling setDataID also
		// derives the data name again from the copied ID.
		if( uriConfig.getDataID() != null )
			this.setDataID(uriConfig.getDataID());
		this.setDataHost(uriConfig.getDataHost());
		this.setServerHost(uriConfig.getServerHost());
		this.setProject(uriConfig.getProject());

	}

	public void init(String host,String project, String dataName, String dataType, IOFormat format, String version)
	{

		setDataName(dataName);
		setFormat(format);
		setType(dataType);
		setVersion(version);
		// The same host becomes both the data host and the server host.
		setDataHost(host);
		setServerHost(host);
		setProject(project);

	}

	/**
	 * @param dataID
	 * 		levels separated by '|', each one written as key:value
	 */
	public void setDataID(String dataID)
	{
		dataID_ = dataID ;

		// String.split takes a regular expression, so the pipe has to be escaped to split
		// literally.
		String [] level = dataID_.split("\\|");

		int levelCount = level.length ;
		List<String> key = new ArrayList<String>(levelCount);
		List<String> value = new ArrayList<String>(levelCount);
		for( int i = 0 ; i < levelCount ; i++ ){
			// Every level must contain a ':', or reading keyValue[1] throws
			// ArrayIndexOutOfBoundsException. For example, "site:A|data:B" gives the keys site and
			// data and the values A and B.
			String [] keyValue = level[i].split(":");
			key.add(keyValue[0]) ;
			value.add(keyValue[1]) ;
		}

		StringBuffer version = new StringBuffer() ;
		StringBuffer dataName = new StringBuffer() ;

		// The value of the last level becomes the data name, so "site:A|data:B" sets the data name
		// to B.
		dataName.append(value.get(levelCount - 1)) ;
		int pos = -1;
		int dataCount = levelCount - 1 ; // -1 because last is dataName
		for( int i = 0 ; i < dataCount ; i++ ){ 
			if( i != pos )
			{	
				version.append(value.get(i));
				if( i < dataCount - 1 )
					version.append(":");
			}
		}
		setDataName(dataName.toString()) ;

	}

	public String getDataID() {
		return dataID_;
	}


	/**
	 * @see ru.telbeza.core.foundation.io.URIConfig#getProtocol()
	 */
	@Override
	public IOProtocol getProtocol()
	{
		return TangoProtocol.instance();
	}

	public void setTANGOType(String type){
		// Kept as a named property on the base configuration.
		this.setProperty("TANGO type", type);
	}

	public String getTANGOType(){
		// The result comes from the current format's name, so a format must be set before this is
		// called.
		IOFormat io_format = getFormat();
		return io_format.getName() ;
	}

	public void setServerHost(String host){
		server_host_name_ = host;
	}

	public String getServerHost(){
		return server_host_name_;
	}

	public void setDataHost(String host){
		data_host_name_ = host;
	}

	public String getDataHost(){
		return data_host_name_;
	}

	public void setProject(String project){
		project_ = project;
	}

	public String getProject(){
		return project_;
	}



}
