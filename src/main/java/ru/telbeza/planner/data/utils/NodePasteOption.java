package ru.telbeza.planner.data.utils;

/**
 * Interface implemented by the paste option
 */
public interface NodePasteOption {
    
    /**
     * Get the text with the type of the contextical menu
     * @return String
     */
    public String getLabel();
    
     /**
      * Get the code of the option
      * @return String
      */
    public String name();
    
    /**
     * Get the description of the option
     * @return String
     */
    public String getDescription();
    
    /**
     * Get if this paste option is the default option to be selected in the menu
     * @return boolean
     */
    public boolean isDefaultOption();
}
