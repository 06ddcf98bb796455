/*
 * Adapts XbinWriter to the SampleSetWriter contract. init decodes the URI into a file path, then
 * creates and initializes an XbinWriter and returns its status. A dump hands the sample set to
 * that writer, or returns an error status if no writer is held. The metadata overload drops its
 * metadata, and canDump accepts anything, so init has to be called before dumping.
 */
package ru.telbeza.core.business.io.file.xbin;

import java.io.IOException;
import java.net.URI;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public final class FileXbinWriter extends SampleSetWriter
{
    private static final Logger LOGGER = Logger.getLogger(FileXbinWriter.class);

    /**
     * dump treats a null writer as uninitialized and returns a translated error status instead of
     * writing.
     */
    private XbinWriter writer_;

    @Override
    public Status init(URI uri)
    {
        final FileURIConfigI config =
            (FileURIConfigI) IOBuilder.instance().getURIEncoder(uri).decode(uri);
        String filePath = null;

        if (config != null)
        {
            filePath = config.getFilePath();

            if (filePath != null)
            {

                this.writer_ = new XbinWriter();
                // A writer is kept only when its init succeeds; a failed init leaves none.
                final Status status = this.writer_.init(filePath);
                if (status.hasFailed())
                {
                    this.writer_ = null;
                }
                return status;
            }
        }

        // A URI that decodes to no config, or to a config without a file path, ends here; the
        // message is both logged and returned as the failure status.
        String msg = Translator
                .translate("XBIN_WRITER_INITIALIZATION_ABORTED_DUE_TO_MAILFORMED_URI") + " " + uri;
        LOGGER.error(msg);
        return Status.fromError(msg);
    }

    @Override
    public Status dump(SampleSet dataSamples) throws IOException {
        if (writer_ == null) {
            String msg = Translator.translate("UNINITIALIZED_WRITER_CANNOT_PERFORM_DATA_DUMP");
            LOGGER.error(msg);
            return Status.fromError(msg);
        }
        return writer_.dumpSamples(dataSamples);
    }

    @Override
    public Status dump(SampleSet sampleset, MetaData metadata) throws IOException {
        // The metadata is ignored; only the sample set reaches the xbin writer.
        return dump(sampleset);
    }

    @Override
    public Status canDump(Object data, URIConfig uriConfig) {
        // Reports success for any data and any URI config, without inspecting either.
        return Status.fromSuccess();
    }
}
