/*
 * Writes the first sample of a sample set as LIBRIS/VI text: a header, key lines, then
 * "T<time><label><value>, " couples wrapped at 80 characters. The output file is opened by the
 * path constructor or by init from a decoded URI, and dump closes it when it finishes, so each
 * opening serves one dump. dump checks that the sample has a time buffer, a velocity or depth
 * buffer, a geometry and a 2D or 3D domain before it writes anything. For 3D data it emits a LINE
 * entry whenever the first key changes and a "(key2)=" line whenever the second key changes. For
 * 2D data it emits a "(key)=" line whenever the single key changes. canDump accepts only one
 * sample with a one-key geometry and two attributes.
 */
package ru.telbeza.core.business.io.protocols.libris.lvi;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.protocols.libris.LibrisURIConfig;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Writer to dump to files in the LIBRIS/VI format.
 */
public final class LibrisLviWriter extends SampleSetWriter {

    /**
     * Stays null until the path constructor or init opens the file; dump writes through it and
     * then closes it.
     */
    private PrintWriter writer_;

    private String filePath_;
    
    private Status status_ = new Status();

    private static final Logger LOG = Logger.getLogger(LibrisLviWriter.class);
    
    /**
     * Constructor.
     */
    public LibrisLviWriter() {
    }

    /**
     * Constructor.
     * 
     * @param filePath
     *            The path to dump to.
     */
    public LibrisLviWriter(String filePath) {
        // If the file cannot be opened, the error is only logged and writer_ stays null.
        filePath_ = filePath;
        try {
            writer_ = new PrintWriter(new BufferedWriter(new FileWriter(
                            filePath_)));
        } catch (IOException e) {
            LOG.error("Failed to initialize writer for " + filePath, e);
        }
    }

    /**
     * Succeeds only when the URI decodes to a non-null config and the file opens; opening with
     * FileWriter truncates an existing file. On an IOException, its message goes into the status
     * and success is never set.
     */
    @Override
    public Status init(URI uri){
    	// status_ is one shared object that init and dump reset and return, so a status a caller
    	// got earlier changes on the next call.
    	status_.reset();
    	
        LibrisURIConfig config = (LibrisURIConfig) IOBuilder.instance()
                .getURIEncoder(uri).decode(uri);

        if (config != null) {
            filePath_ = config.getFilePath();

            try {
                writer_ = new PrintWriter(new BufferedWriter(new FileWriter(
                				filePath_)));
                status_.setSuccess(true);
            } catch (IOException e) {
            	status_.setShortMsg( e.getMessage());

            }
        }
        return status_;
    }

