package ru.telbeza.planner.maspro.parser.command;

/**
 * Replace a register value with another
 */
public class CRCommand extends RegisterCommand {

	@Override
	public boolean execute()
	{
		// Works only on the current profile selection; _arg1 is the register to change and _arg2
		// is the new value.
		_data.changeRegister(_data.getCurrentProfiles(), _arg1, _arg2);		
		return true;
	}
}
