/*
 * Describes one dataset read through a connection. It holds the field layout (keys and attributes)
 * in a DataStructure, named properties in a SampleSetMetaData, connection identity strings, a
 * sort/where selection, a time window and the header values of a batch of traces, while subclasses
 * supply the store name and description. The trace-id range and the header buffer work together:
 * setTraceIdRange moves the window forward, addHeader refills the buffer starting at header id 0,
 * and getHeaders(int) reads one trace's values by its offset from the window start.
 */
package ru.telbeza.core.business.io.protocols.tango;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

public abstract class CapiDatasetInfo
{
    public static int INT_TYPE = 1;
    public static int FLOAT_TYPE = 2;
    public static int DOUBLE_TYPE = 3;
    public static int LONG_TYPE = 4;
    public static int SHORT_TYPE = 5;
    private static Logger LOGGER = Logger.getLogger(CapiDatasetInfo.class);
    private int nbElements_ = 0;
    /**
     * Field layout filled by the addAttributeName and addKeyAttributeName overloads; a name
     * already present is never added a second time.
     */
    private DataStructure data_structure_ = new DataStructure();
    private SampleSetMetaData metaData_ = new SampleSetMetaData();
    private ArrayList m_headers;

    public abstract String getStoreName();

    public abstract String getStoreDescription();

    public DataStructure getDataStructure()
    {
        return data_structure_;
    }

    public String getProperty(String name)
    {
        // The stored value is cast to String, so a property holding any other type throws
        // ClassCastException here.
        return (String)metaData_.getProperty(name);
    }

    public void setProperty(String name, String value)
    {
        metaData_.setProperty(name, value);
    }

    public int getNbKeysAndAttributes()
    {
        return data_structure_.getNbFields();
    }

    public int getGeometricNbKeys()
    {
        return data_structure_.getGeometricKeyCount();
    }

    public void setNbKeysAndAttributes(int nbAttributes)
    {

    }

    public AttributeDesc[] getAttributes()
    {
        return data_structure_.getFields();
    }
    
    public AttributeDesc[] getGeometricKeys()
    {
        return data_structure_.getGeometricKeyFields();
    }
    
    public void setHeaders(ArrayList headers)
    {
        m_headers = headers;
    }

    public ArrayList getHeaders()
    {
        return m_headers;
    }
    
    public int getNbElements()
    {
        return nbElements_;
    }

    public void setNbElements(int nbElements)
    {
        nbElements_ = nbElements;
    }
    
    protected String _capiProject;
    protected String _ident;
    protected String _version;

    public void setCapiProject(String projname)
    {
        _capiProject = projname;
    }

    public String getCapiProject()
    {
        return _capiProject;
    }
    
    private String _project;

    public void setProject(String projname)
    {
        _project = projname;
    }

    public String getProject()
    {
        return _project;
    }
    
    public void setIdent(String idname)
    {
        _ident = idname;
    }

    public String getIdent()
    {
        return _ident;
    }

    public void setVersion(String versname)
    {
        _version = versname;
    }

    public String getVersion()
    {
        return _version;
    }

    public void setNbSamples(int samples)
    {
        nb_samples = samples;
    }

    public int getNbSamples()
    {
        return nb_samples;
    }

    public String getCapiType()
    {
        return type;
    }

    public void setCapiType(String type)
    {
        this.type = type;
    }

    public void setDesc(int desc)
    {
        m_desc = desc;
    }

    public int getDesc()
    {
        return m_desc;
    }

    public void setDescHeader(int desc)
    {
        m_desc_header = desc;
    }

    public int getDescHeader()
    {
        return m_desc_header;
    }

    // the new range starts where the previous one ended
    public void setTraceIdRange(int traceIdRange)
    {
        // Example: with end 0, setTraceIdRange(50) gives start 0 and end 50; a following
        // setTraceIdRange(30) gives start 50 and end 80.
        traceid_range_start = traceid_range_end;
        traceid_range_end += (traceIdRange);
    }

    /**
     * Returns the exclusive end of the current range, not its length: 80 in the example above.
     */
    public int getTraceIdRange()
    {
        return traceid_range_end;
    }

    public int getTraceIdRangeStart()
    {
        return traceid_range_start;
    }

