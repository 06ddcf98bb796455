/*
 * Binds a value buffer to a geometry with one, two or three keys, so typed values can be read and
 * written by key instead of by position. The constructor stores the geometry in the one field that
 * matches its key count and keeps the buffer. Each accessor asks that geometry's indexOf for the
 * global index of its keys, then reads or writes the buffer at that index. Each accessor family
 * uses only its own geometry field, so its number of keys must match the key count of the geometry
 * given to the constructor.
 */
package ru.telbeza.core.business.common.data;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.Geometry3D;

/**
 * 
 * This class contains a data attribute (internal): a buffer of values addressed through a Geometry.
 * 
 */
public final class AttributeData{
    /**
     * Used to report a key count the constructor cannot handle, and a getGeometry call when no
     * geometry is set.
     */
    private static final Logger LOGGER = Logger.getLogger(AttributeData.class);
    // linked geometries. Only one should not be null
    private Geometry1D geom1d_;
    private Geometry2D geom2d_;
    private Geometry3D geom3d_;
    // storing data
    private BufferI buffer_;
    
    /**
     * Leaves every field null; if used, getGeometry would log an error and return null.
     */
    @SuppressWarnings("unused")
	private AttributeData(){}

    /**
     * Constructor.
     * 
     * @param g the geometry to associate with the attribute
     * @param b the buffer containing the data
     */
    public AttributeData(Geometry g, BufferI b){
        // The casts need a geometry reporting 1, 2 or 3 keys to be a Geometry1D, Geometry2D or
        // Geometry3D; otherwise the cast throws ClassCastException. For example, a count of 2
        // fills only geom2d_.
        switch (g.getNbKeys()){
            case 1:
                geom1d_ = (Geometry1D) g;
                break;
            case 2:
                geom2d_ = (Geometry2D) g;
                break;
            case 3:
                geom3d_ = (Geometry3D) g;
                break;
            // Any other count, such as 0 or 4, only logs, so no geometry field is set, though the
            // buffer below is still kept.
            default:
                LOGGER.error("Unsupported Geometry type, Attribute creation will be incomplete.");
                break;
        }
        // The buffer is stored on every path, including the unsupported one.
        buffer_ = b;
    }

    /**
     * Returns the Geometry linked to this attribute
     * 
     * @return the Geometry linked to this attribute
     */
    public Geometry getGeometry(){
        // Returns whichever field the constructor filled; with none set it logs and returns null.
        if(geom1d_ != null) return geom1d_;
        if(geom2d_ != null) return geom2d_;
        if(geom3d_ != null) return geom3d_;
        LOGGER.error("Called getGeometry() with no Geometry set for attribute.");
        return null;
    }

    /**
     * Returns the Buffer of this attribute
     * 
     * @return the Buffer of this attribute
     */
    public BufferI getBuffer(){
        return buffer_;
    }

    /**
     * Returns the ID of this attribute
     * 
     * @return the attribute ID
     */
    public String getID(){
        // The ID and type are not stored here; both are read from the buffer on each call.
        return buffer_.getName();
    }

    /**
     * Returns the Type of this Attribute
     * 
     * @return the Type of the Attribute
     */
    public Class getType(){
        return buffer_.getType();
    }

    // -----------------------------------------------
    // Dimension accessors
    // -----------------------------------------------
    // ----- one dimension -----
    // set
    public void setByte(int k, byte val){
        // The int key widens to long for indexOf, whose result is the global index, or -1 when no
        // element has that key. That value is passed to the buffer as is.
        buffer_.setByte(geom1d_.indexOf(k),val);
    }
    public void setShort(int k, short val){
        buffer_.setShort(geom1d_.indexOf(k),val);
    }
    public void setInt(int k, int val){
        buffer_.setInt(geom1d_.indexOf(k),val);
    }
    public void setFloat(int k, float val){
        buffer_.setFloat(geom1d_.indexOf(k),val);
    }
    public void setDouble(int k, double val){
        buffer_.setDouble(geom1d_.indexOf(k),val);
    }
    public void setLong(int k, long val){
        buffer_.setLong(geom1d_.indexOf(k),val);
    }
    public void setChar(int k, char val){
        buffer_.setChar(geom1d_.indexOf(k),val);
    }
    public void setString(int k, String val){
        buffer_.setString(geom1d_.indexOf(k),val);
    }
    // get
    public byte getByte(int k){
        // Getters use the same key-to-index mapping as the setters, so setByte(k, v) followed by
        // getByte(k) reaches the same slot in the buffer.
        return buffer_.getByte(geom1d_.indexOf(k));
    }
    public short getShort(int k){
        return buffer_.getShort(geom1d_.indexOf(k));
    }
    public int getInt(int k){
        return buffer_.getInt(geom1d_.indexOf(k));
    }
    public float getFloat(int k){
        return buffer_.getFloat(geom1d_.indexOf(k));
    }
    public double getDouble(int k){
        return buffer_.getDouble(geom1d_.indexOf(k));
    }
    public long getLong(int k){
        return buffer_.getLong(geom1d_.indexOf(k));
    }
    public char getChar(int k){
        return buffer_.getChar(geom1d_.indexOf(k));
    }
    public String getString(int k){
        return buffer_.getString(geom1d_.indexOf(k));
    }

