package ru.telbeza.core.foundation.component.configeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

import ru.telbeza.core.foundation.component.uioptions.UIOptions;
import ru.telbeza.utils.Translator;

/**
 * The GUI component which shows the configuration. This component constains configuration as list of property editors. 
 * The users isn't able to use this component directly. This component is used by {@link ConfigEditor} to show a
 * configuration.
 * @see ConfigEditor
 */
public final class ConfigEditorPanel extends JPanel {
	private JPanel contentPane_;

	/**
	 * Drives grid placement in getNextConstraints; must be reset whenever contentPane_ is emptied.
	 */
	private int propertyCounter_ = 0;

	private boolean compactMode_;

	private boolean oneRowMode = false;

	private boolean horizontalView_;

	private static final Dimension DIMICON = new Dimension(20, 20);

	private static final Color TITLEBGCOLOR;

	private static final Color TITLEBGCOLOR2;

	private static final Color TITLEFGCOLOR;

	/**
	 * Integer.MAX_VALUE keeps every editor in column 0, since the counter divided by it stays 0.
	 */
	private int maxPropsPerColumn_ = Integer.MAX_VALUE;

	static {
		// The second title background defaults to the channel-wise average of the menu selection
		// and menu backgrounds, e.g. red 200 and 100 give 150.
		ColorUIResource bg = MetalLookAndFeel.getMenuSelectedBackground();
		ColorUIResource bg2 = MetalLookAndFeel.getMenuBackground();
		ColorUIResource fg = MetalLookAndFeel.getMenuForeground();
		TITLEBGCOLOR = UIOptions.getColor(
				ConfigEditor.class.getName() + ".TitleBGColor1", new Color(bg
						.getRGB()));
		TITLEFGCOLOR = UIOptions.getColor(ConfigEditor.class.getName()
				+ ".TitleFGColor", new Color(fg.getRGB()));
		TITLEBGCOLOR2 = UIOptions.getColor(
				ConfigEditor.class.getName() + ".TitleBGColor2", new Color(
						(bg.getRed() + bg2.getRed()) / 2, (bg.getGreen() + bg2
								.getGreen()) / 2, (bg.getBlue() + bg2.getBlue()) / 2));
	}

	/**
	 * Creates the instance of ConfigEditorPanel class.
	 * @throws HeadlessException - if GraphicsEnvironment.isHeadless() returns true
	 */
	public ConfigEditorPanel() throws HeadlessException {
		initComponents();
	}

	/**
	 * Shows must using compact mode. In compact mode the title uses a bold font
	 * and the property editor is aligned to the left under its title.
	 * @param compactMode true if compact mode must be used
	 */
	public void setCompactMode(boolean compactMode) {
		compactMode_ = compactMode;
	}

	/**
	 * Sets one row mode and rebuilds the content pane.
	 * If one row mode is on, the title panes and editors are added one after
	 * another into a single vertical box.
	 * @param oneRow true if one row mode must be used
	 */
	public void setOneRowMode(boolean oneRow) {
		oneRowMode = oneRow;
		// Rebuilding replaces contentPane_ with a new panel whose layout matches the mode, so call
		// this before adding editors; editors added earlier are dropped from view.
		initComponents();
	}

	/**
	 * Sets max property editors per column.
	 * @param maxPropsPerColumn the count of property editors per colums 
	 */
	public void setMaxPropsPerColumn(int maxPropsPerColumn) {
		maxPropsPerColumn_ = maxPropsPerColumn;
	}

	/**
	 * If true all property editors will be located in contentPane_ with FlowLayout.
	 * @param hView true if horizontal view must be used
	 */
	public void setHorizontalView(boolean hView) {
		horizontalView_ = hView;
	}

	/**
	 * Clears the all editors.
	 */
	void clearPanel() {
		// Resetting the counter together with removing children keeps the next editor at grid cell
		// 0,0.
		contentPane_.removeAll();
		if (contentPane_.getLayout() instanceof BorderLayout) {
			contentPane_.setLayout(new GridBagLayout());
		}
		propertyCounter_ = 0;
	}

	/**
	 * Adds one property editor to some area.
	 * @param propertyName the property name which will be shown at title pane.
	 * @param editor the graphical component of property editor
	 * @param fixedHeight if true, editor will have standart height
	 * @param canReset if true, "reset" button will be created
	 * @param customComponent the component shown on the right side of the title pane, may be null
	 * @param editorCustomComponents the components added to the header after the title
	 * @param showTitlePane not used
	 * @return the header which handles the added property
	 */
	CustomComponentsHeader addPropertyEditor(String propertyName,
			Component editor, boolean fixedHeight, boolean canReset,
			Component customComponent, Component[] editorCustomComponents,
			boolean showTitlePane) {


		Dimension dim = new Dimension(3, 0);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder());

