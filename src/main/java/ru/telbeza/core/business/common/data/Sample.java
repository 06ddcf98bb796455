package ru.telbeza.core.business.common.data;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.utils.Translator;

/**
 * Набор данных, состоящий из геометрии и цифровых данных.
 */
public final class Sample  {

	private static final Logger LOGGER = Logger.getLogger(Sample.class);
	private String name_;
	protected BufferSet bufferSet_;
	private Geometry geometry_;

	/**
	 * Режим доступа.
	 */
	private byte accessMode_ = ACCESS_RW;

	/**
	 * Режим чтения.
	 */
	public static final byte ACCESS_R = 0;

	/**
	 * Режим чтения/записи.
	 */
	public static final byte ACCESS_RW = 1;

	/**
	 * Конструктор.
	 */
	public Sample(BufferI buffer, Geometry geometry) {
		// The empty set must exist before addBuffer, which adds into bufferSet_; access mode is
		// still ACCESS_RW here, so the add always goes through.
		bufferSet_ = new BufferArray();
		addBuffer(buffer);
		geometry_ = geometry;
	}

	/**
	 * The given set is used as is, not copied, so later changes to it show in this Sample.
	 */
	public Sample(BufferSet buffers, Geometry geometry) {
		bufferSet_ = buffers;
		geometry_ = geometry;
	}

	/**
	 * Возвращает связанный набор буферов.
	 */
	public BufferSet getBufferSet() {
		return bufferSet_;
	}

	/**
	 * Возвращает первый буфер данных.<br>
	 * Этот метод является синонимом {@link #getBuffer(int) getBuffer(0)}.<br>
	 * For a DataSample, getting the first buffer or the buffer which has the index 0 is actually the same thing.
	 */
	public BufferI getBuffer() {
		// The first buffer in iteration order; returns null rather than throwing when the set is
		// empty.
		Iterator it = bufferSet_.iterator();
		if (it.hasNext())
			return (BufferI) it.next();
		else {
			LOGGER.debug("getBuffer() called on a DataSample without any buffer");
			return null;
		}
	}

	/**
	 * Возвращает буфер данных, соответствующий указанному индексу.
	 * @param index индекс возвращаемого буфера.
	 */
	public BufferI getBuffer(int index) {
		return bufferSet_.getBuffer(index);
	}

	/**
	 * Возвращает буфер данных, связанный с указанным идентификатором.
	 * @param bufID идентификатор буфера.<br>
	 * Существует другой метод, принимающий дескриптор атрибута как входной параметр.
	 */
	public BufferI getBuffer(String bufID) {
		return bufferSet_.getBuffer(bufID);
	}
	
	/**
	 * Возвращает кол-во буферов с указанным именем атрибута.
	 * @param attrID имя атрибута.
	 */
	public int getAttributeCount(String attrID) {
		int count = 0;
		// Counts every buffer whose name equals attrID, so duplicates are counted; attrID must not
		// be null.
		for (int i = bufferSet_.size() - 1; i >= 0; i--)
			if (attrID.equals(bufferSet_.getBuffer(i).getName()))
				count++;
		return count;
	}

	/**
	 * Возвращает данные, имея дескриптор данных.
	 */
	public BufferI getBuffer(AttributeDesc attDesc) {
		return bufferSet_.getBuffer(attDesc);
	}

	/**
	 * Задает единственный объект в наборе данных образца (другие объекты удалены).<br>
	 * This method silently fails when the data are read-only.
	 * @param buffer buffer переданный параметром, вставлен на место
	 * всех существующих BufferI
	 * @see #ACCESS_R ACCESS_R
	 */
	public void setBuffer(BufferI buffer) {
		if (accessMode_ != ACCESS_RW) {
			LOGGER.error("Cannot set buffer, the DataSample is read-only");
			return;
		}

		// A fresh set replaces the old one, so a set obtained earlier from getBufferSet keeps its
		// old buffers.
		bufferSet_ = new BufferArray();
		bufferSet_.addBuffer(buffer);
	}

	/**
	 * Заменяет bufferSet связанный с этим образцом на переданный в качестве аргумента.<br>
	 * This method silently fails when the data are read-only.
	 * @param bufSet набор для связывания
	 * @see #ACCESS_R ACCESS_R
	 */
	public void setBufferSet(BufferSet bufSet) {
		if (accessMode_ != ACCESS_RW)
			LOGGER.error("Cannot set the buffer set, the DataSample is read-only");
		else
			bufferSet_ = bufSet;
	}

