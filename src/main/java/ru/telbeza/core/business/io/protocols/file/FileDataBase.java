/*
 * Lists and describes the entries of one directory for the rest of the I/O layer. init fixes the
 * root directory from the DBConfig location. getContents and getCompleteContents list that
 * directory, turn each entry into a URIConfig or a FileDataDescription, narrow the list with the
 * DBRequest and sort directories ahead of other entries. getResourceInfo and the static
 * fillDataDescriptionFromFile fill one description from the file system and the FileProtocol info
 * provider. Static state shared by all instances holds the root, the hidden-file preference and
 * two comparators.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.business.io.GeoDataReader;
import ru.telbeza.core.business.io.file.FileURIConfigI;
import ru.telbeza.core.business.io.protocols.file.attr.FileInfo;
import ru.telbeza.core.business.io.protocols.file.attr.FileInfoProviderI;
import ru.telbeza.core.business.io.protocols.file.attr.FileType;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.BindingI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

public class FileDataBase extends GeoDataBase {
  
  private static final Logger LOGGER = Logger.getLogger( FileDataBase.class );
  
  /**
   * Returned when there is nothing to list; this one instance is shared by every such call.
   */
  private static final List<URI> EMPTY_ARRAY_LIST = new ArrayList<URI>(0);

  /**
   * The filter keys are the names in FileDataDescription.PROPERTIES, so a filter offers the fields
   * a description carries.
   */
  private static final String[] FILTER_KEYS = StaticProperty.getKeysArray( FileDataDescription.PROPERTIES );

  /**
   * Set once by the static block below; FileDBConfig uses it as its default location.
   */
  protected static String ROOT;
  /**
   * Starts at ROOT for each new instance and is replaced in init.
   */
  private String rootDirectory_ = FileDataBase.ROOT;
  
  /**
   * The default binding always answers false and ignores writes. setHiddenFilesDefaultPolicy swaps
   * in another binding. It is only consulted when a request has no "Visibility" property.
   */
  private static BindingI<Boolean> SHOW_HIDDEN_FILES_PREFERENCE;

  private static Comparator<File> FILE_COMPARATOR;
  private static Comparator<DataDescription> FILEDATADESC_COMPARATOR;

  static {    
    File[] roots = File.listRoots();
    // listRoots can return an empty array, hence the separator fallback and the warning.
    if ( roots.length == 0 ) {
      ROOT = File.separator;
      LOGGER.warn( "Alien filesystem encountered: no root. Using '" + ROOT + "'" );
    }
    else {
      // Only the first root is used, for example "/" on Unix or the first drive on Windows.
      ROOT = roots[0].getAbsolutePath();
    }

    SHOW_HIDDEN_FILES_PREFERENCE = new BindingI<Boolean>() {
      @Override
      public Boolean getValue() {
        return Boolean.FALSE;
      }
      @Override
      public void setValue( Boolean value ) {
        // ignore
      }
    };

    FILE_COMPARATOR = new FileComparator();
    
    FILEDATADESC_COMPARATOR = new FileDataDescComparator();
  }
  
  @Override
  public Status init( DBConfig dbConfig ) {
    String path = dbConfig.getLocation();
    File   f = new File(path);
    try {
      // The canonical form resolves relative parts and links, so listings and getLocation see the
      // resolved path.
      rootDirectory_ = f.getCanonicalPath();
    }
    catch (IOException e) {
      // Falls back to the raw string; init reports success either way.
      rootDirectory_ = path;
      LOGGER.error( "Cannot get the canonical path of : "+path+".\n"+
                    "The location of the File database is set to this path.", e );
    }
    
    return Status.fromSuccess();
  }
  
  @Override
  public String buildCommandArguments( URI[] inputURIs, int count,
                                       boolean isInCWD ) {
    return staticBuildCommandArguments( inputURIs, count, isInCWD );
  }

  public static String staticBuildCommandArguments( URI[] inputURIs,
                                                    int count, boolean isInCWD ) {
    StringBuffer buf = new StringBuffer();
    // The loop stops at whichever is smaller, count or the array length, so a count above the
    // length never indexes past the array.
    for ( int i=0; i<count && i<inputURIs.length; i++ ) {
      URI uri = inputURIs[i];
      URIConfig uriConfig = IOBuilder.instance().getURIEncoder( uri ).decode( uri );
      // Only URIs that decode to a FileURIConfigI add an argument; any other URI is skipped
      // without a message.
      if (uriConfig instanceof FileURIConfigI) {
        FileURIConfigI fileUriConfig = (FileURIConfigI) uriConfig;
        String fileArg;
        if (isInCWD) {
          fileArg = fileUriConfig.getFileName();
        }
        else {
          fileArg = fileUriConfig.getFilePath();
        }
        // Each argument is quoted and followed by a space. Two values a and b give "a" "b" with a
        // trailing space.
        buf.append( '\"' ).append( fileArg ).append( "\" " );
      }
    }
    return buf.toString();
  }

  @Override
  public List<URI> getContents( DBRequest request, Status status ) {
    // A null request counts as a successful, empty listing.
    if (request == null) {
      status.setSuccess( true );
      return EMPTY_ARRAY_LIST;
    }

    String type = request.getBusinessType();
    if (type == "TYPE_ALL") {
      request.removeProperty( "Data Type" );
    }
    
    URIEncoderI uriCodec = FileURIEncoder.instance();
    String dirPath = getRootDirectory();
    File dir = new File(dirPath);
    
    // listFiles gives null when the location is not a folder or cannot be listed.
    File[] files = dir.exists() && dir.canRead() ? dir.listFiles() : null;
    // null covers a missing, unreadable or non-directory root; all of these take the failure
    // branch below.
    if ( files != null ) {

      // Sorting happens before filtering, so the URIs keep directories first, then names in
      // case-sensitive order.
      sortFiles( files );
      
      List<URIConfig> uriCfgList = new ArrayList<URIConfig>( files.length );
      
      for (int i=0; i<files.length; i++) {
        File f = files[i];
        URI uri = f.toURI();
        uriCfgList.add( uriCodec.decode( uri ) );
      }

      // The request decides which configs remain; encoding them back keeps the same order.
      uriCfgList = request.filterConfigs( uriCfgList );

      int n = uriCfgList.size();
      List<URI> uriList = new ArrayList<URI>( n );
      for (int i=0; i<n; i++) {
        URIConfig cfg = uriCfgList.get( i );
        uriList.add( uriCodec.encode( cfg ) );
      }
      
      status.setSuccess( true );
      return uriList;
    }
    else {
      status.setSuccess( false );
      // The translated text is a format string that takes the absolute directory path as its one
      // argument.
      status.setShortMsg( String.format( Translator.translate( "CANNOT_READ_DIRECTORY" ),
                                           dir.getAbsolutePath() ) );
      return EMPTY_ARRAY_LIST;
    }
  }
  
  private String getRootDirectory() {
    return rootDirectory_;
  }

  @Override
  public URIEncoderI getEncoder() {
    return FileURIEncoder.instance();
  }

  @Override
  public IOProtocol getProtocol() {
    return FileProtocol.instance();
  }
  
  @Override
  public URIConfig createURIConfig() {
    return new FileURIConfig();
  }
  
  @Override
  public String getLocation() {
    return rootDirectory_;
  }
  
  @Override
  public void updateDataBaseFromDBConfig( DBConfig dbConfig ) {
    // nothing to do
  }

  @Override
  public ResourceInfo getResourceInfo( URIConfig uriConfig ) {
    // Only FileURIConfig is accepted; any other URIConfig fails this cast with ClassCastException.
    FileURIConfig fuc = (FileURIConfig) uriConfig;

    FileDataDescription result = new FileDataDescription();
    result.setExistData( true );

    File f = new File( fuc.getFilePath() );
    
    // A missing file still gets a description, marked as not existing, without the fields
    // fillDataDescriptionFromFile would add.
    if ( !f.exists() ) {
      result.setExistData( false );
    }
    else { // f exists
      fillDataDescriptionFromFile( f, result );
    }
    
    IOFormat format = (IOFormat) uriConfig.getProperty( "Format" );

    if (format != null) {
      String geotype = format.getBusinessType();
      // When the format has no business type, the type is read from the data's own metadata
      // through a reader, which can mean I/O.
      if (geotype == null) {
        URIEncoderI codec = uriConfig.getProtocol().getUriEncoder();
        try {
          ReaderI reader = IOBuilder.instance().getReader( codec.encode( uriConfig ) );
          if (reader instanceof GeoDataReader) {
            MetaData md = ((GeoDataReader)reader).loadMetaData();
            geotype = (String) md.getProperty( "Type" );
          }
        }
        catch ( IOException e ) {
          // On failure geotype stays null; the stack trace is logged only when debug logging is
          // on.
          LOGGER.error( "Cannot get the resource info: "+fuc.getFilePath(),
                        LOGGER.isDebugEnabled() ? e : null );
        }
      }
      result.setType( geotype );
    }
    
    FileInfoProviderI fip = FileProtocol.instance().getFileInfoProvider();
    FileInfo fInfo = fip.getFileInfo( f );
    // This also runs for missing files, so provider fields are present even when
    // fillDataDescriptionFromFile was skipped.
    Config.TransferProperties( fip.getAsConfig( fInfo ), result );

    result.setURI( FileURIEncoder.instance().encode( uriConfig ) );
    result.setProperty( "File name", f.getName() );
    
    // Property "Data Type"
    String businessType = null;
    // This is written under the same key that setType used above, so it is the value the
    // description keeps. When there is no business type, the format label is used.
    if (format != null) {
      businessType = format.getBusinessType();
      if (businessType == null) {
        businessType = format.getLabel();
      }
    }
    result.setProperty( "Data Type", businessType );
    
    // Property "Visibility"
    String visibility = fInfo.isHidden ? "Hidden" : "Visible";
    result.setProperty( "Visibility", visibility );
    
    // Property "Modification Date"
    Date date = new Date( f.lastModified() );
    result.setProperty( "Modification Date", date );
    
    //Read authorization and Write authorization
    boolean read = f.canRead();
    boolean write = f.canWrite();
    Status  status = Status.fromCondition( read );
    result.setReadAuthorization( status );
    
    status = new Status();
    // For a missing file, writing means creating it, so the parent directory's canWrite decides. A
    // path with no parent gets false.
    if (result.exists()) {
      status.setSuccess( write );
    }
    else {
      if (f.getParentFile() != null) {
        status.setSuccess( f.getParentFile().canWrite() );
      }
      else {
        status.setSuccess( false );
      }
    }
    result.setWriteAuthorization( status );
    
    return result;
  }

  @Override
  public String[] getFilterKeys() {
    return FILTER_KEYS;
  }

  private void sortFiles( File[] files ) {
    // Sorts in place with FILE_COMPARATOR: directories first, then by name.
    Arrays.sort( files, FILE_COMPARATOR );
  }
  
  public static void sortFiles( List<DataDescription> files ) {
    // Public so that callers can order other description lists the same way; sorts in place.
    Collections.sort( files, FILEDATADESC_COMPARATOR );
  }
  
  @Override
  public List<DataDescription> getCompleteContents( DBRequest request,
                                                    Status status ) {
    if (request == null) {
      status.setSuccess( true );
      return Collections.emptyList();
    }

    String type = request.getBusinessType();
    if (type == "TYPE_ALL") {
      request.removeProperty( "Data Type" );
    }
    
    // The visibility comes from the request when it is set, otherwise from the hidden-file
    // preference, where null counts as false. For example, the default preference false gives
    // "Visible".
    @SuppressWarnings( "unchecked" )
    OperatorValue<String> visibilityOpVal = (OperatorValue<String>)
                          request.getProperty( "Visibility" );
    String reqVisibility;
    
    if ( visibilityOpVal == null ) {
      Boolean showHiddenFiles = SHOW_HIDDEN_FILES_PREFERENCE.getValue();
      if ( showHiddenFiles == null ) showHiddenFiles = Boolean.FALSE;
      reqVisibility = showHiddenFiles ? "All" : "Visible";
    }
    else {
      reqVisibility = visibilityOpVal.getValue();
    }
    // Removed so that filterConfigs does not match on it; visibility is applied in the loop below
    // instead. This changes the caller's request object.
    request.removeProperty( "Visibility" );
  
    String dirPath = getRootDirectory();
    File dir = new File( dirPath );
    
    File[] files = dir.exists() && dir.canRead() ? dir.listFiles() : null;
    if ( files != null ) {
      
      // A config is built for every entry first, so index i in uriCfgList matches files[i] in the
      // next loop.
      List<URIConfig> uriCfgList = new ArrayList<URIConfig>( files.length );
      
      URIEncoderI uriCodec = FileURIEncoder.instance();
      for (int i = 0; i < files.length; i++) {
        File f = files[i];
        URI uri = f.toURI();
        uriCfgList.add( uriCodec.decode( uri ) );
      }

      int n = files.length;
      List<DataDescription> dataDescList = new ArrayList<DataDescription>( n );
      for (int i = 0; i < n; i++) {
        // Checked once per entry. An interrupt returns an empty list and failure rather than a
        // partial list.
        if ( status.isInterrupted() ) {
          status.setSuccess( false );
          return Collections.emptyList();
        }
        // Progress is the fraction of entries already handled; for example, entry 5 of 20 reports
        // 0.25.
        status.setProgress( (float) i / n );

        File f = files[i];
        FileDataDescription dataDesc = new FileDataDescription();
        fillDataDescriptionFromFile( f, dataDesc );
        dataDesc.setURI( f.toURI() );
        
        IOFormat format = uriCfgList.get( i ).getFormat();
        String businessType = null;
        
        if (format != null) {
          businessType = format.getBusinessType();
        }
        
        // Only the format's business type is used here: there is no metadata read and no label
        // fallback, unlike getResourceInfo.
        dataDesc.setProperty( "Data Type", businessType );
        
        // Entries are skipped unless their visibility equals the requested one; "All" keeps every
        // entry, and "Hidden" keeps only hidden ones.
        if ( !reqVisibility.equals( "All" ) ) {
          String visibility = (String) dataDesc.getProperty( "Visibility" );
          if ( !reqVisibility.equals( visibility ) ) {
            continue;
          }
        }
        
        dataDescList.add( dataDesc );
      }
      
      // Filtering comes first, then sorting by the "Path" property ignoring case, which differs
      // from the case-sensitive name order in getContents.
      dataDescList = request.filterConfigs( dataDescList );
      
      sortFiles( dataDescList );
      
      status.setSuccess( true );
      return dataDescList;
    }
    else {
      status.setSuccess( false );
      status.setShortMsg( String.format( Translator.translate( "CANNOT_READ_DIRECTORY" ),
                                           dir.getAbsolutePath() ) );
      return Collections.emptyList();
    }
  }
  
  public static void fillDataDescriptionFromFile( File f, DataDescription desc ) {
    // Fields from the FileProtocol info provider are copied first; the fields below are then set
    // from the same FileInfo and the File.
    FileInfoProviderI fip = FileProtocol.instance().getFileInfoProvider();
    FileInfo fInfo = fip.getFileInfo( f );
    Config.TransferProperties( fip.getAsConfig( fInfo ), desc );

    desc.setModificationDate( new GDate( fInfo.lastModified ) );
    desc.setSize( fInfo.length );
    
    desc.setProperty( "File name", f.getName() );
    
    String visibility = fInfo.isHidden ? "Hidden" : "Visible";
    desc.setProperty( "Visibility", visibility );

    //Read Authorization and Write Authorization
    boolean read = f.canRead();
    boolean write = f.canWrite();
    Status  status = Status.fromCondition( read );
    // The authorization fields are set only when DataDescription's default keys include them.
    if ( DataDescription.getDefaultKeys().contains( "Read authorization" ) ) {
      desc.setReadAuthorization( status );
    }
    if ( DataDescription.getDefaultKeys().contains( "Write authorization" ) ) {
      status = new Status();
      // Same rule as in getResourceInfo: an existing entry uses its own canWrite, a missing one
      // its parent directory's.
      if ( desc.exists() ) {
        status.setSuccess( write );
      } else {
        if ( f.getParentFile() != null ) {
          status.setSuccess( f.getParentFile().canWrite() );
        }
        else {
          status.setSuccess( false );
        }
      }
      desc.setWriteAuthorization( status );
    }  
  }
  
  @Override
  public URIConfig createLocalURIConfig( URIConfig configSource, ResourceInfo infoSource ) {
    FileURIConfig configDestination = new FileURIConfig();
    
    File sourceFile, localFile;
    
    // A file source keeps its name and format and is placed directly under the root directory.
    if (configSource instanceof FileURIConfig) {
      FileURIConfig source = (FileURIConfig) configSource;
      sourceFile = new File( source.getFilePath() );
      localFile = new File( new File( getRootDirectory() ),
                            sourceFile.getName() );
      configDestination.setFormat( configSource.getFormat() );
    }
    else {
      // Other sources become a pointset file named name#version@ident, with "data" for a missing
      // name and empty strings for a missing version or ident. For example, name "wells", no
      // version and ident "A1" give "wells#@A1.pointset".
      String name = configSource.getDataName();
      if (name == null) {
        name = "data";
      }
      String ident = configSource.getIdent();
      if (ident == null) {
        ident = "";
      }
      String version = configSource.getVersion();
      if (version == null) {
        version = "";
      }
      localFile = new File( new File( getRootDirectory() ),
                            name+'#'+version+'@'+ident+'.'+"pointset" );
      configDestination.setFormat( FileProtocol.instance().getFormat( "pointset" ) );
    }
    
    // Only the path and format are set on the new config; no file is created here.
    configDestination.setFilePath( localFile.getPath() );
    
    return configDestination;
  }

  /**
   * Replaces the binding for all instances; getCompleteContents reads it on each call whose
   * request has no visibility.
   */
  public static void setHiddenFilesDefaultPolicy( BindingI<Boolean> pref ) {
    SHOW_HIDDEN_FILES_PREFERENCE = pref;
  }

  /**
   * Directories sort before all other entries. Within each group, names compare by
   * String.compareTo, so case matters and "B" comes before "a".
   */
  private static class FileComparator implements Comparator<File> {
    @Override
    public int compare( File f1, File f2 ) {
      if (f1.isDirectory()) {
        return f2.isDirectory() ? alphabeticCompare( f1, f2 ) : -1;
      } else {
        return f2.isDirectory() ? 1 : alphabeticCompare( f1, f2 );
      }
    }
    private int alphabeticCompare( File f1, File f2 ) {
      String path1 = f1.getName();
      String path2 = f2.getName();
      return path1.compareTo( path2 );
    }
  }
  
  /**
   * Same grouping as FileComparator, but directory status comes from the "File Type" property,
   * compared by identity with FileType.Directory. Names come from "Path" and are compared ignoring
   * case.
   */
  private static class FileDataDescComparator implements Comparator<DataDescription> {
    @Override
    public int compare( DataDescription f1, DataDescription f2 ) {
      if (f1.getProperty( "File Type" ) == FileType.Directory) {
        return f2.getProperty( "File Type" ) == FileType.Directory ? alphabeticCompare( f1, f2 ) : -1;
      } else {
        return f2.getProperty( "File Type" ) == FileType.Directory ? 1 : alphabeticCompare( f1, f2 );
      }
    }
    private int alphabeticCompare( DataDescription f1, DataDescription f2 ) {
      String path1 = (String) f1.getProperty( "Path" );
      String path2 = (String) f2.getProperty( "Path" );
      return path1.compareToIgnoreCase( path2 );
    }
  }

}
