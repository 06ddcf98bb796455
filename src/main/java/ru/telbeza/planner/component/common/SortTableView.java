package ru.telbeza.planner.component.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JTable;

import org.apache.log4j.Logger;

import ru.telbeza.planner.appli.GDContext;


/**
 * Table view whose rows are shown through the model's _indexRV array, which maps each table row to
 * its data row; subclasses build the table and do the actual sort.
 */
public abstract class SortTableView extends GDComponent {

	private static final Logger LOG = Logger.getLogger(SortTableView.class);

	/**
	 * Read once at class load; the selection is put back after a sort only when the system
	 * property is exactly "true".
	 */
	private static final boolean ALTER_SELECTION_ON_SORT = "true".equals(
			System.getProperty("planner.sorttableview.alter_selection_on_sort",
					"false"));
	protected int _lastSort;
	protected boolean _isAscent;

	protected JTable _table;
	protected SortTableTableModel _sortTableModel;
	protected abstract void createTable();
	protected abstract void sort(Vector<Integer> index, int column, boolean asc);

	/*----------------------------------------------------------
	 * Constructeur
	 --------------------------------------------------------*/
	protected SortTableView(GDContext ctx) {
		super(ctx);
	}

	/*----------------------------------------------------------
	 * init de la vue
	 --------------------------------------------------------*/
	@Override
	protected void initView() {
		super.initView();
		createTable();
		resetSort();
		loadSort();
		// loadSort only sets these two fields, so the column always starts as 1 and only the
		// direction comes from the file.
		_lastSort =sortIndex;
		_isAscent = dir;

		// Skipped when the model has no columns yet, so the first sort waits for updateView.
		if (_lastSort >= 0 && _sortTableModel.getColumnCount() > 0)
			sortByColumn(_lastSort, _isAscent);
	}

	/*----------------------------------------------------------
	 * reset du tri
	 --------------------------------------------------------*/
	public void resetSort() {
		// -1 means no sort; sortByColumn returns at once for any negative column.
		_lastSort = -1;
		_isAscent = true;
	}

	public abstract Object getData(int nbLine, int nbRows);

	/**
	 * Sets the data of the data model at the specified row and column specified.
	 * 
	 * @param nbLine
	 * @param nbRows
	 * @param value
	 */
	public abstract void setData(int nbLine, int nbRows, Object value);

	/**
	 * @return the number of data object of the model
	 */
	public abstract int getNbData();

	@Override
	public void updateView() {
		// Re-applies the last sort, so data changes keep the order the user chose.
		sortByColumn(_lastSort, _isAscent);
	}

	/*----------------------------------------------------------
	 * Mise a jour de l'index en fonction du tri 
	 ---------------------------------------------------------*/
	public void updateRVIndices() {
		_sortTableModel.updateRVIndices();
	}

	 int sortIndex=1;
	 boolean dir=true;
	/*----------------------------------------------------------
	 * Récupération ancien tri exécuté
	 ---------------------------------------------------------*/
	 public void loadSort() {
		// lecture du fichier du tri sauvegarde
		try {
			String userHome = System.getenv("HOME");  				// userHome=/home/username/;
			File save = new File(userHome + System.getProperty("file.separator") + ".plannerBoardSortCol");
			if (save.exists())  	{
				FileReader reader = new FileReader(save);
				BufferedReader br = new BufferedReader(reader);
				String l = br.readLine();
				String[] res = l.split(":");
				if(res[1].equals("desc")){
					this.dir=false;
				}
				
				br.close();
				
			}
		}  catch (Exception e) 	{
			e.printStackTrace();
		}

	}

	/*----------------------------------------------------------
	 * Sauvegarde tri exécuté
	 ---------------------------------------------------------*/
public void saveSort(int column, boolean _isAscent) {
		
		try {
			
			String dir="asc";
			if ( !_isAscent)
					dir="desc";
			
			String userHome = System.getenv("HOME");  				// userHome=/home/username/;
			String resS =""+column;
			String save = userHome + System.getProperty("file.separator") + ".plannerBoardSortCol";
			Writer writer = new BufferedWriter(new OutputStreamWriter( new FileOutputStream(save)));
			
				writer.write(resS + ":" + dir + "\n");
				writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/*----------------------------------------------------------
	 * Trie des données par rapport a la colonne columnIndex
	 --------------------------------------------------------*/
	public void sortByColumn(int column, boolean isAscent) {
		try {
			if (column < 0) {
				return;
			}

			
			int[] indexRV = _sortTableModel._indexRV;
			int n = indexRV.length;
			int[] selectedIndex = null;
			// to keep the selected line during sort (it stop the editor also)
			if (_table != null) {
				// Selection is read as data rows before _indexRV is rewritten, because table rows
				// point elsewhere after the sort.
				selectedIndex = getDataSelection();
					_table.clearSelection();
			}
			Vector<Integer> index = new Vector<Integer>();
			// Assumes the index vector has exactly _indexRV.length entries; the sort reorders it
			// and it is copied back below.
			for (int i = 0; i < n; i++) {
				index.add(i);
				indexRV[i] = i;
			}
			if (column > 0) { //column 0 => no sort
				sort(index, column, isAscent);
				// to rebuild index
				for (int i = 0; i < index.size(); i++) {
					_sortTableModel._indexRV[i] = index.get(i);
				}
			}
			_lastSort = column;
			_isAscent = isAscent;
			// changeSelection with toggle true adds each row to the selection that was cleared
			// above.
			if (ALTER_SELECTION_ON_SORT && selectedIndex != null
					&& selectedIndex.length > 0) {
				// to set the new selected lines
				for (int ind : getTableSelection(selectedIndex)) {
					_table.changeSelection(ind, column, true, false);
				}
			}
		} catch (Exception e) {
			LOG.error("Error in sort by column " + column
					+ (isAscent ? "asc" : "desc"), e);
		}
	}

	public boolean isEditing() {
		return _table.isEditing();
	}

	public void stopEditing() {
		if (_table != null && _table.isEditing())
			_table.getCellEditor().stopCellEditing();
	}

	/**
	 * Turns the selected table rows into data rows in place, e.g. table row 0 with _indexRV =
	 * {2,0,1} gives data row 2.
	 */
	public int[] getDataSelection() {
		int[] selection = _table.getSelectedRows();
		// get the data selection of indexRV
		if (selection != null) {
			for (int i = 0; i < selection.length; i++) {
				selection[i] = _sortTableModel._indexRV[selection[i]];
			}
		}
		return selection;
	}

	/**
	 * @param selection corresponds to the rows in data table
	 * @return corresponds to the rows in the table
	 */
	public int[] getTableSelection(int[] selection) {
		int[] newSelection = new int[selection.length];
		int indexModel;
		for (int i = 0; i < selection.length; i++) {
			indexModel = selection[i];
			for (int j = 0; j < _sortTableModel._indexRV.length; j++) {
				if (indexModel == _sortTableModel._indexRV[j]) {
					newSelection[i] = j;
					break;
				}
			}
		}
		return newSelection;
	}

	public JTable getTable() {
		return _table;
	}

	public SortTableTableModel getSortTableModel() {
		return _sortTableModel;
	}

	public void setSortTableModel(SortTableTableModel tableModel) {
		_sortTableModel = tableModel;
	}
}