	/**
	 * Добавляет буфер.<br>
	 * This method silently fails when the data are read-only.
	 * @param buffer буфер для добавления.
	 * @see #ACCESS_R ACCESS_R
	 */
	public void addBuffer(BufferI buffer) {
		if (accessMode_ != ACCESS_RW) {
			LOGGER.error("Cannot add buffer, the DataSample is read-only");
		} else {
			bufferSet_.addBuffer(buffer);
		}
	}

	/**
	 * Удаляет буфер.<br>
	 * This method will fail when the data are read-only.
	 * @param buffer буфер для удаления.
	 * @see #ACCESS_R ACCESS_R
	 */
	public void removeBuffer(BufferI buffer) throws DataAccessException {
		// Unlike the setters, removal throws on read-only data instead of only logging.
		if (accessMode_ != ACCESS_RW) {
			LOGGER.error("Cannot remove buffer, the DataSample is read-only");
			throw new DataAccessException("Cannot remove buffer, the DataSample is read-only");
		}
		// Presence is checked by attribute descriptor, so a buffer whose descriptor is not in the
		// set is refused with an exception.
		if (bufferSet_.getBuffer(buffer.getAttributeDesc())!=null) {
			bufferSet_.removeBuffer(buffer);
		}
		else{
			throw new DataAccessException(Translator.translate("CANNOT_REMOVE_BUFFER"));
		}

	}

	/**
	 * Возвращает данные геометрии, связанные с этим образцом данных.
	 */
	public Geometry getGeometry() {
		return geometry_;
	}

	/**
	 * Not guarded by the access mode, unlike the buffer and name setters.
	 */
	public void setGeometry(Geometry geometry) {
		geometry_ = geometry;
	}

	/**
	 * Передает значения указанного ключа координат из геометрии связанных данных.
	 * @param keyName идентификатор ключа в секции геометрии.
	 * @return массив int в соответствии со значениями ключа.
	 */
	public int[] getKeyValues(String keyName) {
		return geometry_.getKeyValues(keyName);
	}

	/**
	 * Передает long значения координат указанного ключа, включенные
	 * в геометрию.
	 * @param keyName идентификатор ключа в секции геометрии.
	 * @return массив long в соответствии со значениями ключей.
	 */
	public long[] getLongKeyValues(String keyName) {
		return geometry_.getLongKeyValues(keyName);
	}

	/**
	 * Возвращает имя образца данных.
	 */
	public String getName() {
		return name_;
	}

	public void setName(String name) {
		if (accessMode_ == ACCESS_RW)
			name_ = name;
		else
			LOGGER.error("Cannot set name, the DataSample is read-only");
	}

	/**
	 * Возвращает количество точек, определенных геометрией данных.<br>
	 * @see getTotalItemCount()
	 */
	public long getNbPoints() {
		return getGeometry().getCapacity();
	}

	/**
	 * Возвращает общее количество экземпляров, представленных в этом объекте данных.<br>
	 * This computation uses only the first buffer.
	 */
	public long getTotalItemCount() {
		// Uses only the first buffer's size; 0 when there are no buffers, which may differ from
		// getNbPoints.
		return getBufferSet().size() == 0 ? 0 : getBuffer(0).getSize();
	}

	public int getNbAttributes() {
		return bufferSet_.size();
	}

	/**
	 * Возвращает объект, содержащий геометрию и данные выбранного атрибута.<br>
	 * Если затребованный атрибут не существует, возвращается null
	 * @param attrID значение атрибута которое интересует.
	 * @see AttributeDesc
	 */
	public AttributeData getAttributeData(String attrID) {
		BufferI buf = bufferSet_.getBuffer(attrID);
		return (buf == null) ? null : new AttributeData(geometry_, buf);
	}

	/**
	 * Returns an object containing the geometry and the data of the given attribute,
	 * or null if the attribute does not exist.
	 */
	public AttributeData getAttributeData(AttributeDesc attrDesc) {
		BufferI buf = bufferSet_.getBuffer(attrDesc);
		return (buf == null) ? null : new AttributeData(geometry_, buf);
	}

