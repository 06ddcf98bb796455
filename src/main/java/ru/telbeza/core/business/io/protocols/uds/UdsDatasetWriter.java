/*
 * Writes the values of the first sample of a SampleSet into a UDS store as numbered attribute
 * instances, and writes single integer, double or string properties.
 * writeFirstSampleFromSampleSetAsAttributes splits the sample's buffers by name into key and plain
 * buffers and checks that they all have one size. It then groups the values into instances, one
 * per value or one per run of equal key values, and turns each numeric instance into a direct NIO
 * buffer for UdsApi. Instance numbers start at instanceCounter_, which moves forward between calls
 * and goes back to 1 in closeStore. Every UdsApi call here is made while holding UdsProtocol.LOCK.
 */
package ru.telbeza.core.business.io.protocols.uds;

import com.jogamp.common.nio.Buffers;

import java.io.IOException;
import java.net.URI;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.business.io.SampleSetWriter;
import ru.telbeza.core.business.io.protocols.tango.CapiURIConfig;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.URIConfig;

/**
 * Запись набора сэмплов в хранилище UDS.
 */
public class UdsDatasetWriter extends SampleSetWriter {

	private static final Logger LOGGER = Logger.getLogger(UdsDatasetWriter.class);

	/**
	 * Each writer has its own UdsApi, but its calls are serialized with other users through the
	 * shared UdsProtocol.LOCK.
	 */
	private final UdsApi udsApi = new UdsApi();

	private final UdsAttributesManager udsAttributesManager = new UdsAttributesManager();

	private URIConfig uriConfig_;

	/**
	 * Номер записываемого экземпляра датасета
	 */
	private int instanceCounter_ = 1;

	/**
	 * Ключ - имя атрибута, значение - ordinal
	 */
	private final Map<String, Integer> ordinalByAttributeName_ = new HashMap<>();

	/**
	 * Ключ - имя атрибута, значение - признак атрибута переменной длины
	 */
	private final Map<String, Boolean> isVariableLengthAttributeByAttributeName = new HashMap<>();

	public UdsDatasetWriter() {
	}

	@Override
	public Status init(URI uri) {

		// The encoder is chosen by IOBuilder for this URI; when it cannot decode the URI, the
		// error is returned and the previous uriConfig_ is left in place.
		URIEncoderI uriEncoder = IOBuilder.instance().getURIEncoder(uri);
		URIConfig uriConfig = uriEncoder.decode(uri);
		if (uriConfig == null) {
			return Status.fromError("Failed to decode the uri ! (maybe class or subclass is not supported)");
		}
		uriConfig_ = uriConfig;

		return Status.fromSuccess();
	}

	/**
	 * Accepts only SampleSetData, and only when the store named by the given config does not exist
	 * yet, so an existing store is never overwritten through this path; any other data type fails
	 * with the IO_ERROR type.
	 */
	@Override
	public Status canDump(Object data, URIConfig uriConfig) {

		if (data instanceof SampleSetData) {

			String storeDescrition = getStoreDescription(uriConfig);

			boolean storeExists;

			// The existence check goes through the same lock as every write, so it does not run in
			// the middle of another UdsApi call made under that lock.
			synchronized (UdsProtocol.LOCK) {
				storeExists = udsApi.storeExists(storeDescrition);
			}

			return storeExists ?
				Status.fromError("Cannot import because store " + storeDescrition + " already exists.") :
				  Status.fromSuccess();
		} else {

			return Status.fromErrorType("Data is not a SampleSetData", Status.IO_ERROR);
		}
	}

	@Override
	public Status dump(SampleSet sampleSet)
	  throws IOException {
	  
		return Status.fromError("dump without store class and without store sub class not yet implemented");
	}

	/**
	 * The metadata is ignored: the call is passed on to the single-argument dump and returns its
	 * status unchanged.
	 */
	@Override
	public Status dump(SampleSet sampleSet, MetaData metadata) 
	  throws IOException {
	  
		return dump(sampleSet);
	}

	public Status createStore(SampleSet sampleSet, String storeClass, String storeSubClass,
	  List<String> attributeNameKeys) {

		return Status.fromError("");

	}

