/*
 * Shows a DataStructure as a read-only, sortable five-column table of its fields: name, attribute
 * type, key flag, and statistic minimum and maximum. createSource builds the SpreadSheet around an
 * inner table model, which reads the dataStructure_ field each time it is asked. setValue stores a
 * new structure and tells the spreadsheet the data changed, so createSource must have run before
 * setValue. The editor state holds only the observer, the value and a user object, and edits are
 * never written back.
 */
package ru.telbeza.core.component.propertyeditors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.business.common.data.structure.AttributeDesc;
import ru.telbeza.core.business.common.data.structure.DataStructure;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetConfig;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * This editor is not really an editor than a viewer
 * of the DataStructure 
 */
public class DataStructureEditor extends GUIComponent implements PropertyEditorI<DataStructure> { 
	/**
	 * Property type for this Editor
	 */
    public static PropertyType DATA_STRUCTURE_TYPE = PropertyTypes.createCustomPropertyType(DataStructureEditor.class, new DataStructure());
    
    /**
     * Used only by setValue, to warn when it gets a null value.
     */
    private static final Logger LOGGER = Logger.getLogger(DataStructureEditor.class);
    
    /**
     * Both icons are loaded from an images folder next to this class and are shown by
     * BooleanValueFormater in the Key column.
     */
    private static ImageIcon KEY_ICON = new ImageIcon(DataStructureEditor.class.getResource("images/key.gif"));
    private static ImageIcon ATT_ICON = new ImageIcon(DataStructureEditor.class.getResource("images/att.gif"));
    
    /**
     * Listener for the editor
     */
    private PropertyEditorObserverI master_;
    
    /**
     * The data structure to display
     */
    private DataStructure dataStructure_;
    
    /**
     * The user object of the editor
     */
    private Object userObject_;
    
    /**
     * Assigned only in createSource and cleared in dispose, so setValue and dispose need the GUI
     * to have been built first.
     */
    private SpreadSheet spreadSheet_;
    
    /**
     * Creates a data structure editor
     */
    public DataStructureEditor () {
    	super(null, true);
    }

