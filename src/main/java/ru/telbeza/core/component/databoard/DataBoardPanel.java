/*
 * Builds the Swing view of a data board. A top tool panel holds the title and a card-layout header
 * area. Below it, a content panel holds an optional config component above a vertical split: the
 * filter sits on top and a card-layout data holder sits underneath. The refresh, refresh-mode and
 * style buttons, the refresh-mode popup, the info labels and a wait panel are created here but not
 * wired to any action; they are only reachable through getters. The refresh-mode items carry
 * interval action commands.
 */
package ru.telbeza.core.component.databoard;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import ru.telbeza.toolkit.gui.waitpanel.WaitPanelI;
import ru.telbeza.utils.Translator;

/**
 * This is the 'view' of a DataBoard, it is made of:
 * - Title
 * - Configuration panel
 * - Filter panel
 * - Data panel
 * - 2 switchable panels for the header and the data holder
 *
 */
public class DataBoardPanel extends JPanel {
    
	/**
	 * Stays null until setFilterComponent is called.
	 */
	private Component filterComponent_;
	private Component configComponent_;
	/**
	 * Gets a CardLayout in the constructor; addCenter puts each data view into it under one card
	 * name.
	 */
	private JPanel dataHolderPanel_ = new JPanel(); 
	/**
	 * The constructor swaps this for a vertical split whose top is boxPanel_ (filter) and whose
	 * bottom is dataHolderPanel_ (data).
	 */
	private JSplitPane filterHolderSplit_ = new JSplitPane();
	private JPanel contentPanel_ = new JPanel(new BorderLayout());    
	private JPanel boxPanel_ = new JPanel();
	private JPanel toolPanel_ = new JPanel(new BorderLayout());
	/**
	 * Header card area; it starts with a single empty label card keyed by the translated DATA_VIEW
	 * text, so switching to it needs that same translated string.
	 */
	private JPanel switchablePanel_ = new JPanel(new CardLayout());
	/**
	 * Built eagerly but not added to any container in this class; only getWaitPanel exposes it.
	 */
	private WaitPanelI waitPanel_ = new WaitPanel();

	/**
	 * Holds the refresh, refresh-mode and style buttons in that order; it is not added to this
	 * panel here.
	 */
	private JToolBar buttonsToolbar_;
	
	private JLabel titleLabel_ = new JLabel();
	private JButton styleButton_ = new JButton(Translator.translate("STYLE"));
	private JButton refreshButton_ = new JButton();
	private JButton refreshModeButton_ = new JButton();

	/**
	 * Comes from the shared Jide popup factory; the constructor fixes its size and position and
	 * gives its content pane a GridBagLayout, but adds nothing to it.
	 */
	private JidePopup stylePopupMenu_  = JidePopupFactory.getSharedInstance().createPopup();
	private JPopupMenu refreshConfPopup_ = new JPopupMenu();
	/**
	 * Created by initRefreshConfPopup during construction, so these are non-null once the
	 * constructor returns.
	 */
	private JRadioButtonMenuItem manualRadioButton_;
	private JRadioButtonMenuItem auto30sRadioButton_;
	private JRadioButtonMenuItem auto60sRadioButton_;
	private JRadioButtonMenuItem auto300sRadioButton_;
	private JRadioButtonMenuItem auto7200sRadioButton_;
	private JRadioButtonMenuItem autoOtherRadioButton_;	
	
    /**
     * Built in the constructor but not added to this panel; only getInfoPanel exposes it.
     */
    private JPanel infoPanel_;
    private JLabel itemsLabel_;
    private JLabel selectionTitleLabel_;
    private JLabel selectionLabel_;
    private JLabel separatorLabel_;

