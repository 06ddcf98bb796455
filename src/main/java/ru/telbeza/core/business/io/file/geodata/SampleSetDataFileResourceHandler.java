package ru.telbeza.core.business.io.file.geodata;

import java.io.File;
import java.io.IOException;

import ru.telbeza.core.business.io.file.MultiFileResourceHandler;
import ru.telbeza.core.business.io.file.xbin.XbinReader;

/**
 * ResourceHandler which can provide a collection of files associated with a
 * sample set description file.
 */
public class SampleSetDataFileResourceHandler extends MultiFileResourceHandler {


	/**
	 * Returns a collection of files attached to this file: the dat files
	 * referenced by the xbin, the auxiliary xbin and the file itself.
	 * @return an array of 'virtual' files.
	 */
	@Override
	protected File[] getFiles() {
		// The init Status is not checked; a failed read surfaces as an exception from
		// getSamplesFilePath, which falls back to the description file alone.
		SampleSetDataFileReader reader = new SampleSetDataFileReader();
		reader.init(getFile().getAbsolutePath());
		try {
			String auxiliaryFilePath=reader.getSamplesFilePath();
			// loads xbindesc
			XbinReader xbinReader=new  XbinReader();
			xbinReader.init(auxiliaryFilePath);
			String[] fileNames = xbinReader.getDotDatFileNames();
			int n = fileNames.length;
			// Two extra slots hold the xbin file and the description file after the dat files.
			File[] files = new File[n + 2];
			for (int i = n - 1; i >= 0; --i) {
				File f = new File(fileNames[i]);
				files[i] = f;
			}
			files[n] = new File(auxiliaryFilePath);
			files[n + 1] = getFile();
			return files;
		} catch (IOException | NullPointerException e) {
			return new File[]{getFile()};
		}
	}
}
