package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LGR files (".lgr").
 */
public class LgrScanner extends LibriScanner {

	public LgrScanner() {
		// DataScan needs this no-argument constructor. "lgr" picks the toolkit scanner and gives
		// R2 "LGR".
		super("lgr");
	}
}
