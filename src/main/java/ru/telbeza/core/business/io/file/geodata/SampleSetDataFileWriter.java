package ru.telbeza.core.business.io.file.geodata;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.xbin.XbinWriter;
import ru.telbeza.core.business.io.protocols.file.FileURIEncoderI;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.io.config.GBeanWriter;
import ru.telbeza.utils.Translator;

/**
 * Sample set writer producing:
 * <br/> - a description file holding the metadata as GBeans and the path
 *         of the samples file.
 * <br/> - an xbin file holding the samples.
 *
 * @see XbinWriter
 */
public class SampleSetDataFileWriter extends SampleSetWriter {
    private String filePath_;
    private GBeanWriter gbeanWriter_;
    private XbinWriter  xbinWriter_;
    private GBeanI 	 	gbean_;

    static {
        DataStructureGBeanFactory.register();
    }

    @Override
    public Status init(URI uri){
        FileURIEncoderI codec = (FileURIEncoderI) IOBuilder.instance().getURIEncoder(uri);
        return init(codec.getFilePath(uri));
    }

    public Status init(String filePath){
        filePath_ = filePath;
        return init();
    }

    private Status init(){
        // Checking if the file path is valid :
        File f = new File(filePath_).getAbsoluteFile();
        // Only write access to the parent directory is checked; a path with no parent directory
        // is resolved against the working directory.
        if(!f.getParentFile().canWrite()) {
            return Status.fromError(Translator.translate("CANNOT_CREATE_FILE")+": "+filePath_);
        }
        gbeanWriter_ = new GBeanWriter();
        gbeanWriter_.init(filePath_);
        gbean_ = new GBean();
        // init metadata property :
        gbean_.setProperty("Metadata", new GBean());
        // init samples file property :
        String baseName = f.getName();
        int extensionIndex = baseName.lastIndexOf('.');
        if(extensionIndex != -1)
        {
            baseName = baseName.substring(0, extensionIndex);
        }
        // The samples file shares the base name with ".xbin", e.g. "out.gd" gives "out.xbin",
        // stored relative so the reader resolves it beside the description.
        String xbinFilePath = baseName + ".xbin";
        gbean_.setProperty("Samples file path", xbinFilePath);
        xbinFilePath = f.getParent() + File.separator + xbinFilePath;

        // Create and initialize xbinWriter :
        xbinWriter_ = new XbinWriter();
        return xbinWriter_.init(xbinFilePath);
    }

    /**
     * Return the GBean properties to be written to the description file.
     * Valid only after init() call.
     * @return the GBean wrapper of the description file parameters
     */
    public GBeanI getProperties() {
        return gbean_;
    }

    public GBeanI getMetadata() {
        return (GBeanI) getProperties().getProperty("Metadata");
    }

    @Override
    public Status dump(SampleSet sampleset, MetaData md) throws IOException {
        // Dumps rawData into a xbin file :
        Status status = xbinWriter_.dumpSamples(sampleset);
        if (status.hasFailed()) return status;

        // Include the metadata into the gbean :
        GBeanI mdBean;
        mdBean = getMetadata();

        // Without metadata, the data structure alone is stored, since the reader needs "Data
        // structure" to rebuild samples.
        if (md==null) {
            md=new SampleSetMetaData();
            md.setProperty("Data structure",sampleset.getDataStructure());
        }
        for(Iterator it=md.getPropertiesIterator(); it.hasNext();){
            String key = (String)it.next();
            mdBean.setProperty(key, md.getProperty(key));
        }
        // Dumps the gbeanWriter
        gbeanWriter_.dumpGBean(getProperties());
        return Status.DEFAULT_SUCCESS;
    }


    @Override
    public Status dump(SampleSet sampleset) throws IOException {
        return dump(sampleset, null);
    }


    @Override
    public Status canDump(Object data, URIConfig uriConfig) {
        if (data instanceof GeoData){
            if(DataDictionary.checkData((GeoData)data))return Status.DEFAULT_SUCCESS ;
            else {
                return Status.fromErrorType(Translator.translate("DATA_DOES_NOT_MATCH_KNOWN_STRUCTURES_FROM_THE_DICTIONARY"), Status.IO_ERROR) ;
            }
        }
        return Status.fromErrorType(Translator.translate("DATA_IS_NOT_A_GEODATA"), Status.IO_ERROR) ;
    }




}
