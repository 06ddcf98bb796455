/*
 * Renders the cells of a vertical header list for one column of a production board. On each call
 * it asks the header renderer which model column it serves, then picks a shared pre-built
 * component by column and row index. Column 0 shows a translated label and a lock-icon button.
 * Column 1 shows a label and a sort button chosen from the per-column sort state, which
 * setSelectedColumn toggles, getState reads and updateState clears. Higher columns show a label, a
 * statistics line parsed from a dash-separated string, and below it an inner label that paints
 * proportional bars from the counters that parse last stored, so the bars follow the most recent
 * row-1 value.
 */
package ru.telbeza.planner.component.production.gui.prod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import ru.telbeza.planner.component.aspro.gui.BevelArrowIcon;
import ru.telbeza.planner.component.aspro.gui.BlankIcon;
import ru.telbeza.utils.Translator;

/**
 * Each call rewrites the text of the shared label or button it returns, so a caller must use the
 * returned component before asking for the next cell.
 */
public class ProductionBoardSortButtonRenderer extends JLabel implements ListCellRenderer {
	/**
	 * Set to -1 in the constructor and not reassigned anywhere in this class; getIndex only reads
	 * it.
	 */
	private int index ;
	/**
	 * NONE is what getState reports for a column with no stored entry; DOWN and UP are the only
	 * values setSelectedColumn stores.
	 */
	public static final int NONE = 0;
	public static final int DOWN = 1;
	public static final int UP	 = 2;
	private int pushedColumn;
	/**
	 * Maps a column index (Integer) to DOWN or UP. setSelectedColumn clears it before each put, so
	 * it holds at most one entry.
	 */
	private Hashtable state;
	private JButton downButton, upButton, noneButton,lockButton;
	private ProductionBoardHeaderRenderer renderer = null;
	private static final Logger	  logger = Logger.getLogger(ProductionBoardSortButtonRenderer.class);
	JLabel label = new JLabel();
	JButton label2_ = new JButton();
	ImageIcon icon_ = new ImageIcon(ClassLoader.getSystemResource("images/lock.png"));
	Color back_ = new Color(176,196,222);
	Color black_ = new Color(255,255,255);
	/**
	 * Counters filled by getStatValues on row 1 and read later by drowHeader when it paints, not
	 * when it is created.
	 */
	int totalVal_ = 0;
	int okVal_ = 0;
	int	okAnalVal_ = 0;
	int nokVal_ = 0;
	int subVal_ = 0;
	int nbListChecked_ = 0;
	int nbListError_ = 0;
	private JButton button;
	/**
	 * Last value returned by renderer.getColumnModel(), -1 until the first cell is rendered;
	 * drowHeader also reads it at paint time.
	 */
	int column_ = -1;

	
	/**
	 * Reads the table header font, so the table must already have a header. Every button gets zero
	 * margins and left-aligned text placed left of its icon.
	 */
	public ProductionBoardSortButtonRenderer(JTable table,ProductionBoardHeaderRenderer rend) 
	{
		renderer = rend;
		index = -1; 
		
		state = new Hashtable();

		button 	 = new JButton();
		
		lockButton  = new JButton();

		lockButton.setMargin(new Insets(0, 0, 0, 0));  
		lockButton.setHorizontalAlignment(SwingConstants.LEFT);
		lockButton.setHorizontalTextPosition(SwingConstants.LEFT);
		lockButton.setBorder(BorderFactory.createEmptyBorder());
		lockButton.setFont(table.getTableHeader().getFont());
		lockButton.setIcon(icon_);
		lockButton.setHorizontalTextPosition(SwingConstants.LEFT);
	
		
		noneButton	 = new JButton();
		
		noneButton.setMargin(new Insets(0, 0, 0, 0));
		noneButton.setHorizontalAlignment(SwingConstants.LEFT);
		noneButton.setBorder(BorderFactory.createEmptyBorder());  
		noneButton.setHorizontalTextPosition(SwingConstants.LEFT);
		noneButton.setFont(table.getTableHeader().getFont());
		noneButton.setIcon(new BlankIcon());
		noneButton.setHorizontalTextPosition(SwingConstants.LEFT);
	
		// arrow direction: 1 = down, 0 = up
		downButton = new JButton();
		downButton.setMargin(new Insets(0, 0, 0, 0));
		downButton.setHorizontalTextPosition(SwingConstants.LEFT);
		downButton.setHorizontalAlignment(SwingConstants.LEFT);
		downButton.setIcon(new BevelArrowIcon(1, false, false));
	    downButton.setPressedIcon(new BevelArrowIcon(1, false, true));
	    downButton.setFont(table.getTableHeader().getFont());
		
		upButton = new JButton();
		upButton.setMargin(new Insets(0, 0, 0, 0));
		upButton.setHorizontalTextPosition(SwingConstants.LEFT);
		upButton.setHorizontalAlignment(SwingConstants.LEFT);
		upButton.setIcon(new BevelArrowIcon(0, false, false));
		upButton.setPressedIcon(new BevelArrowIcon(0, false, true));
		upButton.setFont(table.getTableHeader().getFont());
	

	    // Opaque so that its background is filled; the text is centred.
	    label = new JLabel();
	    label.setOpaque(true);
	    label.setBounds(0, 0, 0, 0);
	    label.setFont(table.getTableHeader().getFont());
	    label.setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	
	@Override
	public Component getListCellRendererComponent(
			JList list,             // The JList we're painting.
			Object value,           // The value returned by list.getModel().getElementAt(index).
			int index,              // The cells index.
			boolean isSelected,            // True if the specified cell was selected.
			boolean cellHasFocus)
	{
		// Re-read on every call, so one renderer instance follows whichever column the header
		// renderer currently reports.
		column_ = renderer.getColumnModel();
		
		if ( column_ > 1)
		{
			if(index == 0)
			{
				label.setText((value == null) ? "" : value.toString());
				return label;
			}
			else if(index == 1)
			{
				// Only the exact text "Undefined model" is shown raw. Parsing is skipped here, so
				// the counters keep their previous values for the bars.
				if("Undefined model".equals(value)){
					noneButton.setText(value.toString());
				}else{
					// For example "5-1-0-10-4-2" sets ok 5, nok 1, sub 0, total 10, checked 4,
					// error 2.
					getStatValues((value == null) ? "" : value.toString());
					
					String strOk = Translator.translate("JOB_STATISTICS_OK");
					String strErr = Translator.translate("JOB_STATISTICS_ERR");
					String strSub = Translator.translate("JOB_STATISTICS_SUB");
					String strTotal = Translator.translate("JOB_STATISTICS_TOTAL");
					
					// With the example counters this yields " <ok> - 5 | <err> - 1 | <sub> - 0 |
					// <total> - 10", using the translated labels.
					noneButton.setText(String.format(" %s - %s | %s - %s | %s - %s | %s - %s",
								strOk, 
								okVal_,
								strErr, 
								nokVal_,
								strSub, 
								subVal_,
								strTotal, 
								totalVal_));
				}
				
				return noneButton;
			}
			else{
				
				try{
					// A new painting label is created for every call. The run of spaces gives it a
					// non-zero preferred width for the bars to fill.
					JLabel labelRend = this.new drowHeader();
				    labelRend.setText("                                   ");	
				    labelRend.setBackground(back_);
				    labelRend.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(169,169,169)));
					return labelRend;
				}
				catch(Exception ex){
					label.setText("");
					return label;
				}				
			}
		}
		else if (column_ == 1)
		{
			if(index == 0)
			{
				// The cast requires a String or null value.
				label.setText((String) value);
				return label;
			}
			else if (index == 1)
			{
				// The lookup key is column_, which is 1 here. A stored DOWN selects the down
				// arrow, any other stored value the up arrow, and no entry the blank-icon button.
				Object obj = state.get(new Integer(column_));
				if (obj!=null)
					if (((Integer)obj).intValue()==DOWN)
						button = downButton;
					else
						button = upButton;
				else
					button = noneButton;
				
				button.setText((value ==null) ? "" : value.toString());
				return button;
			}
			else if(index == 2)
			{
				label.setText("");
				return label;
			}
			return label;
		}
		else if (column_ == 0) 
		{
			if(index == 0)
			{
				// The value is used as a translation key and must be a String.
				String translatedValue = Translator.translate((String)value);
				label.setText(translatedValue);
				return label;
			}
			else if(index == 1)
			{
				button = lockButton;
				button.setText((value ==null) ? "" : value.toString());
				return button;
			}
			else{
				label.setText("");
				return label;
			}
		}
		
