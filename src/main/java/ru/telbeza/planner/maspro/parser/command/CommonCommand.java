/*
 * Parses the arguments of common commands: the first token is the common number, and every later
 * token is joined onto the value.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;

import ru.telbeza.planner.maspro.parser.Command;

/**
 * Abstract command for Maspro common manipulations.
 */
public abstract class CommonCommand extends Command{
	//parameters + arguments
	protected String _arg1 = "";
	protected String _arg2 = "";
	protected int _commonNumber;

	@Override
	public boolean parseArguments(String args) 
	{		
		boolean status = true;
		_quotedTokenizer = new QuotedTokenizer(args);
		if(!super.parseArguments(args))
			return false;
		// Later tokens are joined with no separator, e.g. "5", "AB", "CD" give _arg1 "5" and _arg2
		// "ABCD".
		for (String s:(ArrayList<String>)_arguments) 
		{			
			if (_arg1.equals(""))
				_arg1 = s;
			else			
				_arg2 += s;
		}		
		try{
			_commonNumber = Integer.parseInt(_arg1);
			// The number is rewritten in plain form, e.g. "007" becomes "7", before it is recorded
			// as used.
			_arg1 = "" + _commonNumber;
			this.useCommon(_arg1);
		}
		catch(Exception e){
			// A non-integer first token is reported as an error and makes parsing return false.
			status = false;
			this.handleError("Error : Invalid common number " + _arg1);
		}
		return status;
	}

}
