/*
 * Hosts the filter subcomponent's GUI in the centre of a border layout and owns one popup whose
 * content pane stacks its children top to bottom; the controller empties and refills that popup
 * for each column header request. The string constants are keys for labels in the translator
 * bundle.
 */
package ru.telbeza.core.component.spreadsheet.filter;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import ru.telbeza.utils.Translator;

/**
 * A Filter Panel based on the FilterComponent. 
 * 
 */
public class FilterPanel extends JPanel  {

	static final ResourceBundle LABEL_NAMES = Translator.getBundle();

	// strings used to retrieve resources for button's labels
	public static final String FILTER_KEY = "FILTER";
	public static final String APPLY_KEY = "APPLY";
	public static final String APPLY_TOOLTIP_KEY = "APPLY_FILTER_TOOLTIP";
	public static final String HELP_TOOLTIP_KEY = "HELP_FILTER_TOOLTIP";
	public static final String APPLY_FILTER_KEY = "APPLY_FILTER";
	public static final String ADD_REMOVE_FILTER_KEY = "ADD_REMOVE_FILTER";

	public FilterPanel() {
		initComponents();
	}

	/**
	 * Created once in initComponents, so every getPopupMenu call returns the same instance.
	 */
	private JidePopup popupMenu_;

	public void setCenterComponent(Component compo) {
		add(compo, BorderLayout.CENTER);
	}

	public JidePopup getPopupMenu() {
		return popupMenu_;
	}

	/** Init the components of this panel */
	private void initComponents() {

		setLayout(new BorderLayout());

		popupMenu_ = JidePopupFactory.getSharedInstance().createPopup();
		// The popup stays where it is shown; it cannot be dragged.
		popupMenu_.setMovable(false);

		popupMenu_.getContentPane().setLayout(
				new BoxLayout(popupMenu_.getContentPane(),
						BoxLayout.PAGE_AXIS));

	}

}
