/*
 * Table model with one row per DependencyOperation: column 0 holds the child job and column 1 the
 * list of parents it will have. It keeps the given lists by reference and setOperations fires no
 * event, so the table only repaints changes after the caller fires a table-change event. The table
 * methods never read the job list; it is only carried for other callers.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import ru.telbeza.core.business.io.jobmanager.JobBean;

/**
 * model for table holding childs and their parents
 */
public class DependencyModel extends AbstractTableModel {

	private List<JobBean> allJobs_;

	private List<DependencyOperation> operations_;

	/**
	 *
	 * @param allJobs all jobs in repository
	 * @param operations one operation per table row
	 */
    public DependencyModel(List<JobBean> allJobs, List<DependencyOperation> operations) {

		operations_ = operations;
		allJobs_ = allJobs;
    }// ctor
    public int getColumnCount() {
		return 2;
	}

	public List<DependencyOperation> getOperations() {
		return operations_;
	}

	public void setOperations(List<DependencyOperation> operations) {
		operations_ = operations;
	}


    public List<JobBean> getAllJobs() { return allJobs_; }

	public DependencyOperation getOperation(int rowIndex) {

		// Throws IndexOutOfBoundsException for a row outside the operations list.
		return operations_.get(rowIndex);
	}// getOperation

    public void setAllJobs( List<JobBean> allJobs ) {

    	allJobs_ = allJobs;
    }
	public int getRowCount() {
		return operations_.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		DependencyOperation op = operations_.get(rowIndex);
		switch(columnIndex) {
			case 0: return op.getChild();
			// getNewParents falls back to the old parents when no new list was set, so unchanged
			// rows still show their current parents.
			case 1: return op.getNewParents();
			default : return null;
		}
	}// getValueAt
	
	
	@Override
	public String getColumnName(int column) {
    	switch(column) {
    		case 0: return "Child";
    		case 1: return "Parent(s)";
    		default: return "???";
    	}
	}

}// class DependencyModel
