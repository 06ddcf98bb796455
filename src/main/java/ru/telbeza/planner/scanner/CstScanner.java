package ru.telbeza.planner.scanner;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import ru.telbeza.core.business.io.file.cst.AppCstReader;
import ru.telbeza.core.business.model.seismic.SeismicMetaData;

/**
 * Scanner of the CST seismic files (".cst"): R1 the file name (without extension), R2 the number
 * of traces, R3 the number of samples per trace, R4 the sample rate, R5 the path of the file.
 */
public class CstScanner implements DataScanner {

	@Override
	public Vector<String[]> scan(File file) throws Exception {
		AppCstReader reader = new AppCstReader(file.getAbsolutePath());
		SeismicMetaData metaData = reader.readMetaData(null);
		reader.close();
		if (metaData == null) {
			throw new IOException("Cannot read the CST file " + file);
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		Vector<String[]> items = new Vector<String[]>();
		items.add(new String[] { "R1", "Dataset", name });
		items.add(new String[] { "R2", "Traces", String.valueOf(metaData.getNbTraces()) });
		items.add(new String[] { "R3", "Samples", String.valueOf(metaData.getSamplesPerTrace()) });
		items.add(new String[] { "R4", "Sample rate", String.valueOf(metaData.getSampleRate()) });
		items.add(new String[] { "R5", "Path", file.getAbsolutePath() });
		return items;
	}
}
