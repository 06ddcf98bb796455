/*
 * Writes the buffers of a single sample to a text file, one line per element, either as values
 * joined by a separator character or as fixed-width columns padded with spaces. setConfig must be
 * called before dumpSamples, since it caches the column count, layout mode, separator and upper
 * bounds that dumpSamples and prepareBuffers read. dumpSamples first calls prepareBuffers, which
 * resolves each configured column, in config order, to a buffer from the sample or from the key
 * tables of its geometry, and for fixed-width output builds one number format per column. Only
 * after every column has been resolved is the file opened and written, and the outcome is returned
 * as a Status.
 */
package ru.telbeza.core.business.io.file.ascii;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.text.NumberFormat;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * The Class AsciiColumnedWriter.
 */
public class AsciiColumnedWriter {
    
	  private final static Logger LOGGER = Logger.getLogger(AsciiColumnedWriter.class);
	
    private PrintWriter       writer_;  
    private String            filePath_;
    private AsciiColumnedFormatConfig config_;
    private boolean           isTabulated_;
    private char              separator_;
    private int               nbColumns_;
    /**
     * Cumulative upper column bounds; a column's width is its bound minus the previous column's
     * bound.
     */
    private int[]             borneSupColumn_;
    /**
     * Filled by prepareBuffers in the order of the config columns, which is the order they are
     * written.
     */
    private BufferI[]         columns_;
    /**
     * Filled only in fixed-width mode; in separator mode every entry stays null and is never read.
     */
    private NumberFormat[]    formats_;
    private String            header_;

    /**
     * Default constructor.
     */
    public AsciiColumnedWriter() {
    }

    /**
     * Inits the.
     * 
     * @param filePath
     *                the file path
     * @return the status
     */
    public Status init(String filePath) {
        // Only the path is stored; the file is not opened until dumpSamples, so a bad path shows
        // up there.
        filePath_ = filePath;
        return Status.fromSuccess();
    }

    /**
     * Inits the from an URI. (Not implemented yet)
     * 
     * @param uri
     *                the uri
     * @return the status
     */
    public Status init(URI uri) {
        LOGGER.error("Cannot init this reader with an URI");
        return Status.fromError(Translator
              .translate("CANNOT_INIT_THIS_READER_WITH_AN_URI"));
    }

    /**
     * Sets the config file.
     * 
     * @param config
     *                the new config file
     */
    public void setConfig(AsciiColumnedFormatConfig config) {
        config_ = config;
        // config_ is dereferenced at once, so a null config throws here rather than being stored.
        nbColumns_ = config_.getNbColumns();
        isTabulated_ = config_.isTabulated();
        separator_ = config_.getSeparator();
        borneSupColumn_ = config_.getBorneSupColumn();
    }

    /**
     * Sets the header.
     * 
     * @param header
     *                String : text which will bi put in the header
     */
    public void setHeader(String header) {
        header_ = header;
    } 
    
