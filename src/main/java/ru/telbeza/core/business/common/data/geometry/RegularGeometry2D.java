/*
 * Describes a regular two-dimensional grid of key pairs by a minimum, a value count and a step per
 * dimension, and maps between flat point indices and key pairs without storing any keys. Points
 * are ordered with key2 varying fastest, so getKey1/getKey2 and both indexOf methods are inverses
 * over the grid. Each dimension's AttributeDesc carries its type, int or long, and the long
 * getters and indexOf(long,long) read the int or the long minimum according to it; the setBounds
 * overloads fill those minima. Two lazily built inner buffers expose the keys through BufferI by
 * calling back into the grid, and the same descriptions hold key names, legacy names and attribute
 * types.
 */
package ru.telbeza.core.business.common.data.geometry;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Request;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;

/**
 * Class that implements a reqular 2-dimensional grid.
 * <p>
 * The coordinates are supposed to be sortered in a ascending way.
 *
 */
public class RegularGeometry2D extends Geometry2D {

  private static final Logger LOGGER = Logger.getLogger(RegularGeometry2D.class);

  /**
   * Grid shape per dimension: first coordinate as int, number of values and distance between
   * consecutive values; the maximum is derived as min + step*(count-1), e.g. min 10, count 5, step
   * 2 gives 18.
   */
  private int minKey1_, nbKey1Values_, key1Step_;
  private int minKey2_, nbKey2Values_, key2Step_;
  /**
   * Long minima, written only by the long setBounds and read only where the matching description's
   * type is not int.
   */
  private long minlKey1_, minlKey2_;
  /**
   * Created on first request by getKey1Buffer/getKey2Buffer and reused afterwards.
   */
  private Key1Buffer key1Buf_;
  private Key2Buffer key2Buf_;

  /**
   * The description's type decides whether the long getters read the int or the long minimum; each
   * constructor replaces these defaults with its own type choice.
   */
  protected AttributeDesc key1Description_ = new AttributeDesc(null,int.class,true);
  protected AttributeDesc key2Description_ = new AttributeDesc(null,int.class,true);
  
  /**
   * Constructs a regular 2 dimensionals grid.
   */
  public RegularGeometry2D(int minKey1, int nbKey1Values, int key1Step,
      int minKey2, int nbKey2Values, int key2Step) {
    super();
    key1Description_ = new AttributeDesc(null,int.class,true);
    key2Description_ = new AttributeDesc(null,int.class,true);
    setBounds(minKey1, nbKey1Values, key1Step, minKey2, nbKey2Values, key2Step);
  }
 
  /**
   * Key1 is long and key2 int; the int minKey2 widens to long, so Java picks the long setBounds
   * overload, which stores it in both minKey2_ and minlKey2_.
   */
  public RegularGeometry2D(long minKey1, int nbKey1Values, int key1Step,
        int minKey2, int nbKey2Values, int key2Step) {
    super();
    key1Description_ = new AttributeDesc(null,long.class,true);
    key2Description_ = new AttributeDesc(null,int.class,true);
    setBounds(minKey1, nbKey1Values, key1Step, minKey2, nbKey2Values, key2Step);
  }
  

  /**
   * Constructs a regular 2 dimensionals grid. The steps are set to 1.
   */
  public RegularGeometry2D(int minKey1, int nbKey1Values,
                           int minKey2, int nbKey2Values) {
    super();
    key1Description_ = new AttributeDesc(null,int.class,true);
    key2Description_ = new AttributeDesc(null,int.class,true);
    setBounds(minKey1, nbKey1Values, minKey2, nbKey2Values);
  }

  /**
   * Both keys long; both descriptions are typed long, so the long getters read minlKey1_ and
   * minlKey2_.
   */
  public RegularGeometry2D(long minKey1, int nbKey1Values, int key1Step,
                          long minKey2, int nbKey2Values, int key2Step) {
   super();
   key1Description_ = new AttributeDesc(null,long.class,true);
   key2Description_ = new AttributeDesc(null,long.class,true);
   setBounds(minKey1, nbKey1Values, key1Step, minKey2, nbKey2Values, key2Step);

 }
  
