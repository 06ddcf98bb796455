/*
 * Tracks the registered data boards, the current selection and the selection that came before it,
 * plus a list of project info and one shared drag-and-drop data holder. A plain click in
 * addSelectedBoard replaces the selection, and first copies the old selection, minus the newly
 * chosen board, into lastSelectedBoard_. clearLastSelectedBoard then clears the display of those
 * previous boards, so it is meant to run after addSelectedBoard. A control click only extends the
 * selection and leaves the previous one untouched.
 */
package ru.telbeza.core.component.databoard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.project.ProjectInfoI;

public class DataBoardManager {
    private final static Logger LOGGER = Logger.getLogger(DataBoardManager.class);
    
    /**
     * Registered boards in insertion order; getIndex, getDataBoardAt and the iterator all use this
     * order.
     */
    private List<DataBoard> dataBoardList_ = new ArrayList<DataBoard>();   
    /**
     * Current selection; element 0 counts as the primary board, and both addSelectedBoard and
     * clearLastSelectedBoard compare only that element.
     */
    private List<DataBoard> selectedBoard_ = new ArrayList<DataBoard>();
    private List<DataBoard> lastSelectedBoard_ = new ArrayList<DataBoard>();
    /**
     * Duplicates are allowed and entries are read by position only.
     */
    private List<ProjectInfoI> projectInfoList_ = new ArrayList<ProjectInfoI>();
    private DndDataProvider dndDataProvider_ = new DndDataProvider();
    
    public DndDataProvider getDndDataProvider() {
        return dndDataProvider_;
    }
    
    public void setDndData(String[] data) {
        dndDataProvider_.setDndData(data);
    }
    
    public int getIndex(DataBoard db) {
        // Returns -1 when the board was never added.
        return dataBoardList_.indexOf(db);
    }
    
    public int getSize() {
        return dataBoardList_.size();
    }

    public void addBoard(DataBoard board) {
        // Skips a board already present by equals, so each board appears at most once.
        if (!dataBoardList_.contains(board))
            dataBoardList_.add(board);
    }

    public ProjectInfoI getInfo(int pos) {
        return projectInfoList_.get(pos);
    }

    public void addInfo(ProjectInfoI info) {
        projectInfoList_.add(info);
    }
    
    /**
     * Remove all DataBoard  
     */
    public void clearBoards() {
        dataBoardList_.clear();
    }

    
    public void addSelectedBoard(DataBoard board) {
        addSelectedBoard(board, false);
    }
    
    /**
     * Example: selection [A,B] and a plain click on C gives last=[A,B] and selection=[C]. A plain
     * click on B gives last=[A] (B is dropped from the copy) and selection=[B]. A plain click on A
     * while A is first keeps last unchanged. The first-element test uses identity, while contains
     * and remove use equals.
     */
    public void addSelectedBoard(DataBoard board, boolean withControl) {
    	LOGGER.debug("Selected DataBoard: "+board.getName());
    	if (withControl)
            LOGGER.debug("With Control");
        if (withControl) {
        	if (!selectedBoard_.contains(board))
        		selectedBoard_.add(board);
        } else {
        	if ((selectedBoard_.size() > 0) && (selectedBoard_.get(0) != board)) {
	        	lastSelectedBoard_.clear();
	        	lastSelectedBoard_.addAll(selectedBoard_);
	        	if (lastSelectedBoard_.contains(board))
	        		lastSelectedBoard_.remove(board);
        	}
            selectedBoard_.clear();
            selectedBoard_.add(board);
        }
    }
    
    /**
     * Clear selection in last selected boards (except the one which is still selected).
     */
    public void clearLastSelectedBoard() {
    	// When the current selection is empty, every board of the previous selection is cleared.
    	if ((lastSelectedBoard_ != null) && (lastSelectedBoard_.size() > 0) && (selectedBoard_.isEmpty() || (lastSelectedBoard_.get(0) != selectedBoard_.get(0)))) {
			// Every board of the previous selection loses its selection and has its info component
			// refreshed with the flags false, true.
			for (DataBoard dataBoard : lastSelectedBoard_) {
				dataBoard.clearSelection();
				dataBoard.updateInfoComponent(false, true);
			}
    	}
    }
    
    public Iterator<DataBoard> getDataBoardIterator() {
        return dataBoardList_.iterator();
    }
    
    public DataBoard getDataBoardAt(int index) {
        return dataBoardList_.get(index);
    }
    
    public DataBoard getSelectedDataBoardAt(int index) {
        return selectedBoard_.get(index);
    }
    
    /**
     * Return the first selected board 
     */
    public DataBoard getFirstSelectedBoard() {
        // Throws IndexOutOfBoundsException when nothing is selected, so callers must check
        // getSelectedBoards first.
        return selectedBoard_.get(0);
    }

    /**
     * List of selected boards 
     */
    public List<DataBoard> getSelectedBoards() {
        // Returns the internal list itself, so changes made by a caller alter the manager's
        // selection.
        return selectedBoard_;
    }

	public void removeSelectedBoard(DataBoard dataBoard) {
		if (selectedBoard_.contains(dataBoard))
			selectedBoard_.remove(dataBoard);		
	}

	public void addLastSelectedBoard(DataBoard dataBoard) {
		if (!lastSelectedBoard_.contains(dataBoard))
			lastSelectedBoard_.add(dataBoard);
	}

	public void addAllLastSelectedBoard(List<DataBoard> dataBoards) {
		// Replaces the contents with the given elements; later changes to the argument list do not
		// reach this list.
		lastSelectedBoard_.clear();
		lastSelectedBoard_.addAll(dataBoards);
	}

	public void removeLastSelectedBoard(DataBoard dataBoard) {
		if (lastSelectedBoard_.contains(dataBoard))
			lastSelectedBoard_.remove(dataBoard);
	}
}
