/*
 * Shows a graphic panel in a scroll pane under a fixed toolbar that holds a sort button and a
 * renderer button. Neither button gets a listener here; callers reach them through the getters.
 * The content appears only after setGraphicPanel is called.
 */
package ru.telbeza.core.component.databoard;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DataGraphicPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	
	private JPanel panel_;
	private JButton sortButton_;
	private JButton rendererButton_;
	private JToolBar toolbar_;

	public DataGraphicPanel(Container parent) {
		super();
		setLayout(new BorderLayout());
		
		toolbar_ = new JToolBar();
		toolbar_.setFloatable(false);
		
		// Sort icon is looked up through the icon service; the renderer icon is loaded from this
		// class's package resources.
		sortButton_ = new JButton(ImageIconService.getGaiaIcon("sort.png"));
		sortButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		sortButton_.setToolTipText(Translator.translate("SORT_THE_DATA_WITH_THE_SELECTED_PROPERTY"));
		toolbar_.add(sortButton_);
		
		rendererButton_ = new JButton(new ImageIcon(DataGraphicPanel.class.getResource("images/config2.png")));
		rendererButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		rendererButton_.setToolTipText(Translator.translate("CUSTOMIZE_THE_LIST_DISPLAY"));
		toolbar_.add(rendererButton_);

		add(toolbar_, BorderLayout.NORTH);
	}

	public JPanel getGraphicPanel() {
		// Returns null until setGraphicPanel has been called.
		return panel_;
	}
	
	public void setGraphicPanel(JPanel panel) {
		this.panel_ = panel;
		
		// Each call wraps the panel in a new scroll pane and adds it to the centre, where
		// BorderLayout lays out the latest one.
		JScrollPane scroll = new JScrollPane(panel_);
		add(scroll, BorderLayout.CENTER);
	}
	
	public JButton getSortButton() {
		return sortButton_;
	}
	
	public JButton getRendererButton() {
		return rendererButton_;
	}
	
    public void addComponentInToolbarAt(JComponent component, int index) {
    	// index is a toolbar position from 0 to the current item count; any other value makes
    	// Container.add throw IllegalArgumentException.
    	toolbar_.add(component, index);
    }
}
