/*
 * Reads QC sample sets addressed by adaptor URIs. It translates each URI into an XPS dataset
 * reference and delegates the reading to an XPS dataset reader. init must be called first: it
 * decodes the URI and, for QC data types only, creates and configures the delegate that
 * loadSamples uses.
 */
package ru.telbeza.core.integration.protocol;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.protocols.xps.XpsDatasetReader;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.MetaData;

/** Reads conditional sample sets from XSEIS
 */
public class AdaptorReader extends SampleSetReader {
    private XpsDatasetReader reader_ = null;

    public SampleSet loadSamples() throws IOException {
        if (reader_ == null) {
            // Reached when init was never called, or when init skipped a data type that is not QC.
            throw new IOException("No data read.");
        }
        return reader_.loadSamples();
    }

    public MetaData loadMetaData() throws IOException {
    	SampleSetMetaData sampleSetMetaData = new SampleSetMetaData(null);
        // Returns null regardless of the URI, so no metadata is read.
        return null;
    }

    /** Initializes reader by XSEIS resource
	 *
	 * @param uri URI of resource
	 */
    public Status init(URI uri) {
    	//decode the ddam URI
    	AdaptorURIConfig info = (AdaptorURIConfig)IOBuilder.instance().getURIEncoderByProtocol(AdaptorProtocol.DDAM_TYPE).decode(uri);
    	
    	String type =(String)info.getProperty(AdaptorDataDescription.TYPE);
    	// A type that is not QC is reported as success yet leaves no delegate, so a later
    	// loadSamples throws. The decoded URI must carry a data type, because a null type throws
    	// here.
    	if (!type.startsWith(AdaptorDataDescription.QC)) {
    		return Status.fromSuccess();
    	}
    	reader_ = new XpsDatasetReader();
    	
        IOFormat[] formats = XpsProtocol.instance().getSuitableFormats("ANY");
        XpsURIConfig conf = new XpsURIConfig();
        conf.setProject((String)info.getProperty(AdaptorDataDescription.LOCATION));
        conf.setHost((String)info.getProperty(AdaptorDataDescription.SITE));
        conf.setIdent(info.getIdent());
        conf.setVersion(info.getVersion());
        // Uses the business type of the first XPS format suitable for ANY, so at least one such
        // format must exist.
        conf.setFormat(new IOFormat(AdaptorDataDescription.QC, formats[0].getBusinessType(), null, null));
        String domain = (String)info.getProperty(AdaptorDataDescription.DOMAIN);
        String name = "";
        // Maps the domain code to the table name passed as NAME. For example, "3D" gives "Bin
        // table" and null gives "undef". An unrecognised code leaves the empty string.
        if(domain == null)
        {
        	name = "undef";
        }
        else if(domain.equals("2D"))
        {
        	name = "CDP table";
        }
        else if(domain.equals("3D"))
        {
        	name = "Bin table";
        }
        else if(domain.equals("ANY"))
        {
        	name = "table";
        }
        else if(domain.equals("G1K"))
        {
        	name = "Gen 1key table";
        }
        else if(domain.equals("KG2"))
        {
        	name = "Gen 2keys table";
        }
        else if(domain.equals("L2D"))
        {
        	name = "LIN CDP table";
        }
        else if(domain.equals("RCV"))
        {
        	name = "Receiver table";
        }
        else if(domain.equals("SRC"))
        {
        	name = "Source table";
        }
        
        conf.setType(AdaptorDataDescription.QC);
        conf.setProperty(AdaptorDataDescription.DOMAIN, domain);
        conf.setProperty(AdaptorDataDescription.ATTRKIND, "ANY");
        conf.setProperty(AdaptorDataDescription.NAME, name);
        // The delegate's init status is returned as this reader's status.
        return reader_.init(conf);
    }
}
