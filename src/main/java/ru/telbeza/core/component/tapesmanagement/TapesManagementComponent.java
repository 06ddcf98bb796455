/*
 * Shows the tapes parameters of a TapesParamMgr in a SpreadSheet with sort and toolbar plugins, a
 * two-button toolbar and a toggling help banner, and it highlights the row of the default tapes.
 * The constructor sets the table model, builds the GUI through init(), then applies the highlight;
 * a model-change listener reapplies it at the row's view position. TapesManagementCtrl supplies
 * the button actions and reaches the buttons, spreadsheet, style and manager through the getters.
 * update relays model signals, and dumpTapesParams writes the table's list back to the manager and
 * saves it.
 */
package ru.telbeza.core.component.tapesmanagement;

import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetPanel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableStyle;
import ru.telbeza.core.component.spreadsheet.sort.Sort;
import ru.telbeza.core.component.spreadsheet.standardtoolbar.StandardToolbar;
import ru.telbeza.core.component.spreadsheet.tabletoolbar.TableToolbar;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/**
 * Tapes management component.
 * Plugs Spreadsheet & tapes management table model and provides some buttons to manage table. 
 */
public class TapesManagementComponent extends GUIComponent {
	/*
	 * list of signalNames raised
	 */
	/** Signal to indicate that the tapes parameters were modified */
	public final static String MODIFICATIONS_TAPES_SIGNAL = "MODIFICATIONS_TAPES_SIGNAL";
	/**
	 * update treats this signal name as a refused deletion and shows a warning; it treats every
	 * other name as a modification.
	 */
	public final static String NO_ALLOWED_MODIF_SIGNAL = "NO_ALLOWED_MODIF_SIGNAL";

	private TapesParamMgr tapesParamMgr_;
	private SpreadSheet spreadSheet_;
	private JButton importTapesButton_;
	private JButton defaultTapesButton_;
	
	/**
	 * This row style marks the default tapes; the controller gets it through getStyle and
	 * reapplies it after setting a new default.
	 */
	private Style style_;

	public TapesManagementComponent(Container parent, TapesParamMgr tapesParamMgr) {
		super(parent, false);

		this.tapesParamMgr_ = tapesParamMgr;

		TapesManagementTableModel model = new TapesManagementTableModel(tapesParamMgr);
		// createSource casts getModel() to TapesManagementTableModel, so the model is set here,
		// ahead of init(), instead of being returned by createModel.
		setModel(model);

		/*
		 * defined default style
		 */
		style_ = new Style();
		style_.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
		// The light red background and left alignment apply only to the default tapes row.
		style_.setStyleProperty("Background cell color", new Color(240, 159, 159));

		init();

		// spreadSheet_ is assigned only in createSource or setSpreadSheet, so this needs init() to
		// have built it. The model row index is passed as is here, while the model-change listener
		// converts it to a view index.
		spreadSheet_.getTableModel().setRowStyle(style_, model.getRowDefaultTapes());
	}

	// wrapper for convenience
	/**
	 * Connects a listener to the MODIFICATIONS_TAPES_SIGNAL signal.
	 * 
	 * @param listener
	 *            Listener for signal
	 * @return Connection object that can be used to release the connection
	 * @see ru.telbeza.core.foundation.model.event.SignalListener
	 */
	public Connection connectModifiedTapesParam(SignalListener listener) {
		// This delegates to the controller, naming the listener's signalPerformed method.
		// Listeners hear the controller's sends because its MODIFICATIONS_TAPES_SIGNAL holds the
		// same string as this class's constant.
		return ((TapesManagementCtrl) getController()).addConnection(listener, "signalPerformed",
				MODIFICATIONS_TAPES_SIGNAL, SignalEvent.class);
	}

	@Override
	protected ControllerI createDefaultController() {
		return new TapesManagementCtrl();
	}

	@Override
	protected ModelI createModel() {
		// No model is created here, because the constructor supplies it with setModel.
		return null;
	}