    /**
     * Dump datas of sampleset into file.
     * 
     * @param sampleset
     *                the DataSampleSet
     * 
     * @return the status
     */
    public Status dumpSamples(SampleSet sampleset) {
        // Exactly one sample is accepted; an empty set or one with several samples returns an
        // error.
        if (sampleset.getSize() != 1) {
        	Status s = Status.fromError(Translator.translate("ASCII_WRITER_CAN_ONLY_DUMP_A_DATASAMPLESET")+" "+ sampleset.getSize());
            LOGGER.error(s.getShortMsg());
            return s;
        }

        Sample sample = sampleset.getSample(0);
        // Buffers are resolved before the FileWriter is created, so a missing or mistyped column
        // returns an error without creating or truncating the output file.
        Status subStatus = prepareBuffers(sample);
        if (subStatus.hasFailed()) return subStatus;

        try {
            writer_ = new PrintWriter(new BufferedWriter(new FileWriter(filePath_)));
        } catch (IOException e) { 
        	LOGGER.error("I/O error", e);
        	return Status.fromException(e); }

        if (header_ != null) 
            writer_.println(header_);

        // The line count is taken from the first configured column's buffer.
        long nbLines = columns_[0].getSize();

        for (long line = 0; line < nbLines; line++) {
            StringBuffer strbuf = new StringBuffer();

            for (int column = 0; column < nbColumns_; column++) {

                BufferI buffer = columns_[column];
                NumberFormat format = null;
                if (!isTabulated_) {
                    // Separator mode writes the raw string value, with the separator placed
                    // between values but not after the last one.
                    strbuf.append(BufferServices.GetDataAsString(buffer, line));
                    if (column < nbColumns_ - 1)
                        strbuf.append(separator_);

                } else {
                    format = formats_[column];
                    String text = BufferServices.GetDataAsFormattedString(buffer, line, format);
                    boolean leftAlign = config_.getColumnFileConfig(column).isLeftAlignment();
                    
                    if (leftAlign) strbuf.append(text);
                    
                    int txtWidth = text.length();
                    // Width is the distance between consecutive upper bounds, e.g. bounds 8 and 20
                    // give column 1 a width of 12, while column 0 has a width equal to its own
                    // bound. For a 5-character text and width 12 the loop below adds 7 spaces;
                    // text at least as wide as the column gets no padding and is not cut.
                    int formatWidth = borneSupColumn_[column]-(column==0?0:borneSupColumn_[column-1]);
                    
                    while (formatWidth > txtWidth++) strbuf.append(' ');
                    if (!leftAlign)                  strbuf.append(text);
                }
            }
            writer_.println(strbuf.toString());
        }

        // PrintWriter never throws on write failures, so checkError is the only place an error
        // from writing or closing can be seen.
        writer_.close();
        if (writer_.checkError()) {
            String msg = "I/O error while writing " + filePath_;
            LOGGER.error(msg);
            return Status.fromError(msg);
        }

        return Status.fromSuccess();
    }

