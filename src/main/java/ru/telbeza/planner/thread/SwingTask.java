package ru.telbeza.planner.thread;

import javax.swing.SwingUtilities;

/**
 * Runs execute on the calling thread, then onFinish later on the Swing event thread.
 */
public abstract class SwingTask extends Task {

	public SwingTask() {

	}

	public void run() {
		execute();

		// onFinish runs on the Swing event dispatch thread
		Runnable run = new Runnable() {
			@Override
			public void run() {
				onFinish();
			}
		};
		SwingUtilities.invokeLater(run);
	}

}
