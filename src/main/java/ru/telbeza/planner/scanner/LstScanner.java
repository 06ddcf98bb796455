package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LST files (".lst").
 */
public class LstScanner extends LibriScanner {

	public LstScanner() {
		// DataScan needs this no-argument constructor. "lst" picks the toolkit scanner and gives
		// R2 "LST".
		super("lst");
	}
}
