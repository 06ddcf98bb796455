/*
 * Bridges a SampleSet reader to a SampleSet writer. pipe accepts only a SampleSetReader and
 * returns a pipe whose dumpData loads the samples and metadata from it. It then passes both to the
 * two-argument dump that each subclass implements.
 */
package ru.telbeza.core.business.io;

import java.io.IOException;

import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.Writer;

public abstract class SampleSetWriter extends Writer {
    public abstract Status dump(SampleSet sampleSet) throws IOException;
    public abstract Status dump(SampleSet sampleSet, MetaData metaData) throws IOException;

    @Override
    public WriterPipeI pipe(final ReaderI reader) throws IOException {
        // Checked when the pipe is built, so a reader of another kind fails here rather than later
        // in dumpData.
        if (!(reader instanceof SampleSetReader)) {
            throw new IOException("Incompatible reader: " + reader);
        }
        return new WriterPipeI() {
            @Override
            public void dumpData() throws IOException {
                final SampleSetReader ssReader = (SampleSetReader)reader;
                SampleSet sampleSet = ssReader.loadSamples();
                MetaData metaData = ssReader.loadMetaData();
                SampleSetWriter.this.dump(sampleSet, metaData);
            }
        };
    }
}