		// Reached only for a negative column, for example the initial -1. In that case the
		// renderer itself is returned as an empty label.
		return this;
	}
	
	public int getIndex()
    {
        return this.index;
    }
	
	public void setPressedColumn(int col) {
		pushedColumn = col;
	}

	/**
	 * Negative columns are ignored. Otherwise the state cycles per column: none→DOWN→UP→DOWN.
	 * Selecting a different column discards the old entry, so the new column starts at DOWN.
	 */
	public void setSelectedColumn(int col) {
		try{
			if (col<0) return;
			Integer value = null;
			Object obj = state.get(new Integer(col));
			if (obj==null) {
				value = new Integer(DOWN);
			} else {
				if (((Integer)obj).intValue()==DOWN) {
					value = new Integer(UP);
				} else {
					value = new Integer(DOWN);
				}
			}
			state.clear();
			state.put(new Integer(col), value);
		}catch(Exception ex){
			logger.error("setSelectedColumn", ex);
		}
	}

	/**
	 * Returns NONE when the column has no entry. Otherwise it returns DOWN if the stored value is
	 * DOWN and UP for anything else.
	 */
	public int getState(int col) {
		Object obj = state.get(new Integer(col));
		int retValue;
		if (obj==null) {
			retValue = NONE;
		} else {
			if (((Integer)obj).intValue()==DOWN) {
				retValue = DOWN;
			} else {
				retValue = UP;
			}
		}
		return retValue;
	}
	
	/**
	 * Drops all sort state, so every column reports NONE until setSelectedColumn is called again.
	 */
	public void updateState() {
		state.clear();
	}
	
	
	/**
	 * Expects at least six dash-separated integers in the order ok, nok, sub, total, checked,
	 * error. Any parse error, or fewer than six parts, zeroes every counter, including ones
	 * already assigned from earlier parts.
	 */
	private void getStatValues(String  initString)
	{
		try
		{
			String val[] = initString.split("-");
			okVal_ = Integer.parseInt(val[0]);
			nokVal_ = Integer.parseInt(val[1]);
			subVal_ = Integer.parseInt(val[2]);
			totalVal_ = Integer.parseInt(val[3]);
			
			nbListChecked_ = Integer.parseInt(val[4]);
			nbListError_ = Integer.parseInt(val[5]);
		}catch(Exception ex){
			okVal_ = 0;
			okAnalVal_ = 0;
			nokVal_ = 0;
			subVal_ = 0;
			totalVal_ = 0;
			nbListChecked_ = 0;
			nbListError_ = 0;
		}
	}



	/**
	 * Paints from the outer renderer's fields, so it shows the counters as they are when it is
	 * painted.
	 */
	private class drowHeader extends JLabel
	{
		
		@Override
		public void paintComponent(Graphics g)
		{
			
			
			// Bars are drawn only outside column 0 and when at least one counter is non-zero.
			// Otherwise it paints as a plain opaque label with the back_ colour.
			if((column_ != 0 ) && ( (okVal_ != 0) ||(okAnalVal_ != 0) || (nbListError_ != 0) ||  (subVal_ != 0) || 
				(totalVal_ != 0)) ){
			
				Graphics2D g2 = (Graphics2D)g;
				Rectangle rec = getBounds();
				int height = rec.height;
				int width = rec.width;
				
				
				// Each segment is width/total*count, truncated to whole pixels. For example, width
				// 200 and total 10 give ok 5 → 100 px and nok 1 → 20 px.
				float widthOk = (float)width/totalVal_*okVal_;
				float widthOkAnal = (float)width/totalVal_*okAnalVal_;
				float widthNOk = (float)width/totalVal_*nokVal_;

				int widthOkInt = (int) widthOk;
				int widthOkAnalInt = (int) widthOkAnal;
				int widthNOkInt = (int) widthNOk;
				
				g2.setPaint(new Color(69, 148, 25));//OK
				// The top half stacks the ok, ok-anal and nok segments left to right, each
				// starting where the previous one ended.
				g2.fillRect(0,0,widthOkInt,height/2);
				
				g2.setPaint(new Color(248, 216, 6));//OKAnal
				g2.fillRect(widthOkInt,0,widthOkAnalInt,height/2);
				
				
				if( widthNOkInt != 0 ){
					g2.setPaint(new Color(220, 4, 4));//NOOK
					g2.fillRect(widthOkInt+widthOkAnalInt,0,widthNOkInt,height/2);
				}
				
				// The bottom half shows the checked share in grey from the left edge.
				float widthCk = (float)width/totalVal_*nbListChecked_;
				int widthCkInt = (int) widthCk;
				
				g2.setPaint(new Color(169, 169, 169));//checked
				g2.fillRect(0,height/2,widthCkInt,height/2);
				
				g2.setPaint(new Color(15, 138, 190));//Error
				// Fills the bottom half from the end of the checked segment to the right edge.
				g2.fillRect(widthCkInt,height/2,width,height/2);
				
				// keep the painted bars visible behind the text
				setOpaque(false);
		        super.paintComponent(g);

			}
			else{
				
				// With no counters, the opaque label paints its back_ background and border only.
				setOpaque(true);
				super.paintComponent(g);
				
			}
		}
		
	}

}