	/**
	 * Запись атрибутов из первого сэмпла набора. Открытие store и завершение или отмена записи
	 * лежат на вызывающем коде. Метод продвигает значение instanceCounter_.
	 * 
	 * @param sampleSet
	 * @param attributeNameKeys атрибуты с ключами
	 */
	public Status writeFirstSampleFromSampleSetAsAttributes(SampleSet sampleSet, List<String> attributeNameKeys) {

		List<BufferI> buffers = new ArrayList<>();
		List<BufferI> keyBuffers = new ArrayList<>();
		// Key buffers are the buffers whose names appear in attributeNameKeys; the call fails, and
		// nothing is written, when the buffers of the first sample differ in size.
		Status status = collectBuffersAndKeyBuffers(sampleSet, buffers, attributeNameKeys, keyBuffers);
		if (status.hasFailed()) {
			return status;
		}

		if (buffers.isEmpty() && keyBuffers.isEmpty()) {
			// буферов нет. Нечего писать
			return Status.fromSuccess();
		}

		// With no key buffers each value becomes its own instance; with key buffers, values are
		// grouped by runs of equal key tuples.
		Map<String, UdsAttributeInstances> instancesByAttributeName = buildInstancesByAttributeName(keyBuffers, buffers);

		int instanceNumber = instanceCounter_;
		int nextInstanceCounter = instanceCounter_;
		Iterator<Map.Entry<String, UdsAttributeInstances>> attributeIterator = 
			instancesByAttributeName.entrySet().iterator();
		while (attributeIterator.hasNext()) {

			Map.Entry<String, UdsAttributeInstances> entry = attributeIterator.next();
			String attributeName = entry.getKey();
			UdsAttributeInstances udsAttributeInstances = entry.getValue();

			// Each attribute restarts at the same starting number, so the attributes are numbered
			// side by side. For example, with the counter at 1, an attribute with three instances
			// writes 1, 2 and 3, and one with two instances writes 1 and 2.
			instanceNumber = instanceCounter_;
			Iterator<UdsAttributeInstance> instanceIterator = udsAttributeInstances.iterator();
			while (instanceIterator.hasNext()) {

				UdsAttributeInstance udsAttributeInstance = instanceIterator.next();

				// toBuffer returns null for empty or string instances; these are not written and
				// do not use up an instance number.
				java.nio.Buffer buffer = udsAttributeInstance.toBuffer();
				if (buffer != null) {

					Integer attributeOrdinal = ordinalByAttributeName_.get(attributeName);
					// A variable-length attribute gets a lengths buffer with one entry, the
					// element count of this instance, and the instance number is passed as both
					// ends of the written range.
					if (Boolean.TRUE.equals(isVariableLengthAttributeByAttributeName.get(attributeName))) {

						int[] lengths = new int[] {udsAttributeInstance.size()};
						IntBuffer lengthsBuffer = Buffers.newDirectIntBuffer(lengths);

						synchronized (UdsProtocol.LOCK) {
							status = udsApi.writeVariableLengthAttribute(attributeOrdinal, attributeName, buffer,
							  lengthsBuffer, instanceNumber, instanceNumber);
						}

					} else {

						synchronized (UdsProtocol.LOCK) {
							status = udsApi.writeAttribute(attributeOrdinal, attributeName, buffer, instanceNumber,
							  instanceNumber);
						}
					}

					// A failed write returns at once without moving instanceCounter_, although the
					// instances written before it stay in the store.
					if (status.hasFailed()) {
						return status;
					}
					instanceNumber++;
				}
			}
			// Continuing the example, the attribute with three instances leaves instanceNumber at
			// 4, so the counter for the next call becomes 4.
			nextInstanceCounter = Math.max(nextInstanceCounter, instanceNumber);
		}
		// The counter moves past the highest instance number reached by any attribute, whatever
		// the HashMap order, so attributes that skipped null buffers do not hold it back.
		instanceCounter_ = nextInstanceCounter;

		return Status.fromSuccess();
	}

