/*
 * Names of the message types exchanged between planner components, kept as string constants so
 * senders and receivers agree on them.
 */
package ru.telbeza.planner.component.common;

public class MessageUtilities {
    
    
    public final static String NODE_SELECTED = "NODE_SELECTED";

    public final static String FLOW_SELECTION_CHANGED = "FLOW_SELECTION_CHANGED";

    public final static String UPDATE_ELEMENT_SELECTION = "UPDATE_ELEMENT_SELECTION";

    public final static String SELECT_PROJECT_ELEMENT = "SELECT_PROJECT_ELEMENT";

     public final static String SELECT_TREE_PROJECT = "SELECT_TREE_PROJECT";
     
    public final static String UPDATE_PATH = "UPDATE_PATH";
    public final static String UPDATE_TAPES = "UPDATE_TAPES";
    
    public final static String DESELECT_PROJECT_ELEMENT = "DESELECT_PROJECT_ELEMENT";
    
    /**
     * GedeonModel.receive dispatches on these three values, and GenDataModel.subscribe registers
     * the same names as literals, so they must stay equal.
     */
    public final static String INSERT_DATA = "INSERT_DATA";
    public final static String DELETE_DATA = "DELETE_DATA";
    public final static String UPDATE_DATA = "UPDATE_DATA";
}
