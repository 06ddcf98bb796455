/*
 * Lists and describes Gem resources stored under a local root directory. init takes the root from
 * the DBConfig location and fails if that location is null or missing. For each Gem format,
 * getContents and getCompleteContents read the file DATA/<format name>.catalog under the root,
 * build one GemURIConfig per line, let the DBRequest filter them and encode the survivors as URIs;
 * getCompleteContents also wraps each one in a GemDataDescription with file name, date and size.
 * getResourceInfo builds the same kind of description for a single URIConfig.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.GeoDataBase;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * Local Gem database. For each Gem type, the entries are read from the
 * '.catalog' file in the 'DATA' directory under the root directory.
 */
public final class GemDataBase extends GeoDataBase {
	
   /**
    * Filter keys are the keys of the GemDataDescription properties, so requests can filter on the
    * same columns that descriptions expose.
    */
   private static final String[] FILTER_KEYS = StaticProperty.getKeysArray(GemDataDescription.PROPERTIES);
   private static final Logger LOGGER = Logger.getLogger(GemDataBase.class);
      
   private File rootDirectory_;
   
   @Override
   public URIEncoderI getEncoder() {
       return GemURIEncoder.instance();
   }
   
   @Override
   public IOProtocol getProtocol() {
       return GemProtocol.instance();
   }
   
   @Override
   public Status init(DBConfig cfg) {
	  String dbPath = cfg.getLocation();
	  
	  if(dbPath == null){
		  return Status.fromError(Translator.translate("THE_LOCATION_OF_THE_GEM_DATABASE_IS_NULL"));
	  }
	  
	  // The root is replaced before the existence check, so a failed init still leaves the new,
	  // missing directory in place.
	  rootDirectory_ = new File(dbPath);
	  if(rootDirectory_.exists() == false){
		  return Status.fromError(Translator.translate("THE_LOCATION_OF_THE_GEM_DATABASE_DOESNT_EXIST") + " " + dbPath);
	  }
      return Status.fromSuccess();
   }
   
