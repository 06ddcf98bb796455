/*
 * Read-only property editor that shows an AttributesInfo as a sorted spreadsheet. setValue stores
 * the value and rebuilds the spreadsheet inside the fixed panel made by createSource, and getValue
 * returns the same object. Nothing can be edited: the table model rejects changes, and reset and
 * allowEdition do nothing. Rows map to attributes and columns to properties, and a formatter
 * replaces the booleans of the third column with key or attribute icons. dispose releases the
 * current spreadsheet.
 */
package ru.telbeza.core.component.propertyeditors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.structure.AttributesInfo;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetConfig;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.sort.SortTableModel;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.utils.Translator;

public class AttributesInfoEditor extends GUIComponent implements PropertyEditorI<AttributesInfo> {
    /**
     * Registers a custom property type bound to this editor class, with an AttributesInfo over an
     * empty DataStructure and an empty map as its default value; this runs once at class load.
     */
    public static PropertyType ATTRIBUTES_INFO_TYPE = PropertyTypes.createCustomPropertyType(AttributesInfoEditor.class,
            new AttributesInfo(new DataStructure(), new HashMap()));

    /** The Logger. */
    private static final Logger									LOGGER		= Logger.getLogger(AttributesInfoEditor.class);
    /**
     * Loaded from the images folder next to this class, through the class loader.
     */
    private static ImageIcon KEY_ICON = new ImageIcon(
            AttributesInfoEditor.class.getResource("images/key.gif"));
    private static ImageIcon ATT_ICON = new ImageIcon(
            AttributesInfoEditor.class.getResource("images/att.gif"));
    /**
     * The observer handed to init.
     */
    private PropertyEditorObserverI									master_;
    /**
     * Null until setValue succeeds; rebuildSpreadSheet wraps it in the table model.
     */
    private AttributesInfo attrInfo_;
    private Object								userObject_;
    /**
     * Created in rebuildSpreadSheet, replaced on each setValue and disposed in dispose.
     */
    private SpreadSheet spreadSheet_;
    /**
     * Default constructor.
     */
    public AttributesInfoEditor() {
        super(null, true);
    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
     */
    @Override
    protected ControllerI createDefaultController() {
        return null;
    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
     */
    @Override
    protected Component createSource(Object parent) {
        getParentGUI();
        // A 2-pixel empty border keeps the table off the edges.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        return panel;
    }

    /**
     * Replaces the content of the panel by a sorted spreadsheet showing the attributes info
    */
    private void rebuildSpreadSheet() {
        JPanel panel = (JPanel) getGUI();
        // Clearing first makes a repeated setValue replace the table rather than stack a second
        // one.
        panel.removeAll();

        // The model reads attrInfo_ directly; setValue only calls this after an instanceof check,
        // so the value is non-null here.
        spreadSheet_ = new SpreadSheet(getParentGUI(), new AttributesInfoTableModel(attrInfo_));
        SpreadSheetConfig config = spreadSheet_.getConfig();
        config.setHelpButton(false);
        config.setRowHeaderOption(false);
        config.setSelectAllDataButtonOption(false);
        // A column resize is absorbed by the columns to its right, keeping the total width fixed.
        spreadSheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        TableStyle style = new TableStyle();
        // Every cell is centred horizontally.
        style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Center);
        spreadSheet_.getAccessor().getRenderable().setTableStyle(style);

        spreadSheet_.setSelectionAllowed(true, false);
        spreadSheet_.setVisible(true);
        // Boolean values are shown through BooleanValueFormater, so they appear as icons instead
        // of text.
        spreadSheet_.setValueFormatter(Boolean.class, new BooleanValueFormater());

        // The sort plugin sits above the table and is built over the spreadsheet's own model and
        // accessor.
        Sort sorting = new Sort(getParentGUI(), spreadSheet_.getTableModel(), spreadSheet_.getAccessor());
        spreadSheet_.registerPlugin(sorting, SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, false);
        ((SortTableModel) sorting.getModel()).setSortInfosForColumnAt(0, 0, 0);
        // Applies the sort settings for column 0 at once, so the table is already ordered when
        // first shown.
        sorting.getProcessing().processing();

        // A fixed preferred size inside a scroll pane gives scroll bars whenever the editor is
        // shown smaller than 850x700.
        spreadSheet_.getGUI().setPreferredSize(new Dimension(850, 700));
        panel.add(new JScrollPane(spreadSheet_.getGUI()), BorderLayout.CENTER);

        // Needed because children were swapped after the panel may already be on screen.
        panel.revalidate();
        panel.repaint();
    }

    /* (non-Javadoc)
    * 
     * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
    */
    @Override
    protected void createSubComponent() {
    }

    /* (non-Javadoc)
    * 
     * @see ru.telbeza.core.foundation.controller.GUIComponent#createModel()
    */
    @Override
    protected ModelI createModel() {
        return null;
    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#init
     * (ru.telbeza.core.foundation.common.property.PropertyEditorObserverI , ru.telbeza.core.foundation.common.property.PropertyType, java.lang.Object)
    */
    public void init(PropertyEditorObserverI observer, PropertyType pt,
            Object parentGUI) {
        // Only the observer is kept; the property type and parent GUI are ignored.
        master_ = observer;

    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#reset(ru.telbeza.core.foundation.common.property.PropertyType, java.lang.Object)
    */
    public void reset(PropertyType pt, AttributesInfo value) {
    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getEditorComponent()
    */
    public Component getEditorComponent() {
        // The same panel across rebuilds, so a caller's reference stays valid when setValue swaps
        // the spreadsheet.
        return getGUI();
    }

    /* (non-Javadoc)
    * @see ru.telbeza.core.foundation.common.property.PropertyEditorI#getValue()
    */
    public AttributesInfo getValue() {
        return attrInfo_;
    }

    /**
     * A null argument fails instanceof, so it is only logged as "null" and the previous value and
     * table are kept.
     */
    public void setValue(AttributesInfo o) {
        if (o instanceof AttributesInfo) {
            attrInfo_ = o;
            rebuildSpreadSheet();
        } else {
            LOGGER.warn("The value is not a AttributesInfo ! " + o);
        }
    }

    /**
     * Always true, because no value can be entered.
     */
    public boolean isValid() {
        return true;
    }

    /**
     * A no-op, because the editor is read-only.
     */
    public void allowEdition(boolean b) {
    }

    public boolean hasFixedHeight() {
        return false;
    }

    /**
     * An opaque object set by the caller and returned unchanged.
     */
    public Object getUserObject() {
        return userObject_;
    }

    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    /**
     * No extra components; an empty array rather than null.
     */
    public Component[] getCustomComponents() {
        return new Component[0];
    }

    public void dispose() {
        // The spreadsheet is null when no value was ever set, because it is
        // created only in setValue.
        if (spreadSheet_ != null) {
            spreadSheet_.dispose();
        }
        // Cleared so a second dispose does not dispose the same spreadsheet twice.
        spreadSheet_ = null;
        super.dispose();
    }

    /**
     * The table model (immutable)
     */
    private static class AttributesInfoTableModel implements DynamicTableModelI {
        /**
         * Every getter reads through to this object at call time. No listeners are kept, so later
         * changes to it are not announced to the table.
         */
        private AttributesInfo delegate_;

        AttributesInfoTableModel(AttributesInfo delegate) {
            delegate_ = delegate;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount() {
            // One row per attribute.
            return delegate_.getAttributesCount();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            // One column per property; getColumnName shows the translated property name.
            return delegate_.getPropertyCount();
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return Translator.translate(delegate_.getPropertyName(columnIndex));
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex) {
            // Every column is declared as String whatever its values are.
            return String.class;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // No cell is editable, matching the no-op setValueAt.
            return false;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Returns the raw property value, so booleans reach the formatter unchanged.
            return delegate_.getProperty(rowIndex, columnIndex);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            //nothing
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
         */
        public void addTableModelListener(TableModelListener l) {
            //nothing
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
         */
        public void removeTableModelListener(TableModelListener l) {
            //nothing
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#insertRowsAt(int,int)
         */
        public void insertRowsAt(int index, int nbRows) {
            //nothing
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#insertColumnsAt(int,int, Class)
         */
        public int insertColumnsAt(int index, int nbColumns, Class types) {
            // Inserts nothing and returns 0.
            return 0;
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#deleteRowsAt(int[])
         */
        public void deleteRowsAt(int[] index) {
            //nothing
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#deleteColumnsAt(int[])
         */
        public void deleteColumnsAt(int[] index) throws DataAccessException {
            //nothing
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#isReadOnlyColumn(int)
         */
        public boolean isReadOnlyColumn(int indexCol) {
            // Every column is read-only.
            return true;
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#changeColumnName(int, java.lang.String)
         */
        public void changeColumnName(int columnIndex, String newColumnName) {
            //nothing
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.DynamicTableModelI#isOneColumnReadOnly()
         */
        public boolean isOneColumnReadOnly() {
            // Reports that the table has read-only columns, which holds since all of them are.
            return true;
        }
    }

    /**
     * Shows a key or an attribute icon for the boolean values of the third column
     */
    private static class BooleanValueFormater implements TableValueFormatterI<Boolean> {

        /* 
         *@see ru.telbeza.core.component.spreadsheet.TableValueFormatterI#getDisplayableText(java.lang.Object, int, int)
         */
        public String getDisplayableText(Boolean value, int row, int column) {
            // Empty text, so only the icon shows for boolean cells.
            return "";
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.TableValueFormatterI#getDisplayableImage(java.lang.Object, int, int)
         */
        public Icon getDisplayableImage(Boolean value, int row, int column) {
            // Only the third column (index 2) gets icons: true gives the key icon and false the
            // attribute icon. For example, column 2 with true returns KEY_ICON, while column 1
            // with true returns null.
            if (column == 2 && value) {
                return KEY_ICON;
            } else if (column == 2 && (value == false)) {
                return ATT_ICON;
            } else {
                return null;
            }
        }

        /* 
         *@see ru.telbeza.core.component.spreadsheet.TableValueFormatterI#getTooltipText(java.lang.Object, int, int)
         */
        public String getTooltipText(Boolean value, int row, int column) {
            // Boolean cells get an empty tooltip.
            return "";
        }

    }

}
