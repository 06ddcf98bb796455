/*
 * Converts Xps settings to and from URIs with the scheme "Xps". The host goes in the URI host,
 * project:ident:version:format:type go in the query, and name:domain:attribute kind go in the
 * fragment. decode and encode must keep the same field order. Each getter decodes the whole URI
 * again and returns one field. A single instance is created on first use.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public class XpsURIEncoder implements URIEncoderI {
	/** single instance */
	private static XpsURIEncoder instance_;
	/** Internal Log */
  private static final Logger LOG =
			Logger.getLogger(XpsURIEncoder.class);

	/**
	 * Returns the single instance
	 * @return instance
	 */
	public static XpsURIEncoder instance() {
		// Created on the first call and reused afterwards; the check is not synchronized.
		if (instance_ == null)
			instance_ = new XpsURIEncoder();
		return instance_;
	}
	
	private XpsURIEncoder() {
		super();
	}
	
	
	@Override
	public URIConfig decode(URI uri) {
		XpsURIConfig info = new XpsURIConfig();
		String host 	= uri.getHost();
		String query 	= uri.getQuery();
		String fragment	= uri.getFragment();

		// DECODE QUERY
		int fromIndex = 0;
		int lastIndex = 0;
		// Each field runs up to the next colon, and the type takes the rest. For example, the
		// query "p1:42:3:fmt:T" gives project p1, ident 42, version 3, format fmt and type T. A
		// colon inside an earlier field would shift every field after it.
		lastIndex = query.indexOf(':',fromIndex);
		String project	= query.substring(fromIndex,lastIndex);
		fromIndex = lastIndex+1;
		lastIndex =	query.indexOf(':',fromIndex);
		String ident = query.substring(fromIndex,lastIndex);
		fromIndex = lastIndex+1;
		lastIndex =	query.indexOf(':',fromIndex);
		String version = query.substring(fromIndex,lastIndex);
		fromIndex = lastIndex+1;
		lastIndex =	query.indexOf(':',fromIndex);
		String format = query.substring(fromIndex,lastIndex);
		fromIndex = lastIndex+1;
		String type = query.substring(fromIndex);

		// DECODE FRAGMENT
		fromIndex = 0;
		// The fragment is read the same way. For example, "well:D1:K" gives name well, domain D1
		// and attribute kind K, which takes everything after the second colon.
		lastIndex = fragment.indexOf(':',fromIndex);
		String name = fragment.substring(0,lastIndex);
		fromIndex = lastIndex+1;
		lastIndex = fragment.indexOf(':',fromIndex);
		String domain = fragment.substring(fromIndex,lastIndex);
		fromIndex = lastIndex+1;
		String attrKind = fragment.substring(fromIndex);

		// FILLING INFO
		info.setHost(host);
		info.setDomain(domain);
		info.setVersion(version);
		info.setIdent(ident);
		info.setAttrKind(attrKind);
		info.setProject(project);
		info.setType(type);
		info.setDataName(name);

		// CHECK FORMAT
		info.setFormat(XpsProtocol.instance().getValidFormat(format));

		return info;
	}


	@Override
	public URI encode(URIConfig uriConfig) {
		// A null argument passes the cast and returns null. A config of any other class throws
		// ClassCastException.
		XpsURIConfig datasetinfo = (XpsURIConfig) uriConfig;
		if (datasetinfo == null) return null;
		URI uri = null;
		StringBuffer queryBuffer = new StringBuffer();
		// A null field is appended as the text "null", which decode would then read back as that
		// text.
		queryBuffer.append(datasetinfo.getProject());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getIdent());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getVersion());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getFormat().getName());
		queryBuffer.append(':');
		queryBuffer.append(datasetinfo.getType());
		String query = new String(queryBuffer);

		StringBuffer fragmentBuffer = new StringBuffer();
		fragmentBuffer.append(datasetinfo.getDataName());
		fragmentBuffer.append(':');
		fragmentBuffer.append(datasetinfo.getDomain());
		fragmentBuffer.append(':');
		fragmentBuffer.append(datasetinfo.getAttrKind());
		String fragment = new String(fragmentBuffer);


		try {
			// The multi-argument URI constructor quotes characters that are not allowed. Port -1
			// means no port. If construction fails, the error is logged and null is returned.
			uri = new URI("Xps",null,datasetinfo.getHost(),-1,null,query,fragment);
		} catch (URISyntaxException e) {
			LOG.error("Failed to create new xps URI for: "+datasetinfo.getHost()+" ? "+query+" # "+fragment,e);
		}
		return uri;
	}

	@Override
	public String getDBType(URI uri) {
		return uri.getScheme();
	}
	@Override
	public String getDBName(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getProject();
	}

	@Override
	public String getDataType(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getType();
	}

	@Override
	public String getDataPath(URI uri , ArrayList listSort) {

		XpsURIConfig info   = (XpsURIConfig) decode(uri);
		if (info == null) return null;

		StringBuffer buffer = new StringBuffer();
		// Each entry is matched, ignoring case, against the first five entries of
		// listAvailablefields, and the matching value plus ':' is appended. Entries that match
		// none of them are skipped. For example, entries matching positions 3 then 0 give
		// "name:project".
		int          nbListSort = listSort.size();
		for ( int i = 0; i< nbListSort; i++ ) {
			String element = (String)listSort.get(i);
			if ( element.equalsIgnoreCase(listAvailablefields[0]) ) {
				buffer.append(info.getProject());
				buffer.append(':');
			}
			else if ( element.equalsIgnoreCase(listAvailablefields[1]) ) {
				buffer.append(info.getIdent());
				buffer.append(':');
			}
			else if ( element.equalsIgnoreCase(listAvailablefields[2]) ) {
				buffer.append(info.getVersion());
				buffer.append(':');
			}
			else if ( element.equalsIgnoreCase(listAvailablefields[3]) ) {
				buffer.append(info.getDataName());
				buffer.append(':');
			}
			else if ( element.equalsIgnoreCase(listAvailablefields[4]) ) {
				buffer.append(Translator.translate("Xps"));
				buffer.append(':');
			}
		}
		// remove the trailing separator
		if (buffer.length() > 0)
			buffer.delete(buffer.length()-1,buffer.length());			
		return buffer.toString();
	}
	
	@Override
	public String getDataFormatID(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getFormat().getName();
	}
	@Override
	public IOFormat getDataFormat(URI uri) {
		String formatID = getDataFormatID(uri);
		// Finds the protocol registered for the URI scheme, then looks up its format by the
		// decoded name.
		IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme());
		return proto.getFormat(formatID);
	}

	@Override
	public String getDataVersion(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getVersion();
	}

	@Override
	public String getDataID(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getIdent();
	}
	@Override
	public String getDataName(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getDataName();
	}
	@Override
	public String getDataInfo(URI uri) {
		StringBuffer info = new StringBuffer();
		XpsURIConfig xpsInfo = (XpsURIConfig) decode(uri);
		if (xpsInfo == null) return null;
		// Starts with the translated "Xps" label, followed by project, type, ident, version,
		// domain and attribute kind. Name and format are not included.
		info.append(Translator.translate("Xps"));
		info.append(':');
		info.append(xpsInfo.getProject());
		info.append(':');
		info.append(xpsInfo.getType());
		info.append(':');
		info.append(xpsInfo.getIdent());
		info.append(':');
		info.append(xpsInfo.getVersion());
		info.append(':');
		info.append(xpsInfo.getDomain());
		info.append(':');
		info.append(xpsInfo.getAttrKind());

		return info.toString() ;
	}

	/**
	 * Get data Domain
	 * @param uri
	 * @return data Domain
	 */
	public String getDataDomain(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getDomain();
	}
	/**
	 * Get AttKind
	 * @param uri
	 * @return AttKind
	 */
	public String getAttKind(URI uri) {
		XpsURIConfig info = (XpsURIConfig) decode(uri);
		return info == null ? null : info.getAttrKind();
	}
}
