package ru.telbeza.core.business.common.data;

import ru.telbeza.core.foundation.io.MetaData;

/**
 * Объект, хранящий SampleSet и связанные с ним метаданные.
 */
public interface SampleSetHolderI {

	/**
	 * Возвращает связанный с этим объектом Sample Set.
	 */
	SampleSet getSampleSet();

	/**
	 * Задает Sample Set, принимаемый как его аргумент к этому объекту.
	 * @param sampleSet набор для связывания
	 */
	void setSampleSet(SampleSet sampleSet);


    
	/**
	 * Возвращает метаданные, связанные с этим SampleSetHolder.
	 */
    MetaData getMetaData();
    
    /**
     * Устанавливает MetaData associated with the SampleSet contained in this SampleSetHolderI.
     */
    void setMetaData(MetaData meta);
    
}
