/*
 * Builds the element viewer's Swing layout in three areas: a north block, a center holder and a
 * south status bar. The north block stacks a title toolbar (title, style, select-all, deselect-all
 * and sort buttons) above a search toolbar (search text field, next and clear buttons). The center
 * holder shows whichever component setElementHolder last put there. The status bar starts with the
 * total-count and selection-count labels. All components are created once in the constructor, and
 * getters expose them so ElementViewerCtrl can attach its do* actions to the buttons and listen to
 * the search field.
 */
package ru.telbeza.core.foundation.component.elementviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class ElementViewerPanel extends JPanel{

	/**
	 * Keys passed to Translator.translate for the label and tooltip texts; ElementViewerCtrl also
	 * translates LIST_STYLE and TREE_STYLE for its style popup menu items.
	 */
	public static final String TITLE_KEY = "TITLE";
	public static final String STYLE_TOOLTIP_KEY = "STYLE_TOOLTIP";
	public static final String SELECT_ALL_TOOLTIP_KEY = "SELECT_ALL_TOOLTIP";
	public static final String DESELECT_ALL_TOOLTIP_KEY = "DESELECT_ALL_TOOLTIP";
	public static final String SORT_TOOLTIP_KEY = "SORT_TOOLTIP";
	public static final String SEARCH_KEY = "SEARCH";
	public static final String NEXT_TOOLTIP_KEY = "NEXT_TOOLTIP";
	public static final String CLEAR_TOOLTIP_KEY = "CLEAR_TOOLTIP";
	public static final String LIST_STYLE = "LIST_STYLE";
	public static final String TREE_STYLE = "TREE_STYLE";
	
	/**
	 * The sort button starts with ASC_ICON; each call to ElementViewerCtrl.doSort replaces its
	 * icon with DESC_ICON or ASC_ICON to match the newly chosen order.
	 */
	public static final Icon ASC_ICON =
		ImageIconService.getGaiaIcon("sort_up.png");
	public static final Icon DESC_ICON =
		ImageIconService.getGaiaIcon("sort_down.png");
	
	private JLabel titleLabel_;
	private JLabel totalCountLabel_;
	private JLabel selectCountLabel_;
	
	private JButton styleButton_;
	private JButton selectAllButton_;
	private JButton deselectAllButton_;
	private JButton sortButton_;
	
	private JButton nextSearchButton_;
	private JButton clearSearchButton_;
	private JTextField searchTextField_;
	
	private JPanel elementHolderPanel_;
	
	private JPanel statusPanel_;
	
	/**
	 * Every component is built here, so all getters return non-null values as soon as the panel is
	 * constructed.
	 */
	public ElementViewerPanel(){

		this.initComponents();
	}
	
	public JLabel getTotalCountLabel(){
		
		return totalCountLabel_;
	}
	
	public JLabel getSelectCountLabel(){
		
		return selectCountLabel_;
	}
	
	public JLabel getTitleLabel(){
		
		return titleLabel_;
	}
	
	public JButton getStyleButton() {
		return styleButton_;
	}

	public JButton getSelectAllButton() {
		return selectAllButton_;
	}
	
	public JButton getDeselectAllButton() {
		return deselectAllButton_;
	}
	
	public JButton getNextSearchButton() {
		return nextSearchButton_;
	}
	
	public JButton getClearSearchButton() {
		return clearSearchButton_;
	}
	
	public JButton getSortButton() {
		return sortButton_;
	}
	
	public JTextField getSearchTextField() {
		return searchTextField_;
	}
	
	public JPanel getElementHolderPanel(){
		return elementHolderPanel_;
	}
	
	/**
	 * removeAll runs first, so the holder never shows more than one component: each call replaces
	 * the previous one, which then fills the center area.
	 */
	public void setElementHolder(JComponent c){
		
		elementHolderPanel_.removeAll();
		elementHolderPanel_.add(c, BorderLayout.CENTER);
	}
	
	public JPanel getStatusPanel(){		
		return statusPanel_;
	}
	
	/**
	 * pos is a child index in the status panel, whose children start as total label, spacer,
	 * selection label (three children). With pos 0, c goes first and a 20-pixel spacer follows it
	 * at index 1. Any other pos puts the spacer at pos and c right after it; for example, pos 3
	 * appends the spacer and then c after the selection label. Container.add throws
	 * IllegalArgumentException if pos is greater than the current child count.
	 */
	public void addInfoStatusBarAt(final JComponent c, final int pos){

		if(pos == 0){
			statusPanel_.add(c, 0);
			statusPanel_.add(Box.createRigidArea(new Dimension(20, 0)), 1);
		}
		else{
			statusPanel_.add(Box.createRigidArea(new Dimension(20, 0)), pos);
			statusPanel_.add(c, pos + 1);
		}
		
		// revalidate makes the layout recompute now that children have been added to an already
		// built panel.
		statusPanel_.revalidate();
	}
	
	private void initComponents(){
		
		// the layout
		this.setLayout(new BorderLayout());
		
		// Top buttons pannels
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.PAGE_AXIS));
		northPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 5, 2));
		
		// One shared zero Insets is used as the margin of every button so icons sit tight.
		Insets inset = new Insets(0, 0, 0, 0);
		
		// title line
		JToolBar titleToolbar = new JToolBar();
		titleToolbar.setFloatable(false);
		titleToolbar.setLayout(new BoxLayout(titleToolbar, BoxLayout.LINE_AXIS));
		titleToolbar.setBorder(BorderFactory.createEmptyBorder());
		
		titleLabel_ = new JLabel(Translator.translate(ElementViewerPanel.TITLE_KEY));

		styleButton_ = new JButton(ImageIconService.getGaiaIcon("eye.png"));
		styleButton_.setToolTipText(Translator.translate(ElementViewerPanel.STYLE_TOOLTIP_KEY));
		// The empty 2-pixel border replaces the look-and-feel border, giving flat toolbar-style
		// buttons; the two search buttons below keep their default borders.
		styleButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		styleButton_.setMargin(inset);
		
		selectAllButton_ = new JButton(ImageIconService.getGaiaIcon("select_all.png"));
		selectAllButton_.setToolTipText(Translator.translate(ElementViewerPanel.SELECT_ALL_TOOLTIP_KEY));
		selectAllButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		selectAllButton_.setMargin(inset);
		
		deselectAllButton_ = new JButton(ImageIconService.getGaiaIcon("deselect_all.png"));
		deselectAllButton_.setToolTipText(Translator.translate(ElementViewerPanel.DESELECT_ALL_TOOLTIP_KEY));
		deselectAllButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		deselectAllButton_.setMargin(inset);
		
		sortButton_ = new JButton(ElementViewerPanel.ASC_ICON);
		sortButton_.setToolTipText(Translator.translate(ElementViewerPanel.SORT_TOOLTIP_KEY));
		sortButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		sortButton_.setMargin(inset);
		
		titleToolbar.add(titleLabel_);
		// The glue takes the free width, so the title stays left and the four buttons are pushed
		// to the right edge.
		titleToolbar.add(Box.createHorizontalGlue());
		titleToolbar.add(styleButton_);
		titleToolbar.add(selectAllButton_);
		titleToolbar.add(deselectAllButton_);
		titleToolbar.add(sortButton_);
				
		// search line
		JToolBar searchPanel = new JToolBar();
		searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));
		searchPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		searchPanel.setBackground(new Color(192, 199, 200));
		
		JLabel searchLabel = new JLabel(Translator.translate(SEARCH_KEY));
		searchLabel.setFont(searchLabel.getFont().deriveFont(Font.PLAIN));

		searchTextField_ = new JTextField();
		
		nextSearchButton_ = new JButton(ImageIconService.getGaiaIcon("search.png"));
		nextSearchButton_.setToolTipText(Translator.translate(ElementViewerPanel.NEXT_TOOLTIP_KEY));
		nextSearchButton_.setMargin(inset);
		
		clearSearchButton_ = new JButton(ImageIconService.getGaiaIcon("delete.png"));
		clearSearchButton_.setToolTipText(Translator.translate(ElementViewerPanel.CLEAR_TOOLTIP_KEY));
		clearSearchButton_.setMargin(inset);
		
		searchPanel.add(searchLabel);
		searchPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		searchPanel.add(searchTextField_);
		searchPanel.add(Box.createRigidArea(new Dimension(2, 0)));
		searchPanel.add(nextSearchButton_);
		searchPanel.add(Box.createRigidArea(new Dimension(1, 0)));
		searchPanel.add(clearSearchButton_);

		northPanel.add(titleToolbar); 
		northPanel.add(Box.createRigidArea(new Dimension(0, 2)));
		northPanel.add(searchPanel);
		
		this.add(northPanel, BorderLayout.NORTH);
		
		// main panel for list
		elementHolderPanel_ = new JPanel(new BorderLayout());
		elementHolderPanel_.setBorder(BorderFactory.createEmptyBorder());
		
		this.add(elementHolderPanel_, BorderLayout.CENTER);
		
		// status bar panel
		statusPanel_ = new JPanel();
		statusPanel_.setLayout(new BoxLayout(statusPanel_, BoxLayout.LINE_AXIS));
		statusPanel_.setBorder(BorderFactory.createEmptyBorder());
			
		totalCountLabel_ = new JLabel();
		totalCountLabel_.setFont(totalCountLabel_.getFont().deriveFont(Font.PLAIN, 10.0F));
		selectCountLabel_ = new JLabel();
		// The font is derived from totalCountLabel_'s already derived font, so both labels end up
		// plain at 10 points.
		selectCountLabel_.setFont(totalCountLabel_.getFont().deriveFont(Font.PLAIN, 10.0F));
		
		// This child order (total label at 0, spacer at 1, selection label at 2) is what the
		// indices passed to addInfoStatusBarAt refer to.
		statusPanel_.add(totalCountLabel_);
		statusPanel_.add(Box.createRigidArea(new Dimension(20, 0)));
		statusPanel_.add(selectCountLabel_);
		
		this.add(statusPanel_, BorderLayout.SOUTH);
	}
}