	/**
	 * Запись одного целочисленного свойства.
	 * 
	 * @param propertyName
	 * @param propertyValues
	 */
	public Status writeIntegerProperty(String propertyName, List<Integer> propertyValues) {

		Status status;

		// A property is written whole in one locked call and does not touch instanceCounter_.
		synchronized (UdsProtocol.LOCK) {
			status = udsApi.writeIntegerProperty(propertyName, propertyValues);
		}

		return status;
	}

	/**
	 * Запись одного вещественного свойства.
	 * 
	 * @param propertyName
	 * @param propertyValues
	 */
	public Status writeDoubleProperty(String propertyName, List<Double> propertyValues) {

		Status status;

		synchronized (UdsProtocol.LOCK) {
			status = udsApi.writeDoubleProperty(propertyName, propertyValues);
		}

		return status;
	}

	/**
	 * Запись одного строкового свойства.
	 * 
	 * @param propertyName
	 * @param propertyValues
	 */
	public Status writeStringProperty(String propertyName, List<String> propertyValues) {

		Status status;

		synchronized (UdsProtocol.LOCK) {
			status = udsApi.writeStringProperty(propertyName, propertyValues);
		}

		return status;
	}

	/**
	 * Закрыть store и сбросить счетчик экземпляров.
	 */
	public void closeStore() {

		synchronized (UdsProtocol.LOCK) {
			udsApi.close();
		}
		// Resetting to 1 makes the next store number its instances from 1 again.
		instanceCounter_ = 1;
	}

	/**
	 * The store description taken from the URI config; empty for unsupported configs.
	 */
	private String getStoreDescription(URIConfig uriConfig) {
		String result;

		// UDS configs supply the description directly.
		if (uriConfig instanceof UdsURIConfig) {
			UdsURIConfig udsURIConfig = (UdsURIConfig) uriConfig;
			result = udsURIConfig.getStoreDescrition();
		} else if (uriConfig instanceof CapiURIConfig) {
			// For CAPI configs the version is appended with a dot only when the description ends
			// with the ident. For example, description "wells", ident "wells" and version 3 give
			// "wells.3", while "wells.3" is left as it is.
			CapiURIConfig capiURIConfig = (CapiURIConfig) uriConfig;

			String storeDescription = capiURIConfig.getStoreDescription();

			result = storeDescription.endsWith(capiURIConfig.getIdent()) ?
			  storeDescription + "." + capiURIConfig.getVersion() : storeDescription;
		} else {
			result = "";
		}

		return result;
	}

