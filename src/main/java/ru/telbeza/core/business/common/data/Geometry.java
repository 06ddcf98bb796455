package ru.telbeza.core.business.common.data;

import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * This class describes the geometry of a Datablock (equivalent to the Trace Headers of a SEG format).
 */
public abstract class Geometry{
    /**
     * Returns the number of Samples(Traces) saved in the Data structure.
     * 
     * @return the number of stored Samples (Traces).
     */
    public abstract long getCapacity();

    /**
     * This method is used to retrieve Elements from the Geometry.
     * 
     * @param r the Request to process
     * @param b the BufferSet to apply the Request on
     * @return a new Sample initialized with the corresponding Elements.
     * @throws DataAccessException
     */
    protected abstract Sample invokeRequest(Request r, BufferSet b) throws DataAccessException;

    /**
     * Returns the global index of a given Element of the Geometry. This method is valid only for Geometry1D.
     * 
     * @param k the key which entry you want to know the global index
     * @return the global index or -1 if no Element found
     */
    public abstract long indexOf(long k);

    /**
     * Returns the global index of a given Element of the Geometry. This method is valid only for Geometry2D.
     * 
     * @param k1 key of the first dimension (typically the Inline number)
     * @param k2 key of the second dimension (typically the XLine number)
     * @return the global index or -1 if no Element found
     */
    public abstract long indexOf(long k1, long k2);

    /**
     * Returns the global index of a given Element of the Geometry. This method is valid only for Geometry3D.
     * 
     * @param k1 key of the first dimension (typically the Inline number)
     * @param k2 key of the second dimension (typically the XLine number)
     * @param k3 key of the third dimension (typically the Depth, time or other sort of key)
     * @return the global index or -1 if no Element found
     */
    public abstract long indexOf(long k1, long k2, long k3);
    
    /**
     * Method allowing to add a new key to the Geometry. If the key value is already defined in the corresponding localkey set, then do nothing. If 
     * k1 is not in the localkey set of dim 1, do nothing and return false.
     * 
     * @param k1 the first key
     * @return true if k1 was expanded, false otherwise
     */
    protected abstract boolean expandWith(long k1);
    
    /**
     * Method allowing to add to the Geometry a new couple of keys. If the keys values are already defined in the corresponding localkey set, then do 
     * nothing. If k1 is not in the localkey set of dim 1, do nothing and return false. If the k1 is ok but not k2, add only k1 (stay in the 
     * expansion mode) though the return value will be false. 
     * 
     * @param k1 the first key
     * @param k2 the second key
     * @return true if both k1 and k2 were expanded, false otherwise
     */
    protected abstract boolean expandWith(long k1, long k2);

    /**
     * Returns true if the geometry is regular.
     * 
     * @return true if the geometry is regular
     */
    public abstract boolean isRegular();

    /**
     * Returns the number of Keys used by the Geometry.
     * 
     * @return the number of Keys used
     */
    public abstract int getNbKeys();

    /**
     * Returns the Keys type. All types returned by method must be a numeric types (e.g. int.class or float.class...)<br>
     * This method can then be called to allow easier interfacing with GUI.
     * 
     * @return the types of the Keys
     */
    public abstract Class<?>[] getKeysType();

    /**
     * Returns the DataStructure corresponding to this Geometry.
     * 
     * @return the DataStructure corresponding to this Geometry
     */
    public abstract DataStructure getStructure();

    /**
     * This tells the Geometry that a new DataStructure now describes it.
     * 
     * @param ds the new DataStructure
     * @throws DataConsistencyException
     */
    public abstract void updateStructure(DataStructure ds) throws DataConsistencyException;

    /**
     * Returns the list of all keys values with a given ID
     * 
     * @param id the id of the Key to retrieve
     * @return the keyvalues
     */
    public abstract int[] getKeyValues(String id);
    
    /**
     * Returns the list of all keys values with a given ID in long format
     * 
     * @param id the id of the Key to retrieve
     * @return the keyvalues
     */
    public abstract long[] getLongKeyValues(String id);
    
    /**
     * Returns the {min,max} of a key with a given ID. This method will return values that were precisely set. By example, suppose your Geometry
     * contains elements with keys (3,5), (3,6), (5, 1) and (8,9). The bounds returned by this method will be {3,8}.
     * 
     * @param id the id of the Key to retrieve 
     * @return the bounds of this key
     */
    public abstract int[] getKeyBounds(String id);
    
    /**
     * Returns the {min,max} of a key with a given ID. This method will return values that were precisely set. By example, suppose your Geometry
     * contains elements with keys (3,5), (3,6), (5, 1) and (8,9). The bounds returned by this method will be {3,8}.
     * 
     * @param id the id of the Key to retrieve 
     * @return the bounds of this key
     */
    public abstract long[] getLongKeyBounds(String id);
    
    /**
     * Returns the key value for the given dimension at a given global index
     * 
     * @param dim index of the key, value must be between 0 and the number of keys set minus 1 (e.g. for a Geometry2D, 0 or 1).
     * @param index the global index of the Element
     * @return the key value or -1 if no Element at this index
     */
    public abstract int getKey(int dim, long index);
    
    /**
     * Returns the key value for the given dimension at a given global index
     * 
     * @param dim index of the key, value must be between 0 and the number of keys set minus 1 (e.g. for a Geometry2D, 0 or 1).
     * @param index the global index of the Element
     * @return the key value or -1 if no Element at this index
     */
    public abstract long getLongKey(int dim, long index);
    
    /**
     * Sets the value of the key at a given global index for a given dimension.
     * 
     * @param dim index of the key, value must be between 0 and the number of keys set minus 1 (e.g. for a Geometry2D, 0 or 1).
     * @param index the global index of the Element. If no element at this position, do nothing.
     * @param keyVal the key value to set at the given position
     * @return true if the key was set false otherwise
     */
    public abstract boolean setKey(int dim, long index, int keyVal);
    
    /**
     * Sets the value of the key at a given global index for a given dimension.
     * 
     * @param dim index of the key, value must be between 0 and the number of keys set minus 1 (e.g. for a Geometry2D, 0 or 1).
     * @param index the global index of the Element. If no element at this position, do nothing.
     * @param keyVal the key value to set at the given position
     * @return true if the key was set false otherwise
     */
    public abstract boolean setLongKey(int dim, long index, long keyVal);

    /**
     * Allows the Geometry to define buffers for geometric information if necessary. 
     * 
     * @param buffer the buffer list to add
     */
    protected abstract void exportAsBuffers(BufferSet buffer);
}
