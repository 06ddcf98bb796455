/*
 * Turns the lines of a message into one DataObject per non-blank line, splitting on semicolons.
 */
package ru.telbeza.core.integration.adaptor;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.io.dao.DataObject;

public class DelimitedStringToDataObjectConvertor extends AbstractProcessor {

	@Override
	public Message process(Message msg) {
    @SuppressWarnings("unchecked")
	List <String> buffer = (List <String>) msg.getData();
    List <DataObject> dataList = new ArrayList<DataObject> ();
    for (String line : buffer) {
      if (!(line.trim().isEmpty())) {
        String infosArray[] = line.split(";");
        DataObject data = new DataObject();
        dataList.add(data);
        for (int i=0; i < infosArray.length; i++) {
          // Field names come from the service's dataAttributes by position, or the index as text
          // past its end: "a;b;c" with attributes [x,y] gives x=a, y=b, "2"=c.
          String name = (service_.dataAttributes!=null && i<service_.dataAttributes.size())?service_.dataAttributes.get(i):""+i;
          data.setProperty(name,infosArray[i]);
        }
      }
    }
    msg.setData(dataList);
    return msg;
	}

}
