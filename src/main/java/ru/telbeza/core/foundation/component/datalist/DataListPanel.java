package ru.telbeza.core.foundation.component.datalist;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListModel;

import ru.telbeza.core.foundation.component.datalist.util.LazyWidthJList;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * Class that implements the DataListPanel graphical component. This component allows users to see data
 * grouped within a list.
 *
 */
public class DataListPanel extends JPanel {

	/** List of elements */
	private JList list_;
	
	/** Sort button */
	private JButton sortButton_;
	
	/** Renderer button */
	private JButton rendererButton_;
	
	/** The toolbar */
	private JToolBar toolbar_;
	
	/**
	 * Builds the panel with a list showing the given model and a toolbar
	 * with the sort and renderer buttons
	 */
	public DataListPanel(Container parent, ListModel listModel) {
		setLayout(new BorderLayout());
		// LazyWidthJList is needed because DataListRenderer casts the list to it to update the
		// reference cell size.
		list_ = new LazyWidthJList(listModel);
		// Enables dragging selected rows out of the list; dropping is handled elsewhere.
		list_.setDragEnabled(true);		
		JScrollPane scroll = new JScrollPane(list_);
		this.add (scroll, BorderLayout.CENTER);
		
		toolbar_ = new JToolBar();
		toolbar_.setFloatable(false);

		sortButton_ = new JButton (ImageIconService.getGaiaIcon("sort.png"));
		sortButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		sortButton_.setToolTipText("Sort the data with the selected property");
		toolbar_.add(sortButton_);
		
		rendererButton_ = new JButton(ImageIconService.getGaiaIcon("config.png"));
		rendererButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		rendererButton_.setToolTipText("Customize the List display");
		toolbar_.add(rendererButton_);
		
		add (toolbar_, BorderLayout.NORTH);
	}
		
	/**
	 * Returns the JList included in the panel
	 * @return the list
	 */
	public JList getList() {
		return list_;
	}
	
	/**
	 * Returns the sort button included in the panel
	 * @return the sort button
	 */
	public JButton getSortButton() {
		return sortButton_;
	}
	
	/**
	 * Returns the renderer button included in the panel
	 * @return the renderer button
	 */
	public JButton getRendererButton() {
		return rendererButton_;
	}
	
	/**
	 * Adds a component to the toolbar at the index
	 * @param c the component to add
	 * @param index the index
	 */
	public void addComponentInToolbarAt (JComponent c, int index) {
		// Index counts the sort and renderer buttons, so 0 puts the component before the sort
		// button.
		toolbar_.add(c, index);
	}
}
