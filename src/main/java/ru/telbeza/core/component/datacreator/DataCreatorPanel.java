package ru.telbeza.core.component.datacreator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import ru.telbeza.utils.Translator;

/**
 * Class for Data Creator Panel
 *
 */
public class DataCreatorPanel extends JPanel
{
    /** The icon to close the config panel */
	protected static final Icon CLOSE_ICON = new ImageIcon(
			DataCreatorPanel.class.getResource("/ru/telbeza/core/component/datacreator/resources/images/close_config.gif"));

	/** The icon to open the config panel */
	protected static final Icon OPEN_ICON = new ImageIcon(
			DataCreatorPanel.class
					.getResource("/ru/telbeza/core/component/datacreator/resources/images/open_config.gif"));

	/** Button to display Configuration panel */
	private JToggleButton configToggle_;

    /** Component containing the configuration */
    private Component configCompo_;

    /** Constructor */
	public DataCreatorPanel() {
		initComponents();
	}

	/** Returns the toggle for configuration panel
	 * @return Returns configToggle_
	 */
	public JToggleButton getConfigToggle() {
		return configToggle_;
	}

	/** Set the config editor component
	 *
	 * @param 	compo is the component to add at the top of the panel
	 */
	protected void setConfigEditorComponent(Component compo) {
		add(compo, BorderLayout.NORTH);
	}

	/** Set component containing the configuration
	 * @param compo is the component
	 */
	protected void setConfigurationComponent(Component compo) {
		// The empty border adds 5 pixels on the left and bottom only.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;

		// The toggle is created here, so getConfigToggle returns null until this method has run.
		// It starts unselected and shows the close icon.
		configToggle_ = new JToggleButton(CLOSE_ICON);
		configToggle_.setSelected(false);
		configToggle_.setBorderPainted(false);
		configToggle_.setPreferredSize(new Dimension(20, 20));

		JLabel label = new JLabel(Translator.translate("CONFIGURATION"));

		// Weight 0 keeps the toggle at its 20x20 size. The label's weight of 1 gives it the
		// remaining width.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(14, 8, 0, 0);
		titlePanel.add(configToggle_, c);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = new Insets(14, 8, 0, 0);
		titlePanel.add(label, c);

		// Kept so setVisibleConfigPanel hides only this component, leaving the title row and
		// toggle visible. That method requires this one to have been called first.
		configCompo_ = compo;

		panel.add(titlePanel, BorderLayout.NORTH);
		panel.add(compo, BorderLayout.CENTER);

		add(panel, BorderLayout.CENTER);
	}

	/** Set the visibility of the config panel
	 * @param 	visible is the flag indicating the visibility
	 */
	protected void setVisibleConfigPanel(boolean visible) {
		configCompo_.setVisible(visible);
	}

	/** Initialize the layout of the panel
	 */
	private void initComponents() {
		// BorderLayout is needed for the NORTH and CENTER constraints used when adding components.
		setLayout(new BorderLayout());
	}
}
