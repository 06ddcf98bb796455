package ru.telbeza.core.business.io;

import java.io.IOException;

import ru.telbeza.core.business.common.data.ParameterSet;

/**
 * Класс считывателя, предназначенного для чтения наборов параметров.
 */
public abstract class ParameterSetReader extends GeoDataReader {

    /**
     * Загрузить данные как набор параметров.
     * @return Набор параметров
     * @throws IOException
     */
    public abstract ParameterSet loadParameters() throws IOException;
    
}