    /**
     * Prepare the list of buffer to be dump BEWARE: what is important here is
     * the order of the configColumn
     * 
     * @param sample
     *                the data sample
     * @return the status
     */
    private Status prepareBuffers(Sample sample) {

        Geometry geom = sample.getGeometry();
        BufferI[] buffers = sample.getBufferSet().toArray();

        // check the buffer sizes against the geometry capacity
        if (geom != null && geom.getNbKeys() > 0) {
            // When the geometry has keys, every sample buffer must hold exactly as many elements
            // as the geometry's capacity.
            long n = geom.getCapacity();
            for (int i = 0; i < buffers.length; i++) {
                if (buffers[i].getSize() != n) {
                	String msg = Translator.translate("BUFFER_SIZE_MISMATCHES_GEOMETRY_CAPACITY");
                    LOGGER.error(msg);
                    return Status.fromError(msg);
                }
            }
        }

        // add the geometry Buffers
        BufferSet bufSet = new BufferArray();
        // Key buffers are added to this new set and not to the sample's own buffer set.
        bufSet.addAll(sample.getBufferSet());

        Buffer k1Buf, k2Buf;
        Buffer keyBuf;

        if (geom != null) {
            if (geom.getNbKeys() == 2) {
                // A geometry reporting two keys is assumed to be a Geometry2D; any other class
                // would fail this cast.
                Geometry2D geom2D = (Geometry2D) geom;

                k1Buf = new Buffer(geom2D.getKey1Table());
                k2Buf = new Buffer(geom2D.getKey2Table());

                k1Buf.setName(geom2D.getKey1Name());
                k1Buf.setAttributeType(geom2D.getAttributeTypeKey1());
                // Marking key buffers as keys lets them match the AttributeDesc built for a column
                // whose input key counts as a key.
                k1Buf.setKey(true);
                
                k2Buf.setName(geom2D.getKey2Name());
                k2Buf.setAttributeType(geom2D.getAttributeTypeKey2());
                k2Buf.setKey(true);

                bufSet.addBuffer(k1Buf);
                bufSet.addBuffer(k2Buf);
            } else if (geom.getNbKeys() == 1) {
                Geometry1D geom1D = (Geometry1D) geom;

                keyBuf = new Buffer(geom1D.getKeyTable());
                keyBuf.setName(geom1D.getKeyName());
                keyBuf.setAttributeType(geom1D.getAttributeType());
                keyBuf.setKey(true);

                bufSet.addBuffer(keyBuf);
            }
        }

        columns_ = new BufferI[nbColumns_];
        formats_ = new NumberFormat[nbColumns_];

        // loop on all the columns
        for (int i = 0; i < nbColumns_; i++) {
            // compare the generic columnFileConf with the columnFileConf of the
            // dataSampleSet
            String bufferName = config_.getColumnFileConfig(i).getColumnName();
            // created a generic AttributeDesc built from the
            // columnFileConfiguration (name, inputKey and ColumnType)
            AttributeDesc attDesc = computeColumnFileConfigToAttributeDesc(config_
                    .getColumnFileConfig(i));
            // find a buffer with the same attributeDesc
            BufferI buffer = bufSet.getBuffer(attDesc);

            String columnType = config_.getColumnFileConfig(i)
                    .getColumnType();
            Class jtype = AsciiColumnedFormatConfig.ToJavaType(columnType);

            if (buffer == null) {
                String msg = Translator.translate("NO_BUFFER_FOUND_NAMED")
                        + " [" + bufferName + "]";
                LOGGER.error(msg);
                // A single unresolved column aborts the whole dump; columns_ may be left partly
                // filled.
                return Status.fromErrorType(msg,Status.UNSPECIFIED_ERROR);
            }
            // compare the javaType of the file and the dataSampleSet
            if (jtype != buffer.getType()) {
                String msg = Translator.translate("TYPE_MISMATCH_BETWEEN_FILE_FORMAT_AND_BUFFERSET")
                        + ":"
                        + bufferName
                        + " "
                        + Translator.translate("EXPECTED")
                        + ":"
                        + jtype
                        + " "
                        + Translator.translate("FOUND")
                        + ":" + buffer.getType() + "]";
                LOGGER.error(msg);
                return Status.fromError(msg);
            }
            
            columns_[i] = buffer;
            
            if (isTabulated_) {
                // getNumberInstance follows the default locale, so the decimal separator in the
                // output depends on it; grouping is turned off so digits stay contiguous.
                NumberFormat format = NumberFormat.getNumberInstance(); 
                format.setGroupingUsed(false);
                int nbDigits  = config_.getColumnFileConfig(i).getNbDigits();
                int nbDecimals= config_.getColumnFileConfig(i).getNbDecimal();
                
                // With both values at zero, the locale's default format is kept. With nbDigits 8
                // and nbDecimals 3, exactly 3 fraction digits are printed and at most 8-3-1 = 4
                // integer digits, so 12345.6789 is written as 2345.679 because NumberFormat drops
                // the high-order digits.
                if (nbDigits != 0 || nbDecimals != 0) {
	                format.setMinimumFractionDigits(nbDecimals);
	                format.setMaximumFractionDigits(nbDecimals);
	                if (nbDigits != 0)
	                    format.setMaximumIntegerDigits (nbDigits - nbDecimals - (nbDecimals > 0 ? 1 : 0)); // -1 for the '.'

                }
                formats_[i] = format;
            }
        }

        return Status.fromSuccess();
    }

    /**
     * Builds the AttributeDesc matching a column configuration.
     * 
     * @param colConfig
     *                the col config
     * @return the attribute desc
     */
    private AttributeDesc computeColumnFileConfigToAttributeDesc(
            AsciiColumnedFormatConfig.ColumnFileConfig colConfig) {
        // The key flag comes from the input key through isKey, which keeps the lookup consistent
        // with the key flag set on geometry buffers.
        return new AttributeDesc(colConfig.getColumnName(), colConfig
                .getInputKey(), AsciiColumnedFormatConfig.ToJavaType(
                colConfig.getColumnType()),
                AsciiColumnedFormatConfig.isKey(colConfig.getInputKey()));
    }
    

}
