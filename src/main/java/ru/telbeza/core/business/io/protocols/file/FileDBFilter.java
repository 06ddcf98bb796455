/*
 * Builds the filter a user edits for a file database and turns it into a DBRequest. Every property
 * is an operator and value pair. getPropertyType picks the value type and default operator for
 * each name. getDBRequest copies all properties across, then replaces the "Data Type" label with
 * the business type ID.
 */
package ru.telbeza.core.business.io.protocols.file;

import java.util.Arrays;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyOperatorI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.Comparators;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.io.DBFilter;
import ru.telbeza.core.foundation.io.DBRequest;

public class FileDBFilter extends DBFilter {

  public FileDBFilter() {
    super();
    
    // The name filter starts as the pseudo-regex pattern "*" rather than being left unset.
    setProperty( "File name", new OperatorValue<String>( StringOperators.MATCHES_PSEUDOREGEX, "*" ) );
  }

  @Override
  public PropertyType getPropertyType( String propertyName ) {
    // EQUAL_TO is the default for the named, non-string properties. Only the final branch, which
    // covers every other name, switches to pseudo-regex matching.
    PropertyOperatorI operator = Comparators.EQUAL_TO;
    PropertyType valueType;

    if ( propertyName.equals( "Data Type" ) ) {
      valueType = PropertyTypes.createMonoselectionPropertyType( Arrays.asList( BusinessTypes.getTypePluralLabels() ) );
    }
    else if ( propertyName.equals( "Size" ) ) {
      valueType = PropertyTypes.LONG;
    }
    else if ( propertyName.equals( "Modification Date" ) ) {
      valueType = PropertyTypes.GDATE;
    }
    else if ( propertyName.equals( "Visibility" ) ) {
      valueType = PropertyTypes.createMonoselectionPropertyType( Arrays.asList( "All", "Visible", "Hidden" ) );
    }
    else {
      valueType = PropertyTypes.STRING;
      operator = StringOperators.MATCHES_PSEUDOREGEX;
    }
    
    PropertyType pptyType = PropertyTypes.createOperatorValuePropertyType( valueType );
    // The default pairs the chosen operator with the value type's own default. For example, "Size"
    // gets EQUAL_TO with the default of PropertyTypes.LONG.
    pptyType.setDefaultValue( new OperatorValue<Object>( operator, valueType.getDefaultValue() ) );
    
    return pptyType;
  }
  
  @SuppressWarnings( "unchecked" )
  @Override
  public DBRequest getDBRequest() {
    DBRequest result = new DBRequest();
    Config.TransferProperties( this, result );
    
    OperatorValue<String> opVal = (OperatorValue<String>) getProperty( "Data Type" );
    // When there is no "Data Type", the copied properties stay as they are. When there is one, it
    // is always rewritten with EQUAL_TO, whatever operator was chosen.
    if (opVal != null) {
      String geoType = opVal.getValue();
      if (geoType == null) { // "All types" selected 
        geoType = "TYPE_ALL";
      } else {
        // The filter holds plural labels, so the label is mapped back to the ID that BusinessTypes
        // keeps for it.
        geoType = BusinessTypes.findIDbyPluralLabel( geoType );
      }
      result.setProperty( "Data Type", new OperatorValue<String>( Comparators.EQUAL_TO, geoType ) );

    }
    return result;
  }
  
}
