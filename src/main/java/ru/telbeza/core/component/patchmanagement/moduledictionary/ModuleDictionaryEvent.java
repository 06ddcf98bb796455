/*
 * Event carrying the dictionary that fired it, a Type and optional data. refresh sends it with
 * Type Refreshed and null data, and toString joins source, type and data with spaces.
 */
package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.util.EventObject;

/** An event indicating the ModuleDictionary has beenmodified in some way */
public class ModuleDictionaryEvent extends EventObject {
   private final Type myType;
   private final Object myData;

   public enum Type
       {Refreshed}

   public ModuleDictionaryEvent(ModuleDictionary source, Type type, Object data) {
      super(source);
      myType = type;
      myData = data;
   }

   public Type getType() {
       return myType;
   }

   public Object getData() {
       return myData;
   }

   public String toString(){
       return getSource().toString() + " " + getType() + " " + getData();
   }
}