  /**
   * Changes the bounds. The steps are also given.
   * The bounds will be supposed of the type int.
   */
  public void setBounds(int minKey1, int nbKey1Values, int key1Step, int minKey2, int nbKey2Values, int key2Step) {
    minKey1_ = minKey1;
    nbKey1Values_ = nbKey1Values;
    key1Step_ = key1Step;
    minKey2_ = minKey2;
    nbKey2Values_ = nbKey2Values;
    key2Step_ = key2Step;
  }
  
  /**
   * Changes the bounds. The minimum coordinates of both dimensions are long; the int minima read by
   * the int getters, indexOf and the profiles are set to them too.
   */
  public void setBounds(long minKey1, int nbKey1Values, int key1Step, long minKey2, int nbKey2Values, int key2Step) {
    // The int minima are (int) casts of the long values and equal them only while they fit in an
    // int; the int getters, indexOf(int,int), extract and the 1D profiles read only these.
    minKey1_ = (int) minKey1;
    minKey2_ = (int) minKey2;
    minlKey1_ = minKey1;
    nbKey1Values_ = nbKey1Values;
    key1Step_ = key1Step;
    minlKey2_ = minKey2;
    nbKey2Values_ = nbKey2Values;
    key2Step_ = key2Step;
  }
  
 

  /**
   * Changes the bounds.
   * The bounds will be supposed of the type int.
   * The step of the dimensions will be set to 1.
   */
  public void setBounds(int minKey1, int nbKey1Values,
      int minKey2, int nbKey2Values) {
    minKey1_ = minKey1;
    nbKey1Values_ = nbKey1Values;
    // Unit steps: the grid covers every integer from the minimum through minimum+count-1.
    key1Step_ = 1;
    minKey2_ = minKey2;
    nbKey2Values_ = nbKey2Values;
    key2Step_ = 1;
  }

  @Override
  public int getMinKey1() {
    return minKey1_;
  }
  
  @Override
  public long getLongMinKey1(){
	  // Chooses the minimum by the key1 description's type, so replacing that description through
	  // the key1 buffer switches which field is read.
	  return key1Description_.getType()==int.class?minKey1_:minlKey1_; 
  }
  
  @Override
  public int getMaxKey1() {
    return minKey1_+key1Step_*(nbKey1Values_-1);
  }
  
  @Override 
  public long getLongMaxKey1() {
	  return key1Description_.getType()==int.class?minKey1_+key1Step_*(nbKey1Values_-1):minlKey1_+key1Step_*(nbKey1Values_-1);
  }

  public int getSizeKey1() {
    return nbKey1Values_;
  }

  @Override
  public long getKey1(long index) {
	  // Row-major with key2 fastest: the row number is index/nbKey2Values_. Example: min 10, step
	  // 2, 4 key2 values, index 10 gives 10 + (10/4)*2 = 14. Long division, so a zero key2 count
	  // throws ArithmeticException.
	  return key1Description_.getType()==int.class?minKey1_+index/nbKey2Values_*key1Step_:minlKey1_+index/nbKey2Values_*key1Step_;
  }
  
  public boolean setKey1(long index, int value) {
    // The grid's keys are computed, not stored, so single keys cannot be written and the call
    // reports failure.
    return false;//not supported    
  }

  @Override
  public int getMinKey2() {
    return minKey2_;
  }


  @Override
  public long getLongMinKey2() {
    return key2Description_.getType()==int.class?minKey2_:minlKey2_;
  }
  
  @Override
  public int getMaxKey2() {
    return minKey2_+key2Step_*(nbKey2Values_-1);
  }
  

  @Override
  public long getLongMaxKey2() {
    return key2Description_.getType()==int.class?minKey2_+key2Step_*(nbKey2Values_-1):minlKey2_+key2Step_*(nbKey2Values_-1);
  } 


  public int getSizeKey2() {
    return nbKey2Values_;
  }

  @Override
  public long getKey2(long index) {
	  // Column number is index modulo the key2 count; with min 0, step 3 and 4 values, index 10
	  // gives 0 + (10%4)*3 = 6, so index 10 is the point (14, 6).
	  return key2Description_.getType()==int.class?minKey2_+index%nbKey2Values_*key2Step_:minlKey2_+index%nbKey2Values_*key2Step_;
  }

