/*
 * Turns a formula that names spreadsheet columns as C<n> or #C<n> into a compiled Janino
 * expression and writes its result into a destination column, either for one preview line or for
 * every row. prepareExpression rewrites the text and fills formula_, colNums_, inputNames_ and
 * inputTypes_; OpDelegate reads those fields, so it has to be built after prepareExpression within
 * the same execute call. Apply and OK start execute on a new thread that holds the controller's
 * monitor, and every Swing step goes through onEventThread while a glass-pane bar shows row
 * progress. An observer on the destination model keeps the "Cn=" label in step.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar.expression;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.codehaus.janino.ExpressionEvaluator;
import org.codehaus.janino.util.LocatedException;

import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;
import ru.telbeza.core.foundation.component.genericdialog.GenericCtrl;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.utils.Translator;

public class ExpressionOptionCtrl extends GenericCtrl {

	/**
	 * Group 2 is the column token, an optional '#' then C and digits; groups 1 and 3 capture the
	 * non-word neighbours so the replacement can put them back, which is why prepareExpression
	 * pads the text with spaces before matching.
	 */
	private static Pattern COLUMN_PATTERN = Pattern.compile("(\\W)(#{0,1}C[0-9]+)(\\W)");

	private String formula_;

	/**
	 * Primitive class, or String, taken from the destination column type at the start of execute;
	 * OpDelegate compares the trial result against it.
	 */
	private Class outputClass_;

	private String[] inputNames_;

	private Class[] inputTypes_;

	/**
	 * One-based column numbers, one per distinct column, in order of first appearance; entry k
	 * lines up with inputNames_[k] and inputTypes_[k], whose extra last entry is the line number
	 * L.
	 */
	private List<Integer> colNums_;

	private ProgressView progress_;

	/**
	 * Progress bar on the dialog's glass pane, which execute makes visible before a full run and
	 * hides when it ends.
	 */
	private static class ProgressView {

		private JProgressBar bar;

		private JPanel glassPane;

		private int currentValue;

		public ProgressView(GenericDialog gui) {
			glassPane = (JPanel) gui.getGlassPane();
			glassPane.setOpaque(true);
			glassPane.setBackground(Color.WHITE);

			bar = new JProgressBar();

			glassPane.add(bar);
		}

		/**
		 * Integer percent, e.g. done 3 of total 7 gives 300 / 7 = 42; a repaint is posted only
		 * when the percent changes, so at most 101 posts are made for any row count.
		 */
		private void updateProgress(int done, int total) {
			int progress = (done * 100) / total;
			if (progress != currentValue) {
				currentValue = progress;
				updateView(currentValue);
			}
		}

		/**
		 * Called from the operation thread, so the bar is set on the event thread instead.
		 */
		private void updateView(final int value) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					bar.setValue(value);
				}
			});
		}
	}

	/**
	 * Carries a details text that execute shows in its error dialog.
	 */
	public static class OpSyntaxException extends Exception {

		private String details_;

		public OpSyntaxException() {
		}

		public OpSyntaxException(Exception cause, String details) {
			super(cause);
			details_ = details;
		}

		public String getDetails() {
			return details_;
		}
	}

	/**
	 * Inner class so it can read the expression fields set by prepareExpression; the constructor
	 * compiles the expression, compute evaluates it.
	 */
	public class OpDelegate {

		ExpressionEvaluator ee_;

		public OpDelegate() throws OpSyntaxException {
			init();
		}

		/**
		 * Compiles once, then evaluates with every parameter set to the type manager's decoding of
		 * "0" to learn the result type. If that type differs from outputClass_, the formula is
		 * wrapped in a cast and compiled again with outputClass_ as the expression type. Example:
		 * an INTEGER destination and " _c_1.doubleValue()/2 " give a Double, so Double.TYPE is not
		 * int and the text becomes "(int)Math.round( _c_1.doubleValue()/2 )". Any exception in the
		 * trial run, including a null result reaching getClass, is reported as a failed
		 * evaluation.
		 */
		private void init() throws OpSyntaxException {
			String formula = formula_;
			Class returnType = null;
			ee_ = buildEE(formula, null);

			Object[] zeroes = new Object[inputTypes_.length];
			for (int i = 0; i < zeroes.length; i++) {
				Class paramType = inputTypes_[i];
				Object value = TypeManager.getInstance().getTypeCodec(paramType).decode("0");
				zeroes[i] = value;
			}

			try {
				Object fZero = ee_.evaluate(zeroes);
				returnType = fZero.getClass();
				// The boxed result's TYPE field gives the matching primitive class, so the result
				// can be compared with outputClass_, which holds primitive types; a result without
				// such a field, like String, keeps its own class.
				try {
					Field f = returnType.getField("TYPE");
					returnType = (Class) f.get(returnType);
				} catch (NoSuchFieldException nsfe) {
					// no primitive counterpart: compare the class itself
				}
			} catch (Exception e) {
				throw new OpSyntaxException(e, "Failed to evaluate expression");
			}

			if (!outputClass_.equals(returnType)) {
				if (outputClass_.equals(Integer.TYPE) || outputClass_.equals(Long.TYPE) || outputClass_.equals(Short.TYPE)) {
					// Integral targets are rounded before the cast; float, double and String
					// targets get a plain cast.
					formula = '(' + outputClass_.getSimpleName() + ")Math.round(" + formula_ + ')';
				} else {
					formula = '(' + outputClass_.getSimpleName() + ") (" + formula_ + ')';
				}
			}
			ee_ = buildEE(formula, outputClass_);
		}

		/**
		 * Parameters are inputNames_ and inputTypes_, and Math is imported statically, so sqrt or
		 * abs can be written unqualified; a LocatedException while cooking becomes an
		 * OpSyntaxException whose details are its message.
		 */
		private ExpressionEvaluator buildEE(String formula, Class outputClass) throws OpSyntaxException {
			try {
				ExpressionEvaluator ee = new ExpressionEvaluator();
				ee.setExpressionType(outputClass);
				ee.setParameters(inputNames_, inputTypes_);
				ee.setDefaultImports(new String[] { "static java.lang.Math.*" });
				ee.cook(formula);
				return ee;
			} catch (LocatedException e) {
				String details = e.getMessage();
				throw new OpSyntaxException(e, details);
			}
		}

		/**
		 * args must follow inputNames_ order: the column values, then the line number.
		 */
		public final Object compute(Object[] args) throws InvocationTargetException {
			return ee_.evaluate(args);
		}
	}

	/**
	 * The signal's content is a zero-based column index and the label shows it one-based, e.g.
	 * index 2 gives "C3=".
	 */
	public ExpressionOptionCtrl(DestinationColumnComponent.DestinationColumnModel destColumn) {
		destColumn.addObserver(new Observer() {

			public void update(Observable o, Object arg) {
				SignalEvent se = (SignalEvent) arg;
				if (se.getName().equals("DestinationColumnHasChanged")) {
					ExpressionOption comp = (ExpressionOption) getView();
					ExpressionPanel gui = (ExpressionPanel) comp.getExpressionComponent().getGUI();
					Integer colIndex = (Integer) se.getContent();
					gui.getEqualLabel().setText("C" + (colIndex.intValue() + 1) + '=');
				}
			}
		});
	}

	public void initActions() {
		super.initActions();
		// Built here because the glass pane belongs to the GUI created by super.initActions.
		this.progress_ = new ProgressView((GenericDialog) getGUI());
	}

	public void doApply(ActionEvent e) {
		executeInNewThread();
	}

	/**
	 * The run is only started; super.doOk goes on at once without waiting for it.
	 */
	public void doOk(ActionEvent e) {
		executeInNewThread();
		super.doOk(e);
	}

	private void executeInNewThread() {
		Runnable r = new Runnable() {

			public void run() {
				// Holding the controller's monitor makes a second Apply wait until the first run
				// ends.
				synchronized (ExpressionOptionCtrl.this) {
					execute(false);
				}
			}
		};

		Thread t = new Thread(r, "SpreadsheetOperation");
		t.start();
	}

	@SuppressWarnings("static-access")
	void execute(boolean preview) {
		ExpressionOption view = (ExpressionOption) getView();

		SpreadSheetTableModel tableModel = view.getTableModel();
		ExpressionComponent expressionComponent = view.getExpressionComponent();
		GenericDialog gui = (GenericDialog) getGUI();
		
		if (!preview) {
			onEventThread(() -> gui.getGlassPane().setVisible(true));
		}

		DestinationColumnComponent destColComp = view.getDestinationColumnComponent();
		DestinationColumnComponent.DestinationColumnModel destColModel = (DestinationColumnComponent.DestinationColumnModel) destColComp.getModel();
		int colPos = destColModel.getColumnNumber();

		outputClass_ = getClassFromInfoType(destColModel.getColumnType());

		Status st = prepareExpression();
		if (st.hasFailed()) {
			onEventThread(() -> {
				JOptionPane.showMessageDialog(gui, st.getShortMsg(), Translator.translate("ERROR_IN_EXPRESSION"),
						JOptionPane.ERROR_MESSAGE);
				gui.getGlassPane().setVisible(false);
			});
		} else {

			// A preview only computes one result; the new column is made by Apply or OK.
			if (!preview && destColModel.isNewColumnOption()) {
				// One-element array so the event-thread lambda can hand the final column index
				// back to this thread.
				final int[] pos = { colPos };
				onEventThread(() -> {
					// Read before the insert: its signal sets the destination model back to the selection.
					String newColumnName = destColModel.getColumnName();
					tableModel.insertColumnsAt(pos[0], 1, outputClass_);
					// After the insert the position is converted to a model index, which is used
					// both for the name and for the row writes.
					pos[0] = view.getSpreadSheetAccessor().convertColumnIndexToModelIndex(pos[0]);
					tableModel.changeColumnName(pos[0], newColumnName);
					// Rebuilds the destination model and combo so they list the new column.
					destColModel.initModel();
					destColComp.initComboFromTableModel();
					destColComp.updateView();
				});
				// onEventThread waits when called off the event thread, so pos[0] already holds
				// the updated index here.
				colPos = pos[0];
			}

			OpDelegate opDelegate;
			try {
				opDelegate = new OpDelegate();
			} catch (OpSyntaxException e) {
				String message = "<html><b>" + Translator.translate("INVALID_EXPRESSION") + "</b><br>" +
								Translator.translate("PLEASE_CHECK_AVAILABLE_COLUMN_NAMES_MATH_FUNCTIONS") + "<br>" +
								Translator.translate("DETAILS") + ":" + e.getDetails();
				onEventThread(() -> {
					JOptionPane.showMessageDialog(getGUI(), message,
									Translator.translate("INVALID_EXPRESSION"), JOptionPane.ERROR_MESSAGE);
					gui.getGlassPane().setVisible(false);
				});
				return;
			}

			int rowCount = tableModel.getRowCount();
			int colArgCount = colNums_.size();

			int[] indicesArr = new int[colArgCount];
			for (int i = 0; i < colArgCount; i++) {
				// Column numbers are one-based in the formula and zero-based in the model: C1
				// reads column 0.
				indicesArr[i] = colNums_.get(i).intValue() - 1;
			}

			try {
				// One array reused for every row; its last slot is the line number L.
				Object[] args = new Object[colArgCount + 1];

				if (preview) {
					ExpressionPanel ePanel = (ExpressionPanel) expressionComponent.getGUI();

					Integer line = (Integer) ePanel.getPreviewLineSelector().getValue();
					// The spinner gives a one-based line, e.g. 5 reads row 4.
					int i = line.intValue() - 1;
					for (int j = 0; j < colArgCount; j++) {
						args[j] = tableModel.getDataValueAt(i, indicesArr[j]);
					}

					args[colArgCount] = line;

					Object newValue = opDelegate.compute(args);

					ePanel.getPreviewResultLabel().setText(Translator.translate("RESULT") + ": " + newValue);
				} else {
					for (int i = 0; i < rowCount; i++) {
						for (int j = 0; j < colArgCount; j++) {
							args[j] = tableModel.getDataValueAt(i, indicesArr[j]);
						}

						args[colArgCount] = i + 1;

						Object newValue = opDelegate.compute(args);

						tableModel.setValueAtWithoutFire(newValue, i, colPos);
						// Reports i + 1 so the last row reaches 100 percent.
						progress_.updateProgress(i + 1, rowCount);
					}
					// Rows are written through the view model without per-cell events, so a
					// single change notification refreshes the view afterwards.
					onEventThread(() -> tableModel.fireTableDataChanged());
				}
			} catch (InvocationTargetException e) {
				// Evaluation errors, such as integer division by zero, arrive wrapped and the
				// underlying exception's message is shown.
				String message = "<html>" + Translator.translate("OPERATION_HAS_FAILED") + ".<br>" +
								Translator.translate("CAUSED_BY_EXCEPTION") + ":" + e.getTargetException().getMessage();
				onEventThread(() -> {
					JOptionPane.showMessageDialog(getGUI(), message,
									Translator.translate("OPERATION_HAS_FAILED"), JOptionPane.ERROR_MESSAGE);
					gui.getGlassPane().setVisible(false);
				});
				return;
			}
			// The text is added to the history only after a run without errors, preview included.
			onEventThread(() -> {
				gui.getGlassPane().setVisible(false);
				addExpressionToHistory();
			});
		}
	}

	/**
	 * Runs a Swing step of execute on the event dispatch thread, waiting for it when execute runs
	 * on the operation thread; the computation itself stays on the calling thread.
	 */
	private static void onEventThread(Runnable step) {
		// invokeAndWait cannot be called on the event thread itself, so a step already there runs
		// directly.
		if (SwingUtilities.isEventDispatchThread()) {
			step.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(step);
			} catch (InterruptedException | InvocationTargetException e) {
				// An interrupt or a failure inside the step is rethrown on the calling thread.
				throw new IllegalStateException(e);
			}
		}
	}

	private void addExpressionToHistory() {
		ExpressionOption view = (ExpressionOption) getView();

		String userText = ((ExpressionPanel) view.getExpressionComponent().getGUI()).getTextField().getText();
		ExpressionComponent expressionComponent = view.getExpressionComponent();
		expressionComponent.addExpressionToHistory(userText);
	}

	/**
	 * Rewrites each column token into a parameter access and records the parameters. Example with
	 * column 1 Double and column 2 Integer: "C1+#C2*2" is padded to " C1+#C2*2 " and becomes "
	 * _c_1.doubleValue()+_c_2.intValue()*2 " with parameters _c_1, _c_2 and L. The Status fails
	 * only for a column number out of range.
	 */
	private Status prepareExpression() {
		ExpressionOption view = (ExpressionOption) getView();

		SpreadSheetTableModel tableModel = view.getTableModel();
		int colCount = tableModel.getColumnCount();

		String userText = ((ExpressionPanel) view.getExpressionComponent().getGUI()).getTextField().getText();

		StringBuffer form = new StringBuffer(userText);

		form.insert(0, " ");
		form.append(" ");
		String text = form.toString();

		Matcher m = COLUMN_PATTERN.matcher(text);

		colNums_ = new ArrayList();
		List<String> argsNames = new ArrayList();
		List<Class<?>> argsClasses = new ArrayList();

		while (m.find()) {
			int start = m.start();
			int end = m.end();

			// Skips the leading "C", or "#C" when the token has a '#'.
			int colnumOffset = 1;

			boolean convertToDouble = true;
			// start points at group 1's character, so start + 1 is the first character of the
			// token.
			if (form.charAt(start + 1) == '#') {
				convertToDouble = false;
				colnumOffset = 2;
			}

			String col = m.group(2);

			int cnum = Integer.parseInt(col.substring(colnumOffset, col.length()));

			// C0 and numbers past the column count end preparation with an error.
			if (cnum <= 0 || cnum > colCount) {
				return Status.fromError("Column C" + cnum + " does not exist.");
			}

			String argName = "_c_" + cnum;

			Class<?> c = tableModel.getDataColumnClass(cnum - 1);

			// A column used twice gets one parameter, but every occurrence is still rewritten.
			if (!argsNames.contains(argName)) {
				colNums_.add(Integer.valueOf(cnum));
				argsNames.add(argName);
				argsClasses.add(c);
			}
			String replacement;
			String m_group_1 = m.group(1);
			String m_group_3 = m.group(3);
			// Without '#' numeric columns are read as double, so "C1/C2" on integer columns
			// divides in floating point; '#' keeps the column's own type. Double columns are
			// always unboxed as double and other classes are passed as objects.
			if (c == Integer.class) {
				replacement = m_group_1 + argName + (convertToDouble ? ".double" : ".int") + "Value()" + m_group_3;
			} else if (c == Float.class) {
				replacement = m_group_1 + argName + (convertToDouble ? ".double" : ".float") + "Value()" + m_group_3;
			} else if (c == Double.class) {
				replacement = m_group_1 + argName + ".doubleValue()" + m_group_3;
			} else if (c == Short.class) {
				replacement = m_group_1 + argName + (convertToDouble ? ".double" : ".short") + "Value()" + m_group_3;
			} else if (c == Long.class) {
				replacement = m_group_1 + argName + (convertToDouble ? ".double" : ".long") + "Value()" + m_group_3;
			} else {
				replacement = m_group_1 + argName + m_group_3;
			}
			form.replace(start, end, replacement);
			// The buffer changed length, so the matcher restarts from the beginning; rewritten
			// tokens use lowercase "_c_" and can't match again.
			m.reset(form);
		}

		formula_ = form.toString();

		// This is the extra, last argument, which indicates the line in the
		// table.
		argsNames.add("L");
		argsClasses.add(Integer.TYPE);

		inputNames_ = argsNames.toArray(new String[argsNames.size()]);
		inputTypes_ = argsClasses.toArray(new Class[argsClasses.size()]);

		return Status.DEFAULT_SUCCESS;
	}

	/**
	 * @param infoType type of output column
	 * @return arg type for codec
	 */
	private Class<?> getClassFromInfoType(DestinationColumnComponent.InfoType infoType) {
		if (DestinationColumnComponent.InfoType.INTEGER.equals(infoType)) {
			return Integer.TYPE;
		} else if (DestinationColumnComponent.InfoType.DOUBLE.equals(infoType)) {
			return Double.TYPE;
		} else if (DestinationColumnComponent.InfoType.FLOAT.equals(infoType)) {
			return Float.TYPE;
		} else if (DestinationColumnComponent.InfoType.LONG.equals(infoType)) {
			return Long.TYPE;
		} else if (DestinationColumnComponent.InfoType.SHORT.equals(infoType)) {
			return Short.TYPE;

		} else {
			return String.class;
		}

	}
}