		JPanel titlePane = new JPanel();
		JPanel compPane = new JPanel();
		titlePane.setLayout(new BorderLayout());
		titlePane.setBorder(BorderFactory.createEmptyBorder());

		JPanel standardHeader = new JPanel();
		standardHeader.setLayout(new BoxLayout(standardHeader, BoxLayout.X_AXIS));

		titlePane.add(standardHeader, BorderLayout.CENTER);

		// Label
		JLabel label = new JLabel(Translator.translate(propertyName));

		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));

		// Non-compact mode pads the header and reserves icon space; compact mode only bolds the
		// title.
		if (!compactMode_) {
			standardHeader.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		} else {
			label.setFont(standardHeader.getFont().deriveFont(Font.BOLD));
		}


		standardHeader.add(label);


		CustomComponentsHeader customHeader = new CustomComponentsHeader();
		customHeader.setComponentPanel(compPane);

		if (canReset) {

			customHeader.initResetButton();
			standardHeader.add(customHeader.getResetButton());
		}



		// incorporez componentele initiale
		for (Component editorCustomComponent : editorCustomComponents) {
			standardHeader.add(editorCustomComponent);
			standardHeader.add(Box.createRigidArea(dim));
		}

		if (!compactMode_) {
			standardHeader.add(Box.createRigidArea(DIMICON));
		}



		// adaug componentele custom
		if (customComponent != null) {
			titlePane.add(customComponent, BorderLayout.EAST);
		}


		compPane.setLayout(new BorderLayout());


		if (!compactMode_) {
			compPane.add(editor, BorderLayout.CENTER);
		} else {
			compPane.add(editor, BorderLayout.WEST);
		}

		// Replaces the grid layout for the whole pane, so GridBag constraints passed later are
		// ignored.
		if (horizontalView_) {
			contentPane_.setLayout(new FlowLayout());
		}


		compPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		contentPane_.setBorder(BorderFactory.createEmptyBorder());

		// One row mode expects the BoxLayout from initComponents; the header and editor go in as
		// separate children.
		if (oneRowMode) {
			contentPane_.add(titlePane);
			contentPane_.add(compPane);
		} else if (compactMode_) {

			// Compact rows always get zero vertical weight, whatever fixedHeight says.
			GridBagConstraints constraint = getNextConstraints(0, true);
			JPanel propertyesPanel = new JPanel();
			propertyesPanel.setLayout(new BoxLayout(propertyesPanel,
					BoxLayout.Y_AXIS));
			propertyesPanel.add(titlePane);
			propertyesPanel.add(compPane);
			contentPane_.add(propertyesPanel, constraint);
		} else {

			panel.add(titlePane, BorderLayout.NORTH);
			panel.add(compPane, BorderLayout.CENTER);

			GridBagConstraints constraint = getNextConstraints(0, fixedHeight);

			contentPane_.add(panel, constraint);
		}

		// Incremented in every mode so that the next grid position advances even when no
		// constraints were used.
		propertyCounter_++;

		return customHeader;
	}

	/**
	 * Adds one property editor which, outside of one row and compact mode,
	 * replaces the whole content of this panel with a scrollable view.
	 * @param propertyName the property name which will be shown at title pane.
	 * @param editor the graphical component of property editor
	 * @param fixedHeight not used
	 * @param canReset if true, "reset" button will be created
	 * @param customComponent the component shown on the right side of the title pane, may be null
	 * @param editorCustomComponents the components added to the header after the title
	 * @param showTitlePane not used
	 * @return the header which handles the added property
	 */
	CustomComponentsHeader addAlonePropertyEditor(String propertyName,
			Component editor, boolean fixedHeight, boolean canReset,
			Component customComponent, Component[] editorCustomComponents,
			boolean showTitlePane) {


		Dimension dim = new Dimension(3, 0);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder());

		JPanel titlePane = new JPanel();
		JPanel compPane = new JPanel();
		titlePane.setLayout(new BorderLayout());
		titlePane.setBorder(BorderFactory.createEmptyBorder());

		JPanel standardHeader = new JPanel();
		standardHeader.setLayout(new BoxLayout(standardHeader, BoxLayout.X_AXIS));

		titlePane.add(standardHeader, BorderLayout.CENTER);

		// Label
		JLabel label = new JLabel(Translator.translate(propertyName));

		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		label.setForeground(TITLEFGCOLOR);

		if (!compactMode_) {
			standardHeader.setBackground(new Color(190, 197, 198));
			standardHeader.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		} else {
			label.setFont(standardHeader.getFont().deriveFont(Font.BOLD));
		}


		standardHeader.add(label);


		CustomComponentsHeader customHeader = new CustomComponentsHeader();
		customHeader.setComponentPanel(compPane);

		if (canReset) {

			customHeader.initResetButton();
			standardHeader.add(customHeader.getResetButton());
		}



		// incorporez componentele initiale
		for (Component editorCustomComponent : editorCustomComponents) {
			standardHeader.add(editorCustomComponent);
			standardHeader.add(Box.createRigidArea(dim));
		}

		if (!compactMode_) {
			standardHeader.add(Box.createRigidArea(DIMICON));
		}



		// adaug componentele custom
		if (customComponent != null) {
			titlePane.add(customComponent, BorderLayout.EAST);
		}


		compPane.setLayout(new BorderLayout());


		if (!compactMode_) {
			compPane.add(editor, BorderLayout.CENTER);
		} else {
			compPane.add(editor, BorderLayout.WEST);
		}

		if (horizontalView_) {
			contentPane_.setLayout(new FlowLayout());
		}


		compPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		contentPane_.setBorder(BorderFactory.createEmptyBorder());

		if (oneRowMode) {
			contentPane_.add(titlePane);
			contentPane_.add(compPane);
		} else if (compactMode_) {

			GridBagConstraints constraint = getNextConstraints(0, true);
			JPanel propertyesPanel = new JPanel();
			propertyesPanel.setLayout(new BoxLayout(propertyesPanel,
					BoxLayout.Y_AXIS));
			propertyesPanel.add(titlePane);
			propertyesPanel.add(compPane);
			contentPane_.add(propertyesPanel, constraint);
		} else {

			panel.add(titlePane, BorderLayout.NORTH);
			panel.add(compPane, BorderLayout.CENTER);

			// Discards everything on this panel, including earlier editors, and wraps only this
			// editor in nested scroll panes; the header is reachable only through the returned
			// value.
			this.removeAll();
			contentPane_.removeAll();

			// BorderLayout lets the scroll pane fill the content pane instead of a grid cell.
			contentPane_.setLayout(new BorderLayout());

			contentPane_.add(new JScrollPane(panel), BorderLayout.CENTER);
			this.add(new JScrollPane(contentPane_), BorderLayout.CENTER);
		}

		propertyCounter_++;

		return customHeader;
	}

	/**
	 * Modifies the editor component of some property. The property was added like alone property, with no other property in the same group. 
	 * @param component the component which handles the current property
	 * @param editor the graphical component of property editor
	 */
	public void changeEditorComponent(CustomComponentsHeader component,
			Component editor) {

		// Only replaces the component; callers must revalidate if the panel is already shown.
		component.resetComponentPanel(editor);
	}

	/**
	 * Inits current component.
	 */
	private void initComponents() {

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		contentPane_ = new JPanel();
		contentPane_.setBorder(new EmptyBorder(4, 4, 4, 4));

		if (oneRowMode) {
			contentPane_.setLayout(new BoxLayout(contentPane_, BoxLayout.Y_AXIS));
		} else {
			contentPane_.setLayout(new GridBagLayout());
		}

		// NORTH keeps the editors at their preferred height instead of stretching them over the
		// panel.
		add(contentPane_, BorderLayout.NORTH);
	}

	/**
	 * Return constraints for the GridBagLayout of this component.
	 * @param gridx column coordinate in grid
	 * @param fixedHeight if true, the row will have standart height
	 * @return the constraints for the next property editor
	 */
	private GridBagConstraints getNextConstraints(int gridx, boolean fixedHeight) {
		// With 3 props per column, the 7th editor (counter 6) goes to column 2, row 0.
		int column = propertyCounter_ / maxPropsPerColumn_;
		int line = propertyCounter_ % maxPropsPerColumn_;

		GridBagConstraints c = new GridBagConstraints();
		// Columns are two grid cells apart so that a gridx of 0 or 1 stays inside its column pair.
		c.gridx = gridx + column * 2;
		c.gridy = line;

		c.fill = GridBagConstraints.BOTH;
		// Zero weight keeps a fixed-height row from growing; weight 1 lets it share extra space.
		c.weighty = fixedHeight ? 0 : 1;

		switch (gridx) {

		case 0:
			// A small nonzero weight lets column 0 take a little slack while column 1 takes most
			// of it.
			c.weightx = 0.01f;
			c.anchor = GridBagConstraints.NORTHEAST;
			break;
		case 1:
			c.weightx = 1f;
			c.anchor = GridBagConstraints.NORTHWEST;
			break;
		}

		return c;

	}



}
