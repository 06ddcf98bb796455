/*
 * Turns an LFD file into either a one-sample SampleSet or header-only MetaData, with LFDScanner
 * doing all the file parsing. The file and scanner are set by init(URI) or the path constructor,
 * and every load method needs them first. loadSamples runs one full scan and caches the result,
 * while loadMetaData runs a header scan on each call. The shared scanner's mode is therefore set
 * before every scan. A "2D" domain gives a one-key CDP geometry, and the water-bottom values
 * become the single float attribute "FD".
 */
package ru.telbeza.core.business.io.protocols.libris.lfd;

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
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.gct.scanner.LFDScanner;
import ru.telbeza.utils.Translator;

/**
 * <p>Libris reader for LFD samples. It allows to load metadata and a full sampleset from a LFD file.
 */


public final class LibrisLfdReader extends SampleSetReader {
        /**
         * Reused by both load paths: readFileIfNeeded uses FULL_SCAN and loadMetaData uses
         * HEADER_SCAN, so each sets the mode itself.
         */
        private static final Logger LOGGER = Logger.getLogger(LibrisLfdReader.class);
        private File                file_;
        private LFDScanner          lfdScanner_;
        private SampleSet           samples_;
        /**
         * Set only after a sample has been added. If adding fails, the next loadSamples call scans
         * the file again.
         */
        private boolean             hasReadInputFile_ = false;
    
    
        /**
         * Leaves file_ and lfdScanner_ null, so init(URI) must be called before any load method.
         */
        public LibrisLfdReader() {
        }
        
        
        public LibrisLfdReader(String file_path) {
                file_ = new File(file_path);
                lfdScanner_ = new LFDScanner(FileScanner.FULL_SCAN);
        }
    
    /**
     * Method <code>init.</code>
     *
     * @param uri a URI
     */
        public Status init(URI uri) {
            // IOBuilder chooses the encoder by URI scheme; the decoded config is cast to
            // FileURIConfigI to get the joined directory and file path.
            URIConfig config = IOBuilder.instance().getURIEncoder(uri).decode(uri);
            if (config != null) {
                file_ = new File(((FileURIConfigI) config).getFilePath());
                lfdScanner_ = new LFDScanner(FileScanner.FULL_SCAN);
                return Status.fromSuccess();
            }
                // A null config gives an error status whose message is the translated text
                // followed by the URI.
                return Status.fromError(Translator.translate("READER_INIT_FAILED_COULDNT_DECODE_URI") + " " + uri);
        }
    
        
        /**
	 * Returns the type of the samples that constitute the sampleset.
	 * @return the type of the Sampleset read
	 */
        public String loadType() {
            return "FD";
        }

		/**
		 * Returns the domain of the samples that constitute the sampleset.
		 * @return the domain of the Sampleset read
		 */
        public String loadDomain() {
            // Returns what the scanner holds from its most recent scan, so it is only meaningful
            // after loadSamples or loadMetaData.
            return lfdScanner_.getDomain(null);
        }
    
		/**
		 * Method <code>loadSamples.</code>
		 *
		 * @return a SampleSet representing the read sampleSet.
		 * @exception IOException if an error occurs
		 */
        public SampleSet loadSamples() throws IOException {
            readFileIfNeeded();
            
            // Stays null only if the scan path above never assigned it.
            if (samples_ == null) {
                throw new IOException("No data read.");
            }
            
            return samples_;
        }
    
    
    private void readFileIfNeeded() throws IOException {
        if (!hasReadInputFile_) {
            // Needed because loadMetaData may have left the shared scanner in HEADER_SCAN.
            lfdScanner_.setScanMode(FileScanner.FULL_SCAN);
            lfdScanner_.scan(file_);
            Geometry geometry = null;
            // Any domain other than "2D" falls into the two-key branch, including "3D" and
            // unrecognised values.
            if ("2D".equals(lfdScanner_.getDomain(null))) {
                IrregularGeometry1D geom = new IrregularGeometry1D(lfdScanner_.getKey1Buffer());
                geom.setKeyName("CDP");
                geom.setAttributeType("CDP");
                // The legacy name is the scanner's key number as text, for example 9 becomes "9".
                // LibrisLfdWriter parses it back with Integer.parseInt to write "WORD9".
                geom.setLegacyKeyName(lfdScanner_.getKey1Number() + "");
                geometry = geom;
            } else {
                IrregularGeometry2D geom = new IrregularGeometry2D(lfdScanner_.getKey1Buffer(),
                        lfdScanner_.getKey2Buffer());
                geom.setKeyNames("Inline", "Crossline");
                geom.setAttributeTypeKeys("INL", "CRL");
                //keys for LIBRI
                geom.setLegacyKeyNames(lfdScanner_.getKey1Number() + "", lfdScanner_.getKey2Number() + "");
                geometry = geom;
            }

            // The whole file becomes one float buffer named "Water Bottom", so the set always
            // holds exactly one sample with one attribute.
            Buffer buffer = new Buffer(lfdScanner_.getWaterBottomBuffer());
            buffer.setName("Water Bottom");
            buffer.setAttributeType("FD");
            BufferSet bufferMap = new BufferArray();
            bufferMap.addBuffer(buffer);
            Sample sample = new Sample(bufferMap, geometry);
            samples_ = new SampleSet();
            try {
                samples_.addSample(sample);
            } catch (DataConsistencyException e) {
                LOGGER.error("Reader bug: consistency mismatch between the samples", e);
                throw new IOException("Reader bug: consistency mismatch between the samples");
            }
            hasReadInputFile_ = true;
        }
    }

    
		/**
		 * Method <code>loadMetaData.</code>
		 *
		 * @return a MetaData object describing the Samples
		 */
    public MetaData loadMetaData() {
        // Only file_ is checked; a reader built with the empty constructor and never initialised
        // stops here.
        if (file_ == null) {
            LOGGER.error("Tried to load from an uninitialized reader");
            return null;
        }
        
        DataStructure structure = new DataStructure();
        lfdScanner_.setScanMode(FileScanner.HEADER_SCAN);
        lfdScanner_.scan(file_);
        //libri K1and k2
        String key1Legacy = null;
        String key2Legacy = null;
        String domain = lfdScanner_.getDomain(null);
        // Unlike readFileIfNeeded, a domain that is neither "2D" nor "3D" adds no geometric keys,
        // and only the "FD" attribute is described.
        if (domain.equals("2D")) {
            key1Legacy = String.valueOf(lfdScanner_.getKey1Number());
            structure.addGeometricKey("CDP", "CDP");
            // The field is looked up by its attribute type ("CDP", "INL", "CRL"), which is the
            // second argument of addGeometricKey.
            structure.getField("CDP").setLegacyName(key1Legacy);
        } else if (domain.equals("3D")) {
            key1Legacy = String.valueOf(lfdScanner_.getKey1Number());
            structure.addGeometricKey("Inline", "INL");
            structure.getField("INL").setLegacyName(key1Legacy);
            
            key2Legacy = String.valueOf(lfdScanner_.getKey2Number());
            structure.addGeometricKey("Crossline", "CRL");
            structure.getField("CRL").setLegacyName(key2Legacy);
        }
        
        structure.addAttribute("FD", "Water Bottom", float.class);

        SampleSetMetaData metaData = new SampleSetMetaData(structure);
        metaData.setProperty("Type", "FD");
        // Domain is stored as the scanner reported it, so callers can tell 2D from 3D without a
        // full scan.
        metaData.setProperty("Domain", domain);

        return metaData;
    }
}
