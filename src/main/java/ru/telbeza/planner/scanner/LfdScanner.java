package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LFD files (".lfd").
 */
public class LfdScanner extends LibriScanner {

	public LfdScanner() {
		// DataScan needs this no-argument constructor. "lfd" picks the toolkit scanner and gives
		// R2 "LFD".
		super("lfd");
	}
}
