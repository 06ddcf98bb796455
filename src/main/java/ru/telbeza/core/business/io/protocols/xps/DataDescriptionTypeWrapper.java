/*
 * Groups the DataDescriptions that share one data type into a single element model for an element
 * viewer. The type of the first description becomes the element's fixed name. Ordering, equality
 * and hashing all go by that name, and getProperty reads one property across every grouped
 * description.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;

/** class DataDescriptionTypeWrapper
  * maintains the collection of DataDescription sharing one data type
  */

 public class DataDescriptionTypeWrapper implements ElementModelI {
        private List<DataDescription>  dataList_;
        private String        dataType_; 

        /**
         * The type is fixed here. addDataDescription does not check the type of later additions,
         * so callers keep the grouping; CreateViewCommandBuilder keys its map by type.
         */
        public DataDescriptionTypeWrapper(DataDescription data) {
           dataList_ = new ArrayList<DataDescription>();
           dataList_.add(data);
           dataType_=data.getType();
        }

        public void addDataDescription(DataDescription data) {
           dataList_.add(data);
        } 
     
        public String getName() {
           return dataType_;
        }

        /**
         * Ignored, so the name always stays the type.
         */
        public void setName(String name){}

        public String getTooltip(ContextI context) {
           return null;
        }

        public Icon getTreeIcon() {
           return null;
        }

        /**
         * Inside a FilteringContext, the filtering context decides under the "Data Type" category;
         * any other context allows selection.
         */
        public boolean isSelectable(ContextI context) {
            if(context instanceof FilteringContext){
                FilteringContext filteringContext = (FilteringContext) context;
                return filteringContext.isSelectable(this,"Data Type");
           } else {
              return true;
           }
        }  

      /**
       * A new 24x24 icon is built on every call, from the resource image for the format that the
       * protocol maps this type label to.
       */
      public Icon getIcon() {
           XpsProtocol protocol = XpsProtocol.instance();
           return new ImageIcon
           (
                protocol
               .getResourceBuilder().getResourceImage
               (protocol.getFormatFromLabel(dataType_))
               .getScaledInstance(24,24,Image.SCALE_SMOOTH)
           );
      }


    public Font getFont(){ return null;}
 
    public Color getForegroundColor() {return null;}


    /**
     * Compares with any element's name, so this wrapper equals any ElementModelI whose name
     * matches the type.
     */
    public int compareTo(ElementModelI o) {
      return dataType_.compareTo(o.getName());
    }

    public boolean equals(Object obj){
       return obj instanceof ElementModelI &&
              compareTo((ElementModelI) obj) == 0;
    }

   public int hashCode() {
      // Depends only on the type, so wrappers that are equal by type also hash alike.
      int scrambler = 0x43c90;
      return scrambler ^ dataType_.hashCode();
    }

    public String toString(){
      return getName();
   }


    /**
     * Returns one entry per grouped description, in the order they were added. The cast is
     * unchecked, so a mismatched type shows up only when a caller reads an element.
     */
    public <T> List<T> getProperty (String elementID,Class<T> clazz) {
      List<T> list = new ArrayList<T>();
      for(DataDescription dd: dataList_) {
           list.add((T) dd.getProperty(elementID));
      }
      return list;
    }


 }
