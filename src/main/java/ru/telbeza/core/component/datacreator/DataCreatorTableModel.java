package ru.telbeza.core.component.datacreator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.AttributesKeys;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.foundation.common.PrimitiveTypes;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.propertyTable.PropertyTableModelI;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.utils.Translator;

/** Class for PropertyTableModel used in Data Creator Editor
 *
 */

public class DataCreatorTableModel extends Model implements PropertyTableModelI
{
    /** Signal to indicate the updates in table */
    protected static final String PROPERTY_TABLE_MODIFIED_SIGNAL = "PROPERTY_TABLE_MODIFIED_SIGNAL";

    /** Names of the columns, translated when displayed */
    private String[] columnName = {"Attributes Key","Attributes Name","Format","Is key","Is mandatory"};

    /** List of attributeDescconstraint */
    private List attributesList_= null;

    /** Flag to know if we can add rows */
    private boolean canAddRow_ = false;

    /** Constructor
    */
    public DataCreatorTableModel() {
    }

    /** Returns the property type for a various cell ( mono selection, boolean or a string )
     * @param row row number
     * @param col col number
     * @return Returns property type for Data Creator editor
     */
    public PropertyType getPropertyType(int row, int col) {
        // Column 0 picks from the attribute descriptions and column 2 from the Java type names.
        // Columns 3 and 4 are booleans, and column 1 is free text.
        if (col == 0) {
            return PropertyTypes.createMonoselectionPropertyType(AttributesKeys.getAttributeDescList());
        }
        else if (col == 2) {
             return PropertyTypes.createMonoselectionPropertyType(PrimitiveTypes.getStringListOfJavaType());
            }

        return col == 3 || col == 4 ? PropertyTypes.BOOLEAN : PropertyTypes.STRING;
    }

    /** Insert a row in the JTable at a specific index
     * @param index is the inserting index
     */
    public void insertRowAt(int index) {
        // A new row starts non-mandatory, so it can be removed and its key cell can be edited.
        // Unlike setValueAt, inserting or removing sends no modified signal.
        AttributeDescConstraint adConst = new AttributeDescConstraint(false, null, null, false);
        attributesList_.add(index, adConst);
    }

    /** Remove a row in the JTable at a specific index
     * @param index is the removing index
     */
    public void removeRowAt(int index) {
        attributesList_.remove(index);
    }

    /** Return the flag indicating if the specified row can be removed
     * @param rowIndex row number
     * @return Returns true if it is the case, false otherwise
     */
    public boolean canRemoveRow(int rowIndex) {
        // Mandatory rows are locked: they cannot be removed, and isCellEditable uses this to keep
        // their key column read-only.
        AttributeDescConstraint adConst = (AttributeDescConstraint) attributesList_.get(rowIndex);
        return !adConst.isMandatory();
    }

    /** Return the flag indicating if the row can be added
     * @return Returns the canAddRow flag
     */
    public boolean canAddRow() {
        return canAddRow_;
    }

    /** Add a listener in the model
     * @param listener is the listener add in the model
     */
    public void addTableModelListener(TableModelListener listener) {
    }

    /** Return the total of columns
     * @return Returns the number of columns
     */
    public int getColumnCount() {
        // Must match the length of columnName, which getColumnName indexes directly.
        return 5;
    }

    /** Return the total of rows
     * @return Returns the number of rows
     */
    public int getRowCount() {
        // The count is 0 until initAttributesList has built the list.
        return attributesList_ == null ? 0 :attributesList_.size();
    }

    /** Returns true if the cell is editable
     * @param rowIndex row index
     * @param columnIndex column index
     * @return Returns if the the cell is editable
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        // Rows past the end, including every row before initialisation, are never editable.
        if (rowIndex >= getRowCount()) {
            return false;
        }

        // The format, key and mandatory cells are read-only in the table. Choosing a key in column
        // 0 sets format and key through setValueAt.
        if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4) {
            return false;
        }
        else if (columnIndex == 1) {
            return true;
        }

        // Column 0 is editable only on rows that are not mandatory.
        return canRemoveRow(rowIndex);
    }

    /** Returns the Object.class for cell
     * @param columnIndex column index
     * @return Returns the Object class
     */
    public Class getColumnClass(int columnIndex) {
        return Object.class;
    }

    /** Gets the value for a cell
     * @param rowIndex row index
     * @param columnIndex column index
     * @return Returns the value taken from the model for this cell
     */

    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row must be in range and the list initialised.
        AttributeDescConstraint adConst = (AttributeDescConstraint) attributesList_.get(rowIndex);
        AttributeDesc attDesc = adConst.getAttributeDesc();

