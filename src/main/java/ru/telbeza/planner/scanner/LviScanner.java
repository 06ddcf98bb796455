package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LVI files (".lvi").
 */
public class LviScanner extends LibriScanner {

	public LviScanner() {
		// DataScan needs this no-argument constructor. "lvi" picks the toolkit scanner and gives
		// R2 "LVI".
		super("lvi");
	}
}
