package ru.telbeza.core.business.io;

import java.io.IOException;

import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.Reader;

/**
 * Абстрактный класс считывателя геоданных.
 */
public abstract class GeoDataReader extends Reader {

    /**
     * Получить пакет метаданных.
     * @return Пакет метаданных
     * @throws IOException
     */
    public abstract MetaData loadMetaData() throws IOException;

}