	public DataBoardPanel() {
		super();
		setBackground(Color.GREEN);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		titleLabel_.setOpaque(false);
		titleLabel_.setHorizontalAlignment(SwingConstants.LEFT);
		titleLabel_.setBackground(new Color(3));
		titleLabel_.setAlignmentX(LEFT_ALIGNMENT);
		titleLabel_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		titleLabel_.setFont(titleLabel_.getFont().deriveFont(16F));
		
		// The card layout is required by addCenter, which casts the layout back to CardLayout.
		dataHolderPanel_.setLayout(new CardLayout());
		
		this.add(toolPanel_, BorderLayout.NORTH);
		this.add(contentPanel_, BorderLayout.CENTER);

		filterHolderSplit_ = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		filterHolderSplit_.setBorder(BorderFactory.createEmptyBorder());
		filterHolderSplit_.setOneTouchExpandable(false);
		filterHolderSplit_.setTopComponent(boxPanel_);
		filterHolderSplit_.setBottomComponent(dataHolderPanel_);
		contentPanel_.add(filterHolderSplit_, BorderLayout.CENTER);

		boxPanel_.setLayout(new BorderLayout());
		boxPanel_.setBorder(BorderFactory.createEmptyBorder());

		// The first card of the header switcher is an empty placeholder label.
		switchablePanel_.add(new JLabel(), Translator.translate("DATA_VIEW"));

		toolPanel_.add(titleLabel_, BorderLayout.WEST);
		toolPanel_.add(switchablePanel_, BorderLayout.CENTER);
		toolPanel_.setBorder(BorderFactory.createEmptyBorder());

		buttonsToolbar_ = new JToolBar();
		buttonsToolbar_.setFloatable(false);
		buttonsToolbar_.setOpaque(false);
		buttonsToolbar_.setBorder(BorderFactory.createEmptyBorder());
		

		//Setup refresh button
		refreshButton_.setText("");
		refreshButton_.setFont(refreshButton_.getFont().deriveFont(Font.PLAIN));
		refreshButton_.setToolTipText(Translator.translate("REFRESH_THE_PANEL"));
		refreshButton_.setIcon(new ImageIcon(DataBoardPanel.class.getResource("images/refresh.png")));
		buttonsToolbar_.add(refreshButton_);

		refreshModeButton_.setToolTipText(Translator.translate("CONFIGURE_REFRESH"));
		refreshModeButton_.setIcon(new ImageIcon(DataBoardPanel.class.getResource("images/view_menu.gif")));
		// Narrow fixed width of 14 pixels, preferred height 20 and at most 32, so the button sits
		// tight against the refresh button as a small menu arrow.
		refreshModeButton_.setPreferredSize(new Dimension(14, 20));
		refreshModeButton_.setMaximumSize(new Dimension(14, 32));
		refreshModeButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		// Must run before the radio-button getters are used, because it is the only place those
		// items are created.
		initRefreshConfPopup();
		buttonsToolbar_.add(refreshModeButton_);

		//Setup style button
		styleButton_.setToolTipText(Translator.translate("CHOOSE_THE_DATA_DISPLAY_STYLE"));
		styleButton_.setIcon(new ImageIcon(DataBoardPanel.class.getResource("images/view_menu.gif")));
		Font font = styleButton_.getFont().deriveFont(Font.PLAIN);
		styleButton_.setFont(font);
		styleButton_.setHorizontalTextPosition(SwingConstants.LEADING);
		styleButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		buttonsToolbar_.add(styleButton_);

		//Setup info panel
		infoPanel_ = new JPanel();
		infoPanel_.setLayout(new FlowLayout(FlowLayout.LEFT));
		infoPanel_.setBorder(BorderFactory.createEmptyBorder());
		JLabel itemsLabel = new JLabel(Translator.translate("ITEMS") + ":");
		// One plain variant of the label font is shared by all five info labels.
		font = itemsLabel.getFont().deriveFont(Font.PLAIN);
		itemsLabel.setFont(font);
		itemsLabel_ = new JLabel();
		itemsLabel_.setFont(font);
		selectionTitleLabel_ = new JLabel(Translator.translate("SELECTION") + ":");
		selectionTitleLabel_.setFont(font);
		selectionLabel_ = new JLabel();
		selectionLabel_.setFont(font);
		separatorLabel_ = new JLabel(" - ");
		separatorLabel_.setFont(font);
		// Display order: selection title, selection value, " - ", items title, items count.
		infoPanel_.add(selectionTitleLabel_);
		infoPanel_.add(selectionLabel_);
		infoPanel_.add(separatorLabel_);
		infoPanel_.add(itemsLabel);
		infoPanel_.add(itemsLabel_);

		// The style popup can be neither moved nor resized by the user.
		stylePopupMenu_.setMovable(false);
		stylePopupMenu_.setResizable(false);
		stylePopupMenu_.getContentPane().setLayout(new GridBagLayout());
	}
	
