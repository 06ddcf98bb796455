/*
 * Converts a TangoURIConfig to and from a URI with scheme "Tango". The data host is the URI host,
 * and the query holds five colon-separated fields: project, data name, version, type and format
 * name. encode writes the query and decode splits it back in the same order, then rebuilds the
 * config through init, so both host fields come from the URI host. Most accessors decode the whole
 * URI again and read one field of the result. One shared instance is created by instance().
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Encodes Tango data set configurations to URIs and decodes them back.
 */

public final class TangoURIEncoder implements URIEncoderI
{

	public static final String DATA_ID_KEY = "DATA_ID";

	public static final String DIR_PATH_KEY = "DIR_PATH";

	public static final String QUERY_ITEM = "&";

	public static final Pattern QUERY_SEPARATOR = Pattern.compile(QUERY_ITEM);

	public static final String FRAGMENT_ITEM = ":";

	public static final Pattern FRAGMENT_SEPARATOR = Pattern.compile(FRAGMENT_ITEM);
	
	private static final Logger LOGGER = Logger.getLogger(TangoURIEncoder.class);

	private static TangoURIEncoder instance_ = null ;
		
	/**
	 * CTOR
	 */
	private TangoURIEncoder()
	{
	}

	/**
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#decode(java.net.URI)
	 */
	@Override
	public URIConfig decode(URI uri)
	{

		TangoURIConfig uriConfig  = new TangoURIConfig() ;
		String host = uri.getHost();

		String query = uri.getQuery(); 

		String fragment = uri.getFragment();


		int fromIndex = 0 ;
		int lastIndex = 0 ;
		
		// Each field is cut at the next ':', so the query needs at least four colons, and a ':'
		// inside a field shifts every field after it. For example, "p:d:v:t:f" gives project p,
		// data name d, version v, type t and format f. A missing colon makes indexOf return -1,
		// and substring then throws.
		lastIndex  = query.indexOf(':',fromIndex);
		String project = query.substring(fromIndex, lastIndex);
		fromIndex  = lastIndex + 1 ;
		lastIndex  = query.indexOf(':',fromIndex);
		String dataName = query.substring(fromIndex, lastIndex);
		fromIndex  = lastIndex + 1 ;
		lastIndex  = query.indexOf(':',fromIndex);
		String version = query.substring(fromIndex, lastIndex);
		fromIndex  = lastIndex + 1 ;
		lastIndex  = query.indexOf(':',fromIndex);
		String type = query.substring(fromIndex, lastIndex);
		fromIndex  = lastIndex + 1 ;
		// The format takes the rest of the query, so only this last field can hold colons.
		String format = query.substring(fromIndex);


		String uriStr = uri.toString();

		// The format name is resolved to an IOFormat through the Tango protocol.
		uriConfig.init(host,project, dataName, type, TangoProtocol.instance().getFormat(format), version);

		return uriConfig;
	}