	/**
	 * Вернуть набор данных, содержащий геометрию и данные выбранного атрибута.<br>
	 * Если запрашиваемый атрибут не существует возвращается null.
	 * @param index  индекс интересуемого значения атрибута
	 */
	public AttributeData getAttributeData(int index) {
		BufferI buf = bufferSet_.getBuffer(index);
		return (buf == null) ? null : new AttributeData(geometry_, buf);
	}

	/**
	 * Извлекает данные, ограниченные критерием запроса.<br>
	 * Nota: Информация, связанная с данными, такая как их имя, не возвращается.
	 * @param req критерии для извлечения
	 */
	public Sample extract(Request req) throws DataAccessException {
		return geometry_.invokeRequest(req, bufferSet_);
	}

    public static Sample createRegularGeometry1DSampleFrom( BufferSet inputBuffers,
                                                            IrregularGeometry1D geom1d,
                                                            int stepKey) 
    {
		long mink = geom1d.getMinKey();
		long maxk = geom1d.getMaxKey();
        // Number of grid slots; for keys 10..30 with step 5, sizeK is (30-10)/5+1 = 5.
        long sizeK = (maxk - mink) / stepKey + 1;
		long n = geom1d.getCapacity();

        // Output buffers are sized for the full regular grid, so slots with no input point keep
        // whatever the new buffers hold.
        BufferSet output = BufferSet.createSizedPeerSet(inputBuffers, (int)sizeK);

        for( long i = 0; i < n; i += 1) {
            int k = geom1d.getKey(i);
            // Point i goes to slot (k-mink)/stepKey; key 20 with min 10 and step 5 lands in slot
            // 2.
            inputBuffers.exportDataSet( i, output, (k-mink)/stepKey);
        }

	    RegularGeometry1D regRef1d = new RegularGeometry1D( mink, (int)sizeK, stepKey);
	    regRef1d.setKeyName(geom1d.getKeyName());
	    regRef1d.setAttributeType(geom1d.getAttributeType());

	    return new Sample( output, regRef1d);
    }

    public static Sample createRegularGeometry2DSampleFrom( BufferSet inputBuffers,
                                                            IrregularGeometry2D geom2d,
                                                            int stepK1, int stepK2) 
    {
		long mink1 = geom2d.getMinKey1();
		long mink2 = geom2d.getMinKey2();
		long maxk1 = geom2d.getMaxKey1();
		long maxk2 = geom2d.getMaxKey2();
        long sizeK1 = (maxk1 - mink1) / stepK1 + 1;
        long sizeK2 = (maxk2 - mink2) / stepK2 + 1;
		long n = geom2d.getCapacity();
        // The product of the two sizes; cast to int below, so it must fit in an int.
        long size2d = sizeK1 * sizeK2;

        BufferSet output = BufferSet.createSizedPeerSet(inputBuffers, (int)size2d);

        for( long i = 0; i < n; i += 1) {
            long k1 = geom2d.getKey1(i);
            long k2 = geom2d.getKey2(i);

            // Row-major layout with key 2 varying fastest. The key-1 term multiplies by sizeK2
            // before dividing by stepK1, so it equals sizeK2*row only when the product divides
            // evenly; with sizeK2=3, step 2, k1-min=2 it gives 3.
            inputBuffers.exportDataSet( i, output, (k2-mink2)/stepK2 + sizeK2*(k1-mink1)/stepK1);
        }

	    RegularGeometry2D regRef2d = new RegularGeometry2D( mink1, (int)sizeK1, stepK1,
				                             mink2, (int)sizeK2, stepK2 );
	    regRef2d.setKeyNames(geom2d.getKey1Name(), geom2d.getKey2Name());
	    regRef2d.setAttributeTypeKeys(  geom2d.getAttributeTypeKey1(),
                                        geom2d.getAttributeTypeKey2());

	    return new Sample( output, regRef2d);
    }