  public boolean setKey2(long index, int value) {
    return false;//not supported
  }

  
  /**
   * Builds a grid with geom2D's steps holding its grid points that fall inside the requested
   * rectangle; only the int getters are read, so long-typed grids are handled through their int
   * minima.
   */
  public static RegularGeometry2D extract(RegularGeometry2D geom2D, Geometry2DRequest subRect) {
    /** todo:assert geom2D contains rect*/
    int k1Step = geom2D.getKey1Step();
    int k2Step = geom2D.getKey2Step();
    // Rounds the key1 minimum up to the next grid line of geom2D. Java's % keeps the dividend's
    // sign and the outer %k1Step folds both signs into 0..k1Step-1: with grid min 10 and step 3,
    // 14 gives (3-1)%3=2 so 16, and 8 gives (3-(-2))%3=2 so 10; an aligned value stays unchanged.
    int alignedMinKey1 = subRect.getMinKey1() + ((k1Step - (subRect.getMinKey1()-geom2D.getMinKey1())%k1Step)%k1Step);
    int alignedMinKey2 = subRect.getMinKey2() + ((k2Step - (subRect.getMinKey2()-geom2D.getMinKey2())%k2Step)%k2Step);
    // Rounds the maximum down to a grid line; adding k1Step before the second % makes the
    // remainder non-negative, e.g. 20 gives (1+3)%3=1, so 19, which with aligned min 16 yields
    // (19-16)/3+1 = 2 values.
    int alignedMaxKey1 = subRect.getMaxKey1() - (((subRect.getMaxKey1()-geom2D.getMinKey1())%k1Step + k1Step)%k1Step);
    int alignedMaxKey2 = subRect.getMaxKey2() - (((subRect.getMaxKey2()-geom2D.getMinKey2())%k2Step + k2Step)%k2Step);
    return new RegularGeometry2D(alignedMinKey1,
                                 ((alignedMaxKey1-alignedMinKey1)/k1Step)+1,
                                 k1Step,
                                 alignedMinKey2,
                                 ((alignedMaxKey2-alignedMinKey2)/k2Step)+1,
                                 k2Step);
  }

  public static RegularGeometry2D createGridReferential(IrregularGeometry2D ref2d) {
	  // The key1 buffer's type picks int or long arithmetic; either way the result is a unit-step
	  // grid spanning the bounding box of the irregular keys, so every irregular point has an
	  // index in it. Example: key1 in 3..7 gives 5 values starting at 3.
	  if(ref2d.getKey1Buffer().getAttributeDesc().getType()==int.class){
    int mink1 = ref2d.getMinKey1();
    int mink2 = ref2d.getMinKey2();
    int maxk1 = ref2d.getMaxKey1();
    int maxk2 = ref2d.getMaxKey2();
    return new RegularGeometry2D(mink1, maxk1 - mink1 + 1, mink2,
                                 maxk2 - mink2 + 1);
	  }else{
		long mink1 = ref2d.getLongMinKey1();
	    long mink2 = ref2d.getLongMinKey2();
	    long maxk1 = ref2d.getLongMaxKey1();
	    long maxk2 = ref2d.getLongMaxKey2();
	    // Counts are cast to int, so each extent must fit in an int; key2 is typed long here too,
	    // whatever its own description says.
	    return new RegularGeometry2D(mink1, (int)(maxk1 - mink1 + 1),1, mink2,
	                                 (int)(maxk2 - mink2 + 1),1);  
	  }
  }

  public int getKey1Step() {
    return key1Step_;
  }

  public int getKey2Step() {
    return key2Step_;
  }

  public long getCapacity() {
    // Widening before the multiply keeps the product from overflowing int, e.g. 50000 by 50000
    // points.
    return (long)nbKey1Values_ * nbKey2Values_;
  }

  public int getNbValuesForKey1(int k1) {
    // Every key1 row holds the full set of key2 values, so k1 does not matter.
    return nbKey2Values_;
  }

  public int getNbValuesForKey2(int k2) {
    return nbKey1Values_;
  }

public Sample invokeRequest(Request req, BufferSet bufs) throws DataAccessException {
  // Hands the grid to the request, which decides how to read it and the given buffers.
  return req.applyTo(this, bufs);
}


