/*
 * Builds and shows a review dialog for an import of Common parameters, then turns the user's
 * choices into lists of parameters to create and delete. The caller supplies four lists of
 * CheckParameterElement, one per category, and buildCommonReport gives each non-empty list its own
 * titled section from buildImpTablePanel, buildDiffPanel or buildMissingPanel. Radio buttons in
 * the diff and missing sections write straight into the keepImport_ and deleteProjectCommon_ flags
 * of each element, so those elements are the state shared between the panels and the final pass.
 * After the dialog closes, the flags are read back to fill the caller's output lists, unless the
 * user cancelled.
 */
package ru.telbeza.planner.component.flow.command;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.planner.data.Common;
import ru.telbeza.utils.Translator;

/**
 * Abstract with only static members, so it serves as a holder of helpers rather than a type to
 * instantiate.
 */
public abstract class ImportSequenceUtilities {

	// ------------------------------------------------------------------------

	private static Font MONOSPACED_FONT = new Font("Monospaced", Font.PLAIN, 12);
	/**
	 * Used for the header row of the diff section; the header of the missing section uses the
	 * plain font instead.
	 */
	private static Font MONOSPACED_BOLD_FONT = new Font("Monospaced", Font.BOLD, 12);

	// ------------------------------------------------------------------------

	public static Status buildCommonReport(
			Container parent,
			List<CheckParameterElement> identicalCommons,
			List<CheckParameterElement> differentCommons, 
			List<CheckParameterElement> impAddCommons, 
			List<CheckParameterElement> impMissCommons,
			List<Common> commonsToCreate,
			List<Common> commonToDelete) {

		//--- Compose window
		JPanel reportPanel = new JPanel();
		// Sections stack top to bottom in a fixed order: identical, different, added, missing.
		// commonsToCreate and commonToDelete are outputs that get nothing when the user cancels;
		// otherwise entries are appended after whatever they already hold.
		reportPanel.setLayout(new BoxLayout(reportPanel, BoxLayout.PAGE_AXIS));
		reportPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		 
		//Common already existing
		if (identicalCommons.size() > 0) {
			// Identical parameters are listed for information only; no output list is fed from
			// them.
			String titleMessage = Translator.translate("THE_FOLLOWING_PARAMS_A_ALREADY_DEFINED_IN_THE_PROJECT") + ":";
			reportPanel.add(buildImpTablePanel(identicalCommons, Translator.translate("IDENTICAL_PARAMETERS"), titleMessage));
		}

		//Common different
		if (differentCommons.size() > 0) {
			// A 5-pixel gap goes in only when a section is already above, so the first section has
			// no leading gap; with only the different and missing lists non-empty the panel holds
			// diff, gap, missing.
			if (reportPanel.getComponentCount() > 0) {
				reportPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			}
			reportPanel.add(buildDiffPanel(differentCommons));
		}

		//New Common from import
		if (impAddCommons.size() > 0) {
			if (reportPanel.getComponentCount() > 0) {
				reportPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			}
			String titleMessage = Translator.translate("THE_FOLLOWING_PARAMS_A_ONLY_IN_THE_IMPORTED_FILE");
			reportPanel.add(buildImpTablePanel(impAddCommons, Translator.translate("ADDED_PARAMETERS"), titleMessage));
		}

		//Common not in import
		if (impMissCommons.size() > 0) {
			if (reportPanel.getComponentCount() > 0) {
				reportPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			}
			reportPanel.add(buildMissingPanel(impMissCommons));
		}

		//--- Show window and get result
		final Status st = Status.fromSuccess();
		SimpleDialog dialog = new SimpleDialog(parent, true, true);
		dialog.setVisibleActions("Ok", "Cancel");
		dialog.setOkLabel(Translator.translate("CONTINUE_IMPORT"));
		dialog.setCancelLabel(Translator.translate("CANCEL_IMPORT"));
		dialog.setTitle(Translator.translate("CHECK_IMPORT_PARAMETERS"));
		dialog.setContent(new JScrollPane(reportPanel));
		((GenericDialog)dialog.getGUI()).pack();
		dialog.connectCancelSignalTo(new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				st.setErrorType(Status.INTERRUPTED_OPERATION);
			}
		});
		// The status is checked right after this call, so the outcome relies on the cancel
		// listener having run by the time setVisible returns.
		dialog.setVisible(true);

		//--- Cause of termination ?
		if (Status.INTERRUPTED_OPERATION.equals(st.getErrorType())) {
			// On cancel the caller's lists are left untouched and the interrupted status is
			// returned.
			return st;
		}

		for (CheckParameterElement cpe : differentCommons) {
			if (cpe.keepImport_) {
				commonsToCreate.add(cpe.importedCommon_);
			}
		}

		// Parameters present only in the import are always created, since the report offers no
		// choice for them.
		for (CheckParameterElement cpe : impAddCommons) {
			commonsToCreate.add(cpe.importedCommon_);
		}

		// Project parameters missing from the import are deleted only where the user picked Y.
		for (CheckParameterElement cpe : impMissCommons) {
			if (cpe.deleteProjectCommon_) {
				commonToDelete.add(cpe.projectCommon_);
			}
		}

		return Status.fromSuccess();
	}

	//------------------------------------------------------------------------

	private static JPanel buildImpTablePanel(List<CheckParameterElement> commonList, String titlePanel, String titleMessage) {
		
		//Title
		JPanel panel = new JPanel(new BorderLayout());
		// Shared layout for the identical and added sections: a titled border, a wrapped bold
		// message on top and one row per element below. Rows read only importedCommon_;
		// projectCommon_ is not read here.
		panel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(titlePanel),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)
				)
		);
		JTextArea area = new JTextArea(titleMessage);
		area.setFont(area.getFont().deriveFont(Font.BOLD));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		// Matching the panel background makes the text area look like a label while still
		// word-wrapping the message.
		area.setBackground(panel.getBackground());
		
		//Table
		JPanel descpanel = new JPanel(new GridLayout(commonList.size(), 1));
		descpanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		Dimension shift = new Dimension(20, 0);
		Dimension sep = new Dimension(10, 0);
		for (CheckParameterElement cpe : commonList) {

			JPanel p = new JPanel();
			p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));

			// Name is padded to 5 characters, description and value to 20; longer strings keep
			// their full length, so the columns line up only when values fit.
			JLabel nameLabel = new JLabel(formatString(cpe.importedCommon_.getName(), 5));
			nameLabel.setFont(MONOSPACED_FONT);

			JLabel descLabel = new JLabel(formatString(cpe.importedCommon_.getDescription(), 20));
			descLabel.setFont(MONOSPACED_FONT);

			JLabel valueLabel = new JLabel(formatString(cpe.importedCommon_.getValue(), 20));
			valueLabel.setFont(MONOSPACED_FONT);

			p.add(Box.createRigidArea(shift));
			p.add(nameLabel);
			p.add(Box.createRigidArea(sep));
			p.add(descLabel);
			p.add(Box.createRigidArea(sep));
			p.add(valueLabel);

			descpanel.add(p);
		}

		panel.add(area, BorderLayout.NORTH);
		panel.add(descpanel, BorderLayout.CENTER);
		return panel;
	}

	//------------------------------------------------------------------------

	static public class CheckParameterElement {

		/**
		 * Value held by the current project; read by the diff and missing sections.
		 */
		Common projectCommon_;
		/**
		 * Value from the imported file; read by the identical, diff and added sections.
		 */
		Common importedCommon_;
		/**
		 * Shown in the Origin column of the missing section only.
		 */
		String projectCommonOrigin_;
		/**
		 * Read back only for the different list; the P button listener sets it to false when P is
		 * chosen.
		 */
		boolean keepImport_ = true;	// default = keep common from import file
		/**
		 * Read back only for the missing list; set by the Y button listener.
		 */
		boolean deleteProjectCommon_ = false;	// default = do not delete Common from project
	}

	//------------------------------------------------------------------------

	private static JPanel buildDiffPanel(List<CheckParameterElement> differentCommons) {
		
		//Title
		JPanel diffPanel = new JPanel(new BorderLayout());
		// Section for parameters that differ between project and import: a header row, then one
		// row per element, each with a P/I radio pair choosing which side to keep.
		diffPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(Translator.translate("DIFFERENT_PARAMETERS")),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)
				)
		);

		JTextArea area = new JTextArea(Translator.translate("THE_FOLLOWING_PARAMS_HAVE_A_DIFFERENT_DESCRIPTION"));
		area.setFont(area.getFont().deriveFont(Font.BOLD));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);		
		area.setBackground(diffPanel.getBackground());
		
		//Table
		JPanel descPanel = new JPanel(new GridLayout(differentCommons.size() + 1, 1));
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		Dimension shift = new Dimension(20, 0);
		Dimension sep = new Dimension(10, 0);
		{
			JPanel line = new JPanel(); // table title line
			line.setLayout(new BoxLayout(line, BoxLayout.LINE_AXIS));
			
			JPanel keep = new JPanel();
			keep.setLayout(new BoxLayout(keep, BoxLayout.LINE_AXIS));
			JLabel l = new JLabel("P");
			l.setFont(MONOSPACED_BOLD_FONT);
			keep.add(Box.createRigidArea(new Dimension(8, 0)));
			keep.add(l);
			keep.add(Box.createRigidArea(new Dimension(18, 0)));
			l = new JLabel("I");
			l.setFont(MONOSPACED_BOLD_FONT);
			keep.add(l);
			
			JPanel table = new JPanel();
			table.setLayout(new BoxLayout(table, BoxLayout.LINE_AXIS));
			// Column order here must match the row cells below: name, project description,
			// imported description, project value, imported value.
			l = new JLabel(formatString(Translator.translate("NAME"), 5));
			l.setFont(MONOSPACED_BOLD_FONT);
			table.add(Box.createRigidArea(new Dimension(5, 0)));
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("DESC_PROJECT"), 20));
			l.setFont(MONOSPACED_BOLD_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("DESC_IMPORT"), 20));
			l.setFont(MONOSPACED_BOLD_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("VALUE_PROJECT"), 20));
			l.setFont(MONOSPACED_BOLD_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("VALUE_IMPORT"), 20));
			l.setFont(MONOSPACED_BOLD_FONT);
			table.add(l);
			
			line.add(Box.createRigidArea(shift));
			line.add(keep);
			line.add(Box.createRigidArea(sep));
			line.add(table);

			descPanel.add(line);
		}
		
		for (final CheckParameterElement cpe : differentCommons) {
			
			JPanel line = new JPanel();
			line.setLayout(new BoxLayout(line, BoxLayout.LINE_AXIS));
			
			JPanel table = new JPanel();
			table.setLayout(new BoxLayout(table, BoxLayout.LINE_AXIS));
			
			JLabel l = new JLabel(formatString(cpe.importedCommon_.getName(), 5));
			l.setFont(MONOSPACED_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			// l2 to l5 are final because the radio listener enables and disables them.
			final JLabel l2 = new JLabel(formatString(cpe.projectCommon_.getDescription(), 20));
			l2.setFont(MONOSPACED_FONT);
			table.add(l2);
			table.add(Box.createRigidArea(sep));
			final JLabel l3 = new JLabel(formatString(cpe.importedCommon_.getDescription(), 20));
			l3.setFont(MONOSPACED_FONT);
			table.add(l3);
			table.add(Box.createRigidArea(sep));
			final JLabel l4 = new JLabel(formatString(cpe.projectCommon_.getValue(), 20));
			l4.setFont(MONOSPACED_FONT);
			table.add(l4);
			table.add(Box.createRigidArea(sep));
			final JLabel l5 = new JLabel(formatString(cpe.importedCommon_.getValue(), 20));
			l5.setFont(MONOSPACED_FONT);
			table.add(l5);
			
			JPanel keep = new JPanel();
			keep.setLayout(new BoxLayout(keep, BoxLayout.LINE_AXIS));
			ButtonGroup group = new ButtonGroup();
			final JRadioButton buttonP = new JRadioButton();
			buttonP.setSelected(true);
			buttonP.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Reads isSelected rather than the event, since a button's ChangeListener also
					// fires on arming and rollover; repeated calls then just reapply the same
					// state.
					boolean selected = buttonP.isSelected();
					l2.setEnabled(selected);
					l4.setEnabled(selected);
					l3.setEnabled(!selected);
					l5.setEnabled(!selected);
					cpe.keepImport_ = !selected;	// 	false means the project common will be kept
				}
			});
			group.add(buttonP);
			JRadioButton buttonI = new JRadioButton();
			group.add(buttonI);
			buttonI.setSelected(true);
			keep.add(buttonP);
			keep.add(Box.createRigidArea(new Dimension(5, 0)));
			keep.add(buttonI);
			
			line.add(Box.createRigidArea(shift));
			line.add(keep);
			line.add(Box.createRigidArea(sep));
			line.add(table);

			descPanel.add(line);
		}

		diffPanel.add(area, BorderLayout.NORTH);
		diffPanel.add(descPanel, BorderLayout.CENTER);
		
		return diffPanel;
	}

	//------------------------------------------------------------------------

	private static JPanel buildMissingPanel(List<CheckParameterElement> impMissCommons) {
		
		//Title
		JPanel missPanel = new JPanel(new BorderLayout());
		// Section for project parameters absent from the import: a header row, then one row per
		// element with a Y/N radio pair deciding deletion. Rows read only projectCommon_ and
		// projectCommonOrigin_.
		missPanel.setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(Translator.translate("REMOVED_PARAMETERS")),
					BorderFactory.createEmptyBorder(5,5,5,5)
				)
		);
		JTextArea area = new JTextArea(Translator.translate("THE_FOLLOWING_PARAMS_A_NOT_IN_THE_IMPORTED_FILE"));
		area.setFont(area.getFont().deriveFont(Font.BOLD));
		area.setLineWrap(true);
		area.setWrapStyleWord(true);		
		area.setBackground(missPanel.getBackground());
		
		//Table
		JPanel descPanel = new JPanel(new GridLayout(impMissCommons.size() + 1, 1));
		descPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		Dimension shift = new Dimension(20, 0);
		Dimension sep = new Dimension(10, 0);
		{
			JPanel line = new JPanel(); // table title line
			line.setLayout(new BoxLayout(line, BoxLayout.LINE_AXIS));
			// Y and N sit in a two-column grid, the same layout as the buttons in each row below.
			JPanel keep = new JPanel(new GridLayout(1,2));
			JLabel l = new JLabel("Y");
			l.setFont(MONOSPACED_FONT);
			keep.add(l);
			l = new JLabel("N");
			l.setFont(MONOSPACED_FONT);
			keep.add(l);
			JPanel table = new JPanel();
			table.setLayout(new BoxLayout(table, BoxLayout.LINE_AXIS));
			l = new JLabel(formatString(Translator.translate("NAME"), 5));
			l.setFont(MONOSPACED_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("DESC"), 20));
			l.setFont(MONOSPACED_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("VALUE"), 20));
			l.setFont(MONOSPACED_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			l = new JLabel(formatString(Translator.translate("ORIGIN"), 20));
			l.setFont(MONOSPACED_FONT);
			table.add(l);

			line.add(Box.createRigidArea(shift));
			line.add(keep);
			line.add(Box.createRigidArea(sep));
			line.add(table);

			descPanel.add(line);
		}

		for (final CheckParameterElement cpe : impMissCommons) {
			
			JPanel line = new JPanel();
			line.setLayout(new BoxLayout(line, BoxLayout.LINE_AXIS));
			JPanel table = new JPanel();
			table.setLayout(new BoxLayout(table, BoxLayout.LINE_AXIS));
			JLabel l = new JLabel(formatString(cpe.projectCommon_.getName(), 5));
			l.setFont(MONOSPACED_FONT);
			table.add(l);
			table.add(Box.createRigidArea(sep));
			JLabel l2 = new JLabel(formatString(cpe.projectCommon_.getDescription(), 20));
			l2.setFont(MONOSPACED_FONT);
			table.add(l2);
			table.add(Box.createRigidArea(sep));
			JLabel l4 = new JLabel(formatString(cpe.projectCommon_.getValue(), 20));
			l4.setFont(MONOSPACED_FONT);
			table.add(l4);
			table.add(Box.createRigidArea(sep));
			// projectCommonOrigin_ must be non-null here, because formatString cannot pad a null.
			JLabel l5 = new JLabel(formatString(cpe.projectCommonOrigin_, 20));
			l5.setFont(MONOSPACED_FONT);
			table.add(l5);
			
			JPanel keep = new JPanel(new GridLayout(1,2));
			ButtonGroup group = new ButtonGroup();
			final JRadioButton buttonY = new JRadioButton();
			// Y starts off and N is selected below, so deleteProjectCommon_ keeps its false
			// default until the user picks Y; choosing N again deselects Y and resets it to false.
			buttonY.setSelected(false);
			buttonY.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					boolean selected = buttonY.isSelected();
					cpe.deleteProjectCommon_ = selected;
				}
			});
			group.add(buttonY);
			JRadioButton buttonN = new JRadioButton();
			group.add(buttonN);
			buttonN.setSelected(true);
			keep.add(buttonY);
			keep.add(buttonN);
			
			line.add(Box.createRigidArea(shift));
			line.add(keep);
			line.add(Box.createRigidArea(sep));
			line.add(table);

			descPanel.add(line);
		}

		missPanel.add(area, BorderLayout.NORTH);
		missPanel.add(descPanel, BorderLayout.CENTER);
		
		return missPanel;
	}

	//------------------------------------------------------------------------
	
	// Pads the input with spaces up to the given length
	private static String formatString(String input, int length) {
		// input must be non-null, since the StringBuffer constructor throws NullPointerException
		// on null. For example ("ab", 5) gives "ab" plus three spaces, and a string already 5 or
		// more characters long comes back unchanged.
		StringBuffer buffer = new StringBuffer(input);
		while (buffer.length() < length) {
			buffer.append(" ");
		}
		return buffer.toString();
	}
	
	//------------------------------------------------------------------------
}