    /**
     * Only sample 0 is read, and buffer 0 is taken as time and buffer 1 as velocity or depth. The
     * checks run before any output, so a failed check writes nothing to the file.
     */
    @Override
    public Status dump(SampleSet dataSamples) throws IOException{
    	status_.reset();
    	char velocityOrDepthLabel = 'V';

        StringBuffer sbFile = new StringBuffer();
        sbFile.append("* LIBRI VI  1                 ");

        Sample sample = dataSamples.getSample(0);
        BufferSet bufferSet = sample.getBufferSet();

        BufferI time = bufferSet.getBuffer(0);
        if (time == null)
            throw new IOException("No time found in this data sample");

        BufferI velocityOrDepth = bufferSet.getBuffer(1);
        // The null guard lets this attribute test run before the null check below; any other type
        // keeps the 'V' label.
        if (velocityOrDepth != null && "DPTH".equals(velocityOrDepth.getAttributeType())) {
            // A depth buffer, as the reader builds when the file has no velocity table.
            velocityOrDepthLabel = 'P'; 
        }

        if (velocityOrDepth == null)
            throw new IOException(
                    "No velocity or depth found in this data sample");
        Geometry geom = sample.getGeometry();
        if (geom == null)
            throw new IOException("No geometry found in this data sample");

        String domain = DataDictionary.getDomain(sample.getDataStructure());
        // 3D data is cast to Geometry2D and 2D data to Geometry1D, so a geometry of the other
        // class fails with a ClassCastException.
        if (!domain.equals("2D") && !domain.equals("3D"))
            throw new IOException("Domain not correct to write Libris LVI : "
                    + domain);

        boolean isDomain3D = (domain.equals( "3D" )) ? true : false;

        Geometry2D geom2d = null;
        Geometry1D geom1d = null;
        if (isDomain3D) {
            geom2d = (Geometry2D) geom;
        } else {
            geom1d = (Geometry1D) geom;
        }

        // Every geometry position is visited, and time and value are read by the same index.
        long nbData = geom.getCapacity();

        // The -1 starting values make the first valid sample count as a key change, which writes
        // its first key line.
        long oldKey1 = -1;
        long oldKey2 = -1;
        // The header keys are written once, from the first sample whose time is not NaN; samples
        // with a NaN time are skipped entirely, key lines included.
        boolean headerPending = true;
        for (long i = 0; i < nbData; i++) {
            float timeValue = time.getFloat(i);
            float velocityOrDepthValue = velocityOrDepth.getFloat(i);
            if (timeValue == timeValue) { // Not NaN

                if (isDomain3D) {
                    // The header keys are written with the first trace whose time is valid.
                    if (headerPending) {
                        headerPending = false;
                        // A legacy key name is written as WORD<n> only when it parses as an
                        // integer; for example "5" gives "WORD5 = ".
                        if (geom2d.getLegacyKey1Name() != null) {
                            try {
                                int nb = Integer.parseInt(geom2d
                                        .getLegacyKey1Name());
                                sbFile.append("WORD" + nb + " = ");
                            } catch (NumberFormatException e) {
                                // not a numeric legacy key: no WORD header
                            }
                        }
                        sbFile.append("LINE" + geom2d.getKey1(i) + ',');

                        if (geom2d.getLegacyKey2Name() != null) {
                            try {
                                int nb = Integer.parseInt(geom2d
                                        .getLegacyKey2Name());
                                sbFile.append("WORD" + nb + ",");
                            } catch (NumberFormatException e) {
                                // not a numeric legacy key: no WORD header
                            }
                        }

                        oldKey1 = geom2d.getKey1(i);
                    } else if (oldKey1 != geom2d.getKey1(i)) {
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer();
                        sbFile.append("   LINE" + geom2d.getKey1(i) + ", ");
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer("   ");

                        oldKey1 = geom2d.getKey1(i);
                    }

                    // When the second key changes, any non-blank pending text is flushed first, so
                    // the "(key2)=" marker always stands on its own line.
                    if (oldKey2 != geom2d.getKey2(i)) {
                        if (sbFile.toString().trim().length() > 0) {
                            writer_.print(sbFile.toString());
                            writer_.println();
                            sbFile = new StringBuffer("   ");
                        }
                        sbFile.append("(" + geom2d.getKey2(i) + ")=");
                        writer_.print(sbFile.toString());
                        writer_.println();
                        oldKey2 = geom2d.getKey2(i);
                        sbFile = new StringBuffer("   ");
                    }
                } else {

                    if (headerPending) {
                        headerPending = false;
                        if (geom1d.getLegacyKeyName() != null) {
                            try {
                                int nb = Integer.parseInt(geom1d
                                        .getLegacyKeyName());
                                sbFile.append("WORD" + nb + ',');
                            } catch (NumberFormatException e) {
                                // not a numeric legacy key: no WORD header
                            }
                        }
                    }
                    // For 2D data, the first key change also flushes the header line, because the
                    // buffer still holds the header text at that point.
                    if (oldKey1 != geom1d.getKey(i)) {
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer();
                        sbFile.append("   (" + geom1d.getKey(i) + ")=");
                        writer_.print(sbFile.toString());
                        writer_.println();
                        oldKey1 = geom1d.getKey(i);
                        sbFile = new StringBuffer("   ");
                    }
                }

                StringBuffer couple = new StringBuffer().append("T"
                        + timeValue + velocityOrDepthLabel
                        + velocityOrDepthValue + ", ");

                // The check runs before appending, so a couple is never split across lines. With
                // 70 characters pending and a 15-character couple such as "T100.0V1500.0, ", the
                // total is 85, so the line is flushed and the couple starts a new indented line.
                if (sbFile.length() + couple.length() > 80) {
                    writer_.print(sbFile.toString());
                    writer_.println();
                    sbFile = new StringBuffer("   ");
                }
                
                sbFile.append(couple);
            }
        }
        // Flushes the last partial line. If every time is NaN, only the header line is written.
        writer_.print(sbFile.toString());
        writer_.println();

        sbFile = null;
        sbFile = null;
        writer_.close();

    	status_.setSuccess(true);
        return status_;
    }

    /**
     * The metadata is ignored.
     */
    @Override
    public Status dump(SampleSet sampleset, MetaData metadata) throws IOException{
        return dump(sampleset);
    }

    @Override
    public Status canDump(Object data, URIConfig uriConfig) {
        // A failed check returns an error status naming the problem; input that is not
        // SampleSetData gets an error with an empty message.
        if (data instanceof SampleSetData) {
            SampleSetData ssData = (SampleSetData) data;
            SampleSet sampleSet = ssData.getSampleSet();
            
            if (sampleSet.getSize() != 1) {
            	return Status.fromErrorType("Writer can only dump 1 Sample, received " + sampleSet.getSize(), Status.IO_ERROR);
            }
            int nbKeys = sampleSet.getSample(0).getGeometry().getNbKeys();
            if (nbKeys == 1) {
                if (sampleSet.getSample(0).getNbAttributes() == 2) {
                    return Status.DEFAULT_SUCCESS;
                } else {
                	return Status.fromErrorType("Unsupported data structure", Status.IO_ERROR);
                }
            }
            return Status.fromErrorType("Unsupported geometry", Status.IO_ERROR);
        }
        return Status.fromErrorType("", Status.IO_ERROR);
    }
}
