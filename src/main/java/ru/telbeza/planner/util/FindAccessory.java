package ru.telbeza.planner.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ru.telbeza.utils.Translator;

/**
 * File finder accessory of a file chooser: searches the sub-folders of the chooser's current
 * folder (or of a given base folder) for files whose name contains the typed text. A click on a
 * found file selects it in the chooser, a double click approves it.
 */
public class FindAccessory extends JPanel implements FindFilterFactory {

	private static final long serialVersionUID = 1L;

	private final JFileChooser _chooser;
	private final File _base;
	private final JTextField _nameField = new JTextField(12);
	private final JButton _startButton = new JButton(Translator.translate("FIND"));
	private final JButton _stopButton = new JButton(Translator.translate("STOP"));
	private final JLabel _status = new JLabel(" ");
	private final DefaultListModel<File> _found = new DefaultListModel<File>();
	private final JList<File> _list = new JList<File>(_found);
	/**
	 * Volatile because it is written on the event thread and read by the search thread. A search
	 * keeps going only while this field names its own thread.
	 */
	private volatile Thread _search;

	public FindAccessory(JFileChooser chooser) {
		this(chooser, null);
	}

	/**
	 * @param chooser file chooser that gets the found file.
	 * @param base folder to search in; null for the chooser's current folder.
	 */
	public FindAccessory(JFileChooser chooser, File base) {
		super(new BorderLayout(2, 2));
		_chooser = chooser;
		_base = base;

		JPanel top = new JPanel(new BorderLayout(2, 2));
		top.add(new JLabel(Translator.translate("FILE_NAME")), BorderLayout.NORTH);
		top.add(_nameField, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new GridLayout(1, 2, 2, 2));
		buttons.add(_startButton);
		buttons.add(_stopButton);
		top.add(buttons, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(_list), BorderLayout.CENTER);
		add(_status, BorderLayout.SOUTH);
		_stopButton.setEnabled(false);

		_startButton.addActionListener(e -> start());
		_nameField.addActionListener(e -> start());
		_stopButton.addActionListener(e -> stop());
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A click that selects nothing is ignored.
				File f = _list.getSelectedValue();
				if (f == null) return;
				_chooser.setCurrentDirectory(f.getParentFile());
				_chooser.setSelectedFile(f);
				if (e.getClickCount() == 2) {
					_chooser.approveSelection();
				}
			}
		});
	}

	/** Filter on the file name: contains the typed text, case ignored. */
	@Override
	public FindFilter createFindFilter() {
		final String text = _nameField.getText().trim().toLowerCase(Locale.ROOT);
		return new FindFilter() {
			@Override
			public boolean accept(File file, FindProgressCallback progress) {
				// Empty text accepts nothing: the tree is still walked, but no file is listed.
				return text.length() > 0 && file.getName().toLowerCase(Locale.ROOT).contains(text);
			}
		};
	}

	/** Starts a search in a background thread, stopping the running one. */
	public void start() {
		// The old search must stop first, so its thread sees _search change and ends its loop.
		stop();
		// A base that is a file searches the folder that holds it.
		final File root = (_base != null) ? (_base.isDirectory() ? _base : _base.getParentFile())
				: _chooser.getCurrentDirectory();
		if (root == null) return;
		_found.clear();
		final FindFilter filter = createFindFilter();
		final Thread t = new Thread("FindAccessory") {
			@Override
			public void run() {
				search(this, root, filter);
				SwingUtilities.invokeLater(() -> {
					// Only the current search, or one already stopped, resets the buttons. An
					// older thread finishing late leaves a newer search's buttons alone.
					if (_search == this || _search == null) {
						_startButton.setEnabled(true);
						_stopButton.setEnabled(false);
					}
					_status.setText(Translator.translate("FOUND") + ": " + _found.size());
				});
			}
		};
		_search = t;
		_startButton.setEnabled(false);
		_stopButton.setEnabled(true);
		// Daemon, so a running search never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/** Stops the running search, if any. */
	public void stop() {
		Thread t = _search;
		// Cleared before the interrupt: the loop ends on _search no longer naming its thread, not
		// on the interrupt flag.
		_search = null;
		if (t != null) {
			t.interrupt();
		}
		_startButton.setEnabled(true);
		_stopButton.setEnabled(false);
	}

	private void search(final Thread self, File dir, FindFilter filter) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable folder, which is then skipped silently.
		if (files == null) return;
		final String dirName = dir.getPath();
		SwingUtilities.invokeLater(() -> _status.setText(dirName));
		// Tells the filter to continue only while this search is still the current one.
		FindProgressCallback progress = (ff, d, bytes, total) -> _search == self;
		for (int i = 0; i < files.length && _search == self; i++) {
			final File f = files[i];
			if (filter.accept(f, progress)) {
				// The list model is changed only on the event thread.
				SwingUtilities.invokeLater(() -> _found.addElement(f));
			}
			if (f.isDirectory()) {
				search(self, f, filter);
			}
		}
	}
}
