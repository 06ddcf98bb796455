package ru.telbeza.core.business.io.protocols.gem;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.common.GDate;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

/** Describe a data from gem database */
public class GemDataDescription extends DataDescription {

   /**
    * The parent directory of the file.
    */
   public final static String PARENT_PATH_KEY = "Parent path";
   
   /**
    * The label of the GEM type of the resource.
    */
   public final static String GEM_TYPE_LABEL_KEY = "GEM type";
   
   /**
    * The name of the resource file.
    */
   public final static String FILE_NAME_KEY = "File name";
   
   /**
    * Property schema shared by every description; its keys are also the filter keys of
    * GemDataBase.
    */
   public static StaticProperty[] PROPERTIES = {
      new StaticProperty(GEM_TYPE_LABEL_KEY, String.class, PropertyTypes.STRING, null, true),
      new StaticProperty(PARENT_PATH_KEY, String.class, PropertyTypes.STRING), 
      new StaticProperty("Data name",String.class, PropertyTypes.STRING), 
      new StaticProperty(FILE_NAME_KEY, String.class, PropertyTypes.STRING, null, true),
      new StaticProperty("Modification Date", GDate.class),
      new StaticProperty("Read authorization", String.class, PropertyTypes.STRING),
      new StaticProperty("Write authorization", String.class, PropertyTypes.STRING),
      new StaticProperty("Size", Long.class, PropertyTypes.LONG),
    };
      
   public GemDataDescription() {
      super(PROPERTIES);
   }

   /**
    * Return the value "GEM type"
    */
   @Override
   public String getType() {
      // The type is the format label stored under "GEM type", not the format name.
      return (String) getProperty(GEM_TYPE_LABEL_KEY);
   }
   
   /**
    * Set the value of property key "GEM type"
    */
   @Override
   public void setType( String type ){
	   setProperty( GEM_TYPE_LABEL_KEY , type );
   }
}
