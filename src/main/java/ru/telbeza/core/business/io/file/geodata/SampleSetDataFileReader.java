/*
 * Reads a sample set stored as a description file plus an xbin samples file. init loads the
 * description file into a GBean, resolves the samples path from its "Samples file path" property
 * and opens an XbinReader on that path. loadSamples takes the data structure from the "Data
 * structure" entry of the metadata GBean and puts its key names, key attribute types and attribute
 * descriptors onto each sample read from the xbin file. loadMetaData copies the metadata entries
 * into a SampleSetMetaData. Both load methods use gbean_ and xbinReader_, which only a successful
 * init sets.
 */
package ru.telbeza.core.business.io.file.geodata;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.Geometry3D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.xbin.XbinReader;
import ru.telbeza.core.business.io.protocols.file.FileURIEncoderI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.utils.Translator;

public class SampleSetDataFileReader extends SampleSetReader {
    private static final Logger LOGGER = Logger.getLogger(SampleSetDataFileReader.class);
    private File         file_;
    private GBeanReader  gbeanReader_;
    private XbinReader   xbinReader_;
    private GBeanI 	 	 gbean_;
    private URI 	 	  uri_;

    static {
        // Runs once when the class is initialised, so the DataStructure factory is registered
        // before any reader of this class exists.
        DataStructureGBeanFactory.register();
    }

    protected static final String PTY_SAMPLES_FILE      = "Samples file path";
    protected static final String PTY_METADATA          = "Metadata";

    @Override
    public Status init(URI uri){
        // Kept so getURI returns the caller's URI rather than one rebuilt from the file.
        uri_=uri;
        FileURIEncoderI codec = (FileURIEncoderI) IOBuilder.instance().getURIEncoder(uri);
        return init(codec.getFilePath(uri));
    }
    public Status init(String filePath){
        file_ = new File(filePath);
        return init();
    }

    private Status init(){
        // On a missing or unreadable file no reader is created and gbean_ and xbinReader_ are left
        // as they were, so the load methods must not be called after this error.
        if (!file_.exists()) {
            return Status.fromError(Translator.translate("FILE_NOT_FOUND")+": "+file_);
        }
        if (!file_.canRead()) {
            return Status.fromError(Translator.translate("CANNOT_READ_FILE")+": "+file_);
        }

        gbeanReader_ = new GBeanReader();
        gbeanReader_.init(file_.getAbsolutePath());
        try {
            gbean_ = gbeanReader_.loadGBean();
            String xbinFilePath = getSamplesFilePath();
            xbinReader_ = new XbinReader(true);

            // The xbin reader's status becomes the init result; an IOException from loading the
            // GBean or from a missing samples path becomes an exception status instead.
            return xbinReader_.init(xbinFilePath);
        } catch (IOException e) {
            return Status.fromException(e);
        }
    }
    public String getSamplesFilePath()throws IOException {
        String xbinFilePath = (String) gbean_.getProperty(PTY_SAMPLES_FILE);
        if (xbinFilePath == null) {
            throw new IOException("Invalid description file: no path to data samples");
        }
        // The stored path is resolved against the description file's directory: description
        // /data/a.desc with property a.xbin gives /data/a.xbin.
        return new File(file_.getParent(), xbinFilePath).getPath();
    }

    /**
     * Return additional GBean properties read from description file.
     * Valid only after init() call.
     *
     * @return the GBean wrapper of the description file parameters
     */
    public GBeanI getProperties() {
        return gbean_;
    }

    protected GBeanI getMetaDataGBean() {
        return (GBeanI) getProperties().getProperty(PTY_METADATA);
    }

    @Override
    public SampleSet loadSamples() {
        // Get the data structure from the metadata
        DataStructure struct = (DataStructure) getMetaDataGBean().
                getProperty("Data structure");
        SampleSet newSamples = new SampleSet(struct);
        SampleSet samples = xbinReader_.getDataSamples();

        // BufferDesc des clés et attributs dans la structure de données pour remplir les buffers
        AttributeDesc[] keys = struct.getGeometricKeyFields();
        AttributeDesc[] attrs = struct.getAttributeFields();

        // Itération sur les echantillons du samples
        int sCount = samples.getSize();
        for (int i= 0; i<sCount; i++){

            Sample s = samples.getSample(i);
            Geometry geom = s.getGeometry();

    		/*
    		 * construction du type de géométrie
    		 */
            switch(geom.getNbKeys()){
                /*
                 * Il n'y a pas de clé géométrique, rien à faire
                 */
                case 0:
                    // A geometry without keys needs no names, and its sample still gets its
                    // attribute descriptors below.
                    break;
                case 1:
                    Geometry1D g1D = (Geometry1D)geom;
                    g1D.setKeyName(keys[0].getName());
                    g1D.setAttributeType(keys[0].getAttrType());
                    break;
                case 2:
                    Geometry2D g2D = (Geometry2D)geom;
                    g2D.setKeyNames(keys[0].getName(), keys[1].getName());
                    g2D.setAttributeTypeKeys(keys[0].getAttrType(), keys[1].getAttrType());
                    break;
                case 3:
                    Geometry3D g3D = (Geometry3D)geom;
                    g3D.setKeyNames(keys[0].getName(), keys[1].getName(), keys[2].getName());
                    g3D.setAttributeTypeKeys(keys[0].getAttrType(), keys[1].getAttrType(), keys[2].getAttrType());
                    break;

                // Only logged: the sample still gets its attribute descriptors and is added to the
                // result.
                default: LOGGER.error("Unknown geometry type, it has "+ geom.getNbKeys() +" keys !");
            }

    		/*
    		 * Mise à jour des descripteurs d'attributs
    		 */
            int attrCount = s.getNbAttributes();
            // Buffer j gets attrs[j], so the xbin buffers must be in the same order as the
            // structure's attribute fields, and there must be at least as many fields as buffers.
            for (int j=0; j<attrCount; j++){
                s.getBuffer(j).setAttributeDesc(attrs[j]);
            }

    		/*
    		 * ajout à la collection de samples
    		 */
            try {
                // A sample the set rejects is logged and skipped; later samples still load, so the
                // result can hold fewer samples than the file.
                newSamples.addSample(s);
            } catch (DataConsistencyException e) {
                LOGGER.error("Inconsistent data read from xbin file", e);
            }
        }

        return newSamples;
    }


    @Override
    public MetaData loadMetaData() {
        GBeanI metadata = getMetaDataGBean();
        MetaData result = new SampleSetMetaData();
        // Every key of the metadata GBean is set on the result under the same name, including
        // "Data structure".
        for(Iterator it=metadata.keyIterator(); it.hasNext();){
            String key = (String)it.next();
            result.setProperty(key, metadata.getProperty(key));
        }
        return result;
    }
    protected URI getURI(){
        // When init(String) was used directly no URI was given, so one is made from the file on
        // first call and kept.
        if(null==uri_)uri_=file_.toURI() ;
        return uri_;
    }

}
