package ru.telbeza.core.business.io;

import java.io.IOException;

import ru.telbeza.core.business.common.data.SampleSet;

/**
 * Класс считывателя, предназначенного для чтения наборов снимков.
 */
public abstract class SampleSetReader extends GeoDataReader {

    /**
     * Загрузить данные как набор снимков.
     * @return Набор снимков
     * @throws IOException
     */
	public abstract SampleSet loadSamples() throws IOException;

}
