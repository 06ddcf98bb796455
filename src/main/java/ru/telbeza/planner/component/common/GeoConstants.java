/*
 * Shared integer and string constants for the planner's menus, popup entries, preference keys,
 * editing tools and tape and library settings. Item values are numbered within their group,
 * starting again at 0 or 1 for each menu or group, so a value only has meaning together with the
 * group it belongs to.
 */
package ru.telbeza.planner.component.common;

public interface GeoConstants
{
   public static final   int   ICON_WIDTH     = 120;
   public static final   int   P_ICON_WIDTH   = 100;
   public static final   int   ICON_HEIGHT    = 24;
   public static final   int   MENU_TAG       = 10000;  
   public static final   int   ITEM_TAG       = 100;  
   

   /**
    * The indented constants under each *_MENU index are item positions within that menu;
    * OPEN_ITEM, COPY_ITEM, GRAPH_ITEM and CONFIG_ITEM all equal 0, so item values repeat across
    * menus.
    */
   public static final   int   FILE_MENU      = 0;
          public static final   int   OPEN_ITEM         = 0;  
          public static final   int   SAVE_ITEM         = 1;  
          public static final   int   CLOSE_ITEM        = 2;  
          
          public static final   int   NEW_ITEM          = 5;  
          public static final   int   CLOSEW_ITEM       = 6;  

          public static final   int   QUIT_ITEM         = 7;  


   public static final   int   EDIT_MENU      = 1;
          public static final   int   COPY_ITEM         = 0;  
          public static final   int   CUT_ITEM          = 1;  
          public static final   int   PASTE_ITEM        = 2;  
          public static final   int   DELETE_ITEM       = 3;  
          public static final   int   GOTO_ITEM         = 4;
          public static final   int   COLOR_ITEM        = 5;
          public static final   int   SEARCH_ITEM       = 6;
          public static final   int   PREFS_ITEM        = 7;

   public static final   int   VIEW_MENU     = 2;
          public static final   int   GRAPH_ITEM        = 0;  
          public static final   int   TREE_ITEM         = 1;  
          public static final   int   TABLE_ITEM        = 2;  
          
   public static final   int   CUSTOM_MENU     = 3;
          public static final   int   CONFIG_ITEM       = 0;  

   /**
    * INFO_MENU has no item constants of its own here.
    */
   public static final   int   INFO_MENU     = 4;

   /**
    * The popup entries below restart at 0 after the three popup menu indices and run to 12, so
    * GRAPH_POPUP equals GRAPH_ITEM and both equal FILE_MENU.
    */
   public static final   int   POPUP_MENU          = 9;  
   public static final   int   TABLE_VIEW_MENU     = 10;    
   public static final   int   PROCESS_VIEW_MENU   = 11;  
        public static final   int   GRAPH_POPUP      = 0;  
        public static final   int   TREE_POPUP       = 1;  
        public static final   int   TABLE_POPUP      = 2;  
        public static final   int   CONFIG_POPUP     = 3;  
        public static final   int   DELETE_POPUP     = 4;  
        public static final   int   INSERT_POPUP     = 5;  
        public static final   int   COPY_POPUP       = 6;  
        public static final   int   CUT_POPUP        = 7;  
        public static final   int   PASTE_POPUP      = 8;
        public static final   int   COPY_ALL_POPUP    = 9; 
        public static final   int   DELETE_ALL_POPUP  = 10;  
        public static final   int   PROPERTIES_ALL_POPUP  = 11;  
        public static final   int   ALIGN_ALL_POPUP = 12;
        
   public static final   String   PCLASS_INTERNAL     = ".internal";  
   public static final   String   PCLASS_CONFIG       = ".config";  
   public static final   String   PREF_MAIN           = "preference";  
   public static final   String   PREF_GENERAL        = "general";  
   public static final   String   PREF_EDITOR         = "editor";  
   public static final   String   PREF_CATEGORY       = "category";  
   public static final   String   PREF_COLOR          = "color";  

   /**
    * Tool modes start at 1, so 0 matches none of them.
    */
   public static final   int   NORMAL_TOOL     = 1;
   public static final   int   LINK_TOOL       = 2;
   public static final   int   ALIAS_TOOL      = 3;

   /**
    * WHAT_TO_SHOW is a string key, not a numeric code like its neighbours.
    */
   public static final   String WHAT_TO_SHOW       = "WHATTOSHOW";

   /**
    * TAPES_ values run 1 to 7 and LIBRI_BD and VSN_ASPRO continue at 8 and 9, while OK_TAPES and
    * CANCEL_TAPES start again at 1, so OK_TAPES equals TAPES_COUNT.
    */
   public static final   int   TAPES_COUNT          = 1;
   public static final   int   TAPES_TYPE           = 2;
   public static final   int   TAPES_PROCESSING     = 3;
   public static final   int   TAPES_COMMENT        = 4;
   public static final   int   TAPES_FLAG           = 5;
   public static final   int   TAPES_STAGE          = 6;
   public static final   int   TAPES_FILE           = 7;

   public static final   int   LIBRI_BD             = 8;
   public static final   int   VSN_ASPRO            = 9;
   public static final   int   OK_TAPES             = 1;
   public static final   int   CANCEL_TAPES         = 2;

   /**
    * The bounds come in MIN/MAX pairs numbered 1 to 12, with FILE_NUMBER, LIST_SELECTION and
    * LIBRARY_TYPE following at 13 to 15; ASPRO_REG and MIN_LINE share the value 1.
    */
   public static final   int   ASPRO_REG            = 1;
   public static final   int   MIN_LINE             = 1; 
   public static final   int   MAX_LINE             = 2;
   public static final   int   MIN_WORDA            = 3; 
   public static final   int   MAX_WORDA            = 4;
   public static final   int   MIN_WORDB            = 5; 
   public static final   int   MAX_WORDB            = 6;
   public static final   int   MIN_WORDC            = 7; 
   public static final   int   MAX_WORDC            = 8;
   public static final   int   MIN_WORDD            = 9; 
   public static final   int   MAX_WORDD            = 10;
   public static final   int   MIN_FLAG             = 11; 
   public static final   int   MAX_FLAG             = 12;
   public static final   int   FILE_NUMBER          = 13;
   public static final   int   LIST_SELECTION       = 14;
   public static final   int   LIBRARY_TYPE         = 15;
    
}
