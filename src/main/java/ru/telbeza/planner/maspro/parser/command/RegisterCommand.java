/*
 * Shared argument parsing for register commands. Tokens are spread into up to three text slots.
 * The first slot is then checked as a positive register number, with extra checks chosen by the
 * concrete subclass: LR skips them, CR and XR refuse register 1, TR needs a second register, and
 * XR needs two positions. TR and XR pass the slots on in execute.
 */
package ru.telbeza.planner.maspro.parser.command;

import java.util.ArrayList;

import ru.telbeza.planner.maspro.parser.Command;

public abstract class RegisterCommand extends Command {

    /**
     * An empty string means the slot is not yet filled, so the loop below fills the first empty
     * slot.
     */
    protected String _arg1;
    protected String _arg2;
    protected String _arg3;
    protected int _registerNumber;

    public RegisterCommand() {
        _arg1 = "";
        _arg2 = "";
        _arg3 = "";
        _registerNumber = 0;
    }


    public int getRegisterNumber() {
        return _registerNumber;
    }

    @Override
    public boolean parseArguments(String args) {

        boolean status = true;


        // Built with only the default double-quote delimiter and no special delimiters, unlike
        // TPCommand's tokenizer.
        _quotedTokenizer = new QuotedTokenizer(args);

        //Naming the arguments
        if (!super.parseArguments(args)) {
            return false;
        }

        // Extra arguments are concatenated: into _arg3 for TRCommand and
        // XRCommand, into _arg2 for the other commands


        for (String arg : (ArrayList<String>) _arguments) {

            // Example: for a CR command, "3 5 6" gives _arg1 "3" and _arg2 "56". For TR, "3 5 >"
            // gives _arg3 ">", and further extras would be appended to it.
            if (_arg1.equals("")) {
                _arg1 = arg;
                continue;
            }
            if (_arg2.equals("")) {
                _arg2 = arg;
                continue;
            }
            if ((!(this instanceof TRCommand))
                && (!(this instanceof XRCommand))) {
                _arg2 += arg;
                continue;
            }
            _arg3 += arg;

        }




        // LR commands accept any arguments, including none, and skip all number checks.
        if (this instanceof LRCommand) {
            return true;
        }



        if (_arg1.equals("") && (!(this instanceof LRCommand)))
        {
            handleWarning("Error : must specify a register number");
            return false;
        }



        try {
            // A non-numeric first argument throws and ends parsing here. useRegister receives the
            // text as typed, before normalising.
            _registerNumber = Integer.parseInt(_arg1);

            useRegister(_arg1);

            // Normalises the text, so "07" becomes "7"; the register 1 test below relies on this.
            _arg1 = "" + _registerNumber;

        } catch (Exception e) {
            status = false;
            handleError("Error : Invalid register number " + _arg1);
            return false;
        }


        // These two errors clear status without returning, so later checks still run and report
        // before false is returned.
        if (_arg1.equals("1")
                && ((this instanceof CRCommand) || (this instanceof XRCommand))) {
            status = false;
            handleError("Error : cannot change Register 1");
        }
        if (_registerNumber <= 0) {
            status = false;

            handleError("Error : Invalid register number " + _arg1);

        }





        // TR needs a numeric second register other than 1, and an optional third token that must
        // be exactly < or >.
        if (this instanceof TRCommand) {
            if (_arg2.equals("")) {
                handleWarning("Error : must specify a second register number");
                return false;
            }

            try {
                int registerNumber2 = Integer.parseInt(_arg2);

                useRegister(_arg2);

                _arg2 = "" + registerNumber2;


            } catch (Exception e) {
                status = false;
                handleError("Error : Invalid register number " + _arg2);
                return false;
            }

            if (_arg2.equals("1")) {
                status = false;
                handleError("Error : cannot change Register 1");
            }

            if (!_arg3.equals("")
                    && (!_arg3.equals(">") && !_arg3.equals("<"))) {
                handleWarning("Error : arg3 must be < or > or none");
                return false;
            }
        }





        // XR positions must both parse as integers and be nonzero. Negative values pass, and a
        // missing position fails parsing, so "2 0 3" and "2 4" are both rejected.
        if (this instanceof XRCommand) {

            try {
                int sub1 = Integer.parseInt(_arg2);
                int sub2 = Integer.parseInt(_arg3);
                if ((sub1 == 0) || (sub2 == 0)) {
                    status = false;
                    handleError("Error : Invalid positions " + _arg2
                            + "  " + _arg3);
                    return false;
                }
            } catch (Exception e) {
                status = false;
                handleError("Error : Invalid positions " + _arg2 + "  " + _arg3);
                return false;

            }
        }




        return status;

    }
}