    public static Sample createRegularGeometry1DSampleFrom( BufferSet inputBuf,
                                                            IrregularGeometry1D geom1d) 
    {
		long capacity = geom1d.getCapacity();
		// At least two points are needed to measure a step; fewer returns null.
		if( capacity < 2) {
			LOGGER.error("Cannot analyze a Geometry with a capacity of " + capacity);
			return null;
		}

		int stepK = 1;

		// шаг определяется по первому отличию соседних ключей
		int k = geom1d.getKey(0);
		int kPrev = k;
		boolean finished = false;
		for( long i = 1; !finished && i < capacity; i++) {
			k = geom1d.getKey(i);

			if( k != kPrev ) {
				stepK = k - kPrev;
				finished = true;
			}
			kPrev = k;
		}

        return createRegularGeometry1DSampleFrom( inputBuf, geom1d, stepK);
    }

    public static Sample createRegularGeometry2DSampleFrom( BufferSet inputBuf,
                                                            IrregularGeometry2D geom2d) 
    {
		long capacity = geom2d.getCapacity();
		if( capacity < 2) {
			LOGGER.error("Cannot analyze a Geometry with a capacity of " + capacity);
			return null;
		}

		// Clones are sorted so the geometry's own key tables keep their order.
		long k1Values[] = geom2d.getLongKey1Table().clone();
		long k2Values[] = geom2d.getLongKey2Table().clone();
		Arrays.sort(k1Values);
		Arrays.sort(k2Values);

        int n = k1Values.length;

		// шаг каждого ключа - минимальная разница между соседними отсортированными значениями
		int stepK1 = Integer.MAX_VALUE;
		int stepK2 = Integer.MAX_VALUE;
		// Starting from the first sorted value, so only gaps between actual values enter the
		// minimum.
		long lastK1 = k1Values[0];
		long lastK2 = k2Values[0];

		for( int i = 0; i < n; i++) {
			long k1 = k1Values[i];
			long k2 = k2Values[i];
			int step;
			if( k1 != lastK1) {
				step = (int)(k1 - lastK1);
				// Keeps the smallest gap between distinct sorted values; for 0,4,6 the gap is 2.
				stepK1 = ( step < stepK1 ) ? step : stepK1;
				lastK1 = k1;
			}
			if( k2 != lastK2) {
				step = (int)(k2 - lastK2);
				stepK2 = ( step < stepK2 ) ? step : stepK2;
				lastK2 = k2;
			}
		}
		// A key with a single value has no gap; its step is taken as 1.
		if( stepK1 == Integer.MAX_VALUE ) stepK1 = 1;
		if( stepK2 == Integer.MAX_VALUE ) stepK2 = 1;

        return createRegularGeometry2DSampleFrom( inputBuf, geom2d, stepK1, stepK2);
    }

	/**
	 * Возвращает объект DataStructure, описывающий поля геометрии и буферы
	 * этого образца данных.
	 */
	public DataStructure getDataStructure() {
		DataStructure result = new DataStructure();
		if (geometry_ != null)
			result.addFields(geometry_.getStructure().getFields());

		for (BufferI b : bufferSet_.toArray())
			result.addField(b.getAttributeDesc());

		return result;
	}

	/**
	 * Приводит геометрию и буферы-данные к описанным полям структуры.
	 * @param struct определяет запрашиваемую структуру для приведения к DataSample.
	 * @throws DataConsistencyException Если:
	 * <ul>
	 * <li>одно из полей не правильного типа</li>
	 * <li>существующие описания буфера не соотвествуют полям в пределах данной структуры.</li>
	 * </ul>
	 */
	public void updateStructure(DataStructure struct) throws DataConsistencyException {
		// The geometry is updated first, so it can already be changed when a buffer check below
		// throws.
		geometry_.updateStructure(struct);
		
		AttributeDesc[] fields = struct.getAttributeFields();

		// A size mismatch is only logged; with more fields than buffers, getBuffer(i) past the end
		// is reached in the loop.
		if (fields.length != getBufferSet().size())
			LOGGER.error("The structure of this DataSample does not match (by size) the specified structure");

		for (int i = 0; i < fields.length; i++) {
			AttributeDesc f = fields[i];
			BufferI b = getBuffer(i);
			if (f.getType() != b.getType()) {
				LOGGER.error("Type mismatch: the buffer #" + i + " contains " + b.getType()
						+ " data, but the specified structure has " + f.getType());
				throw new DataConsistencyException("Type mismatch in structures");
			}

			String name = f.getName();
			if (!name.equals(b.getName())) {
				// An unnamed buffer takes the structure's name and attribute type; a named buffer
				// with another name is an error.
				if (b.getName()!=null) {
					String msg = "Attribute name mismatch: existing buffer '" + b.getName() + "' != '" + name + "'";
					LOGGER.error(msg);
					throw new DataConsistencyException(msg);
				} else {
					b.setName(name);
					if (f.getAttrType()!=null) {
						b.setAttributeType(f.getAttrType());
					}
				}
			}
		}
	}