        if (columnIndex == 0) {
            return attDesc.getAttrType();

        }
        else if (columnIndex == 1) {
            return attDesc.getName();
        }
        else if (columnIndex == 2) {
            return PrimitiveTypes.typeToString(attDesc.getType());

        }
        else if (columnIndex == 3) {
            return attDesc.isDomainKey();
        }
        else if (columnIndex == 4) {
            return adConst.isMandatory();
        }
        return null;

    }

    /** Sets the value for a cell
     * @param aValue value to set
     * @param rowIndex row index
     * @param columnIndex column index
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
           AttributeDescConstraint adConst = (AttributeDescConstraint) attributesList_.get(rowIndex);
           AttributeDesc attDesc = adConst.getAttributeDesc();

           if (columnIndex ==0) {
               // Takes the trimmed text before the first "-" as the key, so "ID - Identifier"
               // gives "ID". A key containing "-" would be cut at that character.
               String value =  ((String)aValue).split("-")[0].trim();
               attDesc.setAttrType(value);
               // Selecting a key overwrites the row's name, key flag, type and legacy name with
               // the dictionary entry, discarding any name typed earlier.
               AttributeDesc adDico = DataDictionary.getAttributeDesc(value);
               attDesc.setName(adDico.getName());
               attDesc.setKey(adDico.isDomainKey());
               attDesc.setType(adDico.getType());
               attDesc.setLegacyName(adDico.getLegacyName());


           }
           else if (columnIndex ==1) {
               // Columns 0 to 2 expect String values, and columns 3 and 4 expect Boolean. Any
               // other type throws ClassCastException.
               attDesc.setName((String) aValue);
           }
           else if (columnIndex ==2) {
               attDesc.setType(PrimitiveTypes.stringIgnoreCaseToType(((String) aValue)));
           }
           else if (columnIndex ==3) {
               attDesc.setKey((Boolean) aValue);
           }
           else if (columnIndex ==4) {
               adConst.setMandatory((Boolean) aValue);
           }
           // Sent after every call, even for an unknown column. DataCreatorModel relays it as a
           // table refresh.
           notify(PROPERTY_TABLE_MODIFIED_SIGNAL);
    }


    /** Returns the column Name
     * @param columnIndex column index
     * @return Returns the column Name
     */
    public String getColumnName(int columnIndex) {
        // Names are stored untranslated and translated on each call.
        return Translator.translate(columnName[columnIndex]);
    }

    /** Initializes the attributes list
     */
    protected void initAttributesList(DataCreatorConfigModel configModel ) {
        // Each call replaces the list, so earlier edits and added rows are lost and adding rows is
        // disabled again.
        attributesList_ = new ArrayList();

        canAddRow_ = false;
        String domain = (String) configModel.getProperty("Domain");
        String attSetKey = (String) configModel.getProperty("Attribute Set Key");

        // If either property is null, the table stays empty and rows cannot be added.
        if(domain != null && attSetKey != null ) {
            DataStructureConstraint dsConstraintDom = DataDictionary.getDomainsDataStructure(domain);
            DataStructureConstraint dsConstraintAtt = DataDictionary.getAttributeSetStructure(AttributeSetKeys.getKeyFromName(attSetKey));

            // Domain keys are added first, so they occupy the top rows, ahead of the attribute-set
            // fields.
            int nbKeyDom = dsConstraintDom == null? 0 : dsConstraintDom.getNbFields();
            for (int i = 0; i < nbKeyDom; i++){
                attributesList_.add(dsConstraintDom.getADConstraint(i));
            }
            for (int i = 0; i < dsConstraintAtt.getNbFields(); i++){
                AttributeDescConstraint adConst = dsConstraintAtt.getADConstraint(i);
                // An "ANY" entry is not shown as a row. Its presence alone allows the user to add
                // rows.
                if (!adConst.getAttributeDesc().getAttrType().equals("ANY")) {
                    attributesList_.add(adConst);
                }
                else {
                    canAddRow_ = true;
                }
            }
        }
    }

    /** Get the list of attributeDescConstraint
     * @return Returns the list of attributeDescConstraint
     */
    protected List getAttributeDescConstraintList() {
        return attributesList_;
    }

    /** Removes a listener
     * @param listener is the listener to remove
     */
    public void removeTableModelListener(TableModelListener listener){}

    /** Sets the reader as the data who will construct the model
     * @param reader is the factory object who will read the datas in data sources
     */
    public void setReader(ReaderI reader){}

    /** Sets the writer as the data who will construct the model
     * @param writer is the factory object who construct the data in data sources
     */
    public void setWriter(WriterI writer){}

    /** Returns the factory object who will read the datas in data sources
     * @return Returns factory object reading the data sources
     */
    public ReaderI getReader() throws IOException{
        return null;
    }

    /** Returns the factory object who sets the datas in dataSets
     * @return Returns factory object writing the data in the dataSets
     */
    public WriterI getWriter() throws IOException{
        return null;
    }
}