   /**
    * Return the list of Gem URIs read from the catalog files, filtered by the DBRequest
    */
   @Override
   public List<URI> getContents(final DBRequest request, final Status status) {
	   IOFormat[] ioFormats = null;
	   // A business type narrows the formats to those the protocol finds suitable for it; without
	   // one, every valid format is scanned.
	   if(request.getBusinessType() != null){
		   String type = request.getBusinessType();
		   ioFormats = GemProtocol.instance().getSuitableFormats(type);
		   // The caller's request is changed here: "Data Type" is removed before filterConfigs
		   // runs later in this method.
		   request.removeProperty("Data Type");
	   }
	   else {
		   ioFormats = GemProtocol.instance().getValidFormatGroup().getFormats();
	   }

      List<URI> complete_list = new ArrayList<URI>();

      // On a null format array the status message is set but success is not, and an empty list is
      // returned.
      if (ioFormats == null) {
         String error = Translator.translate("EMPTY_FORMATS_LIST");
         LOGGER.error(error);
         status.setShortMsg(error);
         return complete_list;
      }

      for (int i = 0; i < ioFormats.length; i++) {
          IOFormat format = ioFormats[i];
          String gemType = format.getName();
          List<GemURIConfig> uriCfgList = new ArrayList<GemURIConfig>();
          
          if (gemType == null) {
              String error = Translator.translate("NO_GEM_NATIVE_TYPE_MATCH_THE_REQUEST");
              LOGGER.error(error);
              status.setShortMsg(error);
              return complete_list;
          }
          
          GemURIEncoder encoder = GemURIEncoder.instance();
          // For a root of /db and a format named X this gives /db/DATA/X.catalog.
          String filePath = rootDirectory_.getAbsolutePath() + File.separatorChar + "DATA" + File.separatorChar + gemType + ".catalog";
          File file = new File(filePath);
          // A missing catalog only logs and skips that format; it does not stop the loop or mark
          // the status as failed.
          if(file.exists() == false){
        	  LOGGER.error("No Gem file catalog found : " + filePath);
        	  continue;
          }
      
          LineNumberReader reader = null;
          try {
             reader = new LineNumberReader(new InputStreamReader(new FileInputStream(filePath)));
             String line = reader.readLine();
             
             // Every line becomes a config, blank ones included; GemURIConfig.init receives the
             // raw line and the format.
             while (line != null) {
                GemURIConfig uriConfig = new GemURIConfig();   
                uriConfig.init(getRootDirectory().getAbsolutePath(), gemType, line, format);
                uriCfgList.add(uriConfig);
                
                line = reader.readLine();
             }
          } catch (FileNotFoundException e) {
             String error = Translator.translate("NO_CATALOG_FILE_FOR") + " " + gemType;
             LOGGER.error(error, e);
             status.setShortMsg(error);
             return complete_list;
          } catch (IOException e1) {
             String error = Translator.translate("ERROR_READING_CATALOG_FILE");
             LOGGER.error(error, e1);
             status.setShortMsg(error);
             return complete_list;
          } finally {
             if (reader != null) {
                try {
                   reader.close();
                } catch (IOException e) {
                   LOGGER.error("Failed to close reader", e);
                }
             }
          }
          
          // Filtering happens per format after its whole catalog is read, and the results are
          // appended in format order.
          for(URIConfig uriCfg : request.filterConfigs(uriCfgList)) {
             URI  uri = encoder.encode(uriCfg);
             complete_list.add(uri);
          }
      }
      // Success is set only when every format was either read or skipped for a missing catalog.
      status.setSuccess(true);
      return complete_list;
   }

   
   /**
    * Return the list of DataDescription read from the catalog files, filtered by the DBRequest
    */
   @Override
   public List<DataDescription> getCompleteContents(final DBRequest request, final Status status) {
	   IOFormat[] ioFormats = null;
       // The "GEM type" value holds a format label, not a format name; "All Gem types" selects
       // every valid format.
       if(request.getProperty("GEM type") != null){
      	 String gemType = (String)((OperatorValue<?>)request.getProperty("GEM type")).getValue();
    	 if(gemType.equals("All Gem types")){
    		 ioFormats = GemProtocol.instance().getValidFormatGroup().getFormats();
    	 }else{
    		 // If no format matches the label, no format array is set and an error status is returned
    		 // below.
    		 IOFormat labelFormat = GemProtocol.instance().getFormatFromLabel(gemType);
    		 ioFormats = labelFormat == null ? null : new IOFormat[]{labelFormat};
    	 }
         // Removed from the caller's request before filterConfigs runs, so the label is not also
         // applied as a filter on the configs.
         request.removeProperty("GEM type");
      }
      else {
          ioFormats = GemProtocol.instance().getValidFormatGroup().getFormats();
      }
      
      List<DataDescription> complete_list = new ArrayList<DataDescription>();

      if (ioFormats == null) {
         String error = Translator.translate("EMPTY_FORMATS_LIST");
         LOGGER.error(error);
         status.setShortMsg(error);
         return complete_list;
      }

      for (int i = 0; i < ioFormats.length; i++) {
         IOFormat format = ioFormats[i];
         String gemType = format.getName();
         String gemLabelType = format.getLabel();
         List<GemURIConfig> uriCfgList = new ArrayList<GemURIConfig>();
         
         if (gemType == null) {
            String error = Translator.translate("NO_GEM_NATIVE_TYPE_MATCH_THE_REQUEST");
            LOGGER.error(error);
            status.setShortMsg(error);
            return complete_list;
         }
         
         GemURIEncoder encoder = GemURIEncoder.instance();
         String filePath = rootDirectory_.getAbsolutePath() + File.separatorChar + "DATA" + File.separatorChar + gemType + ".catalog";
         File file = new File(filePath);
         if(file.exists() == false){
       	    LOGGER.error("No Gem file catalog found : " + filePath);
      	    continue;
         }
         LineNumberReader reader = null;
         try {
        	reader = new LineNumberReader(new InputStreamReader(new FileInputStream(filePath)));
            String line = reader.readLine();
            
            while (line != null) {
               GemURIConfig uriConfig = new GemURIConfig();   
               uriConfig.init(getRootDirectory().getAbsolutePath(), gemType, line, format);
               uriCfgList.add(uriConfig);
               
               line = reader.readLine();
            }
         } catch (FileNotFoundException e) {
            String error = Translator.translate("NO_CATALOG_FILE_FOR") + " " + gemType;
            LOGGER.error(error, e);
            status.setShortMsg(error);
            return complete_list;
         } catch (IOException e1) {
            String error = Translator.translate("ERROR_READING_CATALOG_FILE");
            LOGGER.error(error, e1);
            status.setShortMsg(error);
            return complete_list;
         } finally {
        	if (reader != null) {
        	  try {
        	    reader.close();
        	  } catch (IOException e) {
        		  LOGGER.error("Failed to close reader", e);
        	  }
        	}
         }
            
         for(GemURIConfig uriCfg : request.filterConfigs(uriCfgList)) {
            URI  uri = encoder.encode(uriCfg);
            // The description's file facts come from the config's file path; for a missing file,
            // lastModified and length both give 0.
            File f = new File(uriCfg.getFilePath());
            GemDataDescription dataDesc = new GemDataDescription();
             
            dataDesc.setProperty(GemDataDescription.PARENT_PATH_KEY, uriCfg.getParentPath());
            dataDesc.setDataName(uriCfg.getDataName());
            dataDesc.setURI(uri);
            dataDesc.setProperty(GemDataDescription.GEM_TYPE_LABEL_KEY, gemLabelType);
            dataDesc.setProperty(GemDataDescription.FILE_NAME_KEY, f.getName());
             
            dataDesc.setModificationDate(new GDate(f.lastModified()));
            f.canRead();
            f.canWrite();
            dataDesc.setSize(f.length());
                
            complete_list.add(dataDesc);
         }
      }
      status.setSuccess(true);
      return complete_list;
   }