	@Override
	protected Component createSource(Object parent) {
		spreadSheet_ = new SpreadSheet(getParentGUI(), (TapesManagementTableModel) getModel());

		/*
		 * set autoresize mode for the spreadsheet table
		 */
		spreadSheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// Only one contiguous block can be selected, and the set-as-default action further demands
		// exactly one row.
		spreadSheet_.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		/*
		 * set style of table
		 */
		TableStyle style = new TableStyle();
		style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
		spreadSheet_.getAccessor().getRenderable().setTableStyle(style);

		spreadSheet_.setVisible(true);

		// add plugins
		spreadSheet_.registerPlugin(
				new Sort((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(), spreadSheet_.getAccessor()),
				SpreadSheet.ComponentPosition.NORTH_POSITION_PLUGIN, false);
		spreadSheet_
				.registerPlugin(
						new StandardToolbar((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(),
                                spreadSheet_.getAccessor()),
						SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);

		TableToolbar tableToolbar = new TableToolbar((Container) spreadSheet_.getGUI(), spreadSheet_.getTableModel(),
                spreadSheet_.getAccessor());
		// Column insertion and deletion are switched off in this toolbar's config before it is
		// registered.
		tableToolbar.getConfig().setDeleteColumn(false);
		tableToolbar.getConfig().setInsertColumn(false);
		spreadSheet_.registerPlugin(tableToolbar, SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR, true);

		/*
		 * Creates buttons to control the set of spreadsheet.
		 */
		JToolBar tool = new JToolBar();
		tool.setFloatable(false);
		tool.setAlignmentX(Component.LEFT_ALIGNMENT);

		// No listeners are attached here; TapesManagementCtrl.initActions fetches both buttons
		// through the getters and binds doSetDefaultTapes and doImportTapes.
		defaultTapesButton_ = new JButton(Translator.translate("SET_AS_DEFAULT_COMMAND"));
		defaultTapesButton_.setToolTipText(Translator.translate("SET_THE_SELECTED_TAPES_AS_DEFAULT"));
		tool.add(defaultTapesButton_);
		importTapesButton_ = new JButton(Translator.translate("IMPORT"));
		importTapesButton_.setToolTipText(Translator.translate("IMPORT_PARAMETERS_JOB_MANAGER"));
		tool.add(importTapesButton_);

		// add tools bar to SpreadSheetPanel
		((SpreadSheetPanel) spreadSheet_.getGUI()).addComponent(tool,
				SpreadSheet.ComponentPosition.NORTH_POSITION_TOOLBAR);

		// register model change notification
		spreadSheet_.getAccessor().connectModelChangedListener(new SignalListener() {
			// On each model change reported by the accessor, clearing first removes the highlight
			// from any old row. The default row is then restyled at its view index, since sorting
			// can move it away from its model index, and the panel is repainted.
			@Override
			public void signalPerformed(SignalEvent ev) {
				SpreadSheetTableModel tableModel = spreadSheet_.getTableModel();
				// clear style
				tableModel.clearRowStyles();

				// default style
				tableModel.setRowStyle(style_,
						tableModel.convertRowModelIndexToView(((TapesManagementTableModel) getModel()).getRowDefaultTapes()));

				((SpreadSheetPanel) spreadSheet_.getGUI()).repaint();
			}
		});

		/*
		 * Adds spreadsheet and tool bar to a JPanel and return it as JComponent.
		 */
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(spreadSheet_.getGUI(), BorderLayout.CENTER);

		final String helpText = Translator.translate("IN_THIS_TABLE_YOUR_MANAGE_YOUR_TAPES");
		final BannerPanel banner = new BannerPanel(Translator.translate("COMMANDS_MANAGER"), helpText,
				ImageIconService.getGaiaIcon("gear.png"));
		banner.setBackground(Color.WHITE);
		banner.setForeground(Color.DARK_GRAY);

		banner.getSubtitleLabel().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Each click swaps the subtitle between the help text and a click-for-help
				// placeholder. The == test holds only while the subtitle is the very helpText
				// string object.
				if (banner.getSubtitle() == helpText) {
					banner.setSubtitle("[ ... " + Translator.translate("CLICK_FOR_QUICK_HELP_TEXT") + " ... ]");
				} else {
					banner.setSubtitle(helpText);
				}
			}
		});
		/* Add title */
		panel.add(banner, BorderLayout.NORTH);
		// The banner sits north, and the spreadsheet panel, which carries all the toolbars, fills
		// the centre.
		return panel;
	}

	@Override
	protected void createSubComponent() {

	}

	/*
	 * gets notification from model
	 */
	@Override
	public void update(Observable o, Object arg) {
		// arg must be a non-null SignalEvent. Any name other than NO_ALLOWED_MODIF_SIGNAL is
		// relayed as MODIFICATIONS_TAPES_SIGNAL with a null payload, which reaches listeners added
		// by connectModifiedTapesParam.
		if (((SignalEvent) arg).getName().equals(NO_ALLOWED_MODIF_SIGNAL)) {
			/*
			 * user tried to delete the selection =>warning
			 */
			JOptionPane.showMessageDialog(getParentGUI(),
					Translator.translate("U_CAN_NOT_DELETE_THE_SELECTION"), Translator.translate("WARNING"),
					JOptionPane.WARNING_MESSAGE);
		}
		// modification signal is detected
		else
			((TapesManagementCtrl) getController())
					.send(TapesManagementCtrl.MODIFICATIONS_TAPES_SIGNAL, null);
	}

	/**
	 * The table's current list is handed to the manager before dump, so the dump saves what the
	 * table shows. Success is silent, and a failed Status is shown in an error dialog built from
	 * that status.
	 */
	public void dumpTapesParams() {
		/*
		 * save the new TapesParam
		 */
		TapesManagementTableModel dataModel = (TapesManagementTableModel) getModel();
		List<TapesParam> paramList = dataModel.getParamList();
		tapesParamMgr_.setTapesList(paramList);

		Status dumpStatus = tapesParamMgr_.dump();
		if (dumpStatus.hasFailed())
			JOptionPane.showMessageDialog(getGUI(), ComponentBuilder.buildMessageBox(dumpStatus),
					Translator.translate("FAILED_TO_SAVE_YOUR_SETTINGS"),
					JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * These setters only swap references; nothing in this class rebinds or rebuilds when they are
	 * called.
	 */
	public JButton getImportTapesButton() {
		return importTapesButton_;
	}

	public void setImportTapesButton(JButton importTapesButton) {
		this.importTapesButton_ = importTapesButton;
	}

	public JButton getDefaultTapesButton() {
		return defaultTapesButton_;
	}

	public void setDefaultTapesButton(JButton defaultTapesButton) {
		this.defaultTapesButton_ = defaultTapesButton;
	}

	public SpreadSheet getSpreadSheet() {
		return spreadSheet_;
	}

	public void setSpreadSheet(SpreadSheet spreadSheet) {
		this.spreadSheet_ = spreadSheet;
	}

	public Style getStyle() {
		return style_;
	}

	public void setStyle(Style style) {
		this.style_ = style;
	}

	public TapesParamMgr getTapesParamMgr() {
		return tapesParamMgr_;
	}

	public void setTapesParamMgr(TapesParamMgr tapesParamMgr) {
		this.tapesParamMgr_ = tapesParamMgr;
	}
}