	/**
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#encode(ru.telbeza.core.foundation.io.URIConfig)
	 */
	@Override
	public URI encode(URIConfig uriConfig)
	{
		// Casting null succeeds, so a null config returns null. A config of another class throws
		// ClassCastException.
		TangoURIConfig datasetinfo = (TangoURIConfig) uriConfig ;

		if (datasetinfo == null)
		{
			return null;
		}

		URI uri = null;

		StringBuffer queryBuffer  = new StringBuffer() ;

		// StringBuffer appends a null field as the text "null".
		queryBuffer.append(datasetinfo.getProject());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getDataName());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getVersion());
		queryBuffer.append(':');
		String type = datasetinfo.getType() ;
		queryBuffer.append(type);
		queryBuffer.append(':');

		// Without a format, the last field is left empty after the fourth colon.
		if( datasetinfo.getFormat() != null)
		{
			queryBuffer.append(datasetinfo.getFormat().getName());
		}
		String query  = new String( queryBuffer);

		String fragment = null ;
		try
		{

			// This URI constructor quotes characters that are illegal in each component. Port -1
			// means no port, and the URI has no path and no fragment.
			uri = new URI("Tango", null, datasetinfo.getDataHost(), -1, null, query,fragment);

		}
		catch (URISyntaxException e)
		{
			// On failure the error is logged and null is returned.
			LOGGER.error("Cannot create the URI", e);
		}

		return uri;
	}

	/**
	 * Replaces each '|' with '!' and each ':' with '*', so "a:1|b:2" becomes "a*1!b*2". split
	 * drops trailing empty pieces, so separators at the end disappear.
	 */
	private String encodeDataID(String dataID){
		String formatedDataID = new String("");
		String [] id_str = dataID.split("\\|");
		for(int i = 0; i < id_str.length ;i ++){
			formatedDataID = formatedDataID.concat(id_str[i]); 
			if( i != id_str.length - 1)
				formatedDataID = formatedDataID.concat("!"); 
		}
		String formatedDataID2 = new String("");
		id_str = formatedDataID.split(":");
		for(int i = 0; i < id_str.length  ; i++){
			formatedDataID2 = formatedDataID2.concat(id_str[i]); 
			if( i != id_str.length - 1)
				formatedDataID2 = formatedDataID2.concat("*"); 
		}

		return formatedDataID2 ;
	}
	/**
	 * Keeps only the part after the last ':' of each '|' level and joins these parts with '*', so
	 * "a:1|b:2" becomes "1*2". A level without a ':' is kept whole.
	 */
	private String buildDataID(String dataID){
		StringBuilder formatedDataID = new StringBuilder();
		String [] id_str = dataID.split("\\|");
		for(int i = 0; i < id_str.length ;i ++){
			String [] names = id_str[i].split(":") ;
			formatedDataID.append(names[names.length - 1]);
			if( i != id_str.length - 1)
				formatedDataID.append('*'); 
		}
		return formatedDataID.toString() ;
	}


	/**
	 * Reverses encodeDataID, turning '!' back into '|' and '*' back into ':'. The '*' must be
	 * escaped for split, while '!' is not special in a regular expression.
	 */
	private String decodeDataID(String dataID){
		StringBuilder decodedDataID = new StringBuilder();
		String [] id_str = dataID.split("!");
		for(int i = 0; i < id_str.length ;i ++){
			decodedDataID.append(id_str[i]);
			if( i != id_str.length - 1)
				decodedDataID.append('|'); 
		}
		StringBuilder decodedDataID2 = new StringBuilder();
		id_str = decodedDataID.toString().split("\\*");
		for(int i = 0; i < id_str.length ;i ++){
			decodedDataID2.append(id_str[i]);
			if( i != id_str.length - 1)
				decodedDataID2.append(':'); 
		}

		return decodedDataID2.toString() ;
	}

	@Override
	public String getDBType(URI uri) {
		return uri.getScheme();
	}

	@Override
	public String getDBName(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		// Joins the data host and the project, as in "host:proj".
		return  config.getDataHost()+":"+config.getProject() ;
	}

	@Override
	public String getDataFormatID(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		return config.getFormat().getName();
	}

	@Override
	public IOFormat getDataFormat(URI uri) {
		String formatID = getDataFormatID(uri);
		// The protocol is looked up by the URI scheme, and that protocol resolves the format name.
		IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
		return proto.getFormat(formatID);
	}

	@Override
	public String getDataType(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		return config.getType();
	}

	@Override
	public String getDataPath(URI uri,ArrayList listSort) {
		StringBuffer buffer = new StringBuffer();
		// Builds the path in the order of listSort and puts a ':' after each recognised field.
		// Elements that match none of the five field names are skipped, and each field decodes the
		// URI again.
		for( int i = 0 ; i<listSort.size() ; i++ ) {
			String element = (String) listSort.get(i);
			if( element.equals(listAvailablefields[0]) ) {
				buffer.append(getDBName(uri));
				buffer.append(":");
			} else if( element.equals(listAvailablefields[1]) ) {
				buffer.append(getDataID(uri));
				buffer.append(":");
			} else if( element.equals(listAvailablefields[2]) ) {
				buffer.append(getDataVersion(uri));
				buffer.append(":");
			} else if( element.equals(listAvailablefields[3]) ) {
				// The data name goes through buildDataID, which keeps only the last ':' part of
				// each level.
				buffer.append(buildDataID(getDataName(uri)));
				buffer.append(":");
			} else if( element.equals(listAvailablefields[4]) ) {
				buffer.append("Tango");
				buffer.append(":");
			} 
		}
		// drop the trailing separator
		if( buffer.length() > 0 )
			buffer.delete(buffer.length() - 1,buffer.length());
		return buffer.toString();
	}

	@Override
	public String getDataName(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		
		return config.getDataName() ;
	}
	@Override
	public String getDataVersion(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		return config.getVersion();
	}
	@Override
	public String getDataID(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);		
		// The identifier comes from the base configuration's getIdent.
		return config.getIdent();
	}

	@Override
	public String getDataInfo(URI uri) {
		TangoURIConfig config = (TangoURIConfig) decode(uri);
		StringBuffer info = new StringBuffer();
		// Produces "Tango:project:type:ident:version".
		info.append("Tango");
		info.append(':');
		info.append(config.getProject());
		info.append(':');
		info.append(config.getType());
		info.append(':');
		info.append(config.getIdent());
		info.append(':');
		info.append(config.getVersion());
		return info.toString();
	}

	public String getAttKind( URI uri ) {
		// Returns an empty string for every URI.
		return "";
	}

	public static TangoURIEncoder instance(){
		// The encoder is created on the first call and the same instance is returned afterwards.
		if( instance_ == null){
			instance_ = new TangoURIEncoder();
		}
		return instance_ ;
	}
}
