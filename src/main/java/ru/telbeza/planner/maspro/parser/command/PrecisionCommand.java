/*
 * Sets how many decimal places later numeric output shows: parseArguments reads the first argument
 * as an integer, and execute installs a matching DecimalFormat on the shared data.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.text.DecimalFormat;

import ru.telbeza.planner.maspro.parser.Command;

public class PrecisionCommand extends Command {
	
	private int _decimalnum;
	
	public boolean parseArguments(String args) {
		if (!super.parseArguments(args))
			return false;

		if (_arguments.isEmpty()) {
			handleError("Error invalid value");
			return false;
		}
		String precision = (String) _arguments.get(0);
		try {
			_decimalnum = Integer.parseInt(precision);
		} catch (Exception ex){
			handleError("Error invalid value");
			return false;
		}
		return true;
	}
	
	/**
	 * The fraction digits are optional, so N = 2 gives "####.##", which prints 3.14159 as "3.14"
	 * and 2.5 as "2.5"; N = 0 gives "####", which shows no fraction.
	 */
	public boolean execute() {
		DecimalFormat format = null;
		if (_decimalnum == 0){
			format = new DecimalFormat("####");
		} else {
			StringBuffer stb = new StringBuffer();
			int i = 0;
			while (i < _decimalnum){
				stb.append("#");
				i++;
			}
			format = new DecimalFormat("####."+stb.toString());
		}
		_data.setFormat(format);
		return true;
	}

}
