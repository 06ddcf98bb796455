/*
 * Writes QC sample sets by delegating to an XpsDatasetWriter. init decodes the URI with the "ddam"
 * encoder and refuses any Data Type that does not start with "QC". It then builds an XpsURIConfig
 * from the decoded Location, Site, ident, version and Domain before initialising the delegate. The
 * dump methods throw IOException until init has succeeded, and canDump runs init when no delegate
 * exists yet.
 */
package ru.telbeza.core.integration.protocol;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.protocols.xps.XpsDatasetWriter;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsURIConfig;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

public class AdaptorWriter extends SampleSetWriter {

    /**
     * Stays null until init accepts a QC type, and stays null after a refusal.
     */
    private XpsDatasetWriter writer_;

    @Override
    public Status dump(SampleSet sampleset) throws IOException {
        if (writer_ == null)
            throw new IOException("No data write.");
        return writer_.dump(sampleset);
    }
    
    @Override
    public Status dump(SampleSet sampleset, MetaData metadata)
            throws IOException {
        if (writer_ == null)
            throw new IOException("No data write.");
        return writer_.dump(sampleset, metadata);
    }

    @Override
    public Status init(URI uri) {
        // The decoded config must contain "Data Type", or the startsWith check below throws.
        AdaptorURIConfig info = (AdaptorURIConfig) IOBuilder.instance().getURIEncoderByProtocol("ddam").decode(uri);

        String type = (String) info.getProperty("Data Type");

        // only QC data is written, anything else is refused and gets no writer
        if (!type.startsWith("QC")) {
            return Status.fromErrorType("Only QC data can be written", Status.IO_ERROR);
        }

        writer_ = new XpsDatasetWriter();

        // Only the first format's business type is used, so the array must not be empty.
        IOFormat[] formats = XpsProtocol.instance().getSuitableFormats("ANY");


        XpsURIConfig conf = new XpsURIConfig();
        // decode stores the first query field as Location and the resolved site as Site, so these
        // become the XPS project and host.
        conf.setProject((String) info.getProperty("Location"));
        conf.setHost((String) info.getProperty("Site"));
        conf.setIdent(info.getIdent());
        conf.setVersion(info.getVersion());
        conf.setFormat(new IOFormat("QC", formats[0].getBusinessType(), null, null));

        // Domain must be present, or the equals calls throw. An unlisted domain keeps the empty
        // name.
        String domain = (String) info.getProperty("Domain");
        String name = "";

        // Each known domain code selects a table name, for example "3D" gives "Bin table".
        if (domain.equals("2D")) {
            name = "CDP table";
        } else if (domain.equals("3D")) {
            name = "Bin table";
        } else if (domain.equals("ANY")) {
            name = "table";
        } else if (domain.equals("G1K")) {
            name = "Gen 1key table";
        } else if (domain.equals("KG2")) {
            name = "Gen 2keys table";
        } else if (domain.equals("L2D")) {
            name = "LIN CDP table";
        } else if (domain.equals("RCV")) {
            name = "Receiver table";
        } else if (domain.equals("SRC")) {
            name = "Source table";
        }

        conf.setType("QC");
        conf.setProperty("Domain", domain);
        conf.setProperty("Attribute kind", "ANY");
        conf.setProperty("Name", name);

        return writer_.init(conf, uri);
    }

    @Override
    public Status canDump(Object data, URIConfig uriConfig) {
        // With no delegate yet, this builds a URI from the config and returns init's status rather
        // than checking the data. Later calls ask the delegate.
        return writer_ == null ? init(IOBuilder.instance().buildURI(uriConfig)) : writer_.canDump(data, uriConfig);
    }



}
