/*
 * Builds the parameter window: a menu bar with a File menu and a left-aligned row of six icon
 * buttons across the top, and an empty table in an always-scrolling pane filling the rest. Each
 * button gets the same text-under-icon layout, transparent background, plain 12-point font,
 * border, shared ButtonBorderListener and a name. No actions are attached here, so the names are
 * what other code can use to find these components. The table starts with no data and with cell
 * selection.
 */
package ru.telbeza.planner.component.parameter.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import ru.telbeza.planner.component.common.ButtonBorderListener;
import ru.telbeza.utils.Translator;

public class ParameterPanel extends JFrame{

	private JMenuBar _menuBar;
	/**
	 * One listener instance is shared by all six buttons.
	 */
	private ButtonBorderListener _buttonBorderListener;

	public ParameterPanel() {
		// Set frame layout manager
		setLayout(new BorderLayout());
		
		// Set frame size
		setSize(600, 800);
		// Keeps the frame from being shrunk below 100 by 100 pixels.
		setMinimumSize(new Dimension(100,100));

		// Create menu bar
		_menuBar = new JMenuBar();
		_buttonBorderListener = new ButtonBorderListener ();
		
		// Holds the menu bar at its top and the button bar below it, and sits at the frame's
		// north.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		
		// Declared as JMenuItem but built as JMenu; the add calls dispatch to JMenu's override,
		// which places items in its popup menu.
		JMenuItem fileMenu = new JMenu(Translator.translate("FILE"));
		
		JMenuItem newWindowItem = new JMenuItem(Translator.translate("NEW_WINDOW"));
		newWindowItem.setName("NEW_WINDOW_PARAMETER");
		fileMenu.add(newWindowItem);
		
		JMenuItem closeItem = new JMenuItem(Translator.translate("CLOSE"));
		closeItem.setName("CLOSE_PARAMETER_MENU_ITEM");
		fileMenu.add(closeItem);
		
		_menuBar.add(fileMenu);

		topPanel.add(_menuBar, BorderLayout.NORTH);
		
		// getSystemResource looks the image up on the system class path, not through this class's
		// own loader.
		JButton b_newParam = new JButton(Translator.translate("NEW_TABLE"), new ImageIcon(ClassLoader.getSystemResource("images/new.png")));
		b_newParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_newParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_newParam.setToolTipText(Translator.translate("NEW_TABLE_HINT"));
		// This empty border is replaced by BUTTON_BORDER a few lines later, so BUTTON_BORDER is
		// the border shown at start.
		b_newParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
        // With no filled content area and no opacity, only the icon, text and border are painted
        // over the panel behind.
        b_newParam.setContentAreaFilled (false);
        b_newParam.setOpaque (false);
        // Plain style first, then 12-point size; each deriveFont returns a new Font.
        b_newParam.setFont(b_newParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_newParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		b_newParam.addMouseListener (_buttonBorderListener);
		b_newParam.setName("NEW_TABLE_BUTTON");
		
		JButton b_importParam = new JButton(Translator.translate("IMPORT"), new ImageIcon(ClassLoader.getSystemResource("images/paste.png")));
		b_importParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_importParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_importParam.setName("IMPORT_COMMON_BUTTON");
		b_importParam.setToolTipText(Translator.translate("IMPORT_TOOLTIP"));
		b_importParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
		b_importParam.setContentAreaFilled (false);
		b_importParam.setOpaque (false);
		b_importParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		b_importParam.setFont(b_importParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_importParam.addMouseListener (_buttonBorderListener);
		
		// Uses the same paste.png icon as the import button.
		JButton b_exportParam = new JButton(Translator.translate("EXPORT"), new ImageIcon(ClassLoader.getSystemResource("images/paste.png")));
		b_exportParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_exportParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_exportParam.setName("EXPORT_COMMON_BUTTON");
		b_exportParam.setToolTipText(Translator.translate("EXPORT_TOOLTIP"));
		b_exportParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
		b_exportParam.setContentAreaFilled (false);
		b_exportParam.setOpaque (false);
		b_exportParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		// Derived from the import button's font; both buttons start from the default button font,
		// so the result is the same plain 12-point font.
		b_exportParam.setFont(b_importParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_exportParam.addMouseListener (_buttonBorderListener);
		
		JButton b_addParam = new JButton(Translator.translate("ADD"), new ImageIcon(ClassLoader.getSystemResource("images/plus.png")));
		b_addParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_addParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_addParam.setName("ADD_COMMON_BUTTON");
		b_addParam.setToolTipText(Translator.translate("ADD_TOOLTIP"));
		b_addParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
		b_addParam.setContentAreaFilled (false);
		b_addParam.setOpaque (false);
		b_addParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		b_addParam.setFont(b_addParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_addParam.addMouseListener (_buttonBorderListener);
		
		JButton b_deleteParam = new JButton(Translator.translate("DELETE"), new ImageIcon(ClassLoader.getSystemResource("images/moins.png")));
		b_deleteParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_deleteParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_deleteParam.setName("DELETE_COMMON_BUTTON");
		b_deleteParam.setToolTipText(Translator.translate("DELETE_TOOLTIP"));
		b_deleteParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
		b_deleteParam.setContentAreaFilled (false);
		b_deleteParam.setOpaque (false);
		b_deleteParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		b_deleteParam.setFont(b_deleteParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_deleteParam.addMouseListener (_buttonBorderListener);
		
		JButton b_lockParam = new JButton(Translator.translate( "ASPRO_LOCK_UNLOCK"), new ImageIcon(ClassLoader.getSystemResource("images/lock.png")));
		b_lockParam.setVerticalTextPosition (AbstractButton.BOTTOM);
		b_lockParam.setHorizontalTextPosition (AbstractButton.CENTER);
		b_lockParam.setName("LOCK_COMMON_BUTTON");
		b_lockParam.setToolTipText(Translator.translate("ASPRO_LOCK_UNLOCK_HINT"));
		b_lockParam.setBorder (BorderFactory.createEmptyBorder (1, 5, 1, 5));
		b_lockParam.setContentAreaFilled (false);
		b_lockParam.setOpaque (false);
		b_lockParam.setBorder (ButtonBorderListener.BUTTON_BORDER);
		b_lockParam.setFont(b_lockParam.getFont().deriveFont(Font.PLAIN).deriveFont(12.0f));
		b_lockParam.addMouseListener (_buttonBorderListener);
		
		JPanel buttonBarContainer = new JPanel();
		topPanel.add(buttonBarContainer, BorderLayout.SOUTH);
		
		// Only the FlowLayout set next takes effect: left-aligned with 2-pixel gaps.
		buttonBarContainer.setLayout(null);
		buttonBarContainer.setLayout(new FlowLayout (FlowLayout.LEFT, 2, 2));
		
		// Add order gives the left-to-right order of the buttons, wrapping onto new lines when the
		// frame is narrow.
		buttonBarContainer.add(b_newParam);
		buttonBarContainer.add(b_importParam);
		buttonBarContainer.add(b_exportParam);
		buttonBarContainer.add(b_addParam);
		buttonBarContainer.add(b_deleteParam);
		buttonBarContainer.add(b_lockParam);

		// Both scrollbars stay visible even when the table fits.
		JScrollPane scrollContainer = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollContainer.setName("SCROLL_CONTAINER");
		scrollContainer.setRowHeaderView(null);
		scrollContainer.setColumnHeaderView(null);
		
		add(scrollContainer, BorderLayout.CENTER);
		
		// Create table
		JTable table = new JTable ();
		table.setName("PARAMETER_TABLE");
		table.setRowHeight(20);
		// With auto resize off, columns keep their own widths and the horizontal scrollbar scrolls
		// wide tables instead of squeezing them.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(true);
		// Enabling cell selection turns on row and column selection together, so clicks select
		// single cells and drags select rectangular blocks.
		table.setCellSelectionEnabled(true);
		
		// When the frame becomes displayable, JTable's addNotify installs the table header as the
		// scroll pane's column header, replacing the null set above.
		scrollContainer.setViewportView(table);
		
		// Lays out the components just added to the frame.
		validate();
	}
}