  /**
   * Returns -1 unless both keys lie within bounds and on a step boundary. The multiply happens
   * before the division by key1Step_, which gives the same row offset because the difference is
   * already a multiple of the step; the sum is computed in int, then widened. With the grid above,
   * (14, 6) gives 6/3 + 4*4/2 = 10, matching getKey1/getKey2.
   */
  public long indexOf(int key1, int key2) {
    return 
        ((key1>= minKey1_ && key1<=minKey1_+key1Step_*(nbKey1Values_-1)) && 
         (key2>= minKey2_ && key2<=minKey2_+key2Step_*(nbKey2Values_-1)) &&
         ((key1-minKey1_)%key1Step_==0 && (key2-minKey2_)%key2Step_==0)
        )?((key2-minKey2_)/key2Step_)+nbKey2Values_*(key1-minKey1_)/key1Step_:-1;
  }
  
  public Geometry1D getValuesForKey1(int k1) {
    // The key2 axis as a 1D grid; identical for every k1 since the grid is rectangular.
    return new RegularGeometry1D(minKey2_,getNbValuesForKey1(k1),key2Step_);
  }

  public Geometry1D getValuesForKey2(int k2) {
    return new RegularGeometry1D(minKey1_,getNbValuesForKey2(k2),key1Step_);
  }

  public boolean isRegular() {
    return true;
  }

  /** Non multiton : an array is created and returned */
  public long[] getLongKey1Table() {
	  long capacity = getCapacity();
	  // Java arrays are indexed by int, so grids with more points than Integer.MAX_VALUE get null
	  // instead of a table.
	  if(capacity>Integer.MAX_VALUE){
		  return null;
	  }  
	  long[] result = new long[(int)capacity];
	  for (int i=0; i<capacity; i++) {
		  // Entry i holds the key1 of point i, so each key1 repeats nbKey2Values_ times in a row.
		  result[i] = getKey1(i);
	  }
    return result;
  }
  
  public int[] getKey1Table() {
	  long capacity = getCapacity();
	  if(capacity>Integer.MAX_VALUE){
		  return null;
	  }  
	  int[] result = new int[(int)capacity];
	  for (int i=0; i<capacity; i++) {
		  // Narrowed to int; long-typed key1 values outside the int range are truncated.
		  result[i] = (int)getKey1(i);
	  }
	  return result;
  }

  
  /** Non multiton : an array is created and returned*/
  public long[] getLongKey2Table(){
	  long capacity = getCapacity();
	  if(capacity>Integer.MAX_VALUE){
		  return null;
	  }  
	  long[] result = new long[(int)capacity];
	  for (int i=0; i<capacity; i++) {
		  // Key2 cycles through its values once per key1 row.
		  result[i] = getKey2(i);
	  }
    return result;
  }
  
  public int[] getKey2Table() {
	  long capacity = getCapacity();
	  if(capacity>Integer.MAX_VALUE){
		  return null;
	  }  
	  int[] result = new int[(int)capacity];
	  for (int i=0; i<capacity; i++) {
		  result[i] = (int)getKey2(i);
	  }
	  return result;
  }

  public boolean expandWith(int key1, int key2) {
    // The grid cannot grow, so a point is accepted only when it already lies on the grid, within
    // bounds and on a step boundary.
    return key1>=getMinKey1() && key1<=getMaxKey1() && (key1-getMinKey1())%key1Step_==0 &&
        key2>=getMinKey2() && key2<=getMaxKey2() && (key2-getMinKey2())%key2Step_==0;
  }
  
  @Override
  public BufferI getKey1Buffer() {
    // Built once on demand; later calls return the same buffer, which holds no key data of its
    // own.
    if (key1Buf_==null) key1Buf_ = new Key1Buffer();
    return key1Buf_;
  }

  @Override
  public BufferI getKey2Buffer() {
    if (key2Buf_==null) key2Buf_ = new Key2Buffer();
    return key2Buf_;
  }
  
  
//////////////////////// Inner classes for the key buffers //////////////////
  
  /** Inner class for the key buffer */
  private class Key1Buffer extends RegularGeometryBuffer {
    
    @Override
    public String getName() {
      return RegularGeometry2D.this.getKey1Name();
    }
    
    @Override
    public void setName(String name) {
      // Renames key1 on the grid while keeping key2's name, then uses the name as attribute type
      // when none is set yet.
      RegularGeometry2D.this.setKeyNames(name,RegularGeometry2D.this.getKey2Name());
      if (getAttributeType()==null || getAttributeType().length()<=0)
        setAttributeType(name);
    }
    
