/*
 * Reads a horizon from a file through an LHZ scanner and wraps it as a one-sample SampleSet. The
 * CDP buffer becomes an irregular 1D geometry and the time buffer becomes the single attribute
 * buffer. Both load methods rescan the whole file before querying the scanner, so each query sees
 * the file as it is at call time.
 */
package ru.telbeza.core.business.io.file.libris;

import java.io.File;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.DataConsistencyException;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.toolkit.gct.scanner.FileScanner;
import ru.telbeza.toolkit.gct.scanner.LHZScanner;

public class FileLhzReader {

	private final static Logger LOGGER = Logger
			.getLogger(FileLhzReader.class);

	private File file_;

	private LHZScanner lhzScanner_;

	/**
	 * The file is only wrapped here; no scan is made until a load method runs.
	 */
	public FileLhzReader(String file_path) {
		file_ = new File(file_path);
		lhzScanner_ = new LHZScanner(FileScanner.FULL_SCAN);
	}

	public String loadType(){
		return "HZ";
	}

	public String loadDomain(){
		return "2D";
	}
	
	public SampleSet loadSamples(String hName) {
		// The scan runs before the null check, so a null name still costs a full file scan.
		lhzScanner_.scan(file_);

		if (hName == null) {
			LOGGER.error("Horizon name is null");
			return null;
		}

		//get the buffers
		int[] cdp = lhzScanner_.getCDPBuffer(hName);

		// A null CDP buffer ends the load with null, the same result as a null name, so callers
		// cannot tell the two apart from the return value.
		if (cdp == null) {
			LOGGER.error("Cannot get the CDP buffer");
			return null;
		}

		IrregularGeometry1D geometry = new IrregularGeometry1D(cdp);
		geometry.setKeyName("CDP");
		geometry.setAttributeType("CDP");

		Buffer buffer = new Buffer(lhzScanner_.getTimeBuffer(hName));
		buffer.setName("TIME");
		buffer.setAttributeType("TIME");

		BufferSet bufferMap = new BufferArray();
		bufferMap.addBuffer(buffer);

		//Fill the sample
		Sample sample = new Sample(bufferMap, geometry);

		SampleSet samples = new SampleSet();
		try {
			samples.addSample(sample);
		} catch (DataConsistencyException e) {
			LOGGER.error(
					"Reader bug: consistency mismatch between the samples", e);
		}

		return samples;
	}
	
	public String[] loadHorizonNames(){
		lhzScanner_.scan(file_);
		return lhzScanner_.getElementsName();
	}

}
