/*
 * Builds a frame with a toolbar on top, an empty main table in the centre and an empty six-row
 * statistics footer below, each beside a 100-pixel row header. Column moves in the main table are
 * copied to the footer through AsproTable. The footer's horizontal scroll bar drives the main one,
 * which is hidden, so the two scroll as one.
 */
package ru.telbeza.planner.component.aspro.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Aspro tables lists GUI.
 */
public class AsproTablePanel extends JFrame {
	
	/**
	 * Created by build during construction, so getMenuBarGUI returns a non-null bar once the
	 * constructor has finished.
	 */
	private  MenuBarGUI _tableButtonsBar;
	
	/**
	 * Create new instance of table panel.
	 */	
	public AsproTablePanel() {
		build();
	}
		
	public MenuBarGUI getMenuBarGUI() {
		return _tableButtonsBar;
	}
	
	private void build() {
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		setSize(1000,1000);		
		setPreferredSize(new Dimension(1000, 1000));
		setMinimumSize(new Dimension(100, 100));
		setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
		_tableButtonsBar = new MenuBarGUI();
		content.add(_tableButtonsBar, BorderLayout.NORTH);
		
		JScrollPane scrollContainer = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);	
		scrollContainer.setName("SCROLL_CONTAINER");
		
		content.add(scrollContainer, BorderLayout.CENTER);
						
		JScrollPane footerScrollContainer = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
		ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);				
		footerScrollContainer.setName("FOOTER_SCROLL_CONTAINER");		
		content.add(footerScrollContainer, BorderLayout.SOUTH);		
		
		JTable footer = new JTable();
		footer.setName("FOOTER");
		
		JTable rowHeader = new JTable();
		rowHeader.setName("ROWHEADER");
		scrollContainer.setRowHeaderView(rowHeader);
		rowHeader.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Both row headers get this 100-pixel width, so main and footer columns start at the same
		// x position and stay aligned; the zero height has no effect, since the scroll pane
		// stretches the row header to its own height.
		Dimension size = new Dimension(100, 0);
		scrollContainer.getRowHeader().setSize(size);
		scrollContainer.getRowHeader().setMinimumSize(size);
		scrollContainer.getRowHeader().setPreferredSize(size);		
		
		JTable rowHeader2 = new JTable();
		rowHeader2.setName("ROWHEADER2");
		footerScrollContainer.setRowHeaderView(rowHeader2);		
		footerScrollContainer.getRowHeader().setSize(size);
		footerScrollContainer.getRowHeader().setMinimumSize(size);
		footerScrollContainer.getRowHeader().setPreferredSize(size);		
		// Labels the footer rows: rows 0 to 5 map in order to the translated keys from
		// ASPRO_STAT_MIN to ASPRO_STAT_UNDEF, any other row gives an empty string, and the column
		// is ignored.
		rowHeader2.setModel(
		new DefaultTableModel() {
			
			@Override
			public Object getValueAt(int row, int column) {
				String value = "";
				if(row==0) {
					value = Translator.translate("ASPRO_STAT_MIN");
				}
				if(row==1) {
					value = Translator.translate("ASPRO_STAT_MAX");
				}
				if(row==2) {
					value = Translator.translate("ASPRO_STAT_AVG");
				}
				if(row==3) {
					value = Translator.translate("ASPRO_STAT_SUM");
				}
				if(row==4) {
					value = Translator.translate("ASPRO_STAT_DEF");
				}	
				if(row==5) {
					value = Translator.translate("ASPRO_STAT_UNDEF");
				}					
				return value;
			}
			
			@Override
			public int getRowCount() {
				return 6;
			}
			
			@Override
			public int getColumnCount() {
				return 1;
			}
		});
		
		// Passing the footer links the two tables, so a column dragged in the main table is moved
		// in the footer too.
		AsproTable table = new AsproTable(footer);
		table.setName("ASPRO_TABLE");
		scrollContainer.setViewportView(table);
		footerScrollContainer.setViewportView(footer);
		footer.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// With no header, the footer's viewport shows only its data rows.
		footer.setTableHeader(null);
		table.setRowHeight(20);	
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setCellSelectionEnabled(true);
		
		// the footer's horizontal scroll bar drives the main table's one
		final JScrollBar mainsb = scrollContainer.getHorizontalScrollBar();
		JScrollBar secondsb = footerScrollContainer.getHorizontalScrollBar();
		// One-way link: dragging the footer bar to, say, 300 sets the main bar to 300, so both
		// views show the same horizontal offset; scrolling the main table does not move the
		// footer.
		secondsb.addAdjustmentListener(new AdjustmentListener() {

			@Override
			public void adjustmentValueChanged(AdjustmentEvent evt) {
				mainsb.setValue(evt.getValue());	
			}
		});
		
		footerScrollContainer.setColumnHeader(null);
		// In the SOUTH slot of BorderLayout only the preferred height counts, here 6 × 20 = 120
		// pixels, six rows at the main table's 20-pixel row height; the width is stretched to the
		// frame.
		footerScrollContainer.setPreferredSize(
				new Dimension(scrollContainer.getWidth(), 6 * 20));

		// Leaves the footer's bar as the only horizontal scroll control.
		scrollContainer.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollContainer.setColumnHeaderView(null);
		validate();
	}
}
