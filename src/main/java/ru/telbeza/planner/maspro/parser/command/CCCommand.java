/*
 * Sets common "C<n>" to the text parsed by CommonCommand, as number and value. It loads the
 * commons from the shared data, finds the one with that name, reserves it for the current user,
 * writes the value, then releases it. It returns false when there is no parameter table, no
 * commons or no matching common; a caught exception is only logged.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.io.dao.DataUtilities;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;

/**
 * Replace a common value with another
 */
public class CCCommand extends ru.telbeza.planner.maspro.parser.command.CommonCommand {

	private static final Logger LOGGER = Logger.getLogger(CCCommand.class);
	
	@Override
	public boolean execute() 
	{
		try {
			// The name comes from the parsed number, e.g. _commonNumber 12 gives "C12".
			String comName = "C" + _commonNumber;
			AsproTable appliedParameter = _data.getParameter();
			// With no applied parameter table the command stops before any commons are loaded.
			if(appliedParameter == null){
				LOGGER.error("GeoMaspro error: no common found for " + comName);
				return false;
			}
			List commons =_data.loadCommons(); 
			Common common = (Common)DataUtilities.getData(commons, "name", comName);
			if(commons == null || commons.isEmpty()){
				return false;
			}
			String val = this._arg2;
			ArrayList comAsList = new ArrayList();
			comAsList.add(common);
			// The same one-element list is passed to unlockCommons once the value is stored.
			_data.reserveCommons(comAsList, _data.getUser());
			if(common == null){
				LOGGER.error("GeoMaspro error: no common found for " + comName);
				return false;
			}
			common.setValue(val);
			_data.updateCommon(common);
			_data.unlockCommons(comAsList, _data.getUser());
		}
		catch (Exception e){
			LOGGER.error("Cannot get the common", e);
		}
		// Also reached after a caught exception, so the caller sees true in that case.
		return true;
	}
}