	/**
	 * Формирует экземпляры атрибутов (список экземпляров для каждого атрибута). Значения атрибутов
	 * группируются в экземпляры по смене значений ключей.
	 * 
	 * @param keyBuffers Буферы с ключами, на основе которых происходит группировка значений. Может быть пустым.
	 * @param buffers
	 */
	private Map<String, UdsAttributeInstances> buildInstancesByAttributeName(List<BufferI> keyBuffers,
	  List<BufferI> buffers) {

		// This branch also handles the precondition of the one-argument overload: buffers is
		// non-empty here, because the caller returns early when both lists are empty.
		if (keyBuffers.isEmpty()) {
			return buildInstancesByAttributeName(buffers);
		}

		Map<String, UdsAttributeInstances> allInstancesByAttributeName = new HashMap<>();

		// Key attributes get their instances first, one per change of the key tuple, so that they
		// line up with the grouped data instances built below.
		collectInstancesForKeyBuffers(keyBuffers, allInstancesByAttributeName);

		// инстанс, построенный по ранее прочитанным значениям
		List<NumberOrString> previousKeyInstanceList = new ArrayList<>();
		
		List<NumberOrString> currentKeyInstanceList = new ArrayList<>();
		Map<String, UdsAttributeInstance> currentUdsAttributeInstanceByBufferName = new HashMap<>();

		if (!buffers.isEmpty()) {
			// Equal buffer sizes have already been checked in collectBuffersAndKeyBuffers, so the
			// first plain buffer gives the row count for the key buffers too.
			int totalSize = (int) buffers.get(0).getSize();
			Iterator<BufferI> iterator;
			for (int index = 0; index < totalSize; index++) {

				// The key tuple for this row holds the values of every key buffer whose type is
				// supported, in list order.
				iterator = keyBuffers.iterator();
				while (iterator.hasNext()) {
					BufferI buffer = iterator.next();
					NumberOrString instanceElement = getNumberOrStringFromBuffer(buffer, index);
					if (instanceElement != null) {
						currentKeyInstanceList.add(instanceElement);
					}
				}

				iterator = buffers.iterator();
				while (iterator.hasNext()) {
					BufferI buffer = iterator.next();

					NumberOrString instanceElement = getNumberOrStringFromBuffer(buffer, index);
					if (instanceElement != null) {
						String bufferName = buffer.getName();
						
						// Example: key values 1, 1, 2 and attribute values a, b, c produce the
						// instances [a, b] and [c]. The instance is closed at row 2, when the
						// tuple (2) differs from the previous (1). Row 0 never closes one, because
						// there is no previous tuple yet.
						if (index > 0 && !currentKeyInstanceList.equals(previousKeyInstanceList)) {
							// ключ поменялся, сохраняем накопленную в предыдущих циклах инстанцию
							UdsAttributeInstances udsAttributeInstances = 
								getOrCreateInstancesForBuffer(allInstancesByAttributeName, bufferName);
							udsAttributeInstances.add(currentUdsAttributeInstanceByBufferName.get(bufferName));
							// дальше учитываем новое значение нового ключа
							currentUdsAttributeInstanceByBufferName.remove(bufferName);
						}
						
						// всегда положим новое значение в текущий экземпляр
						UdsAttributeInstance udsAttributeInstance = 
							currentUdsAttributeInstanceByBufferName.get(bufferName);
						// After a key change has removed the old instance, this creates the first
						// instance of the new group.
						if (udsAttributeInstance == null) {
							// пока нет даже первого значения для текущей инстанции
							udsAttributeInstance = new UdsAttributeInstance();
							currentUdsAttributeInstanceByBufferName.put(bufferName, udsAttributeInstance);
						}

						udsAttributeInstance.addElement(instanceElement);
					}
				}

				// This runs once per row, after all plain buffers, so every buffer in a row
				// compares against the same previous tuple.
				copyCurrentToPreviousAndClearCurrent(previousKeyInstanceList, currentKeyInstanceList);
			}
		}
		
		// записываем накопленные на выходе цикла значения текущей инстанции
		Iterator<Map.Entry<String, UdsAttributeInstance>> udsAttributeInstanceIterator = 
			currentUdsAttributeInstanceByBufferName.entrySet().iterator();
		// The last group never meets a key change inside the loop, so it is added here; without
		// this step the final instance of each attribute would be lost.
		while (udsAttributeInstanceIterator.hasNext()) {
			
			Map.Entry<String, UdsAttributeInstance> entry = udsAttributeInstanceIterator.next();
			String bufferName = entry.getKey();
			
			UdsAttributeInstances udsAttributeInstances = 
				getOrCreateInstancesForBuffer(allInstancesByAttributeName, bufferName);
			udsAttributeInstances.add(currentUdsAttributeInstanceByBufferName.get(bufferName));
		}
		
		return allInstancesByAttributeName;
	}

