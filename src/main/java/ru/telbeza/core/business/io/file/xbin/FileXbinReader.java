/*
 * Adapts an xbin file to the SampleSetReader contract. init decodes the URI into a file path,
 * creates an XbinReader with the compatibility flag, and returns that reader's init status.
 * loadSamples and loadMetaData then read from that reader. Because both use the reader that init
 * creates, init must have run first.
 */
package ru.telbeza.core.business.io.file.xbin;

import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.SampleSetMetaData;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.utils.Translator;

public final class FileXbinReader extends SampleSetReader {

    private XbinReader reader_;
    /**
     * Passed to every XbinReader that init creates; the no-argument constructor leaves it false.
     */
    private boolean enableCompatibilityLoading_ = false;

    public FileXbinReader() {
    }

    public FileXbinReader(boolean enableCompatibilityLoading) {
        this.enableCompatibilityLoading_ = enableCompatibilityLoading;
    }

    @Override
    public Status init(URI uri) {

        final FileURIConfigI config =
                (FileURIConfigI) IOBuilder.instance().getURIEncoder(uri).decode(uri);
        String filePath = null;

        if (config != null) {
            filePath = config.getFilePath();

            if (filePath != null) {
                this.reader_ = new XbinReader(this.enableCompatibilityLoading_);
                return this.reader_.init(filePath);
            }
        }

        // Reached when the URI decodes to no config or to a config without a file path; no reader
        // is created in that case.
        return Status.fromError(Translator.translate("READER_INIT_FAILED_COULDNT_DECODE_URI") + " " + uri);
    }

    @Override
    public SampleSet loadSamples() throws IOException {
        // A null sample set from the reader is reported as an IOException instead of being
        // returned.
        SampleSet samples = reader_.getDataSamples();
        if (samples == null) {

            throw new IOException("Failed to load data");
        }
        return samples;
    }

    @Override
    public MetaData loadMetaData() {
        DataStructure[] structs = reader_.getDataStructures();
        if (structs.length != 1) {

        }
        // The metadata is built from the first data structure the reader reports.
        return new SampleSetMetaData(structs[0]);
    }

}
