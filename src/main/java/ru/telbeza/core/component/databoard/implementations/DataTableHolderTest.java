package ru.telbeza.core.component.databoard.implementations;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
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
		// A frame that closes the process on exit shows a table holder over the dummy data source.
		JFrame frame = new JFrame(Translator.translate("TEST"));
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		DataTableHolder holder = new DataTableHolder(frame.getContentPane(), null, null, (GBeanI) null);
		DummyDataSource source = new DummyDataSource();
		holder.setContent(source.getContents(source.buildFilter(), Status.fromSuccess()));
		frame.getContentPane().add((Component) holder.getSource());
		frame.setSize(400, 300);
		frame.setVisible(true);
	}
}
