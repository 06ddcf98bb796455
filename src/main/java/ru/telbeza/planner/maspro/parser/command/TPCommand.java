/*
 * Sorts the profiles by the values held in one register. parseArguments reads a register number,
 * an optional A for text sorting and an optional - for descending order. execute loads that
 * register's values, sorts them with ValueComparator and passes the sorted list to the data
 * object's order.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Register;

public class TPCommand extends ProfileCommand {

	private int _regnum;
	protected boolean _sortAlpha;
	protected boolean _desc;

	@Override
	public boolean parseArguments(String args) {
		
		//Creating an object which will tokenize our String subsequently
		String quotedelims = "\"'";
		String specialdelims = "<>#=";
		_quotedTokenizer = new QuotedTokenizer(args,quotedelims,specialdelims);

		//Naming the arguments
		if (!super.parseArguments(args))
			return false;

		String t1 = "";
		String t2 = "";
		String t3 = "";
		
		// t3 takes the last of any remaining arguments, since each later one overwrites it.
		for (String arg : (ArrayList<String>) _arguments) {

			if (t1.equals("")) {
				t1 = arg;
				continue;
			}
			if (t2.equals("")) {
				t2 = arg;
				continue;
			}
			t3 = arg;
		}
		
		try{
			_regnum = Integer.parseInt(t1);
		}
		catch(Exception e){
			handleError("Error invalid register number "+t1);
			return false;
		}
		
		// Either A or a selects text ordering, and only an exact "-" selects descending order.
		_sortAlpha = t2.equalsIgnoreCase("A");
		_desc=t3.equals("-");
		
		return true;
	}
	
	/**
	 * Overridden to report success without reading any profile selection.
	 */
	@Override
	protected boolean parseSelection(){
		return true;
	}

	/**
	 * compare reads the enclosing command's _sortAlpha and _desc. The constructor writes desc into
	 * that outer _desc, and _sorAlpha is not consulted.
	 */
	private class ValueComparator implements Comparator{
		boolean _sorAlpha; 
		public ValueComparator(boolean sorAlpha, boolean desc){
			_sorAlpha=sorAlpha;
			_desc=desc;
		}

		@Override
		public int compare(Object o1, Object o2) {
			GValue value1=(GValue)o1;
			GValue value2=(GValue)o2;
			String val1 = value1.getValue();
			String val2 = value2.getValue();
			int status=0;
			
			if (_sortAlpha)
			{
				 status=val1.compareTo(val2);
			}	
			else {
				double v1=0;
				double v2=0;
				// Example: "9" and "10" compare as numbers, so 9 comes first. For "abc" and "5"
				// parsing fails: Boolean.compare(true, false) is 1, so text sorts after numbers,
				// and two texts fall back to string order.
				try{
					v1=Double.parseDouble(val1);
					v2=Double.parseDouble(val2);
					status=Double.compare(v1, v2);
				}
				catch(Exception e){
					//Some String values cannot be parsed to double
					status=Boolean.compare(!isNumber(val1), !isNumber(val2));
					if (status==0)
						status=String.valueOf(val1).compareTo(String.valueOf(val2));
				}


			}
			// Negating after either branch reverses both numeric and text order.
			if (_desc)
				status=-status;
			return status;
		}

		private boolean isNumber(String s){
			try{
				Double.parseDouble(s);
				return true;
			}
			catch(Exception e){
				return false;
			}
		}

	}


	@Override
	public boolean execute() {
		//Here we have the register tied to the specified number
		Register register = _data.getRegister("R" + _regnum);

		//Load the values
		
		List values = _data.loadRegisterValues(register);
		// A register with no loaded values leaves the profile order unchanged but still reports
		// success.
		if (values == null)
			return true;

		Comparator c = new ValueComparator(_sortAlpha,_desc);

		//Sorting the value with the above comparator
		Collections.sort(values,c);
		
		//ordering the profiles according to their order on the sorted list
		_data.order(values);

		return true;
	}

}