	/**
	 * Учет инстанций ключевых атрибутов: при каждой смене значений ключей для каждого ключевого
	 * буфера создается новая инстанция
	 * 
	 * @param keyBuffers
	 * @param allInstancesByAttributeName
	 */
	private void collectInstancesForKeyBuffers(List<BufferI> keyBuffers,
	  Map<String, UdsAttributeInstances> allInstancesByAttributeName) {

		// инстанс, построенный по ранее прочитанным значениям
		List<NumberOrString> previousKeyInstanceList = new ArrayList<>();
		
		List<NumberOrString> currentKeyInstanceList = new ArrayList<>();
		// ключ - имя буфера/атрибута, значение - значение из текущего цикла
		Map<String, NumberOrString> currentInstancesByBufferName = new HashMap<>();

		Iterator<BufferI> iterator;
		Iterator<Map.Entry<String, NumberOrString>> currentInstancesIterator;

		// The caller only reaches this method with a non-empty keyBuffers list, so get(0) has an
		// element.
		int totalSize = (int) keyBuffers.get(0).getSize();
		for (int index = 0; index < totalSize; index++) {

			// Only the values of the current row are kept, so each new instance carries the key
			// value at the row where the tuple changed.
			currentInstancesByBufferName.clear();
			iterator = keyBuffers.iterator();
			while (iterator.hasNext()) {

				BufferI buffer = iterator.next();
				NumberOrString instanceElement = getNumberOrStringFromBuffer(buffer, index);
				if (instanceElement != null) {
					currentKeyInstanceList.add(instanceElement);
					currentInstancesByBufferName.put(buffer.getName(), instanceElement);
				}
			}

			// On row 0 the previous tuple is empty, so the first group always starts here unless
			// no key buffer has a supported type. In that case both tuples stay empty and no key
			// instances are made.
			if (!currentKeyInstanceList.equals(previousKeyInstanceList)) {
				// нашли очередной ключ, создаем для атрибутов инстансы и кладем каждый в свой список инстансов
				currentInstancesIterator = currentInstancesByBufferName.entrySet().iterator();
				while (currentInstancesIterator.hasNext()) {

					Map.Entry<String, NumberOrString> entry = currentInstancesIterator.next();
					String bufferName = entry.getKey();
					NumberOrString instanceElement = entry.getValue();

					UdsAttributeInstances udsAttributeInstances = 
						getOrCreateInstancesForBuffer(allInstancesByAttributeName, bufferName);
					// Each key instance holds the single key value of its group; the example keys
					// 1, 1, 2 give the instances [1] and [2].
					udsAttributeInstances.add(new UdsAttributeInstance(instanceElement));
				}
			}
			copyCurrentToPreviousAndClearCurrent(previousKeyInstanceList, currentKeyInstanceList);
		}
	}

	/**
	 * The lists are refilled in place rather than replaced, because the callers keep using the
	 * same list objects across rows.
	 */
	private void copyCurrentToPreviousAndClearCurrent(List<NumberOrString> previous, List<NumberOrString> current) {
		
		previous.clear();
		Iterator<NumberOrString> iterator = current.iterator();
		while (iterator.hasNext()) {
			NumberOrString currentKeyInstance = iterator.next();
			previous.add(currentKeyInstance);
		}
		current.clear();
	}

	/**
	 * Каждое значение каждого буфера становится отдельным экземпляром атрибута.
	 * 
	 * @param buffers
	 */
	private Map<String, UdsAttributeInstances> buildInstancesByAttributeName(List<BufferI> buffers) {
		
		// With n rows, each plain buffer of a supported type gets n one-element instances, in row
		// order.
		Map<String, UdsAttributeInstances> instancesByAttributeName = new HashMap<>();
		UdsAttributeInstances udsAttributeInstances;

		int totalSize = (int) buffers.get(0).getSize();
		for (int index = 0; index < totalSize; index++) {

			Iterator<BufferI> iterator = buffers.iterator();
			while (iterator.hasNext()) {
				BufferI buffer = iterator.next();
				NumberOrString instanceElement = getNumberOrStringFromBuffer(buffer, index);
				if (instanceElement != null) {
					String bufferName = buffer.getName();
					udsAttributeInstances = getOrCreateInstancesForBuffer(instancesByAttributeName, bufferName);
					udsAttributeInstances.add(new UdsAttributeInstance(instanceElement));
				}
			}
		}
		return instancesByAttributeName;
	}

	private UdsAttributeInstances getOrCreateInstancesForBuffer(
	  Map<String, UdsAttributeInstances> instancesByAttributeName, String bufferName)
	{
		
		// Instance lists are created on demand, so an attribute with no supported values never
		// appears in the result map.
		UdsAttributeInstances udsAttributeInstances = instancesByAttributeName.get(bufferName);
		if (udsAttributeInstances == null) {
			udsAttributeInstances = new UdsAttributeInstances();
			instancesByAttributeName.put(bufferName, udsAttributeInstances);
		}
		return udsAttributeInstances;
	}

