package ru.telbeza.core.business.io;

import ru.telbeza.core.business.common.data.SampleSet;

/**
 * Интерфейс объекта, который может вернуть набор семплов при помощи метода
 * getSampleSet().
 */
public interface SampleSetGetter {

    /**
     * @return выбранный набор семплов
     */
	SampleSet getSampleSet();
}
