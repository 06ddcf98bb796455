/*
 * Filter settings for a Gem database listing, with each property held as an operator and value
 * pair. "GEM type" starts as EQUAL_TO "All Gem types", and its choices are that entry plus every
 * format label of the Gem protocol. getDBRequest copies all settings into a DBRequest and then
 * resets "GEM type" to a plain equality test.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.IOFormat;

public class GemDBFilter extends DBFilter { 
   public GemDBFilter(){
      OperatorValue<String> ovs = new OperatorValue<String>(Comparators.EQUAL_TO, "All Gem types");
      setProperty("GEM type", ovs);
   }
   
   @Override
   public PropertyType getPropertyType(String propertyName) {
      PropertyType valueType;

      if (propertyName.equals("GEM type")) {
         IOFormat[] formats = GemProtocol.instance().getValidFormatGroup().getFormats();
         List<IOFormat> list = Arrays.asList(formats);
         // One slot more than the formats for the leading "All Gem types" entry; three formats
         // give a list of four.
         List<String> values = new ArrayList<String>(list.size() + 1);
         values.add("All Gem types");
         for (int i = 0; i < list.size(); i++) {
        	 values.add( list.get(i).getLabel());
         }
         valueType = PropertyTypes.createMonoselectionPropertyType(values); 
      } else if (propertyName.equals("Size")) {
         valueType = PropertyTypes.LONG; 
      } else if (propertyName.equals("Modification Date")) {
         valueType = PropertyTypes.DATE_TIME; 
      } else {             
         valueType = PropertyTypes.STRING; 
      }

      // Every property type, including the default STRING, is wrapped so that each filter value
      // carries a comparison operator.
      return PropertyTypes.createOperatorValuePropertyType(valueType);
   }

   /**
    *
    * @return DBRequest created from the config
    */
   @Override
   public DBRequest getDBRequest() {
      DBRequest result = new DBRequest();
      Config.TransferProperties(this, result);
      OperatorValue<?> opVal = (OperatorValue<?>)getProperty("GEM type");
      if( opVal != null){
         String gemType = (String) opVal.getValue();
         if(gemType == null){ gemType = "All Gem types";}
         // The operator chosen by the user is dropped and EQUAL_TO is always used; a null value
         // becomes "All Gem types", which getCompleteContents in GemDataBase reads as all formats.
         result.setProperty("GEM type", new OperatorValue<String>(Comparators.EQUAL_TO,gemType));
      }
      return result;
   }
}
