/*
 * Turns an LST libris statics file into a one-sample SampleSet and describes it as metadata, with
 * an LSTScanner doing all the parsing. init, or the path constructor, sets the file and creates
 * the scanner, and init also sets the data name that every scanner lookup is keyed by. loadSamples
 * runs one full scan on first use, builds an irregular 1D geometry from the key buffer plus a
 * single float Statics buffer, and caches the result for later calls. loadMetaData runs its own
 * header scan on each call, so the scanner's mode switches between the two paths.
 */
package ru.telbeza.core.business.io.protocols.libris.lst;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.gct.scanner.LSTScanner;

/**
 * SampleSetReader for LST libris data (time statics).
 *
 */
public final class LibrisLstReader extends SampleSetReader {

    private static final Logger LOGGER = Logger.getLogger(LibrisLstReader.class);

    private File file_;
    /**
     * Passed as the name to every scanner getter; only init assigns it, so with the path
     * constructor the getters receive null.
     */
    private String dataName_;
    private LSTScanner lstScanner_;
    private SampleSet samples_;
    /**
     * Becomes true only after a SampleSet was built; from then on the file is not scanned again
     * for samples, even if it changes on disk.
     */
    private boolean hasReadInputFile_ = false;

    public LibrisLstReader() {
        super();
    }

    public LibrisLstReader(String file_path) {
        super();
        file_ = new File(file_path);
        lstScanner_ = new LSTScanner(FileScanner.FULL_SCAN);
    }

    @Override
    public Status init(URI uri) {
        // The decoded config is cast to FileURIConfigI, so the URI's encoder must produce a
        // file-based config; a null config yields an error Status and leaves the reader's fields
        // untouched.
        URIConfig config = IOBuilder.instance().getURIEncoder(uri).decode(uri);
        if (config != null) {
            file_ = new File(((FileURIConfigI) config).getFilePath());
            dataName_ = config.getDataName();
            lstScanner_ = new LSTScanner(FileScanner.FULL_SCAN);
            return Status.fromSuccess();
        }
        return Status.fromError("Reader init failed, could not decode URI " + uri);
    }

    /**
     * Same code as the buffer attribute type and the metadata Type property.
     */
    public String loadType() {
        return "ST";
    }

    public String loadDomain(String staticsName) {
        return lstScanner_.getDomain(staticsName);
    }

    @Override
    public SampleSet loadSamples() throws IOException {
        readFileIfNeeded();
        if (samples_ == null) {
            throw new IOException("No data read.");
        }
        return samples_;
    }

    private void readFileIfNeeded() throws IOException {
        if (!hasReadInputFile_) {
            // The mode is reset here because loadMetaData leaves the scanner in header-scan mode.
            lstScanner_.setScanMode(FileScanner.FULL_SCAN);
            lstScanner_.scan(file_);

            Geometry geometry = null;
            int[] keyBuffer = lstScanner_.getKeyBuffer(dataName_);
            // Throwing here leaves hasReadInputFile_ false, so a later loadSamples call scans the
            // file again.
            if (keyBuffer == null) {
                throw new IOException("Cannot read this libris.");
            }
            // * geometry
            IrregularGeometry1D geom = new IrregularGeometry1D(keyBuffer);
            geom.setKeyName(lstScanner_.getKeyName(dataName_));
            geom.setAttributeType(lstScanner_.getKeyType(dataName_));
            geometry = geom;

            // * buffers
            Buffer buffer = new Buffer(lstScanner_.getStaticsBuffer(dataName_));
            buffer.setName("Statics");
            buffer.setAttributeType("ST");


            BufferSet bufferMap = new BufferArray();
            bufferMap.addBuffer(buffer);

            // * sample
            Sample sample = new Sample(bufferMap, geometry);
            samples_ = new SampleSet();
            try {
                samples_.addSample(sample);
            } catch (DataConsistencyException e) {
                // The consistency error is logged with its cause and rethrown as a plain
                // IOException to fit the method's throws clause.
                LOGGER.error("Reader bug: consistency mismatch between the samples", e);
                throw new IOException("Reader bug: consistency mismatch between the samples");
            }

            // Set last, so any exception above leaves the read to be retried on the next call.
            hasReadInputFile_ = true;
        }
    }

    @Override
    public MetaData loadMetaData() {
        if (file_ == null) {
            LOGGER.error("Tried to load from an uninitialized reader");
            return null;
        }

        // * structure
        DataStructure structure = new DataStructure();
        // The header scan is repeated on every call rather than reusing the cached samples.
        lstScanner_.setScanMode(FileScanner.HEADER_SCAN);
        lstScanner_.scan(file_);
        structure.addGeometricKey(lstScanner_.getKeyName(dataName_), lstScanner_.getKeyType(dataName_));
        // Mirrors the buffer built in readFileIfNeeded: type ST, name Statics, float values.
        structure.addAttribute("ST", "Statics", float.class);

        // * metadata
        SampleSetMetaData metaData = new SampleSetMetaData(structure);
        metaData.setProperty("Type", "ST");
        metaData.setProperty("Domain", lstScanner_.getDomain(dataName_));
        return metaData;
    }

}
