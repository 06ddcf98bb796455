/*
 * Reads a DDAM dataset by handing QC datasets to an XPS dataset reader. init decodes the DDAM URI
 * and runs the DDAM wrapper script to get the dataset's data name. It then builds an XPS URI
 * config from the project, site, ident, version and domain, and initializes the inner reader with
 * it. loadSamples delegates to that reader.
 */
package ru.telbeza.core.business.io.protocols.ddam;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.protocols.xps.XpsDatasetReader;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.foundation.application.console.ExtCommand;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.MetaData;

/**
 *  Reader for a DDAM dataset.
 *  QC datasets are read through an XPS dataset reader.
 */
public class DdamReader extends SampleSetReader
{
	private XpsDatasetReader reader_ = null;

    @Override
	public SampleSet loadSamples() throws IOException
    {
	// This is null when init was not called or when the type does not start with QC, so samples
	// can be loaded only for QC datasets.
	if(reader_ == null)
	    throw new IOException("No data read.");

	return reader_.loadSamples();
    }

    @Override
	public MetaData loadMetaData() throws IOException
    {
    	SampleSetMetaData metadata=new SampleSetMetaData(null);
    	return null;
    }

    @Override
	public Status init(URI source)
    {
    	DdamURIConfig info = (DdamURIConfig)IOBuilder.instance()
		.getURIEncoderByProtocol(DdamProtocol.DDAM_TYPE).decode(source);

    	String type = (String)info.getProperty(DdamDataDescription.DATA_TYPE_KEY);

    	// Non-QC types succeed without creating a reader, which leaves the failure to loadSamples.
    	// The data type property must be present.
    	if( !type.startsWith("QC"))
    		return Status.fromSuccess();

    	reader_  = new XpsDatasetReader();


        IOFormat[] formats = XpsProtocol.instance().getSuitableFormats("ANY");


    	XpsURIConfig conf = new XpsURIConfig();
        conf.setProject(info.getProject());
    	conf.setHost((String)info.getProperty("Site"));

    	conf.setIdent(info.getIdent());
    	conf.setVersion(info.getVersion());
    	// Takes the business type of the first XPS format suitable for ANY, so at least one such
    	// format must exist.
    	conf.setFormat(new IOFormat("QC", formats[0].getBusinessType(), null, null));

    	String domain = info.getDomain();
    	// Project, ident and version joined by slashes, for example P/ID/2, identify the dataset
    	// to the wrapper script.
    	String piv = info.getProject() + '/' + info.getIdent()+ '/' + info.getVersion();
    	String dataName = "";
    	try {
			// If the wrapper call fails, init fails with it: the data name is unknown.
			ExtCommand.ProcessResult result = ExtCommand.execute("bash", DdamProtocol.DDAM_WRAPPER, "get_dataset_attributes",
					(String) info.getProperty("Site"), piv);

			XMLAttributesReader xmlReader = new XMLAttributesReader();
			// The wrapper's standard output is parsed as XML to obtain the data name.
			dataName = xmlReader.getDataName(result.output.getStandardOutput());

		} catch (IOException e) {
			// If the script call fails, init returns that exception as its status instead of
			// initializing the inner reader.
			return Status.fromException(e);
		}


    	conf.setType("QC");
	    conf.setProperty(DdamDataDescription.ATTRKIND, "ANY");
	    conf.setDomain(domain);
	   conf.setDataName(dataName);

	    return reader_.init(conf);
    }


}