	/**
	 * {@inheritDoc}
	 */
	protected ControllerI createDefaultController()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Component createSource(Object parent)
	{
		// The parent GUI is cast to Container for both the spreadsheet and its Sort plugin.
		Object parentGui = getParentGUI();
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		spreadSheet_ = new SpreadSheet((Container) parentGui, new DataStructureTableModel());
		
		// Hides the help button, row headers and select-all button, which a viewer does not need.
		SpreadSheetConfig config = spreadSheet_.getConfig();
		config.setHelpButton(false);
		config.setRowHeaderOption(false);
		config.setSelectAllDataButtonOption(false);
		spreadSheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		// Every Boolean cell gets empty text, so only the formatter's icon shows.
		spreadSheet_.setValueFormatter(Boolean.class, new BooleanValueFormater());
		
		// Centers every cell horizontally.
		TableStyle style = new TableStyle();
		style.setStyleProperty("Horizontal alignment", 
							   Style.AlignmentProperties.Center);
		spreadSheet_.getAccessor().getRenderable().setTableStyle(style);
		spreadSheet_.setSelectionAllowed(true, false);
		
		spreadSheet_.setVisible(true);
		// The Sort plugin works on the same table model and accessor as the spreadsheet, so
		// sorting reorders the rows on display.
		spreadSheet_.registerPlugin(new Sort((Container) parentGui, spreadSheet_.getTableModel(), spreadSheet_.getAccessor()), 
				SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, false);
		
		// The spreadsheet's GUI fills the panel, inside a two-pixel empty margin.
		panel.add(spreadSheet_.getGUI(), BorderLayout.CENTER);
		
		return panel;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void createSubComponent()
	{
	}

	/**
	 * {@inheritDoc}
	 */
	protected ModelI createModel()
	{
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(PropertyEditorObserverI observer, PropertyType pt, Object parentGUI)
	{
		// Only the observer is kept; the property type and parent GUI are ignored.
		this.master_ = observer;
	}

	/**
	 * {@inheritDoc}
	 */
	public void reset(PropertyType pt, DataStructure value)
	{
		// DO nothing if the value is not a valid value
		// The value must be always processed in the init or setValue methods
		// Resetting the type is allow but internally it is always the same class type
	}

	/**
	 * {@inheritDoc}
	 */
	public Component getEditorComponent()
	{
		return getGUI();
	}

	/**
	 * {@inheritDoc}
	 */
	public DataStructure getValue()
	{
		// Null until setValue has accepted a structure.
		return dataStructure_;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(DataStructure value)
	{
		// A null value fails this test and is only logged, so the previous structure stays on
		// display.
		if (value instanceof DataStructure) {
			dataStructure_ = value;
			// The model reads dataStructure_ live, so this event alone makes the table reload rows
			// for the new structure.
			spreadSheet_.getTableModel().fireTableDataChanged();
		} else {
			LOGGER.warn("The value is not a DataStructure ! " + value);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isValid()
	{
		// The editor cannot change the value, so the value is always reported as valid.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public void allowEdition(boolean b)
	{
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasFixedHeight()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getUserObject()
	{
		return userObject_;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setUserObject(Object userObj)
	{
		userObject_ = userObj;
	}

	/**
	 * {@inheritDoc}
	 */
	public Component[] getCustomComponents()
	{
		return new Component[0];
	}
	
	/**
	 * dispose editor
	 */
	public void dispose(){
		// The spreadsheet is released before the base class disposes, and the field is cleared so
		// later calls cannot reuse it.
		spreadSheet_.dispose();
		spreadSheet_ = null;
		super.dispose();
	}
	
	private static class BooleanValueFormater implements TableValueFormatterI<Boolean> {

		/**
		 * Blank text leaves the icon as the only visible content.
		 */
		public String getDisplayableText(Boolean value, int row, int col)
		{
			return "";
		}

		public Icon getDisplayableImage(Boolean value, int row, int col)
		{
			// Only column 2, Key, gets an icon: true gives the key icon, false the attribute icon;
			// other columns get none.
			if (col == 2 && value.booleanValue()) {
				return KEY_ICON;
			} else if (col == 2 && !value.booleanValue()) {
				return ATT_ICON;
			}
			return null;
		}

		public String getTooltipText(Boolean value, int row, int col){
			return "";
		}
		
	}
	
	
	/**
	 * An inner class, so it sees the current dataStructure_ without being told when it changes.
	 */
	private class DataStructureTableModel implements  DynamicTableModelI {

		public int getRowCount()
		{
			// With no structure the table has zero rows, so getValueAt is never reached while
			// dataStructure_ is null.
			return (dataStructure_ == null) ? 0 : dataStructure_.getNbFields();
		}

		public int getColumnCount()
		{
			// Five columns, so getColumnName's "Type" fallback is never requested by the table.
			return 5;
		}

		public String getColumnName(int columnIndex)
		{
			if (columnIndex == 0) {
				return "Name";
			}
			if (columnIndex == 1) {
				return "Code";
			}
			if (columnIndex == 2) {
				return "Key";
			}
			if (columnIndex == 3) {
				return "Minimum";
			}
			return (columnIndex == 4) ? "Maximum" : "Type";
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			// Column 1 is declared Boolean; every other column is declared String.
			return (columnIndex == 1) ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Together with the empty setValueAt and the read-only column answers, this keeps the
			// table view-only.
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// Rows first walk the domain key fields, then the fields that are no domain key, in
			// their order.
			int keyCount = dataStructure_.getDomainKeyCount();
			// Stays null if rowIndex is past the last field.
			AttributeDesc attDesc = null;
			// domaine key
			if (rowIndex < keyCount) {
				// Row indexes below keyCount map straight into the domain key array.
				attDesc = dataStructure_.getDomainKeyFields()[rowIndex];
			} else {
				// Example: with 2 key fields, row 4 gives index 2, so the loop skips the first two
				// fields that are not keys and picks the third.
				int index = rowIndex - keyCount;
				for (AttributeDesc field : dataStructure_.getFields()) {
					// Because of the &&, index is decremented only on fields that are not keys, so
					// key fields are never counted twice.
					if (!field.isDomainKey() && index-- == 0) {
						attDesc = field;
						break;
					}
				}
			}
			if (columnIndex == 0) {
				return attDesc.getName();
			}
			if (columnIndex == 1) {
				// Column 1 shows the attribute type value, while column 5, if it were ever asked
				// for, shows the type's class name.
				return attDesc.getAttrType();
			}
			if (columnIndex == 3 || columnIndex == 4) {
				// The attribute's statistics give its minimum and maximum; without any the cell is empty.
				return dataStructure_.containsStats(attDesc.getName())
						? dataStructure_.getAttrStats(attDesc.getName()).get((columnIndex == 3) ? "min" : "max") : null;
			}
			// Column 2 yields a Boolean; any column past Maximum would yield the type name.
			return (columnIndex == 2) ? attDesc.isDomainKey() : attDesc.getType().getName();
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
		}

		public void addTableModelListener(TableModelListener l)
		{
		}

		public void removeTableModelListener(TableModelListener l)
		{
		}

		public void insertRowsAt(int index, int nbRows)
		{
		}

		public int insertColumnsAt(int index, int nbColumns, Class types)
		{
			return 0;
		}

		public void deleteRowsAt(int[] index)
		{
		}

		public void deleteColumnsAt(int[] index) throws DataAccessException
		{
		}

		public boolean isReadOnlyColumn(int indexCol)
		{
			return true;
		}

		public void changeColumnName(int columnIndex, String newColumnName)
		{
		}

		public boolean isOneColumnReadOnly()
		{
			return true;
		}
		
	}

}
