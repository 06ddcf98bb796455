package ru.telbeza.planner.scanner;

/**
 * Scanner of the Libri LMU files (".lmu").
 */
public class LmuScanner extends LibriScanner {

	public LmuScanner() {
		// DataScan needs this no-argument constructor. "lmu" picks the toolkit scanner and gives
		// R2 "LMU".
		super("lmu");
	}
}