   /**
    * @return GemURIConfig object
    */
 	@Override
 	public URIConfig createURIConfig() {
 		return new GemURIConfig ();
 	}

 	
	@Override
	public String getLocation() {
		// Needs a prior successful init; before any init the root directory is null.
		return getRootDirectory().getAbsolutePath();
	}


	public File getRootDirectory() {
		return rootDirectory_;
	}


	public void setRootDirectory(File rootDirectory) {
		rootDirectory_ = rootDirectory;
	}


	@Override
	public void updateDataBaseFromDBConfig(DBConfig dbConfig) {
		// Re-runs init with the new config, so the root directory follows the config's current
		// location.
		init(dbConfig);
	}

	/**
	 * Return the data description of the resource
	 */
	@Override
	public ResourceInfo getResourceInfo(URIConfig uriConfig) {
		GemURIConfig guc = (GemURIConfig)uriConfig;
		GemDataDescription result = new GemDataDescription();
		
		// A missing file is still described in full, with existData false, a zero size and a
		// zero-based modification date.
		result.setExistData(true);
		File f = new File(guc.getFilePath());
		if(f.exists() == false){
			result.setExistData(false);			
		}
		
		result.setDataName(uriConfig.getDataName());
		result.setVersion(uriConfig.getVersion());
		result.setIdent(uriConfig.getIdent());
		result.setURI(GemURIEncoder.instance().encode(uriConfig));
		IOFormat format = (IOFormat)uriConfig.getProperty("Format");
		result.setProperty(GemDataDescription.GEM_TYPE_LABEL_KEY, format.getLabel());
		result.setProperty(GemDataDescription.PARENT_PATH_KEY, guc.getParentPath());
		result.setProperty(GemDataDescription.FILE_NAME_KEY, f.getName());

		// set "Modification Date"
		Date date = new Date(f.lastModified());
		// Stored as a Date string, unlike getCompleteContents, which sets a GDate through
		// setModificationDate.
		result.setProperty("Modification Date", date.toString());

		boolean read = f.canRead();
		boolean write = f.canWrite();
		// Each authorization is a Status whose success flag is the file's read or write
		// permission, with an empty message.
		Status status = Status.fromError("");
		status.setSuccess(read);
		result.setReadAuthorization(status); 
		
		status = Status.fromError("");
		status.setSuccess(write);
		result.setWriteAuthorization(status);
		
		result.setProperty("Size", Long.valueOf(f.length()));
		
		return result;
	}

	@Override
	public String[] getFilterKeys() {
		return FILTER_KEYS;
	}

	@Override
	public URIConfig createLocalURIConfig(URIConfig configSource, ResourceInfo infoSource) {
		// The base class builds the local config; the data ID and directory path are copied on top
		// only when the source is a Gem config.
		GemURIConfig configDestination = (GemURIConfig)super.createLocalURIConfig(configSource, infoSource);
		
		if(configSource instanceof GemURIConfig){
			configDestination.setDataID(((GemURIConfig)configSource).getDataID());
			configDestination.setDirectoryPath(((GemURIConfig)configSource).getDirectoryPath());
		}
		
		return configDestination;
	}
}
