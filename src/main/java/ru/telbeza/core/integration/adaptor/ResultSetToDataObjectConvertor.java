/*
 * Copies each row of the JDBC ResultSet held in the message into a DataObject and replaces the
 * data with the resulting list.
 */
package ru.telbeza.core.integration.adaptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.dao.DataObject;

public class ResultSetToDataObjectConvertor extends AbstractProcessor {

    private static final Logger LOGGER = Logger.getLogger(ResultSetToDataObjectConvertor.class);

    @Override
	public Message process(Message msg) {
        ResultSet rs = (ResultSet)msg.getData();
        List <DataObject> dataList = new ArrayList<DataObject> ();
        try {
            int count = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                DataObject data = new DataObject();
                dataList.add(data);
                // JDBC column indexes start at 1, so the loop runs up to and including count.
                for (int i=1;i<=count;i++) {
                    String col = rs.getMetaData().getColumnName(i);
                    // A property keyed by a column name renames that column: {"CUST_ID":"id"}
                    // stores CUST_ID's value under "id", and unmapped columns keep their name.
                    String name =  properties_.get(col)==null?col:properties_.get(col);
                    data.setProperty(name, rs.getObject(i));
                }
            }
            rs.getStatement().getConnection().close();
       } catch (SQLException e) {
           LOGGER.error("Cannot process the SQL request: "+msg,e);
       }
        msg.setData(dataList);
        return msg;
	}
    
}