    public void addHeader(int header_id, int [] tracehdr)
    {
        // the first header starts a new set
        if( header_id == 0 ) {
            headerBuffer.removeAllElements();
        }
        // Vector.add(index, element) inserts at that position, so ids must arrive as 0, 1, 2, ...
        // within a set; an id above the current size throws ArrayIndexOutOfBoundsException. Each
        // element holds one header's values for every trace in the current range.
        headerBuffer.add(header_id,tracehdr);
    }

    public void addHeader(int header_id, long [] tracehdr)
    {
        // the first header starts a new set
        if( header_id == 0 ) {
            headerBuffer.removeAllElements();
        }
        // Same clearing and insertion rule as the int[] overload.
        headerBuffer.add(header_id,tracehdr);
    }

    public void setSelection(String srt, String where)
    {
        _sort = srt;
        _where = where;
    }

    public String getSortCommand()
    {
        return _sort;
    }

    public String getWhereCommand()
    {
        return _where;
    }

    public void setTimeWindow(int start, int end)
    {
        _startTime = start;
        _endTime = end;
    }

    public int getStartTime()
    {
        return _startTime;
    }

    public int getEndTime()
    {
        return _endTime;
    }

    public String getDefaultLabel()
    {
        // Built as project/version/ident, e.g. "P/2/X"; an unset field appears as "null" through
        // string concatenation.
        return _capiProject + "/" + _version + "/" + _ident;
    }

    protected String _sort = "";
    protected String _where = "";

    // parametres of capi-connection
    protected String type = "SEIS";
    protected int nb_samples = 0;

    protected int _startTime = 0;
    protected int _endTime = 0;

    protected String _host; // host server
    protected String _site; // site of server

    // global datadesc
    private int m_desc; // descriptor of data
    private int m_desc_header; // descriptor of headers

    /**
     * Start and end of the current trace-id window; getHeaders subtracts the start from a trace id
     * to index every header array.
     */
    private int traceid_range_start = 0;
    private int traceid_range_end = 0;

    // headers
    private Vector headerBuffer = new Vector();

    // add attribute name for capi-records
    public void addAttributeName(String name, Class<?> type, boolean isKey)
    {
        LOGGER.debug("addAttributeName: "+name); 
        AttributeDesc attr_desc = data_structure_.getField(name);
        // Only a new name is added, so repeated calls for the same name keep the first type and
        // key flag.
        if (attr_desc == null)
        {
        	 data_structure_.addField(isKey, name, type);
        }
    }

    public void addKeyAttributeName(String name, int type)
    {
        AttributeDesc attr_desc = data_structure_.getField(name);
        LOGGER.debug("addKeyAttributeName: "+name); 
        if (attr_desc == null)
        {
            // Same duplicate rule; the name is given both as the key's name and as its second
            // argument.
            data_structure_.addGeometricKey(name,name);
        }
    }

    // header values of the given trace, relative to the current trace id range
    public int[] getHeaders(int traceId)
    {
        // One slot per header in the buffer, so an empty buffer yields an empty array for any
        // trace id at or after the start.
        int[] values = new int[headerBuffer.size()];
        
        int index=0;
        
        try
        {
            // Example: with start 100, trace id 105 gives index 5, and slot i takes element 5 of
            // header array i; trace id 99 gives -1 and so null.
            index = traceId - traceid_range_start;
        	    
            // A trace before the window gives null. A trace past the end of an array is caught
            // below, and null is returned as well.
            if( index < 0 )
            return null;
        
            for (int i = 0; i < headerBuffer.size(); i++)
                values[i] =  ((int[]) headerBuffer.get(i))[index];
        }
        catch (Exception e) {
           e.printStackTrace();
           return null;
        }

        return values;
    }

    // add attribute name for geovation-records
    public void addAttributeName(String name, Class<?> type)
    {
        LOGGER.debug("addAttributeName with the name: "+name); 
        AttributeDesc attr_desc = data_structure_.getField(name);
        if (attr_desc == null)
        {
        	// Unlike the three-argument overload, the field goes through addAttribute with no key
        	// flag.
        	data_structure_.addAttribute(name, type);
        }
    }

    public void addKeyAttributeName(String name)
    {
        AttributeDesc attr_desc = data_structure_.getField(name);
        LOGGER.debug("addKeyAttributeName with the name: "+name); 
        if (attr_desc == null)
        {
        	data_structure_.addGeometricKey(name,name);
        }    	
    }
}
