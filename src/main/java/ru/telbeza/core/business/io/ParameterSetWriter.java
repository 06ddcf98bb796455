package ru.telbeza.core.business.io;

import java.io.IOException;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.Writer;

/**
 * Класс записывателя данных, может использоваться для записи наборов параметров.
 */
public abstract class ParameterSetWriter extends Writer {

    /**
     * Основной метод записи. Позволяет записать набор параметров.
     * @param data Набор параметров
     * @return Статус операции сохранения
     * @throws IOException
     */
    public abstract Status dumpParameters(ParameterSet data) throws IOException;

    
    @Override
    public WriterPipeI pipe(ReaderI reader) throws IOException {
        // Only a parameter-set reader can feed this writer; any other reader fails before a pipe
        // is built.
        if (!(reader instanceof ParameterSetReader)) {
            throw new IOException("Incompatible reader: " + reader);
        }

        return 
            new WriterPipeI() {
                // Load and dump happen only when the pipe runs, not when it is created.
                public void dumpData() throws IOException {
                    ParameterSet paramSet = ((ParameterSetReader)reader).loadParameters();
                    // dumpData returns nothing, so a failed dump status is reported as an
                    // IOException.
                    Status status = dumpParameters(paramSet);
                    if (status.hasFailed()) {
                        throw new IOException(status.getShortMsg());
                    }
                }
        };
    }
}
