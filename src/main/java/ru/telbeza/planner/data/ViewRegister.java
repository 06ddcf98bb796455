/*
 * Plain holder of three integer identifiers: a view, a register and the record's own ident. All
 * default to 0 and change only through the setters. Unlike Task, it does not implement
 * Serializable.
 */
package ru.telbeza.planner.data;

public class ViewRegister{
    private int ident_view;
    private int ident_register;
    private int ident;

    //Constructors
    public ViewRegister() { }

    //Getters & Setters
    public int getIdent_view() {
        return ident_view;
    }

    public void setIdent_view(int ident_view) {
        this.ident_view = ident_view;
    }

    public int getIdent_register() {
        return ident_register;
    }

    public void setIdent_register(int ident_register) {
        this.ident_register = ident_register;
    }

    public int getIdent() { return ident; }

    public void setIdent(int ident) { this.ident = ident; }
}