    /**
     * The cast means a component that is not a JComponent fails with ClassCastException; the
     * component goes in the centre of the top half of the split.
     */
    void setFilterComponent(Component component) {
    	((JComponent)component).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        boxPanel_.add(component, "Center");
        filterComponent_ = component;
    }
    
    /**
     * Also requires a JComponent; it is placed above the split, in the north of the content panel.
     */
    void setConfigComponent(Component component) {
    	((JComponent)component).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        contentPanel_.add(component, BorderLayout.NORTH);
        configComponent_ = component;
    }

    /**
     * Every view is added under the same card name "Data view", and CardLayout keeps one entry per
     * name, so show displays the most recently added component.
     */
    void addCenter(Component component) {
    	if (component instanceof JComponent)
    		((JComponent)component).setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        dataHolderPanel_.add(component, "Data view");
        CardLayout cl = (CardLayout) dataHolderPanel_.getLayout();
        cl.show(dataHolderPanel_, "Data view");
    }

    void removeCenter(Component component) {
        // Only detaches the component; no revalidate or repaint is requested here.
        dataHolderPanel_.remove(component);
    }

    public JComponent getHeaderSwitchablePanel() {
        return switchablePanel_;
    }

    public JComponent getHolderSwitchablePanel() {
        return dataHolderPanel_;
    }

    public WaitPanelI getWaitPanel() {
    	return waitPanel_;
    }

    public JLabel getTitleLabel() {
        return titleLabel_;
    }

    JPanel getTitlePanel() {
        return toolPanel_;
    }

    Component getFilterComponent() {
        return filterComponent_;
    }
    
    AbstractButton getRefreshButton() {
        return refreshButton_;
    }

    AbstractButton getRefreshModeButton() {
        return refreshModeButton_;
    }

	AbstractButton getManualRefreshRadioButton() {
        return manualRadioButton_;
	}
	
	AbstractButton getAuto30sRefreshRadioButton() {
        return auto30sRadioButton_;
	}

	AbstractButton getAuto60sRefreshRadioButton() {
        return auto60sRadioButton_;
	}	

	AbstractButton getAuto300sRefreshRadioButton() {
        return auto300sRadioButton_;
	}
	
	AbstractButton getAuto7200sRefreshRadioButton() {
        return auto7200sRadioButton_;
	}
	
	AbstractButton getAutoOtherRefreshRadioButton() {
        return autoOtherRadioButton_;
	}

	JPanel getInfoPanel() {
		return infoPanel_;
	}
	
	JLabel getItemsLabel() {
		return itemsLabel_;
	}
	
	JLabel getSeparatorLabel() {
		return separatorLabel_;
	}
	
	JLabel getSelectionLabel() {
		return selectionLabel_;
	}	

	JLabel getSelectionTitleLabel() {
		return selectionTitleLabel_;
	}
	
    public JToolBar getButtonsToolbar() {
    	return buttonsToolbar_;
    }
    
    public Component getConfigComponent() {
    	return configComponent_;
    }
    
    public JSplitPane getFilterHolderSplitPane() {
        return filterHolderSplit_;
    }
    
    public JButton getStyleButton() {
        return styleButton_;
    }

    public JidePopup getStylePopupMenu() {
        return stylePopupMenu_;
    }
    
    /**
     * Menu to choose the refresh mode: manual, auto every 30 seconds, 1 minute, 5 minutes, 2 hours or other.
     */
    public JPopupMenu getRefreshModePopupMenu() {
    	return refreshConfPopup_;
    }