    @Override
    public String getLegacyKey() {
      return RegularGeometry2D.this.getLegacyKey1Name();
    }

    @Override
    public void setLegacyKey(String legacyKey) {
      RegularGeometry2D.this.setLegacyKeyNames(legacyKey,RegularGeometry2D.this.getLegacyKey2Name());
    }
    
    @Override
    public boolean isKey() {
      return true;
    }
    
    @Override
    public void setKey(boolean bool) {
      // Nothing to do : it is always a key
    }
    
    @Override
    public long getSize() {
      // Every point carries one key1 value, so the buffer is as long as the grid.
      return RegularGeometry2D.this.getCapacity();
    }
    
    @Override
    public int getInt(long i) {
      return (int)RegularGeometry2D.this.getKey1(i);
    }
    
    @Override
    public int[] toIntArray() {
      return RegularGeometry2D.this.getKey1Table();
    }
    
    @Override
    public long[] toLongArray() {
    	return RegularGeometry2D.this.getLongKey1Table();
    }

    @Override
    public AttributeDesc getAttributeDesc() {
      return key1Description_;
    }

    @Override
    public void setAttributeDesc(AttributeDesc attDesc) {
      // Replaces the description shared with the grid, which changes the key1 name, type and
      // attribute type the grid reports.
      key1Description_ = attDesc;
    }

    @Override
    public void setAttributeType(String attType) {
      key1Description_.setAttrType(attType);
    }

    @Override
    public String getAttributeType() {
      return key1Description_.getAttrType();
    }
  } // class Key1Buffer

  /** Inner class for the key buffer */
  private class Key2Buffer extends RegularGeometryBuffer {
    
    @Override
    public String getName() {
      return RegularGeometry2D.this.getKey2Name();
    }
    
    @Override
    public void setName(String name) {
      // Renames key2 while keeping key1's name; an empty attribute type is filled from the name.
      RegularGeometry2D.this.setKeyNames(RegularGeometry2D.this.getKey1Name(),name);
      if (getAttributeType()==null || getAttributeType().length()<=0)
        setAttributeType(name);
    }
    
    @Override
    public String getLegacyKey() {
      return RegularGeometry2D.this.getLegacyKey2Name();
    }

    @Override
    public void setLegacyKey(String legacyKey) {
      RegularGeometry2D.this.setLegacyKeyNames(RegularGeometry2D.this.getLegacyKey1Name(),legacyKey);
    }
    
    @Override
    public boolean isKey() {
      return true;
    }
    
    @Override
    public void setKey(boolean bool) {
      // Nothing to do : it is always a key
    }
    
    @Override
    public long getSize() {
      return RegularGeometry2D.this.getCapacity();
    }
    
    @Override
    public int getInt(long i) {
      return (int)RegularGeometry2D.this.getKey2(i);
    }
    
    @Override
    public long getLong(long i) {
    	// Unlike getInt, returns the key2 value without narrowing.
    	return  RegularGeometry2D.this.getKey2(i);
    }
    
    @Override
    public int[] toIntArray() {
      return RegularGeometry2D.this.getKey2Table();
    }
    
    @Override
    public long[] toLongArray() {
    	return RegularGeometry2D.this.getLongKey2Table();
    }
    
    @Override
    public AttributeDesc getAttributeDesc() {
      return key2Description_;
    }

    @Override
    public void setAttributeDesc(AttributeDesc attDesc) {
      key2Description_ = attDesc;
    }
    
    @Override
    public void setAttributeType(String attType) {
      key2Description_.setAttrType(attType);
    }

    @Override
    public String getAttributeType() {
      return key2Description_.getAttrType();
    }
    
  } // class Key2Buffer

/////////////////// KEY NAMES ////////////////////////

  @Override
  public String getKey1Name() {
    return key1Description_.getName();
  }

  @Override
  public String getKey2Name() {
    return key2Description_.getName();
  }

  @Override
  public void setKeyNames(String key1Name, String key2Name) {
    key1Description_.setName(key1Name);
    key2Description_.setName(key2Name);
  }

/////////////////// KEY NAMES FOR LEGACY SOURCE DATA ////////////////////////

  @Override
  public String getLegacyKey1Name() {
    return key1Description_.getLegacyName();
  }

