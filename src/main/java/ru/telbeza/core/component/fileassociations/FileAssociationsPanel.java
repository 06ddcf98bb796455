/*
 * Builds a Swing panel for editing associations. A top "new association" row holds a protocol
 * combo, a data-format checkbox with its combo, and an add button. Below it, a horizontal split
 * puts a single-selection list of association keys on the left and a single-selection application
 * list on the right, with an icon preview and up/down buttons beside that list. The panel attaches
 * no listeners of its own; the getters hand the lists, combos, buttons and icon label to outside
 * code. The constructor creates every component, so the getters never return null.
 */
package ru.telbeza.core.component.fileassociations;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import ru.telbeza.core.foundation.component.datastore.ProtocolRenderer;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class FileAssociationsPanel extends JPanel
{
	/**
	 * Left-hand list of association keys, backed by an initially empty DefaultListModel.
	 */
	private JList assKeyList_;
	/**
	 * Right-hand application list, exposed through getCommandList.
	 */
	private JList applicationList_;
	private JComboBox protocolBox_;
	private JComboBox formatBox_;
	private JCheckBox formatCheckbox_;
	private JButton addAssociationButton_;
	private JButton removeAssociationButton_;
	private JButton resetSharedAssociationButton_;
	private JButton addAppConfButton_;
	private JButton removeAppConfButton_;
	private JButton upAppConfButton_;
	private JButton downAppConfButton_;
	private JLabel iconLabel_;
	public FileAssociationsPanel()
	{
		// Every component field is assigned only inside initComponents, so this call must come
		// before any getter or setEnableDataFormat is used.
		initComponents();
	}

	public JButton getAddAppConfButton()
	{
		return addAppConfButton_;
	}

	public JButton getAddAssociationButton()
	{
		return addAssociationButton_;
	}

	/**
	 * Returns the application list from the right side of the split.
	 */
	public JList getCommandList()
	{
		return applicationList_;
	}

	public JButton getDownAppConfButton()
	{
		return downAppConfButton_;
	}

	public JList getAssociationKeyList()
	{
		return assKeyList_;
	}

	public JLabel getIconLabel()
	{
		return iconLabel_;
	}

	public JButton getRemoveAppConfButton()
	{
		return removeAppConfButton_;
	}

	public JButton getRemoveAssociationButton()
	{
		return removeAssociationButton_;
	}

	public JButton getResetSharedAssociationButton()
	{
		return resetSharedAssociationButton_;
	}

	public JButton getUpAppConfButton()
	{
		return upAppConfButton_;
	}

	/**
	 * Changes only the format combo; the format checkbox keeps its own selection state.
	 */
	public void setEnableDataFormat(boolean enable)
	{
		formatBox_.setEnabled(enable);
	}

	public JCheckBox getFormatCheckbox()
	{
		return formatCheckbox_;
	}

	private void initComponents()
	{
		//initialize this
		this.setLayout(new BorderLayout());
		//initialize NewAssociationBox
		Box nab = createNewAssociationBox();
		this.add(nab, BorderLayout.NORTH);
		// The split starts with the left formats column 200 pixels wide; the user can move the
		// divider afterwards.
		JSplitPane sp = new JSplitPane();
		sp.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		sp.setDividerLocation(200);
		sp.setLeftComponent(createFormatPanel());
		sp.setRightComponent(createApplicationPanel());
		this.add(sp, BorderLayout.CENTER);
	}

	private Box createNewAssociationBox()
	{
		Box nab = new Box(BoxLayout.X_AXIS);
		nab.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Translator.translate("NEW_ASSOCIATION")), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		// getResource returns null for a missing path, and the ImageIcon URL constructor cannot
		// take null, so every icon path used here must exist on the classpath.
		addAssociationButton_ = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("ru/telbeza/core/icons/add.png")));
		//protocol
		protocolBox_ = new JComboBox<>();
		protocolBox_.setRenderer(new ProtocolRenderer());
		// The trailing space keeps the checkbox text apart from the combo that follows it in the
		// row.
		formatCheckbox_ = new JCheckBox(Translator.translate("DATA_FORMAT") + " ");
		formatCheckbox_.setSelected(false);
		formatBox_ = new JComboBox();
		// The format combo starts disabled to match the unchecked checkbox; after that, only
		// setEnableDataFormat changes it.
		formatBox_.setEnabled(false);
		nab.add(Box.createRigidArea(new Dimension(15, 0)));
		//protocol
		nab.add(new JLabel(Translator.translate("PROTOCOL") + " "));
		nab.add(protocolBox_);

		nab.add(Box.createRigidArea(new Dimension(15, 0)));
		nab.add(formatCheckbox_);
		nab.add(formatBox_);

		nab.add(Box.createRigidArea(new Dimension(15, 0)));
		nab.add(addAssociationButton_);
		return nab;
	}

	private JPanel createFormatPanel()
	{
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JLabel leftPanelLabel = new JLabel(Translator.translate("FORMATS") + ":");
		leftPanel.add(leftPanelLabel, BorderLayout.NORTH);
		JPanel scrlPanel = new JPanel(new BorderLayout());
		scrlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		// Single selection means listeners see at most one selected association key at a time.
		assKeyList_ = new JList<>(new DefaultListModel());
		assKeyList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrPane = new JScrollPane(assKeyList_);
		scrlPanel.add(scrPane, BorderLayout.CENTER);
		JPanel pp = new JPanel();
		// Refresh and delete buttons share a flow row under the key list.
		resetSharedAssociationButton_ = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("ru/telbeza/core/icons/refresh.png")));
		pp.add(resetSharedAssociationButton_);
		removeAssociationButton_ = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("ru/telbeza/core/icons/delete.png")));
		pp.add(removeAssociationButton_);
		scrlPanel.add(pp, BorderLayout.SOUTH);
		leftPanel.add(scrlPanel, BorderLayout.CENTER);
		return leftPanel;
	}

	private JPanel createApplicationPanel()
	{
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel scrlPanel = new JPanel(new BorderLayout());
		scrlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 5));
		JLabel rightPanelLabel = new JLabel(Translator.translate("APPLICATION") + ":");
		rightPanel.add(rightPanelLabel, BorderLayout.NORTH);
		applicationList_ = new JList<>(new DefaultListModel());
		applicationList_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrPane = new JScrollPane(applicationList_);
		scrlPanel.add(scrPane, BorderLayout.CENTER);
		JPanel pp = new JPanel();
		// The same add and delete icons as the top row are loaded again, as separate icon
		// instances, for the application buttons.
		addAppConfButton_ = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("ru/telbeza/core/icons/add.png")));
		removeAppConfButton_ = new JButton(new ImageIcon(this.getClass().getClassLoader().getResource("ru/telbeza/core/icons/delete.png")));
		pp.add(addAppConfButton_);
		pp.add(removeAppConfButton_);
		scrlPanel.add(pp, BorderLayout.SOUTH);
		rightPanel.add(scrlPanel, BorderLayout.CENTER);

		//create iconPanel
		JPanel ip = new JPanel();
		ip.setLayout(new BorderLayout());
		ip.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
		JPanel iip = new JPanel();
		iip.setBorder(BorderFactory.createTitledBorder(Translator.translate("ICON")));
		// The 34 by 34 and 32 by 32 sizes are requests only, because the containers' layout
		// managers may reset them.
		iip.setSize(new Dimension(34, 34));
		iconLabel_ = new JLabel();
		iconLabel_.setSize(32, 32);
		iip.add(iconLabel_);
		//create iconPanelButton
		JPanel bdp = new JPanel();
		bdp.setLayout(new BoxLayout(bdp, BoxLayout.Y_AXIS));
		bdp.setBorder(BorderFactory.createEmptyBorder(30, 0, 5, 0));
		// Unlike the other buttons, the up/down icons come from ImageIconService rather than from
		// the class loader.
		upAppConfButton_ = new JButton(ImageIconService.getGaiaIcon("up.png"));
		downAppConfButton_ = new JButton(ImageIconService.getGaiaIcon("down.png"));
		bdp.add(upAppConfButton_);
		bdp.add(downAppConfButton_);
		ip.add(iip, BorderLayout.NORTH);
		ip.add(bdp, BorderLayout.CENTER);
		// The 96 by 66 preferred size sets the width of the east icon-and-arrows column next to
		// the application list.
		ip.setPreferredSize(new Dimension(96, 66));
		rightPanel.add(ip, BorderLayout.EAST);
		return rightPanel;
	}

	/**
	 * Package-private, so only classes in this package can reach the protocol and format combos.
	 */
	JComboBox getProtocolsCombo()
	{
		return protocolBox_;
	}

	JComboBox getFormatsCombo()
	{
		return formatBox_;
	}
}
