package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LHZ files (".lhz").
 */
public class LhzScanner extends LibriScanner {

	public LhzScanner() {
		// DataScan needs this no-argument constructor. "lhz" picks the toolkit scanner and gives
		// R2 "LHZ".
		super("lhz");
	}
}