  @Override
  public String getLegacyKey2Name() {
    return key2Description_.getLegacyName();
  }

  @Override
  public void setLegacyKeyNames(String key1Name, String key2Name) {
    key1Description_.setLegacyName(key1Name);
    key2Description_.setLegacyName(key2Name);
  }

/////////////////// ATTRIBUTES TYPE (Domain name) //////////////////////////

  @Override
  public String getAttributeTypeKey1() {
    return key1Description_.getAttrType();
  }

  @Override
  public String getAttributeTypeKey2() {
    return key2Description_.getAttrType();
  }

  @Override
  public void setAttributeTypeKeys(String attTypeKey1, String attTypeKey2) {
    key1Description_.setAttrType(attTypeKey1);
    key2Description_.setAttrType(attTypeKey2);
  }
    

  ////////////////// DATA STRUCTURE /////////////////////////
  
  @Override
  public DataStructure getStructure() {
    // A new structure with key1 before key2, the order updateStructure expects its geometric key
    // fields in.
    DataStructure result = new DataStructure();
    result.addField(key1Description_);
    result.addField(key2Description_);
    return result;
  }
  
  @Override
  public void updateStructure(DataStructure struct) throws DataConsistencyException{
    AttributeDesc[] keys = struct.getGeometricKeyFields(); 
    // Exactly two geometric keys are required, the first matched to key1 and the second to key2.
    if (keys.length!=2) {
      String msg = "Cannot update a Geometry2D with a DataStructure that has not exactly 2 key fields";
      LOGGER.error(msg);
      throw new DataConsistencyException(msg);
    }
    // An unnamed key adopts the structure's name; a named one must match exactly. Key1 is settled
    // before key2 is checked, so a key2 mismatch can leave key1 newly named when the exception is
    // thrown.
    if (key1Description_.getName()==null) key1Description_.setName(keys[0].getName());
    else if (!key1Description_.getName().equals(keys[0].getName())) {
      String msg = "The Geometry2D already has a key1 name ('"+key1Description_.getName()+"') that does not match '"+keys[0].getName()+"'.";
      LOGGER.error(msg);
      throw new DataConsistencyException(msg);
    }
    if (key2Description_.getName()==null) key2Description_.setName(keys[1].getName());
    else if (!key2Description_.getName().equals(keys[1].getName())) {
      String msg = "The Geometry2D already has a key2 name ('"+key2Description_.getName()+"') that does not match '"+keys[1].getName()+"'.";
      LOGGER.error(msg);
      throw new DataConsistencyException(msg);
    }
  }
@Override
public int getNbValuesForKey1(long k1) {
	// Same count as the int overload: every row holds all key2 values.
	return nbKey2Values_;
}

@Override
public int getNbValuesForKey2(long k2) {
	return nbKey1Values_;
}

@Override
public Geometry1D getValuesForKey1(long k1) {
	return null;
}

@Override
public Geometry1D getValuesForKey2(long k2) {
	return null;
}

@Override
public boolean setKey1(long index, long value) {
	return false;
}

@Override
public boolean setKey2(long index, long value) {
	return false;
}

@Override
public long indexOf(long key1, long key2) {
	// Minima are picked by the description types, and the bounds and row offset are computed in
	// long, with the division done before multiplying by the key2 count.
	long min1 = getLongMinKey1();
	long min2 = getLongMinKey2();
	return (key1>=min1 && key1<=min1+(long)key1Step_*(nbKey1Values_-1) &&
			key2>=min2 && key2<=min2+(long)key2Step_*(nbKey2Values_-1) &&
			(key1-min1)%key1Step_==0 && (key2-min2)%key2Step_==0)
			?((key2-min2)/key2Step_)+(long)nbKey2Values_*((key1-min1)/key1Step_):-1;
}

@Override
protected boolean expandWith(long key1, long key2) {
	// The long overload accepts no point at all, unlike expandWith(int,int).
	return false;
}

@Override
public Class<?>[] getKeysType() {
	Class<?>[] types = new Class<?>[getNbKeys()];
	// Key1's type comes first and key2's second, read from the same descriptions that steer the
	// int/long choice.
	types[0] = key1Description_.getType();
	types[1] = key2Description_.getType();
	return types;
}
  
  
}