    /**
     * Init the refresh mode popup menu
     */
    private void initRefreshConfPopup() {
    	// The group makes the six refresh choices mutually exclusive.
    	ButtonGroup group = new ButtonGroup(); 
    	
		manualRadioButton_ = new JRadioButtonMenuItem(Translator.translate("MANUAL"));
		// Action commands hold the interval in seconds (30, 60, 300, 7200) and "-1" for manual;
		// "other" is not a number, so it has to be told apart before any numeric use.
		manualRadioButton_.setActionCommand("-1");
		
		auto30sRadioButton_ = new JRadioButtonMenuItem(Translator.translate("TIME_30_SEC"));
		auto30sRadioButton_.setActionCommand("30");
		
		auto60sRadioButton_ = new JRadioButtonMenuItem(Translator.translate("TIME_1_MIN"));
		auto60sRadioButton_.setActionCommand("60");
		
		auto300sRadioButton_ = new JRadioButtonMenuItem(Translator.translate("TIME_5_MIN"));
		auto300sRadioButton_.setActionCommand("300");
		
		auto7200sRadioButton_ = new JRadioButtonMenuItem(Translator.translate("TIME_2_HOURS"));
		auto7200sRadioButton_.setActionCommand("7200");
		
		autoOtherRadioButton_ = new JRadioButtonMenuItem(Translator.translate("OTHER")+"...");
		autoOtherRadioButton_.setActionCommand("other");
		
		group.add(manualRadioButton_);
		group.add(auto30sRadioButton_);
		group.add(auto60sRadioButton_);
		group.add(auto300sRadioButton_);
		group.add(auto7200sRadioButton_);
		group.add(autoOtherRadioButton_);

		// Separators split the menu into three parts: manual, the fixed intervals, and other.
		refreshConfPopup_.add(manualRadioButton_);
		refreshConfPopup_.addSeparator();
        refreshConfPopup_.add(auto30sRadioButton_);
        refreshConfPopup_.add(auto60sRadioButton_);
        refreshConfPopup_.add(auto300sRadioButton_);
        refreshConfPopup_.add(auto7200sRadioButton_);
        refreshConfPopup_.addSeparator();
        refreshConfPopup_.add(autoOtherRadioButton_);
    }
    
    /**
     * Wait indicator with a text label above a progress bar; it keeps no icon.
     */
    static class WaitPanel implements WaitPanelI, Serializable {
    	private JPanel panel_;
    	private JProgressBar bar_;
    	private JLabel label_;

    	WaitPanel() {
    		panel_ = new JPanel(new BorderLayout());
    		bar_ = new JProgressBar();
    		label_ = new JLabel();
    		Font font = label_.getFont();
    		// Plain 10-point text keeps the status line small.
    		font = font.deriveFont(Font.PLAIN).deriveFont(10F);
    		label_.setFont(font);
    		panel_.add(label_, BorderLayout.CENTER);
    		panel_.add(bar_, BorderLayout.SOUTH);
    		bar_.setBorder(BorderFactory.createEmptyBorder(1, 2, 2, 1));
    	}

		public Component getComponent() {
			return panel_;
		}

		@Override
		public Icon getIcon() {
			// No icon is kept: setIcon discards its argument, so this always returns null.
			return null;
		}
		
		public void setDetail(String detail) {
			// Overwrites the whole label, which also replaces any text set by setInfo.
			label_.setText(detail); 
		}

		@Override
		public void setIcon(Icon icon) {
		}

		@Override
		public void setInfo(String info, String detail) {
			// Example: info "Loading" with detail "42 rows" shows "Loading - 42 rows".
			label_.setText(info+" - "+detail);
		}

		@Override
		public void setProgress(int percentage) {
			// The bar keeps its default 0 to 100 range, so a percentage maps directly and values
			// outside the range are clamped.
			bar_.setValue(percentage);
		}

		public void setProgressVisibility(boolean visible) {
			bar_.setVisible(visible);
		}
    }
}
