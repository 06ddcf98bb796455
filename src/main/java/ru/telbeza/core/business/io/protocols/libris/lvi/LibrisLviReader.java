/*
 * Reads an LVI libris file of time-velocity or time-depth functions into a one-sample SampleSet
 * and describes it as metadata, using an LVIScanner for parsing. The geometry follows the scanned
 * domain: a 2D domain gives a 1D CDP geometry from the first key buffer, and any other domain
 * gives an inline/crossline 2D geometry that also needs the second key buffer. Each sample carries
 * a Time buffer plus either a Velocity or a Depth buffer. loadSamples, getFinalVelocity and
 * getFinalDepth share one lazy full scan that is cached once it succeeds, while loadMetaData
 * performs its own header scan on each call.
 */
package ru.telbeza.core.business.io.protocols.libris.lvi;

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
import ru.telbeza.toolkit.gct.scanner.LVIScanner;

/**
 * SampleSetReader for LVI libris data (time-velocity functions or time-depth functions).
 *
 */
public final class LibrisLviReader extends SampleSetReader {

    private static final Logger LOGGER = Logger.getLogger(LibrisLviReader.class);

    private File file_;
    private LVIScanner lviScanner_;
    /**
     * True only after a SampleSet was built; when key buffers are missing it stays false and each
     * later call scans the file again.
     */
    private boolean hasReadInputFile_ = false;
    private SampleSet samples_;

    public LibrisLviReader() {
        super();
    }

    /**
     * Unlike init, this takes a plain path and skips URI decoding.
     */
    public LibrisLviReader(String file_path) {
        super();
        file_ = new File(file_path);
        lviScanner_ = new LVIScanner(FileScanner.FULL_SCAN);
    }

    @Override
    public Status init(URI uri) {
        // The config is cast to FileURIConfigI to get the path, so it must be file-based; on a
        // null config the reader is left unchanged.
        URIConfig config = IOBuilder.instance().getURIEncoder(uri).decode(uri);
        if (config != null) {
            file_ = new File(((FileURIConfigI) config).getFilePath());
            lviScanner_ = new LVIScanner(FileScanner.FULL_SCAN);
            return Status.fromSuccess();
        }
        return Status.fromError("Cannot decode the URI: " + uri);
    }

    public String loadType() {
        return "VI";
    }

    /**
     * Passes null as the name, as every getDomain call in this class does; no scan is triggered
     * here.
     */
    public String loadDomain() {
        return lviScanner_.getDomain(null);
    }

    /**
     * samples_ is null when the scan found no first key buffer, or no second one outside the 2D
     * domain, so such files end in the No data read exception.
     */
    @Override
    public SampleSet loadSamples() throws IOException {
        readFileIfNeeded();
        if (samples_ == null) {
            throw new IOException("No data read.");
        }
        return samples_;

    }

    /**
     * Forces the cached full scan first so the scanner has read the whole file before the final
     * value is requested.
     */
    public float getFinalVelocity() throws IOException {
        readFileIfNeeded();
        return lviScanner_.getFinalVelocity();
    }

    public float getFinalDepth() throws IOException {
        readFileIfNeeded();
        return lviScanner_.getFinalDepth();
    }

