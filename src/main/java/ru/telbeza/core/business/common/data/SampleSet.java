package ru.telbeza.core.business.common.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Набор образцов, представляющий целый набор данных.<br>
 * <b>Условие:</b> все образцы имеют одинаковую структуру данных.
 */
public class SampleSet {

	private static final Logger LOGGER = Logger.getLogger(SampleSet.class);
	private List<Sample> samples_ = new ArrayList<Sample>();
	private DataStructure dataStruct_;
	private int counter_ = 0;

	/**
	 * Конструктор.
	 */
	public SampleSet() {
	}

	public SampleSet(DataStructure structure) {
		dataStruct_ = structure;
	}

	/**
	 * Задаёт внутреннюю структуру объекта.<br>
	 * If there are any Samples associated with this object, they are synchronized
	 * with the new structure when it replaces the current one.
	 * 
	 * @param struct заданный DataStructure
	 */
	public void setDataStructure(DataStructure struct) throws DataConsistencyException {
		// Each existing Sample is brought to the new structure.
		if (dataStruct_ != null && getSize() > 0) {
			LOGGER.debug("Overwriting existing DataStructure for non-empty DataSampleSet");
			dataStruct_ = struct;
			Iterator<Sample> i = iterator();
			while (i.hasNext()) {
				syncStructure(i.next());
			}
		}

		dataStruct_ = struct;
	}

	/**
	 * @return DataStructure of this SampleSet.
	 */
	public DataStructure getDataStructure() {
		return dataStruct_;
	}

	/**
	 * Добавляет образец в список.
	 * @param s Образец для добавления к списку
	 * @throws DataConsistencyException если структура образца не совместима
	 * со структурой этого SampleSet
	 */
	public void addSample(Sample s) throws DataConsistencyException {
		// Проверяем, что структура образца совместима со структурой этого набора.
		if (dataStruct_ == null) {
			// With no structure yet, the first Sample sets it, so every field must have a name.
			DataStructure struct = s.getDataStructure();

			// All fields need a name.
			AttributeDesc[] fields = struct.getFields();
			for (int i = 0; i < fields.length; i++) {
				AttributeDesc f = fields[i];
				if (f.getName() == null) {
					String msg = "Invalid Sample structure, all fields must have a name: " + struct;
					LOGGER.error(msg);
					throw new DataConsistencyException(msg);
				}
			}
		}
		// Runs before naming, so a Sample refused here is neither renamed nor added.
		syncStructure(s);

		// Образец хранится в списке, по порядку
		String key = s.getName();
		if (key == null) {
			// Значение по умолчанию дает уникальный счетчик имени для каждого образца...
			key = "sample" + counter_++;
			// setName does nothing when the Sample is read-only, and the Sample stays unnamed.
			s.setName(key);
		}
		samples_.add(s);
	}

	/**
	 * Добавляет все samples из произвольной Collection в этот SampleSet.
	 * Указанная Collection должна состоять только из Samples.
	 * @throws DataConsistencyException если один из Samples
	 * несовместим с теми, что относятся к этому SampleSet.
	 */
	public void addAll(Collection c) throws DataConsistencyException {
		Iterator it = c.iterator();
		try {
			while (it.hasNext()) {
				Sample s = (Sample) it.next();
				addSample(s);
			}
		} catch (ClassCastException e) {
			LOGGER.error("addAll aborted: the specified Collection is not an homogeneous Collection of DataSamples ", e);
		}
	}

	/**
	 * Удаляет образец из списка.
	 * @param ds Образец для удаления
	 */
	public void removeSample(Sample ds) {
		samples_.remove(ds);
	}

	/**
	 * Удаляет образец с позицией из списка.
	 * @param index позиция образца для удаления (0-based)
	 */
	public void removeSample(int index) {
		samples_.remove(index);
	}

	/**
	 * Удаляет образец с указанным именем
	 * @param name идентификатор образца для удаления
	 */
	public void removeSample(String name) {
		Sample ds = getSample(name);
		if (ds != null)
			samples_.remove(ds);
	}

	/**
	 * Возвращает образец, который имеет указанный индекс.
	 * @param i индекс
	 */
	public Sample getSample(int i) {
		return samples_.get(i);
	}

	/**
	 * Возвращает образец соответствующий переданному имени.
	 * @param name Имя образца для выбора.
	 */
	public Sample getSample(String name) {
		for (Iterator<Sample> i = iterator(); i.hasNext();) {
			Sample s = i.next();
			// The first match in list order wins; name must not be null.
			if (name.equals(s.getName()))
				return s;
		}
		return null;
	}

	/**
	 * Возвращает количество samples в списке.
	 */
	public int getSize() {
		return samples_.size();
	}

	/**
	 * Возвращает суммарное количество точек  для всех samples.<br>
	 * It measures the total number of points forecasted by the geometries, independently of the data population.
	 */
	public int getNbPoints() {
		int result = 0;
		for (Iterator<Sample> i = iterator(); i.hasNext();)
			result += i.next().getNbPoints();
		return result;
	}

	/**
	 * Возвращает итератор на образцы.
	 */
	public Iterator<Sample> iterator() {
		return samples_.iterator();
	}

	/**
	 * Возвращает список образцов.<br>
	 * Use of the method {@link #iterator() iterator} is preferred 
	 * unless you know what you are doing.
	 */
	public List<Sample> getSamples() {
		// The live list is returned, so changes to it skip the structure check in addSample.
		return samples_;
	}

	/**
	 * Очищает данные этого SampleSet.
	 */
	public void clear() {
		removeAllSamples();
		dataStruct_ = null;
	}

	/**
	 * Удаляет все образцы.
	 */
	public void removeAllSamples() {
		samples_.clear();
	}

	/**
	 * Задает внутреннюю структуру, если ее нет, иначе приводит образец ds к ней
	 * или выбрасывает DataConsistencyException.
	 */
	private void syncStructure(Sample ds) throws DataConsistencyException {
		DataStructure struct = ds.getDataStructure();
		if (dataStruct_ == null) {
			dataStruct_ = struct;
		} else if (dataStruct_.equals(struct))  return;   
		 else {
			ds.updateStructure(dataStruct_);
		}
	}
}
