/*
 * Holds the one "Location" setting of a directory-backed database and returns FileProtocol as its
 * protocol. The location is stored as a string property under that key, and every getter and
 * setter here reads or writes through it.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.IOProtocol;

public class FileDBConfig extends DBConfig {

  @Override
  protected void setEmptyProperties() {
    // FileDataBase.ROOT is set by FileDataBase's static initializer: it is the first root from
    // File.listRoots, or the separator when there are no roots.
    setProperty( "Location", FileDataBase.ROOT );
  }

  @Override
  public PropertyType getPropertyType( String propertyName ) {
    return propertyName.equals( "Location" ) ? PropertyTypes.PATH_TO_DIRECTORY : super.getPropertyType( propertyName );
  }
  
  @Override
  public IOProtocol getProtocol() {
    return FileProtocol.instance();
  }
  
  @Override
  public String getLocation() {
    return (String) getProperty( "Location" );
  }
  
  @Override
  public void setReader( ReaderI reader ) {
    // nothing to do
  }
  
  @Override
  public void setWriter( WriterI writer ) {
    // nothing to do
  }
  
  @Override
  public void setLocation( String directoryPath ) {
    setProperty( "Location", directoryPath );
  }

  @Override
  public void reconfigure( URI uri ) throws IOException {
    // new File(URI) accepts only hierarchical file URIs and throws IllegalArgumentException for
    // others. A URI that is not an existing directory leaves the location unchanged.
    File file = new File( uri );
    if (file.isDirectory()) {
      setLocation( file.getCanonicalPath() );
    }
  }

  @Override
  public String getCanonicalLocation() throws IOException {
    String path = getLocation();
    // The path is resolved on each call, so relative parts come out resolved and the stored value
    // stays as it is.
    return ( new File(path) ).getCanonicalPath();
  }

}
