/*
 * Runs the dictionary viewer command on the event thread, with a frame as the context's Window
 * input. It then polls for showing dialogs, records each of their tables as "rows x columns" and
 * disposes each such dialog. The test passes when the four expected sizes are among those
 * recorded.
 */
package ru.telbeza.core.component.command.dictionary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;

/** The XPS dictionary viewer opened from a window, on the shipped dictionary. Needs a display (Xvfb). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DictionaryViewerTest {

	@Test
	void showsTheTableOfEachDataType() throws Exception {
		JFrame frame = new JFrame();
		CascadedContext context = new CascadedContext(null) {
			@Override
			public void handleException(CommandI command, Throwable cause) {
				throw new AssertionError(cause);
			}
		};
		context.registerInput(Window.class, frame);
		// invokeLater returns at once, so the test thread can keep polling while the command opens
		// its dialog.
		SwingUtilities.invokeLater(() -> new DictionaryViewerCommandBuilder().buildCommand(context).execute());
		// the sizes of the dialog's tables: attributes, parameters, domains, data types (name, code, table,
		// domain, attribute set, attributes)
		List<String> sizes = new ArrayList<>();
		// The loop stops once a showing dialog has yielded at least one table. If none ever does,
		// the class timeout of 60 seconds ends the test.
		while (sizes.isEmpty()) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing()) {
						for (JTable table : tables(w))
							sizes.add(table.getRowCount() + "x" + table.getColumnCount());
						w.dispose();
					}
			});
		}
		// containsAll ignores order and any extra tables; "12x5", for example, is 12 rows by 5
		// columns.
		assertTrue(sizes.containsAll(List.of("12x5", "10x5", "5x4", "13x6")), sizes.toString());
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	private static List<JTable> tables(Container root) {
		List<JTable> list = new ArrayList<>();
		// Depth-first: a JTable is itself a Container, so its children are searched too.
		for (Component c : root.getComponents()) {
			if (c instanceof JTable)
				list.add((JTable) c);
			if (c instanceof Container)
				list.addAll(tables((Container) c));
		}
		return list;
	}
}
