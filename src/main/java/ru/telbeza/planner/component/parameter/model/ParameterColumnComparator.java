/*
 * Sorts rows, given as Integer row indexes, by the text of one cell: a column of a Swing table
 * model, or the common's name when a list was given instead. The first character of each value is
 * dropped. The rest is compared as an integer when it parses, and as text otherwise. Text values
 * come before numbers when ascending, and the flag reverses every result.
 */
package ru.telbeza.planner.component.parameter.model;

import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import ru.telbeza.planner.data.Common;

public class ParameterColumnComparator implements Comparator {
    
        // attributes
        int indexCol;
        boolean ascending;
        AbstractTableModel dataModel;
        /**
         * Rows index into this list, and it is read only when no table model was given; in that
         * mode indexCol is ignored and the name is always used.
         */
        private List<Common> commons_ = null;

        
        // constructor
        public ParameterColumnComparator(int indexCol, boolean ascending, AbstractTableModel tableModel) {
            this.indexCol = indexCol;
            this.ascending = ascending;
            this.dataModel = tableModel;
            this.commons_ = null;
        }

        public ParameterColumnComparator(int indexCol, boolean ascending, List<Common> commons) {
            this.indexCol = indexCol;
            this.ascending = ascending;
            this.dataModel = null;
            this.commons_ = commons;
        }

    
        // implements the method 'compare' of the interface 'Comparator'
        @Override
        public int compare(Object one, Object two) {
            // get the intergers corresponding to the rows
            if ((one instanceof Integer) && (two instanceof Integer)) {
                int indexRow1 = ((Integer)one).intValue();
                int indexRow2 = ((Integer)two).intValue();
                
                // get the values of the two cells
                String val1 = null;
                String val2 = null;
                if (this.dataModel != null) {                
	                // The cells of the sorted column must hold Strings, or this cast throws
	                // ClassCastException.
	                val1 = (String) dataModel.getValueAt(indexRow1, indexCol);
	                val2 = (String) dataModel.getValueAt(indexRow2, indexCol);
                } else {
                	Common com1 = this.commons_.get(indexRow1);
                	Common com2 = this.commons_.get(indexRow2);
                	val1 = com1.getName();
                	val2 = com2.getName();
                }

                // extract the numbers in such string
                if ((val1.length() < 2) || (val2.length() < 2)) {
                	return 0;
                }
                // "C12" becomes "12" and "C9" becomes "9", so ascending order puts C9 before C12,
                // whereas plain text order would put "12" first.
                String substring1 = val1.substring(1);
                String substring2 = val2.substring(1);
                Integer number1 = null;
                Integer number2 = null;
                // 2 marks text and 1 marks a parsed integer; the type becomes 1 only when
                // Integer.valueOf succeeds.
                int type1 = 2;
                int type2 = 2;
                try {
                    number1 = Integer.valueOf(substring1);
                    type1 = 1;                    
                } catch (Exception e) {
                    // not a number: keep the string type
                }
                try {
                    number2 = Integer.valueOf(substring2);
                    type2 = 1;
                } catch (Exception e) {
                    // not a number: keep the string type
                }
                
                // from value above, get the type of each string (number or normal string)
                if ((type1 == 1) && (type2 == 1)) {
                    // return the good compare value according to ascending or not
                    if (ascending) {
                        return number1.compareTo(number2);
                    } else {
                        return number2.compareTo(number1);
                    }
                } else if ((type1 == 2) && (type2 == 2)) {
                    if (ascending) {
                        return substring1.compareTo(substring2);
                    } else {
                        return substring2.compareTo(substring1);
                    }
                 } else if ((type1 == 1) && (type2 == 2)) {
                     // A number against text returns 1 when ascending, so text rows such as "Cx"
                     // sort ahead of "C3".
                     if (ascending) {
                         return 1;
                     } else {
                         return -1;
                     }
                 } else if ((type1 == 2) && (type2 == 1)) {
                     if (ascending) {
                         return -1;
                     } else {
                         return 1;
                     } 
                 }
                
            }

            // Reached only when either argument is not an Integer, since the four branches above
            // cover every pair of types.
            return -99999;
        }
        
    }