	/**
	 * Возвращает коллекцию, поддержанную этим образцом, содержащую
	 * (в качестве первых элементов) все буферы ключей геометрии,
	 * а затем буферы данных.
	 */
	public BufferSet asBufferSet() {

		// Geometry key buffers are exported first so they sit before the data buffers.
		BufferSet res = new BufferArray();

		if (geometry_ != null) {
			geometry_.exportAsBuffers(res);
		}

		BufferSetSample result = new BufferSetSample();
		result.addBufferSet(res);
		result.addBufferSet(getBufferSet());

		return result;
	}

	/**
	 * A view over this Sample: additions and removals made through it are applied to the Sample's
	 * own buffer set too.
	 */
	private class BufferSetSample extends BufferArray {

		private void addBufferSet(BufferSet set) {
			// Calls the superclass directly so filling the view does not add the buffers to the
			// Sample again.
			for (BufferI buf : set.toArray())
				super.addBuffer(buf);
		}

		/**
		 * {@inheritDoc}<br>
		 * This version also adds to the data buffers of the enclosing Sample.
		 */
		public void addAll(BufferSet set) {
			super.addAll(set);
			bufferSet_.addAll(set);
		}
		
		public void addBuffer(BufferI buf) {
			super.addBuffer(buf);
			bufferSet_.addBuffer(buf);
		}
		
		public void addBufferAt(BufferI buf, int index) {
			// In the view key buffers come first, so the data set index is shifted by their count.
			int dataIndex = index - (size() - bufferSet_.size());
			super.addBufferAt(buf, index);
			bufferSet_.addBufferAt(buf, dataIndex);
		}

		public void removeBuffer(BufferI buf) throws DataAccessException {
			// Only data buffers can be removed; geometry key buffers are not in bufferSet_ and are
			// refused.
			if ( bufferSet_.getBuffer(buf.getAttributeDesc())!=null) { // We also remove from the datasample the buffer.
				bufferSet_.removeBuffer(buf);
				super.removeBuffer(buf);
			}
			else{
				throw new DataAccessException("Cannot remove buffer, it doesn't exist in the data or it is inside the geometry.");
			}

		}
		
		public void removeBuffer(int index) throws DataAccessException{
			BufferI buf = super.getBuffer(index);
			removeBuffer(buf);
		}
		
		public void removeBuffer(String name) throws DataAccessException{
			BufferI buf = super.getBuffer(name);
			removeBuffer(buf);
		}
	}

	/**
	 * Builder class, used to create 2D samples.
	 */
	public static class Builder2D {

		/**
		 * Создает образец с irregular 2D геометрией.<br>
		 * The result has no buffers; you can add all the buffers you want 
		 * (to make the result match the geometry) in a later stage.
		 * @param key1Array int массив Ключа 1
		 * @param key2Array int массив Ключа 2
		 */
		public static Sample buildIrregular(int[] key1Array, int[] key2Array) {
			IrregularGeometry2D geom = new IrregularGeometry2D(key1Array, key2Array);
			return new Sample(new BufferArray(), geom);
		}

		/**
		 * Создает образец с регулярной 2D геометрией.
		 * @param minKey1   Минимальное значение для ключа 1
		 * @param nbKey1Values  Полное количество значений ключа 1..
		 * @param key1Step step ключа 1 в данных
		 * @param key2Step  Step ключа 2 в данных
		 * @param minKey2   Минимальное значение ключа 2
		 * @param nbKey2Values полное количество значений ключа 2
		 */
		public static Sample buildRegular(int minKey1, 
						int nbKey1Values, int key1Step, 
						int minKey2, int nbKey2Values, int key2Step) {
			RegularGeometry2D geom = new RegularGeometry2D( minKey1, nbKey1Values, key1Step, 
													  minKey2, nbKey2Values, key2Step);
			return new Sample(new BufferArray(), geom);
		}
	}
}
