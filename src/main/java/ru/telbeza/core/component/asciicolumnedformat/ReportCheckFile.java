/*
 * Shows a non-modal-style dialog in which the user runs a check of a columned ASCII file and reads
 * the resulting report lines in a list. createSource builds the options panel and the report list,
 * and the inner controller wires the widgets to its handlers. Choosing a radio button calls
 * doChangeOption, which toggles whether the line-count field can be edited. The panel's own apply
 * button calls doCheck, which turns the options into a line count, passes it to the reader's
 * checkFile and shows the returned strings. setReader must be called before the check is run, or
 * pressing apply has no effect.
 */
package ru.telbeza.core.component.asciicolumnedformat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import ru.telbeza.core.business.io.file.ascii.AsciiColumnedReader;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.toolkit.gui.formattextdocument.IntegerTextField;
import ru.telbeza.utils.Translator;

/**
 * The Class ReportCheckFile.
 * 
 */
public class ReportCheckFile extends GenericDialogComponent {

	/** The label names_. */
	private static ResourceBundle LABEL_NAMES;

	/** The stop check key. */
	private static String STOP_CHECK_KEY = "STOP_CHECK";

	/** The stop label key. */
	private static String STOP_LABEL_KEY = "STOP_LABEL";

	/** The all check key. */
	private static String ALL_CHECK_KEY = "ALL_CHECK";

	/** The apply button key. */
	private static String APPLY_BUTTON_KEY = "APPLY_BUTTON";

	/** The reader_. */
	private AsciiColumnedReader reader_;

	/** The stop check_. */
	private JRadioButton stopCheck_;

	/** The all check_. */
	private JRadioButton allCheck_;

	/** The nb lines text_. */
	private IntegerTextField nbLinesText_;

	/** The apply button_. */
	private JButton applyButton_;

	/** The report list_. */
	private JList reportList_;

	/**
	 * Instantiates a new report check file.
	 * 
	 * @param Parent
	 *            the parent
	 */
	public ReportCheckFile(Container Parent) {
		super(Parent, false);
	}

	/**
	 * Sets the reader.
	 * 
	 * @param reader
	 *            the new reader
	 */
	public void setReader(AsciiColumnedReader reader) {
		// Kept for doCheck; while it is null, doCheck leaves the report list unchanged.
		reader_ = reader;
	}

	/**
	 * Creates the default controller.
	 * 
	 * @return the controller i
	 */
	@Override
	protected ControllerI createDefaultController() {
		return new ReportCheckFileCtrl();
	}

	/**
	 * Creates the source.
	 * 
	 * @param Parent
	 *            the parent
	 * @return the component
	 */
	@Override
	protected Component createSource(Object Parent) {

		// The dialog is parented to getParentGUI(), not to the argument passed in.
		GenericDialog compo = (GenericDialog) super.createSource(getParentGUI());

		// The static bundle is reloaded on each build and must be set before the getString calls
		// below.
		LABEL_NAMES = Translator.getBundle();

		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.Y_AXIS));
		panelButtons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JPanel panelStop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		stopCheck_ = new JRadioButton(LABEL_NAMES.getString(STOP_CHECK_KEY));
		// The stop option starts selected, so the line-count field starts editable, which matches
		// what doChangeOption would set.
		stopCheck_.setSelected(true);
		nbLinesText_ = new IntegerTextField(4);
		nbLinesText_.setPreferredSize(new Dimension(50, 24));
		JLabel linesLabel = new JLabel(LABEL_NAMES.getString(STOP_LABEL_KEY));
		panelStop.add(stopCheck_);
		panelStop.add(nbLinesText_);
		panelStop.add(linesLabel);

		JPanel panelAll = new JPanel(new FlowLayout(FlowLayout.LEFT));
		allCheck_ = new JRadioButton(LABEL_NAMES.getString(ALL_CHECK_KEY));
		panelAll.add(allCheck_);

		// The group makes the two options exclusive, so the handlers only need to test stopCheck_.
		ButtonGroup group = new ButtonGroup();
		group.add(stopCheck_);
		group.add(allCheck_);

		JPanel panelApply = new JPanel();
		applyButton_ = new JButton(LABEL_NAMES.getString(APPLY_BUTTON_KEY));
		panelApply.add(applyButton_);

		panelButtons.add(panelStop);
		panelButtons.add(panelAll);
		panelButtons.add(panelApply);

		JPanel panelReport = new JPanel(new BorderLayout());
		panelReport.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));

		reportList_ = new JList();
		// The list is wrapped in a scroll pane so that long reports can be scrolled.
		panelReport.add(new JScrollPane(reportList_), "Center");

		JPanel panelcenter = new JPanel(new BorderLayout());
		panelcenter.add(panelButtons, "North");
		panelcenter.add(panelReport, "Center");

		compo.setCenterComponent(panelcenter);

		return compo;
	}

	/**
	 * Update view.
	 */
	@Override
	public void updateView() {
		GenericDialog gui = (GenericDialog) getGUI();

		// The generic dialog's own apply, help and cancel buttons are hidden; the check is started
		// from the applyButton_ built in createSource.
		gui.getApplyButton().setVisible(false);
		gui.getHelpButton().setVisible(false);
		gui.getCancelButton().setVisible(false);

		gui.setLocationRelativeTo(getParentGUI());
	}

	/**
	 * The Class ReportCheckFileCtrl.
	 */
	public class ReportCheckFileCtrl extends GenericCtrl {

		/**
		 * Inits the actions.
		 */
		@Override
		public void initActions() {
			super.initActions();

			// Both options share one handler, which reads the current selection instead of the
			// event source.
			addTargetAction(this, "doChangeOption", stopCheck_);
			addTargetAction(this, "doChangeOption", allCheck_);
			addTargetAction(this, "doCheck", applyButton_);
		}

		/**
		 * Do change option.
		 * 
		 * @param e
		 *            the e
		 */
		public void doChangeOption(ActionEvent e) {
			// The count field is editable only while the stop option is selected.
			if (stopCheck_.isSelected()) {
				nbLinesText_.setEditable(true);
			} else {
				nbLinesText_.setEditable(false);
			}
		}

		/**
		 * Do check.
		 * 
		 * @param e
		 *            the e
		 */
		public void doCheck(ActionEvent e) {
			// The count stays 0 when "all" is selected or the field is empty; with stop selected
			// and "100" typed, checkFile(100) is called.
			int nbLines = 0;
			if (stopCheck_.isSelected()) {
				String nbL = nbLinesText_.getText();
				if (nbL != null && nbL.length() > 0) {
					nbLines = Integer.parseInt(nbL);
				}
			}
			if (reader_ != null) {
				String[] report = reader_.checkFile(nbLines);
				// The report replaces whatever the list showed before.
				reportList_.setListData(report);
			}
		}
	}

}