	/**
	 * Only int, float, double, long, short and String buffers are read. Any other type gives null,
	 * and every caller skips null, so such buffers are left out of keys and instances alike.
	 */
	private NumberOrString getNumberOrStringFromBuffer(BufferI buffer, int index) {

		Class type = buffer.getType();

		if (type == int.class) {
			// The primitive values are boxed, for example int to Integer, which is what the
			// instanceof checks and casts in UdsAttributeInstance rely on.
			return new NumberOrString(buffer.getInt(index));
		} else if (type == float.class) {
			return new NumberOrString(buffer.getFloat(index));
		} else if (type == double.class) {
			return new NumberOrString(buffer.getDouble(index));
		} else if (type == long.class) {
			return new NumberOrString(buffer.getLong(index));
		} else if (type == short.class) {
			return new NumberOrString(buffer.getShort(index));
		} else if (type == String.class) {
			return new NumberOrString(buffer.getString(index));
		}

		return null;
	}

	private Status collectBuffersAndKeyBuffers(SampleSet sampleSet, List<BufferI> buffers,
	  List<String> attributeNameKeys, List<BufferI> keyBuffers) {

		// Only the first sample of the set is read; the other samples are not looked at.
		Sample sample = sampleSet.getSample(0);
		List<BufferI> allBuffers = new ArrayList<>(sample.getBufferSet().toCollection());

		Iterator<BufferI> bufferIterator = allBuffers.iterator();
		while (bufferIterator.hasNext()) {
			
			BufferI buffer = bufferIterator.next();

			// Membership is by exact buffer name, so every buffer lands in exactly one of the two
			// output lists.
			if (attributeNameKeys.contains(buffer.getName())) {
				keyBuffers.add(buffer);
			} else {
				buffers.add(buffer);
			}
		}

		// все буферы должны быть одинакового размера
		Set<Integer> differentBufferSizes = new HashSet<>();

		Iterator<BufferI> iterator = allBuffers.iterator();
		while (iterator.hasNext()) {
			// Key buffers take part in the size check too; sizes are compared after a cast to int.
			differentBufferSizes.add((int) iterator.next().getSize());
		}
		if (differentBufferSizes.size() > 1) {
			String errorMessage = "Writing non-equal buffers not supported";
			LOGGER.error(errorMessage);
			return Status.fromError(errorMessage);
		}

		return Status.fromSuccess();
	}

	private Status createAttributeInfoList(DataStructure dataStructure, List attributes,
	  List<String> attributeNameKeys) {

		return Status.fromError("");
	}

	/**
	 * Значение из буфера: число или строка
	 */
	private static class NumberOrString {

		private String string_;

		private Number number_;

		private boolean isString_ = false;

		NumberOrString(Number number) {
			number_ = number;
		}

		NumberOrString(String string) {
			string_ = string;
			isString_ = true;
		}

		boolean isString() {
			return isString_;
		}

		String getString() {
			return string_;
		}

		Number getNumber() {
			return number_;
		}

		/**
		 * The kind of this object decides the comparison: a string compares strings and a number
		 * compares numbers. Number.equals also depends on the boxed type, so Integer 1 is not
		 * equal to Long 1. The key tuples rely on this when they are compared with List.equals.
		 */
		@Override
		public boolean equals(Object obj) {
			
			if (!(obj instanceof NumberOrString)) {
				return false;
			}
			
			NumberOrString target = (NumberOrString) obj;
			boolean equals;
			if (isString_) {
				if (string_ == null) {
					equals = target.string_ == null;
				} else {
					equals = string_.equals(target.string_);
				}
				
			} else {
				if (number_ == null) {
					equals = target.number_ == null;
				} else {
					equals = number_.equals(target.number_);
				}
			}
			
			return equals;
		}

		@Override
		public int hashCode() {
			
			return isString_ ? string_.hashCode() : number_.hashCode();
		}
	}

