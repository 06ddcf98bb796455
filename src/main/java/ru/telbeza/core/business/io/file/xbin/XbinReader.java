package ru.telbeza.core.business.io.file.xbin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import ru.telbeza.core.business.common.AttributesKeys;
import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.geometry.Geometry0D;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.Geometry3D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry3D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * Reads data from an XBIN file.<br>
 * The binary stored data are not loaded into memory by the descriptor
 * reading: they are accessed through random access file buffers.<br>
 * Use the method {@link XbinReader#init(java.lang.String) init} to
 * load the main descriptor. Then use {@link XbinReader#getDataSamples()} to
 * get the data.
 * <p>
 *
 */
public final class XbinReader {

    /**
     * Reads an XBIN descriptor; binary data stay in random access files until copied.
     */
    private static final Logger    LOGGER    = Logger
                                                 .getLogger( XbinReader.class );

    private Document               doc_;

    private List                   dataList_ = new ArrayList();

    private File                   xbin_;

    private String                 baseName_;

    private boolean                loaded_   = false;

    /**
     * When set, every attribute and key name passes through the compatibility name mapping before
     * use.
     */
    private boolean                modCompat_ = false;

    private static final Namespace NS        = Namespace
                                                 .getNamespace( "http://core.telbeza.ru/xbin/v1" );

    public XbinReader() {
        this( false );
    }

    public XbinReader( boolean enableCompatibilityLoading ) {
        modCompat_ = enableCompatibilityLoading;
    }

    /**
     * Initialize the reader with the descriptor file specified by
     * filePath.<br>
     * 
     * @param filePath The XBIN descriptor file name with full path: either
     *            C:\Blab.xbin, /usr/share/mh.xbin or C:\Blab. No other file
     *            format support is assumed. The method will try to open
     *            all binary buffers using file names and paths based on this
     *            name.
     * @return Bad status Possible reasons: file not found; XML syntax error;
     *         file access error.
     *         <p>
     */
    public Status init( String filePath ) {
        // Base name for the data files: "C:\Blab.xbin" gives "C:\Blab". indexOf finds the first
        // ".xbin", so "a.xbin.xbin" gives "a".
        if ( filePath.endsWith( ".xbin" ) )
            baseName_ = filePath.substring( 0 , filePath.indexOf( ".xbin" ) );
        else
            baseName_ = filePath;

        // Resets state from a previous init, so a failed init leaves no stale document behind.
        dataList_.clear();
        doc_ = null;
        loaded_ = false;

        xbin_ = new File( filePath );

        if ( !xbin_.exists() ) {
            return Status.fromErrorType( Translator
                         .translate( "FILE_NOT_FOUND" )
                         + ": "
                         + filePath , Status.RESOURCE_NOT_FOUND );
        }

        if ( !xbin_.canRead() ) {
            return Status.fromErrorType( Translator
                         .translate( "UNAUTHORIZED_TO_READ_FILE" )
                         + ": "
                         + filePath , Status.UNAUTHORIZED_READ );
        }

        // The schema is a classpath resource next to this class and is bound to the XBIN namespace
        // for validation.
        URL xsdURL = getClass().getResource( "xbin.xsd" );
        // The second argument turns on validation, so a descriptor that breaks the schema makes
        // build throw JDOMException.
        SAXBuilder builder = new SAXBuilder( "org.apache.xerces.parsers.SAXParser" , true );
        // Do not resolve external entities of the descriptor
        builder
            .setFeature( "http://xml.org/sax/features/external-general-entities" ,
                         false );
        builder
            .setFeature( "http://xml.org/sax/features/external-parameter-entities" ,
                         false );
        builder
            .setFeature( "http://apache.org/xml/features/validation/schema" ,
                         true );
        builder
            .setProperty(
                          "http://apache.org/xml/properties/schema/external-schemaLocation" ,
                          "http://core.telbeza.ru/xbin/v1 " + xsdURL );
        // Kept outside the try so both catch blocks can close it; close accepts null when opening
        // failed.
        InputStream input = null;

        try {
            input = new FileInputStream( xbin_ );
            doc_ = builder.build( input );
            close( input );
        } catch (IOException ioException) {
            close( input );
            LOGGER.error( "Error loading xbin file '" + xbin_ + "'" , ioException );

            return Status.fromException( ioException );
        } catch (JDOMException jdomException) {
            close( input );
            LOGGER.error( "Error loading xbin file '" + xbin_ + "'" , jdomException );

            return Status.fromException( jdomException );
        }

        return Status.fromSuccess();
    }

    /**
     * Close failures are only logged, so they never hide the status of the load.
     */
    private static final void close( InputStream in ) {
        if ( in == null ) {
            return;
        }
        try {
            in.close();
        } catch (IOException ioException) {
            LOGGER.error( "Cannot close the stream" , ioException );
        }
    }

    /**
     * Needs a successful init first, since doc_ is null until then. Builds one structure per data
     * child of the root, with geometric keys, then attributes.
     */
    public DataStructure[] getDataStructures() {

        // Get the root of the XML document
        Element xmlDataset = doc_.getRootElement();

        // Get the list of 'data's in the XML document
        List xmlDatas = xmlDataset.getChildren();
        int nbData = xmlDatas.size();
        DataStructure[] structures = new DataStructure[nbData];

        // Loop on the 'data's
        for (int i = 0; i < nbData; i++) {

            // Create a data structure for the i-th data
            structures[i] = new DataStructure();

            // Get the i-th 'data' node
            Element xmlData = (Element) xmlDatas.get( i );

            // Get the 'geometry' of the data
            Element xmlGeom = xmlData.getChild( "geometry" , NS );
            // Throws NullPointerException when the geometry element or its regular attribute is
            // missing.
            boolean hasRegularGeom = xmlGeom.getAttributeValue( "regular" )
                .equals( "true" );

            // Set the geometry of the data
            List xmlKeys = xmlGeom.getChildren();
            int nbKeys = xmlKeys.size();

            // Loop on the geometry keys
            for (int j = 0; j < nbKeys; j++) {

                // Get the j-th key
                Element key = (Element) xmlKeys.get( j );
                structures[i].addGeometricKey( getAttributeName( key.getAttributeValue( "name" ) ) );
            }

            // Add the attributes
            List attrDumpList = xmlData.getChildren( "attribute-dump" , NS );
            int nbDumps = attrDumpList.size();

            // Loop on the attribute-dumps
            for (int j = 0; j < nbDumps; j++) {

                // Get the j-th attribute-dump
                Element xmlDump = (Element) attrDumpList.get( j );

                // Retrieve the attributes
                List attrList = xmlDump.getChildren( "attribute" , NS );
                int nbAttributes = attrList.size();

                // Loop on the attributes
                for (int cIndex = 0; cIndex < nbAttributes; cIndex++) {

                    // Get the current attribute
                    Element xmlAttr = (Element) attrList.get( cIndex );
                    String attrName = getAttributeName( xmlAttr.getAttributeValue( "name" ) );
                    
                    // With an irregular geometry a name that is already a field, for example one
                    // added as a geometric key, is not added again; with a regular geometry every
                    // attribute is added.
                    if (hasRegularGeom || (null == structures[i].getField(attrName))) {
                        
                        // Convert the attribute type
                        Class attrType = convert2Type( xmlAttr
                                .getAttributeValue( "encoding" ) );
    
                        // Add the attribute name and type to the data structure
                        structures[i].addAttribute( attrName , attrType );

                    }
                }
            }

        }

        return structures;
    }

    /**
     * Builds one Sample per data node and marks the reader loaded, so this runs once per init.
     */
    private void prepareSamples() {

        // Get the root of the XML document
        Element xmlDataset = doc_.getRootElement();

        // Get the list of 'data's in the XML document
        List xmlDatas = xmlDataset.getChildren();
        int nbData = xmlDatas.size();

        // Loop on the 'data's
        for (int i = 0; i < nbData; i++) {

            // Get the i-th 'data' node
            Element xmlData = (Element) xmlDatas.get( i );

            // Get the data name
            String dataName = xmlData.getAttributeValue( "name" );
            
            //Get the 'geometry'
            Element xmlGeom = xmlData.getChild("geometry", NS);
            boolean hasRegularGeom = xmlGeom.getAttributeValue("regular").equals("true");
            
            // List containing all the attributes of the data
            BufferSet allAttributes = new BufferArray();

            // Get the attribute-dumps ...
            List attrDumpList = xmlData.getChildren( "attribute-dump" , NS );
            int nbDumps = attrDumpList.size();

            // Loop on the attribute-dumps
            for (int j = 0; j < nbDumps; j++) {

                // Get the j-th attribute-dump
                Element xmlDump = (Element) attrDumpList.get( j );

                // Get its name
                String dumpName = xmlDump.getAttributeValue( "name" );

                // Retrieve the attributes
                List attrList = xmlDump.getChildren( "attribute" , NS );
                int nbAttributes = attrList.size();

                // Path of the binary file of the j-th dump
                String dataFilePath = baseName_ + "_" + dataName + "_"
                                      + dumpName + ".dat";

                Class[] dataTypes = new Class[nbAttributes];
                String[] attrNames = new String[nbAttributes];

                // For the j-th dump loop on the attributes
                for (int cIndex = 0; cIndex < nbAttributes; cIndex++) {

                    // Get the current attribute
                    Element xmlAttr = (Element) attrList.get( cIndex );
                    String attrName = xmlAttr.getAttributeValue( "name" );
                    attrNames[cIndex] = getAttributeName(attrName);

                    // Convert the attribute type
                    Class dataType = convert2Type( xmlAttr
                            .getAttributeValue( "encoding" ) );

                    // Put the type in the list of types for the j-th dump
                    dataTypes[cIndex] = dataType;
                }

                // Create the random access buffer set
                RandomAccessFileBufferSet bufSet = new RandomAccessFileBufferSet();
                // Column order in the dump follows attribute order in the descriptor; names
                // already went through the compatibility mapping.
                bufSet.init( dataFilePath , dataTypes , attrNames );
                allAttributes.addAll( bufSet );
            }

            
            // Create the geometry described in the descriptor
            Geometry geom;
            if ( hasRegularGeom ) {
                geom = buildRegularGeometry(xmlGeom);
            } else {
                // Irregular geometry takes its key values from the attribute buffers and removes
                // them, so it must run before the Sample is built.
                geom = buildIrregularGeometry(xmlGeom, allAttributes);
            }

            // Create the data sample
            Sample dataSample = new Sample( allAttributes , geom );
            dataSample.setName( dataName );
            dataList_.add( dataSample );

        }

        loaded_ = true;
    }

    /**
     * Lists the .dat paths with the same naming rule as prepareSamples; the two must stay in step.
     */
    public String[] getDotDatFileNames() {
        // Get the root of the XML document
        Element xmlDataset = doc_.getRootElement();

        // Get the list of 'data's in the XML document
        List xmlDatas = xmlDataset.getChildren();
        int nbData = xmlDatas.size();

        List<String> fileNames = new ArrayList<String>();
        
        // Loop on the 'data's
        for (int i = 0; i < nbData; i++) {

            // Get the i-th 'data' node
            Element xmlData = (Element) xmlDatas.get( i );

            // Get the data name
            String dataName = xmlData.getAttributeValue( "name" );

            
            // Get the attribute-dumps ...
            List attrDumpList = xmlData.getChildren( "attribute-dump" , NS );
            int nbDumps = attrDumpList.size();

            // Loop on the attribute-dumps
            for (int j = 0; j < nbDumps; j++) {

                // Get the j-th attribute-dump
                Element xmlDump = (Element) attrDumpList.get( j );

                // Get its name
                String dumpName = xmlDump.getAttributeValue( "name" );

                String dataFilePath = baseName_ + "_" + dataName + "_"
                                      + dumpName + ".dat";
                fileNames.add(dataFilePath);
            }

        }
        
        return fileNames.toArray(new String[0]);
    }
    
    /**
     * Keys 1 to 3 map to RegularGeometry1D to 3D. Any other count is logged and returns null.
     * Non-integer origin, step or nb throws NumberFormatException.
     */
    private Geometry buildRegularGeometry(Element xmlGeom) {

        Geometry geom = null;

        //Get the keys
        List xmlKeys = xmlGeom.getChildren();
        int nbKeys = xmlKeys.size();

        switch ( nbKeys ) {
            case 1 :
                // Get the first key
                Element xmlKey1 = ( Element ) xmlKeys.get( 0 );
                int keyOrigin = Integer.parseInt( xmlKey1
                            .getAttributeValue( "origin" ) );
                int keyStep = Integer.parseInt( xmlKey1
                        .getAttributeValue( "step" ) );
                int keyNbValues = Integer.parseInt( xmlKey1
                        .getAttributeValue( "nb" ) );

                // Create the geometry of the data
                Geometry1D geom1d = new RegularGeometry1D( keyOrigin ,
                                                           keyNbValues ,
                                                           keyStep );
                geom1d.setKeyName(getAttributeName(xmlKey1.getAttributeValue("name")));
                geom = geom1d;

                break;

            case 2 :
                // Get the keys
                Element xmlKey1_0 = ( Element ) xmlKeys.get( 0 );
                Element xmlKey1_1 = ( Element ) xmlKeys.get( 1 );

                int key1_0_Origin = Integer.parseInt( xmlKey1_0
                                                      .getAttributeValue( "origin" ) );
                int key1_0_Step = Integer.parseInt( xmlKey1_0
                                                    .getAttributeValue( "step" ) );
                int key1_0_NbValues = Integer.parseInt( xmlKey1_0
                                                        .getAttributeValue( "nb" ) );

                int key1_1_Origin = Integer.parseInt( xmlKey1_1
                                                      .getAttributeValue( "origin" ) );
                int key1_1_Step = Integer.parseInt( xmlKey1_1
                                                    .getAttributeValue( "step" ) );
                int key1_1_NbValues = Integer.parseInt( xmlKey1_1
                                                        .getAttributeValue( "nb" ) );

                // Create the geometry of the data
                Geometry2D geom2d = new RegularGeometry2D( key1_0_Origin ,
                                                           key1_0_NbValues ,
                                                           key1_0_Step ,
                                                           key1_1_Origin ,
                                                           key1_1_NbValues ,
                                                           key1_1_Step );

                String key1Name = getAttributeName(xmlKey1_0.getAttributeValue("name"));
                String key2Name = getAttributeName(xmlKey1_1.getAttributeValue("name"));
                geom2d.setKeyNames(key1Name, key2Name);
                geom2d.setAttributeTypeKeys(key1Name, key2Name);
                
                geom = geom2d;

                break;
            case 3 :
                
                // Get the keys
                Element xmlKey2_0 = ( Element ) xmlKeys.get( 0 );
                Element xmlKey2_1 = ( Element ) xmlKeys.get( 1 );
                Element xmlKey2_2 = ( Element ) xmlKeys.get( 2 );

                int key2_0_Origin = Integer.parseInt( xmlKey2_0
                                                      .getAttributeValue( "origin" ) );
                int key2_0_Step = Integer.parseInt( xmlKey2_0
                                                    .getAttributeValue( "step" ) );
                int key2_0_NbValues = Integer.parseInt( xmlKey2_0
                                                        .getAttributeValue( "nb" ) );

                int key2_1_Origin = Integer.parseInt( xmlKey2_1
                                                      .getAttributeValue( "origin" ) );
                int key2_1_Step = Integer.parseInt( xmlKey2_1
                                                    .getAttributeValue( "step" ) );
                int key2_1_NbValues = Integer.parseInt( xmlKey2_1
                                                        .getAttributeValue( "nb" ) );

                int key2_2_Origin = Integer.parseInt( xmlKey2_2
                                                      .getAttributeValue( "origin" ) );
                int key2_2_Step = Integer.parseInt( xmlKey2_2
                                                    .getAttributeValue( "step" ) );
                int key2_2_NbValues = Integer.parseInt( xmlKey2_2
                                                        .getAttributeValue( "nb" ) );

                String key2_0_name = getAttributeName(xmlKey2_0.getAttributeValue("name"));
                String key2_1_name = getAttributeName(xmlKey2_1.getAttributeValue("name"));
                String key2_2_name = getAttributeName(xmlKey2_2.getAttributeValue("name"));

                // Create the geometry of the data
                Geometry3D geom3d = new RegularGeometry3D( key2_0_Origin ,
                                                           key2_0_NbValues ,
                                                           key2_0_Step ,
                                                           key2_1_Origin ,
                                                           key2_1_NbValues ,
                                                           key2_1_Step ,
                                                           key2_2_Origin ,
                                                           key2_2_NbValues ,
                                                           key2_2_Step );
                
                geom3d.setKeyNames(key2_0_name, key2_1_name, key2_2_name);
                geom3d.setAttributeTypeKeys(key2_0_name, key2_1_name, key2_2_name);
                
                geom = geom3d;

                break;

            // TODO: make a generalization to handle higher dimensions...
                
            default :
                LOGGER
                    .error( "Unsupported geometry (number of keys should be 1-3) in XML descriptor: "
                            + xmlGeom );

                break;
        }
        
        return geom;
    }
    
    /**
     * The first keys are taken as the first buffers of attributes by position, not by name, so key
     * columns must come first in the descriptor. Key buffers are then removed and the remaining
     * buffers are copied into memory.
     */
    private Geometry buildIrregularGeometry(Element xmlGeom, BufferSet attributes) {

        Geometry geom = null;

        //Get the keys
        List xmlKeys = xmlGeom.getChildren();
        int nbKeys = xmlKeys.size();

        switch ( nbKeys ) {

            case 0: //Geometry 0D
                
                geom = new Geometry0D();
                
                break;
                
            case 1:
                
                // Get the first key
                Element xmlKey1 = ( Element ) xmlKeys.get( 0 );
                String keyName = getAttributeName(xmlKey1.getAttributeValue("name"));

                //Get key buffers
                BufferI key = attributes.getBuffer( 0 );

                // Create the geometry of the data
                IrregularGeometry1D geom1D = new IrregularGeometry1D( key.toIntArray() );
                geom1D.setKeyName(keyName);
                geom1D.setAttributeType(keyName);
                geom = geom1D;

                try {
                    attributes.removeBuffer(keyName);
                } catch (DataAccessException e) {
                    LOGGER.error(e.getMessage(),e);
                    // A failed removal gives a null geometry rather than one with leftover key
                    // buffers.
                    return null;
                }
                
                break;

            case 2 :
                
                // Get the keys
                Element xmlKey1_0 = ( Element ) xmlKeys.get( 0 );
                Element xmlKey1_1 = ( Element ) xmlKeys.get( 1 );
                
                String key1Name = getAttributeName(xmlKey1_0.getAttributeValue("name"));
                String key2Name = getAttributeName(xmlKey1_1.getAttributeValue("name"));
                
                //Get key buffers
                BufferI key1_0_Values = attributes.getBuffer( 0 );
                BufferI key1_1_Values = attributes.getBuffer( 1 );
                
                // Create the geometry of the data
                IrregularGeometry2D geom2D = new IrregularGeometry2D(key1_0_Values.toIntArray(), key1_1_Values.toIntArray() );
                
                geom2D.setKeyNames(key1Name, key2Name);
                geom2D.setAttributeTypeKeys(key1Name, key2Name);
                geom = geom2D;
                
                try {
                    attributes.removeBuffer(key1Name);
                    attributes.removeBuffer(key2Name);
                } catch (DataAccessException e) {
                    LOGGER.error("Cannot access to the data", e);
                    return null;
                }
                
                break;
            
// TODO: make a generalization to handle higher dimensions...
                
            default :
                LOGGER
                    .error( "Unsupported irregular geometry (number of keys should be 1 or 2) in XML descriptor: "
                            + xmlGeom );

                // An unsupported key count still falls through to the in-memory copy below and
                // returns null.
                break;
        }
       
        //Copy the remaining attributes into in-memory buffers
        BufferSet newBufSet = new BufferArray();

        // Copies each remaining buffer in full: n elements, step 1, from index 0. The size is cast
        // to int, so buffers over Integer.MAX_VALUE elements are truncated.
        for (BufferI oldBuf: attributes.toArray()) {

            final int n = (int)oldBuf.getSize();
            Buffer newBuf = new Buffer( oldBuf.getType() , n );
            oldBuf.exportDataChunk(0,n,1,newBuf,0);

            newBuf.setName(oldBuf.getName());
            newBuf.setAttributeType(oldBuf.getAttributeType());
            
            newBufSet.addBuffer( newBuf );
            
        }
        
        // Clear then refill swaps file-backed buffers for in-memory ones in the same set object
        // the caller holds.
        attributes.clear();
        
        attributes.addAll(newBufSet);

        return geom;
    }
    
    /**
     * @return A <code>SampleSet</code> from scanning the XBIN XML
     *         descriptor. The samples are prepared on the first call.
     *         A consistency mismatch between the samples is logged as an
     *         ERROR message.
     *         <p>
     */
    public SampleSet getDataSamples() {
        if ( !loaded_ ) {
            prepareSamples();
        }

        SampleSet result = new SampleSet();

        try {
            // Consistency errors are only logged, so the returned set may be partial or empty.
            result.addAll( dataList_ );
        } catch (DataConsistencyException e) {
            LOGGER.error( "Reader bug: consistency mismatch between the samples" , e );
        }

        return result;
    }

    private Class convert2Type( String xbinType ) {
        return PrimitiveTypes.getJavaType( xbinType );
    }

    /*
     * This method loads the data in the memory by cloning all the Sample's BufferSets
     * into BufferArray's.
     */
    public SampleSet getSampleSetInRAM() {
        // Samples are shared with the reader's list, so swapping their buffer sets here also
        // changes later getDataSamples results.
        SampleSet data = getDataSamples();
        for (Sample s : data.getSamples()) {
            BufferSet memoryBufset = BufferServices.cloneBufferSet( s.getBufferSet() );
            s.setBufferSet( memoryBufset );
        }

        return data;
    }

    private String getAttributeName(String name) {
        return modCompat_ ? AttributesKeys.getCompatibleName(name) : name;
    }
}
