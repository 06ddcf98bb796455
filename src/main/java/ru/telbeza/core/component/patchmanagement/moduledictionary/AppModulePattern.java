package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.util.regex.Pattern;

/**
 * Contains the common pattern used by all AppModuleDictionaries
 */
public class AppModulePattern {
   /**
    * The group after the module name takes exactly four digits as the level. Because [A-Z0-9]+ is
    * greedy, any extra digits stay in the module name.
    */
   private static Pattern myPattern = Pattern.compile("([A-Z]{1,3}_([A-Z0-9]+)([0-9]{4})_([xv0-9][p0-9][_.0-9]?[r0-9]?[0-9]*))");
   /**
    * Must accept the same names as myPattern so that filtering and group extraction agree.
    */
   private static Pattern myFilterPattern = Pattern.compile("[A-Z]{1,3}_[A-Z0-9]+[0-9]{4}_[xv0-9][p0-9][_.0-9]?[r0-9]?[0-9]*");

   /**
    * Match on 1) full name 2) module name 3) level 4) version number
    */
   public static Pattern getMyPattern() {
      return myPattern;
   }

   /**
    * Same names as {@link #getMyPattern()}, without capturing groups
    */
   public static Pattern getMyFilterPattern() {
      return myFilterPattern;
   }
}
