package ru.telbeza.core.component.databoard.implementations;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import ru.telbeza.utils.Translator;

/**
 * Testing DataBoard on its own
 */
public class DataTableHolderTest {
	
	/**
	 * Test method for the data table holder
	 * 
	 * @param args Command line arguments
	 */
	public static void main(String[] args) {
		// Only builds a frame that closes the process on exit; no holder is created and the frame
		// is never shown.
		JFrame frame = new JFrame(Translator.translate("TEST"));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}
}