    private void readFileIfNeeded() throws IOException {
        if (!hasReadInputFile_) {
            // Reset because loadMetaData leaves the scanner in header-scan mode.
            lviScanner_.setScanMode(FileScanner.FULL_SCAN);
            lviScanner_.scan(file_);
            if (lviScanner_.getKey1Buffer() != null) {
                Geometry geometry = null;
                // Comparing from the literal copes with a null domain, which then takes the
                // two-key branch like 3D.
                if ("2D".equals(lviScanner_.getDomain(null))) {
                    IrregularGeometry1D geom = new IrregularGeometry1D(lviScanner_.getKey1Buffer());
                    geom.setKeyName("CDP");
                    geom.setAttributeType("CDP");
                    // The legacy name is the scanner's key number as text, e.g. a key number of 5
                    // becomes "5".
                    geom.setLegacyKeyName(lviScanner_.getKey1Number() + "");
                    geometry = geom;
                } else {
                    // Returning here skips setting hasReadInputFile_, so the scan is retried on
                    // the next call.
                    if (lviScanner_.getKey2Buffer() == null) { //test key2
                        samples_ = null;
                        return;
                    }
                    IrregularGeometry2D geom = new IrregularGeometry2D(lviScanner_.getKey1Buffer(), lviScanner_.getKey2Buffer());
                    geom.setKeyNames("Inline", "Crossline");
                    geom.setAttributeTypeKeys("INL", "CRL");
                    geom.setLegacyKeyNames(lviScanner_.getKey1Number() + "", lviScanner_.getKey2Number() + "");
                    geometry = geom;
                }

                // * buffers
                Buffer time = new Buffer(lviScanner_.getTimeBuffer());
                time.setName("Time");
                time.setAttributeType("TIME");

                float[] velArray = lviScanner_.getVelocitiesBuffer();
                float[] depthArray = lviScanner_.getDepthBuffer();
                Buffer velocitiesOrDepth = null;

                // Velocity takes precedence; the depth array is used only when the scanner
                // returned no velocity array.
                if (velArray != null) {
                    velocitiesOrDepth = new Buffer(velArray);
                    velocitiesOrDepth.setName("Velocity");
                    velocitiesOrDepth.setAttributeType("VEL");
                } else {
                    velocitiesOrDepth = new Buffer(depthArray);
                    velocitiesOrDepth.setName("Depth");
                    velocitiesOrDepth.setAttributeType("DPTH");
                }



                // Time is added before the velocity or depth buffer, the same order loadMetaData
                // declares its attributes.
                BufferSet bufferMap = new BufferArray();
                bufferMap.addBuffer(time);
                bufferMap.addBuffer(velocitiesOrDepth);

                // * sample
                Sample sample = new Sample(bufferMap, geometry);
                samples_ = new SampleSet();
                try {
                    samples_.addSample(sample);
                } catch (DataConsistencyException e) {
                    // Logged with its cause, then rethrown as an IOException to fit the throws
                    // clause.
                    LOGGER.error("Reader bug: consistency mismatch between the samples", e);
                    throw new IOException("Reader bug: consistency mismatch between the samples");
                }

                hasReadInputFile_ = true;
            } else {
                samples_ = null;
            }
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
        // The header scan supplies the domain, key numbers and table flags read below;
        // readFileIfNeeded switches the mode back before its full scan.
        lviScanner_.setScanMode(FileScanner.HEADER_SCAN);
        lviScanner_.scan(file_);

        String key1Legacy = null;
        String key2Legacy = null;

        // With a null domain no keys or attributes are added, yet metadata is still returned with
        // an empty structure and a null Domain property.
        String domain = lviScanner_.getDomain(null);
        if (domain != null) {
            if (domain.equals("2D")) {
                key1Legacy = String.valueOf(lviScanner_.getKey1Number());
                structure.addGeometricKey("CDP", "CDP");
                structure.getField("CDP").setLegacyName(key1Legacy);
            } else if (domain.equals("3D")) {
                key1Legacy = String.valueOf(lviScanner_.getKey1Number());
                structure.addGeometricKey("Inline", "INL");
                structure.getField("INL").setLegacyName(key1Legacy);

                key2Legacy = String.valueOf(lviScanner_.getKey2Number());
                structure.addGeometricKey("Crossline", "CRL");
                structure.getField("CRL").setLegacyName(key2Legacy);
            }
            structure.addAttribute("TIME", "Time", float.class);
            // Each table the header scan reports adds its own attribute, independently of the
            // other.
            if (lviScanner_.hasVelocityTable()) {
                structure.addAttribute("VEL", "Velocity", float.class);
            }
            if (lviScanner_.hasDepthTable()) {
                structure.addAttribute("DPTH", "Depth", float.class);
            }
        }

        // * metadata
        SampleSetMetaData metaData = new SampleSetMetaData(structure);
        metaData.setProperty("Type", "VI");
        metaData.setProperty("Domain", domain);
        return metaData;
    }

}
