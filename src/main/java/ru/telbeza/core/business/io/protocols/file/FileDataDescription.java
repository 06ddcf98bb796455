/*
 * Describes one file as a fixed set of named properties, whose keys and value types come from the
 * PROPERTIES table passed to the superclass. The data type and data name live in the "Data Type"
 * and "File name" entries. Property types are looked up first in the FileProtocol info provider,
 * then in the superclass.
 */
package ru.telbeza.core.business.io.protocols.file;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.file.attr.FileInfoProviderI;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class FileDataDescription extends DataDescription {

  public static final String DATA_TYPE_KEY = "Data Type";  
  public static final String FILE_NAME_KEY = "File name";
  
  /**
   * Each entry pairs a key with its Java value class and display type. FileDataBase also builds
   * its filter keys from these names, so adding a row also adds a filter key.
   */
  public static StaticProperty[] PROPERTIES = new StaticProperty[] {
    new StaticProperty( FILE_NAME_KEY, String.class, PropertyTypes.STRING, null, true ),
    new StaticProperty( "Path", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Size", Long.class, PropertyTypes.SIZE ),
    new StaticProperty( "Modification Date", GDate.class, PropertyTypes.GDATE ),
    new StaticProperty( "File Type", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Owner", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Group Ownership", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Access Mode", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Link Target", String.class, PropertyTypes.STRING ),
    new StaticProperty( "Visibility", String.class, PropertyTypes.STRING),
    new StaticProperty( "Read authorization", Status.class, PropertyTypes.STRING),
    new StaticProperty( "Write authorization", Status.class, PropertyTypes.STRING),
    new StaticProperty( DATA_TYPE_KEY, String.class, PropertyTypes.STRING )
  };

  public FileDataDescription() {
    super( PROPERTIES );
  }
  
  @Override
  public String getType() {
    return (String) getProperty( DATA_TYPE_KEY );
  }
  
  @Override
  public void setType( String type ) {
    setProperty( DATA_TYPE_KEY, type );
  }
  
  @Override
  public PropertyType getPropertyType( String propertyName ) {
    // A property with no value reports NONE, whatever type the table or the provider would give.
    if ( getProperty( propertyName ) == null ) {
      return PropertyTypes.NONE;
    }
    
    FileInfoProviderI fip = FileProtocol.instance().getFileInfoProvider();
    // The provider's type takes precedence; the superclass is asked only when the provider returns
    // null.
    PropertyType pt = fip.getPropertyType( propertyName );
    return pt != null ? pt : super.getPropertyType( propertyName );
  }
  
  @Override
  public String getDataName() {
    return (String) getProperty( FILE_NAME_KEY );
  }
  
  @Override
  public Object getProperty( String key ) {
    // "Data name" is an alias that reads the "File name" entry; every other key goes to the stored
    // properties.
    return "Data name".equals( key ) ? getDataName() : super.getProperty( key );
  }
  
}