	/**
	 * Экземпляр атрибута: список значений, который для записи в UDS преобразуется в массив
	 * подходящего типа. Строковые значения в буфер не преобразуются.
	 */
	private static class UdsAttributeInstance {

		/**
		 * All elements of one instance come from one buffer, so they share a single boxed type.
		 */
		private final List<NumberOrString> elements_ = new ArrayList<>();

		UdsAttributeInstance() {
		}

		UdsAttributeInstance(NumberOrString oneElement) {
			elements_.add(oneElement);
		}

		void addElement(NumberOrString element) {
			elements_.add(element);
		}

		int size() {
			return elements_.size();
		}

		java.nio.Buffer toBuffer() {

			// An empty instance has nothing to write, and string instances have no buffer form.
			if (elements_.isEmpty()) {
				return null;
			}

			NumberOrString firstElement = elements_.get(0);
			if (firstElement.isString()) {
				return null;
			}

			java.nio.Buffer buffer = null;

			Number number = firstElement.getNumber();
			// The buffer type is picked from the first element only; for example, [Integer 5,
			// Integer 7] becomes a direct IntBuffer holding 5 and 7.
			if (number instanceof Double) {
				buffer = Buffers.newDirectDoubleBuffer(toDoubleArray());
			} else if (number instanceof Float) {
				buffer = Buffers.newDirectFloatBuffer(toFloatArray());
			} else if (number instanceof Long) {
				buffer = Buffers.newDirectLongBuffer(toLongArray());
			} else if (number instanceof Short) {
				buffer = Buffers.newDirectShortBuffer(toShortArray());
			} else if (number instanceof Integer) {
				buffer = Buffers.newDirectIntBuffer(toIntArray());
			}

			return buffer;
		}

		private double[] toDoubleArray() {

			// Each element is cast to the boxed type matched in toBuffer and unboxed in list
			// order; the same pattern is used by the float, long, short and int variants below.
			double[] doubleArray = new double[elements_.size()];
			int index = 0;

			Iterator<NumberOrString> iterator = elements_.iterator();
			while (iterator.hasNext()) {
				NumberOrString numberOrString = iterator.next();
				Number number = numberOrString.getNumber();
				doubleArray[index] = (Double) number;
				index++;
			}

			return doubleArray;
		}

		private float[] toFloatArray() {

			float[] floatArray = new float[elements_.size()];
			int index = 0;

			Iterator<NumberOrString> iterator = elements_.iterator();
			while (iterator.hasNext()) {
				NumberOrString numberOrString = iterator.next();
				Number number = numberOrString.getNumber();
				floatArray[index] = (Float) number;
				index++;
			}

			return floatArray;
		}

		private long[] toLongArray() {

			long[] longArray = new long[elements_.size()];
			int index = 0;

			Iterator<NumberOrString> iterator = elements_.iterator();
			while (iterator.hasNext()) {
				NumberOrString numberOrString = iterator.next();
				Number number = numberOrString.getNumber();
				longArray[index] = (Long) number;
				index++;
			}

			return longArray;
		}

		private short[] toShortArray() {

			short[] shortArray = new short[elements_.size()];
			int index = 0;

			Iterator<NumberOrString> iterator = elements_.iterator();
			while (iterator.hasNext()) {
				NumberOrString numberOrString = iterator.next();
				Number number = numberOrString.getNumber();
				shortArray[index] = (Short) number;
				index++;
			}

			return shortArray;
		}

		private int[] toIntArray() {

			int[] intArray = new int[elements_.size()];
			int index = 0;

			Iterator<NumberOrString> iterator = elements_.iterator();
			while (iterator.hasNext()) {
				NumberOrString numberOrString = iterator.next();
				Number number = numberOrString.getNumber();
				intArray[index] = (Integer) number;
				index++;
			}

			return intArray;
		}

	}

	/**
	 * An ordered list of the instances of one attribute; list order gives the order in which
	 * instance numbers are assigned on writing.
	 */
	private static class UdsAttributeInstances
	  extends ArrayList<UdsAttributeInstance>
	{

		private static final long serialVersionUID = 1253614819320987912L;
	}
}
