/*
 * Converts between Planner bean URIs and BeanURIConfig objects and maps a datatype to one of the
 * protocol's five formats. decode parses the query into a parameter map, copies type, name, ident,
 * version and datatype onto the config and picks the format; encode builds a URI from the
 * parameters type, ident, datatype, version, host and port plus the protocol name. The getData
 * accessors each decode the URI again and read a single field. decode, getDataFormatID and
 * getDataFormatFromNode use the same datatype-to-format rules.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.planner.data.Node;

/**
 * Класс-кодировщик URI данных.
 * 
 * 
 */
public class BeanURIEncoder implements URIEncoderI {
	
	private static BeanURIEncoder instance_;
	
	public static BeanURIEncoder instance(){
		if(instance_ == null){
			instance_ = new BeanURIEncoder();
		}
		return instance_;
	}

	/**
	 * Private so that instance() is the only way to obtain the encoder.
	 */
	private BeanURIEncoder(){
		
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#decode(java.net.URI)
	 */
	@Override
	public URIConfig decode(URI uri) {
		BeanURIConfig conf = new BeanURIConfig();
		// The URI must have a query. Example: "type=job&ident=7&datatype=file" becomes {type=job,
		// ident=7, datatype=file}. A repeated key keeps its last value, and a pair such as "x="
		// splits into one element, so p[1] throws.
		String query = uri.getQuery();
		String[] params = query.split("&");
		Map<String, String> parameters = new HashMap<String, String>(); 
		for(int i = 0; i < params.length; i++){
			String[] p = params[i].split("=");
			parameters.put(p[0], p[1]);
		}
		conf.setParameters(parameters);
		conf.setType(parameters.get("type"));
		conf.setDataName(parameters.get("name"));
		conf.setIdent(parameters.get("ident"));
		conf.setVersion(parameters.get("version"));
		// This "datatype" property is the key BeanResourceBuilder uses to look up icons.
		conf.setProperty("datatype", parameters.get("datatype"));
		// The datatype parameter must be present, since equals is called on it. Mapping: file or
		// job gives the job format, table gives the aspro format, parameter gives the common file
		// format, folder, process, project or task gives the open-folder format, and any other
		// value gives the bean format; for example "task" yields FORMAT_FOLDER.
		if(parameters.get("datatype").equals("file") || parameters.get("datatype").equals("job")){
    		conf.setFormat(BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_JOB));
    	}
    	else{
    		if(parameters.get("datatype").equals("table")){
    			conf.setFormat(BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_ASPRO));
        	}
    		else{
        		if(parameters.get("datatype").equals("parameter")){
            		conf.setFormat(BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_PARAMETER));
            	}
        		else{
        		    if(parameters.get("datatype").equals("folder")||parameters.get("datatype").equals("process")||parameters.get("datatype").equals("project") ||parameters.get("datatype").equals("task") ){
                        conf.setFormat(BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_FOLDER));
        		    }
        		    else {
        		        conf.setFormat(BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_BEAN));
        		    }
            	}
    		}
    	}
		return conf;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#encode(ru.telbeza.core.foundation.io.URIConfig)
	 */
	@Override
	public URI encode(URIConfig uriConfig) {
		// The cast requires a BeanURIConfig; only its parameter map is read, not the fields decode
		// set separately.
		BeanURIConfig conf = (BeanURIConfig)uriConfig;
		String type = conf.getParameters().get("type");
		String ident = conf.getParameters().get("ident");
		String version = conf.getParameters().get("version");
		String datatype = conf.getParameters().get("datatype");
		String host = conf.getParameters().get("host");
		String port = conf.getParameters().get("port");
		String protocolName = conf.getProtocol().getName();
		
		return URI.create(protocolName + "://" + host + ":" + port + "?" + "type=" + type + "&" + "ident=" + ident +
											   "&" + "datatype=" + datatype + "&" + "version=" + version);
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDBType(java.net.URI)
	 */
	@Override
	public String getDBType(URI uri) {
		// The same database type string is returned for every URI.
		return "goedesk";
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDBName(java.net.URI)
	 */
	@Override
	public String getDBName(URI uri) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataFormat(java.net.URI)
	 */
	@Override
	public IOFormat getDataFormat(URI uri) {
		// The format comes from a full decode, so the datatype rules in decode decide it.
		URIConfig cfg = decode(uri);
		return cfg.getFormat();
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataFormatID(java.net.URI)
	 */
	@Override
	public String getDataFormatID(URI uri) {
		// The same datatype-to-format rules as decode. The URI is decoded again for each comparison.
		if(getDataType(uri).equals("file") || getDataType(uri).equals("job")){
    		return BeanProtocol.FORMAT_JOB;
    	}
    	else{
    		if(getDataType(uri).equals("table")){
    			return BeanProtocol.FORMAT_ASPRO;
        	}
    		else{
        		if(getDataType(uri).equals("parameter")){
            		return BeanProtocol.FORMAT_PARAMETER;
            	}
        		else{
        		    if(getDataType(uri).equals("folder")||getDataType(uri).equals("process")||getDataType(uri).equals("project") ||getDataType(uri).equals("task") ){
        		        return BeanProtocol.FORMAT_FOLDER;
        		    }
        			return BeanProtocol.FORMAT_BEAN;
            	}
    		}
    	}
	}
	
    /**
     * Applies decode's datatype rules to the node's type instead of a URI parameter.
     */
    public IOFormat getDataFormatFromNode(Node node) {
        if(node.getType().equals("file") || node.getType().equals("job")){
            return BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_JOB);
        }
        else{
            if(node.getType().equals("table")){
                return BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_ASPRO);
            }
            else{
                if(node.getType().equals("parameter")){
                    return BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_PARAMETER);
                }
                else{
                    if(node.getType().equals("folder")||node.getType().equals("process")||node.getType().equals("project") ||node.getType().equals("task") ){
                        return BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_FOLDER);
                    }
                    else {
                        return BeanProtocol.instance().getFormat(BeanProtocol.FORMAT_BEAN);
                    }
                }
            }
        }
    }	

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataType(java.net.URI)
	 */
	@Override
	public String getDataType(URI uri) {
		// Decodes the entire URI just to read the "datatype" property that decode set.
		return (String) decode(uri).getProperty("datatype");
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataPath(java.net.URI, java.util.ArrayList)
	 */
	@Override
	public String getDataPath(URI uri, ArrayList listSort) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataVersion(java.net.URI)
	 */
	@Override
	public String getDataVersion(URI uri) {
		// Every accessor like this one decodes the whole URI on each call.
		return decode(uri).getVersion();
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataID(java.net.URI)
	 */
	@Override
	public String getDataID(URI uri) {
		return decode(uri).getIdent();
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataInfo(java.net.URI)
	 */
	@Override
	public String getDataInfo(URI uri) {
		return null;
	}

	/* (non-Javadoc)
	 * @see ru.telbeza.core.foundation.common.io.URIEncoderI#getDataName(java.net.URI)
	 */
	@Override
	public String getDataName(URI uri) {
		return decode(uri).getDataName();
	}


}
