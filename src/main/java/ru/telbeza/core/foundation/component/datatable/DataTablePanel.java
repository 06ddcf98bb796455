/*
 * Shows a JTable inside a scroll pane whose vertical scrollbar is always visible, and owns a
 * transient JIDE popup holding four styled configuration buttons whose actions are not wired in
 * this class. The table header repaints on every mouse move and exit. When the
 * planner.display.type system property is absent or equals "standard", a table motion listener
 * records the row under the cursor in a MutableInt shared through getRolloverRow and repaints only
 * the rows that changed. dispose removes that listener.
 */
package ru.telbeza.core.foundation.component.datatable;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.lang.mutable.MutableInt;

import ru.telbeza.utils.Translator;

public class DataTablePanel extends JPanel {

	JTable table_ = new JTable();
	JButton columnsButton_;
	JButton filtersButton_;
	JButton fontColorButton_;
	JButton clearSortedColumnsButton_;
	JidePopup configPopup_;
	
	// Номер строки под курсором мыши (-1, если нет)
	private MutableInt rolloverRow_ = new MutableInt(-1);
	/**
	 * Kept so dispose can remove exactly this listener; it stays null when the display type is not
	 * standard.
	 */
	private MouseAdapter mouseMotionAdapter_ = null;
	
	DataTablePanel() {
		table_.setIntercellSpacing(new Dimension(5,1));
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(table_);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.add(scroll, BorderLayout.CENTER);
		
		buildConfigPopup();
		
		// The header is repainted whole on every move and on exit, since no hovered-column state
		// is tracked here.
		table_.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				table_.getTableHeader().repaint();
			}
		});
		
		table_.getTableHeader().addMouseListener(new MouseAdapter() {			
			public void mouseExited(MouseEvent e) {
				table_.getTableHeader().repaint();
			}			
		});
		
		//находим активные строки таблицы
		if ("standard".equals( System.getProperty("planner.display.type", "standard" )) ){
			mouseMotionAdapter_ = new MouseAdapter() {
			    public void mouseMoved(MouseEvent e) {
			        // rowAtPoint gives -1 below the last row, so leaving the rows also counts as a
			        // change and is stored as -1.
			        int rollover = table_.rowAtPoint(e.getPoint());
			        int old = rolloverRow_.intValue();
			        if (rollover != old) {
			        	rolloverRow_.setValue(rollover);
			            int rh = table_.getRowHeight();
			            int min = Math.min(rollover, old);
			            int max = Math.max(rollover, old);
			            // All rows are taken to share one height. Adjacent rows, e.g. old 3 and
			            // new 4, get one repaint starting at y = 3*rh. Rows farther apart, e.g. 2
			            // and 7, get two separate repaints so the rows between them are not
			            // redrawn. getWidth is the panel's width, since MouseAdapter has no such
			            // method.
			            if( max < min+2 ){
			            	table_.repaint(0, min * rh, getWidth(), (max+1) * rh);
			            }else{
			            	table_.repaint(0, min * rh, getWidth(), (min+1) * rh);
			            	table_.repaint(0, max * rh, getWidth(), (max+1) * rh);
			            }
			        }
			    }
			};
			table_.addMouseMotionListener(mouseMotionAdapter_);
		}
	}
	
	/**
	 * Creates the popup through JIDE's shared factory and stacks the four buttons vertically on a
	 * light gray panel. Each button is non-opaque, left aligned and padded with a 5/10/5/5 empty
	 * border; labels and tooltips come from Translator keys.
	 */
	private void buildConfigPopup(){
		this.configPopup_ = JidePopupFactory.getSharedInstance().createPopup();
		// Transient, so JIDE hides the popup when the user interacts outside it.
		configPopup_.setTransient(true);		
		
		JPanel popupPanel = new JPanel();
		popupPanel.setLayout(new BoxLayout(popupPanel, BoxLayout.PAGE_AXIS));
		popupPanel.setBackground(new Color(240, 240, 240));
		
		this.columnsButton_ = new JButton( Translator.translate("COLUMNS_SETUP_...") );
		columnsButton_.setOpaque(false);
		columnsButton_.setBackground(new Color(240, 240, 240));
		columnsButton_.setAlignmentX(JButton.LEFT_ALIGNMENT);
		columnsButton_.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		columnsButton_.setToolTipText( Translator.translate("SETUP_THE_VISIBLE_COLUMNS") );
		popupPanel.add(columnsButton_);
		
		this.fontColorButton_ = new JButton( Translator.translate("FONT/COLOR_SETUP") );
		fontColorButton_.setOpaque(false);
		fontColorButton_.setBackground(new Color(240, 240, 240));
		fontColorButton_.setAlignmentX(JButton.LEFT_ALIGNMENT);
		fontColorButton_.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		fontColorButton_.setToolTipText( Translator.translate("SETUP_THE_FONT") );
		popupPanel.add(fontColorButton_);
						
		this.filtersButton_ = new JButton( Translator.translate("CLEAR_ALL_FILTERS") );
		filtersButton_.setOpaque(false);
		filtersButton_.setBackground(new Color(240, 240, 240));
		filtersButton_.setAlignmentX(JButton.LEFT_ALIGNMENT);
		filtersButton_.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		filtersButton_.setToolTipText( Translator.translate("CLEAR_ALL_DEFINED") );
		popupPanel.add(filtersButton_);
		
		this.clearSortedColumnsButton_ = new JButton( Translator.translate("RESET_TO_DEFAULT_SORT") );
		clearSortedColumnsButton_.setOpaque(false);
		clearSortedColumnsButton_.setBackground(new Color(240, 240, 240));
		clearSortedColumnsButton_.setAlignmentX(JButton.LEFT_ALIGNMENT);
		clearSortedColumnsButton_.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
		clearSortedColumnsButton_.setToolTipText( Translator.translate("RESET_TO_DEFAULT_SORT2") );
		popupPanel.add(clearSortedColumnsButton_);
		
		configPopup_.add( popupPanel );
	}
		
	public void showPopup(int x, int y){
		// Packing before each show sizes the popup to its buttons; x and y are relative to this
		// panel.
		configPopup_.packPopup();
		configPopup_.showPopup(x, y, this);
	}
	
	public void hidePopup(){
		configPopup_.hidePopup();
	}

	MutableInt getRolloverRow(){ return rolloverRow_; }
	
	/**
	 * Applies grid color, font and font color from the preferences. The background is set to null,
	 * so Swing falls back to the parent's background instead of the stored background color.
	 * Revalidating lets the layout pick up the new font.
	 */
	void updateFontColor(FontColorPreferences f){
		table_.setGridColor( f.getTableGridColor() );		
		table_.setBackground(null);
		table_.setFont(f.getTableFont());
		table_.setForeground( f.getTableFontColor() );
		table_.revalidate();
	}

	public JTable getTable(){ return table_; }

	/**
	 * Removes only the rollover listener; the header listeners and the popup stay. The field is
	 * nulled, so a second call does nothing.
	 */
	void dispose() {
		if( mouseMotionAdapter_ != null && table_ != null ){
			table_.removeMouseMotionListener(mouseMotionAdapter_);
			mouseMotionAdapter_ = null;
		}
	}
	
}
