/*
 * Passes the current profiles, register number and two nonzero positions to extractRegister.
 */
package ru.telbeza.planner.maspro.parser.command;

public class XRCommand extends RegisterCommand {


    @Override
    public boolean execute() {
        _data.extractRegister(_data.getCurrentProfiles(), _arg1, _arg2, _arg3);
        return true;

    }


}
