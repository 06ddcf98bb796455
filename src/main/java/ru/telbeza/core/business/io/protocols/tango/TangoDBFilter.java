/*
 * Search filter for the Tango store. "TANGO type" offers "All Tango types" plus each format label
 * of the protocol, Size is a long, Modification Date a date-time and every other property a
 * string, each wrapped as an operator-value type. getDBRequest copies the filter into a request
 * and rewrites the type criterion.
 */
package ru.telbeza.core.business.io.protocols.tango;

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

public class TangoDBFilter extends DBFilter
{
  public TangoDBFilter()
  {
    super();
    // The default selection matches every type until a format label is picked.
    setProperty("TANGO type", new OperatorValue<String>(Comparators.EQUAL_TO, "All Tango types"));
  }

  @Override
  public PropertyType getPropertyType(String propertyName)
  {
    PropertyType valueType;
    if (propertyName.equals("TANGO type"))
    {
      IOFormat[] formats = TangoProtocol.instance().getValidFormatGroup().getFormats();
      List<IOFormat> list = Arrays.asList(formats);

      List<String> values = new ArrayList<String>(list.size() + 1);
      values.add("All Tango types");
      for (int i = 0; i < list.size(); i++)
        values.add(list.get(i).getLabel());

      valueType = PropertyTypes.createMonoselectionPropertyType(values);
    }
    else if (propertyName.equals("Size"))
    {
      valueType = PropertyTypes.LONG;
    }
    else if (propertyName.equals("Modification Date"))
    {
      valueType = PropertyTypes.DATE_TIME;
    }
    else
    {
      valueType = PropertyTypes.STRING;
    }
    return PropertyTypes.createOperatorValuePropertyType(valueType);
  }

  @Override
  public DBRequest getDBRequest()
  {
    DBRequest result = new DBRequest();
    Config.TransferProperties(this, result);

    @SuppressWarnings("unchecked")
    OperatorValue<String> opVal = (OperatorValue<String>)getProperty("TANGO type");
    if (opVal != null)
    {
      String gemType = opVal.getValue();
      // A null chosen value falls back to "All Tango types", and the request always gets EQUAL_TO
      // whatever operator the filter held; when the property is absent, the transferred properties
      // are left as they are.
      if (gemType == null)
        gemType = "All Tango types";

      result.setProperty("TANGO type",
          new OperatorValue<String>(Comparators.EQUAL_TO, gemType));
    }

    return result;
  }
}
