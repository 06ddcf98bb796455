/*
 * Passes the current profiles and the three parsed register arguments to transferRegister.
 */
package ru.telbeza.planner.maspro.parser.command;

public class TRCommand extends RegisterCommand {


    @Override
    public boolean execute() {
        _data.transferRegister(_data.getCurrentProfiles(), _arg1, _arg2, _arg3);
        return true;
    }
}
