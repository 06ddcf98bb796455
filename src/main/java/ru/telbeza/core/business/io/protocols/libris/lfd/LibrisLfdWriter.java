package ru.telbeza.core.business.io.protocols.libris.lfd;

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
         * 
         * Writes Libris LFD from a SampleSet
         * 
         */
public final class LibrisLfdWriter extends SampleSetWriter {
        private PrintWriter writer_;
        private String filePath_;
        private Status status_ = new Status();

        private static final Logger LOG = Logger.getLogger(LibrisLfdWriter.class);

    /**
     * Empty constructor
     *  The long form of init() must be called to properly initialize it
     */
        public LibrisLfdWriter() {
        }
    
    /**
         * Constructor
         * 
         * @param filePath
         *                the path to a file where the loaded sample will be
         *                printed
         */
        public LibrisLfdWriter(String filePath) {
            filePath_ = filePath;
            try {
                writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
            } catch (IOException e) {
                LOG.error("Failed to initialize writer for " + filePath, e);
            }
        }
        
        
    
        /**
         * Opens a file URI for writing.
         * 
         * @param uri
         *                URI to write to.
         * @return A reference to the status object.
         */
        public Status init(URI uri) {
            status_.reset();
            // The decoder for this URI must produce a LibrisURIConfig, or the cast throws.
            LibrisURIConfig config = (LibrisURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
            if (config != null) {
                filePath_ = config.getFilePath();
                try {
                    writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
                    status_.setSuccess(true);
                } catch (IOException e) {
                    // On an open failure the status keeps its reset success value and carries only
                    // the message.
                    status_.setShortMsg(e.getMessage());
                }
            } else {
                status_.setSuccess(false);
            }
            return status_;
        }
    
        /**
         * <p>
         * Writes the first sample of the sampleset as a Libris FD file: a header line,
         * then "(key)=value, " couples wrapped at 80 characters, with a new
         * "LINE" entry each time key1 changes in the 3D domain.
         * </p>
         * 
         * @param dataSamples
         *                the sampleset to dump; only its first sample is written
         * @return the status
         */

    public Status dump(SampleSet dataSamples) throws IOException {
        status_.reset();
        StringBuffer sbFile = new StringBuffer();
        sbFile.append("* LIBRI FD  1                 ");
        // Only the first sample and its first buffer are written. canDump requires exactly one
        // sample and one attribute.
        Sample sample = dataSamples.getSample(0);
        BufferSet bufferSet = sample.getBufferSet();
        BufferI buffer1 = bufferSet.getBuffer(0);
        if (buffer1 == null) {
            throw new IOException("No data found in this data sample");
        }

        Geometry geom = sample.getGeometry();
        if (geom == null) {
            throw new IOException("No geometry found in this data sample");
        }
        String domain = DataDictionary.getDomain(dataSamples.getDataStructure());

        if (!domain.equals("2D") && !domain.equals("3D")) {
            throw new IOException("Domain not correct to write Libris LFD : " + domain);
        }
        
        boolean isDomain3D = domain.equals("3D");
        Geometry2D geom2d = null;
        Geometry1D geom1d = null;
        if (isDomain3D) {
            geom2d = (Geometry2D) geom;
        } else { // domain 2D
            geom1d = (Geometry1D) geom;
        }
        long nbData = geom.getCapacity();
        long oldKey1 = -1; // keeps the last Key1 record
        boolean headerPending = true;
        StringBuffer couple = null;
        for (long i = 0; i < nbData; i++) {
            
            float value = buffer1.getFloat(i);
            // A float equals itself unless it is NaN, so NaN values are skipped.
            if (value == value) { // NaN not dumped
                
                if (isDomain3D) {
                    // The header is written with the first value that is not NaN.
                    if (headerPending) {
                        headerPending = false;
                        if (geom2d.getLegacyKey1Name() != null) {
                            try {
                                int nb = Integer.parseInt(geom2d.getLegacyKey1Name());
                                sbFile.append("WORD" + nb + " = ");
                            } catch (NumberFormatException e) {
                                // no key for key1
                            }
                        }
                        sbFile.append("LINE" + geom2d.getKey1(i) + ",");
                        if (geom2d.getLegacyKey2Name() != null) {
                            try {
                                int nb = Integer.parseInt(geom2d.getLegacyKey2Name());
                                sbFile.append("WORD" + nb + ","); 
                            } catch (NumberFormatException e) {
                                // no key for key2
                            }
                        }
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer();
                        sbFile.append("   "); // followed by ( x, y )
                        oldKey1 = geom2d.getKey1(i);
                    } else if (oldKey1 != geom2d.getKey1(i)) {
                        oldKey1 = geom2d.getKey1(i);
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer();
                        sbFile.append("   LINE" + oldKey1 + ", "); // followed by
                                                        // ( x, y )
                    }

                    couple = new StringBuffer().append("(" + geom2d.getKey2(i));
                }

                else { // 2D domain => 1D geom
                    if (headerPending) {
                        headerPending = false;
                        if (geom1d.getLegacyKeyName() != null) {
                            try {
                                int nb = Integer.parseInt(geom1d.getLegacyKeyName());
                                sbFile.append("WORD" + nb + ',');
                            } catch (NumberFormatException e) {
                                // no key
                            }
                        }
                        writer_.print(sbFile.toString());
                        writer_.println();
                        sbFile = new StringBuffer();
                        sbFile.append("   ");
                    }
                    couple = new StringBuffer().append("(" + geom1d.getKey(i));
                }
                couple.append(")=" + value + ", ");
                // Wraps before a couple would push the line past 80 characters. Each continuation
                // line begins with three spaces.
                if ((sbFile.length() + couple.length()) > 80) {
                    writer_.print(sbFile.toString());
                    writer_.println();
                    sbFile = new StringBuffer();
                    sbFile.append("   ");
                }
                sbFile.append(couple);
            }
        }

        writer_.print(sbFile.toString());
        writer_.println();
        sbFile = null;
        couple = null;
        // The writer is closed here, so each init or file-path constructor allows only one dump.
        writer_.close();
        status_.setSuccess(true);
        return status_;
    }
    
    /**
     * <p> The metadata is ignored. </p>
     * Method <code>dump.</code>
     * 
     * @param datasamples
     *                the sampleset to dump
     * @param metadata
     *                ignored
     * @return a Status object reporting statuscode
     */
    public Status dump(SampleSet datasamples, MetaData metadata) throws IOException {
        return dump(datasamples);
    }
    
    /**
         * Confirms that data can be dumped.
         * 
         * @param data
         *                the sampleset to dump to a libri file.
         * @return A Status object
         */
        public Status canDump(Object data, URIConfig uriConfig) {
            if (data instanceof SampleSetData) {
                SampleSetData ssData = (SampleSetData) data;
                SampleSet sampleSet = ssData.getSampleSet();
                if (sampleSet.getSize() != 1) {
                    return Status.fromErrorType("Writer can only dump 1 Sample, received " + sampleSet.getSize(),
                            Status.IO_ERROR);
                }
                int nbKeys = sampleSet.getSample(0).getGeometry().getNbKeys();
                // One key means a 1D geometry and two keys a 2D geometry. Any other count is
                // rejected.
                if ((nbKeys > 0) && (nbKeys <= 2)) { // test to know if 1D or 2D geometry
                    if (sampleSet.getSample(0).getNbAttributes() != 1) {
                        return Status.fromErrorType("Unsupported data structure", Status.IO_ERROR);
                    }
                } else {
                    return Status.fromErrorType("Unsupported data geometry", Status.IO_ERROR);
                }
            } else {
                return Status.fromErrorType("Data is not a SampleSetData", Status.IO_ERROR);
            }
            return Status.fromSuccess();
        }
}