    // ----- two dimensions -----
    // set
    public void setByte(int k1, int k2, byte val){
        // The pair (k1, k2) is turned into one global index by geom2d_, so these calls need an
        // attribute built from a geometry with two keys.
        buffer_.setByte(geom2d_.indexOf(k1,k2),val);
    }
    public void setShort(int k1, int k2, short val){
        buffer_.setShort(geom2d_.indexOf(k1,k2),val);
    }
    public void setInt(int k1, int k2, int val){
        buffer_.setInt(geom2d_.indexOf(k1,k2),val);
    }
    public void setFloat(int k1, int k2, float val){
        buffer_.setFloat(geom2d_.indexOf(k1,k2),val);
    }
    public void setDouble(int k1, int k2, double val){
        buffer_.setDouble(geom2d_.indexOf(k1,k2),val);
    }
    public void setLong(int k1, int k2, long val){
        buffer_.setLong(geom2d_.indexOf(k1,k2),val);
    }
    public void setChar(int k1, int k2, char val){
        buffer_.setChar(geom2d_.indexOf(k1,k2),val);
    }
    public void setString(int k1, int k2, String val){
        buffer_.setString(geom2d_.indexOf(k1,k2),val);
      
    }
    // get
    public byte getByte(int k1, int k2){
        // The index comes from the same two-key lookup the setters use.
        return buffer_.getByte(geom2d_.indexOf(k1,k2));
    }
    public short getShort(int k1, int k2){
        return buffer_.getShort(geom2d_.indexOf(k1,k2));
    }
    public int getInt(int k1, int k2){
        return buffer_.getInt(geom2d_.indexOf(k1,k2));
    }
    public float getFloat(int k1, int k2){
        return buffer_.getFloat(geom2d_.indexOf(k1,k2));
    }
    public double getDouble(int k1, int k2){
        return buffer_.getDouble(geom2d_.indexOf(k1,k2));
    }
    public long getLong(int k1, int k2){
        return buffer_.getLong(geom2d_.indexOf(k1,k2));
    }
    public char getChar(int k1, int k2){
        return buffer_.getChar(geom2d_.indexOf(k1,k2));
    }
    public String getString(int k1, int k2){
        return buffer_.getString(geom2d_.indexOf(k1,k2));
    }

    // ----- three dimensions -----
    // set
    public void setByte(int k1, int k2, int k3, byte val){
        // Three keys are turned into one global index by geom3d_, so these calls need an attribute
        // built from a geometry with three keys.
        buffer_.setByte(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setShort(int k1, int k2, int k3, short val){
        buffer_.setShort(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setInt(int k1, int k2, int k3, int val){
        buffer_.setInt(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setFloat(int k1, int k2, int k3, float val){
        buffer_.setFloat(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setDouble(int k1, int k2, int k3, double val){
        buffer_.setDouble(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setLong(int k1, int k2, int k3, long val){
        buffer_.setLong(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setChar(int k1, int k2, int k3, char val){
        buffer_.setChar(geom3d_.indexOf(k1,k2,k3),val);
    }
    public void setString(int k1, int k2, int k3, String val){
        buffer_.setString(geom3d_.indexOf(k1,k2,k3),val);
    }
    // get
    public byte getByte(int k1, int k2, int k3){
        // Reads the slot that the matching three-key setter writes.
        return buffer_.getByte(geom3d_.indexOf(k1,k2,k3));
    }
    public short getShort(int k1, int k2, int k3){
        return buffer_.getShort(geom3d_.indexOf(k1,k2,k3));
    }
    public int getInt(int k1, int k2, int k3){
        return buffer_.getInt(geom3d_.indexOf(k1,k2,k3));
    }
    public float getFloat(int k1, int k2, int k3){
        return buffer_.getFloat(geom3d_.indexOf(k1,k2,k3));
    }
    public double getDouble(int k1, int k2, int k3){
        return buffer_.getDouble(geom3d_.indexOf(k1,k2,k3));
    }
    public long getLong(int k1, int k2, int k3){
        return buffer_.getLong(geom3d_.indexOf(k1,k2,k3));
    }
    public char getChar(int k1, int k2, int k3){
        return buffer_.getChar(geom3d_.indexOf(k1,k2,k3));
    }
    public String getString(int k1, int k2, int k3){
        // Like the other getters, the value read is whatever the buffer holds at the index from
        // the geometry.
        return buffer_.getString(geom3d_.indexOf(k1, k2, k3));
    }
    
}
