package ru.telbeza.planner.database;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.telbeza.core.foundation.io.dao.DatabaseDataAccessObject;
import ru.telbeza.core.foundation.io.dao.RdbDataSourceI;

public class GDDatabaseDataAccessObject extends DatabaseDataAccessObject {

    public GDDatabaseDataAccessObject(RdbDataSourceI source) {
        super(source);
    }
    
    /**
     * A null value is bound as an empty string, not SQL NULL. For JOBS.ident_profile a value whose
     * text is "0" is written as an INTEGER NULL, so zero means "no profile".
     */
    protected void setObject(CallableStatement statement,String table,String name,int nbField, Object value) throws SQLException{
	    if( value == null )
		  statement.setString(nbField,"");
	    else
		  if (table.equals("JOBS")&& name.equals("ident_profile")  && value.toString().equals("0"))
			statement.setNull(nbField, java.sql.Types.INTEGER);
		  else
	      statement.setObject(nbField,value);
	}
    
    /**
     * Same binding rules as the CallableStatement overload; keep the two in step. On PostgreSQL a
     * null goes through setPGNullObject (an empty string is no timestamp there), as the inserts do.
     */
    protected void setObject(PreparedStatement statement,String table,String name,int nbField, Object value) throws SQLException{
	    if( value == null && DatabaseConnectionManager.instance().isPgConnection())
		  setPGNullObject(statement, table, name, nbField, value);
	    else if( value == null )
		  statement.setString(nbField,"");
	    else
		  if (table.equals("JOBS")&& name.equals("ident_profile")  && value.toString().equals("0"))
			statement.setNull(nbField, java.sql.Types.INTEGER);
		    else
	      statement.setObject(nbField,value);
	}

}
