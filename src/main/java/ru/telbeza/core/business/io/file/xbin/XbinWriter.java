package ru.telbeza.core.business.io.file.xbin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.Geometry1D;
import ru.telbeza.core.business.common.data.geometry.Geometry2D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry3D;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.utils.Translator;

/**
 * XbinWriter provides methods to dump CORE data into one or more xbin file(s).
 * <p>Dumping grid data in xbin produces an xml text file holding metadata. Numeric
 * data are dumped into binary big-endian .dat files (written as random access files).</p>
 * 
 */
public final class XbinWriter {

	/**
	 * Error message warning that file specified for dumping has to be overwritten
	 */
	public static final String FILE_OVERWRITE_WARNING = 
			"File exists. When you dump, this will overwrite any existing data.";

	private static final Namespace NS = Namespace
			.getNamespace("http://core.telbeza.ru/xbin/v1");
	private static final Logger LOGGER = Logger.getLogger(XbinWriter.class);

	// Root element for the current dump
	private Element dataset_;

	// Attributes for output.
	private File xbinFile_;
	private String xbinFilePath_;
	private String baseName_;

	/**
	 * Set up and initialise class properties for dumping into a xbin file.
	 * <p>
	 * If the file does not exist, the returned status will be successful.
	 * Otherwise, returns a successful Status with a
	 * Status.RESOURCE_OVERWRITING warning type, which indicates that the dump
	 * will overwrite data in the file pointed at.
	 * </p>
	 * <p>
	 * The existence of the xml file (.xbin) is used to determine if the overwrite
	 * warning should be given. If .dat files exist but the xml file does not, the
	 * status will not warn the user that data will be lost.
	 * </p>
	 * 
	 * @param xbinFilePath
	 *            full path (including file name) of the xbin file to dump to.
	 *            A trailing ".xbin" extension is stripped to build the base
	 *            name of the data files.
	 * @return a success status if xbin file is OK. A successful status with the
	 *         RESOURCE_OVERWRITING warning type if file exists. An
	 *         UNAUTHORIZED_CREATION error type if the directory is not writable.
	 */
	public Status init(String xbinFilePath) {
		File xbinFile;
		xbinFile = new File(xbinFilePath);
		xbinFilePath_ = xbinFilePath;
		if (xbinFilePath.endsWith(".xbin")) {
			// Cuts at the first ".xbin", not the trailing one: "a.xbin.d/b.xbin" gives base "a".
			// Only paths ending in ".xbin" are cut.
			baseName_ = xbinFilePath.substring(0, xbinFilePath.indexOf(".xbin"));
		} else {
			baseName_ = xbinFilePath;
		}

		// Initialise class attributes
		xbinFile_ = null;
		// Reset so a reused writer drops the previous dump's tree; dumpSamples builds a new one.
		dataset_ = null;

		// An existing file returns the warning before the directory check, so a non-writable
		// directory is not reported in that case.
		if (xbinFile.exists()) {
			// File overwrite warning
			Status warning = new Status();
			warning.setShortMsg(Translator.translate("FILE_EXISTS_WHEN_U_DUMP_THIS_WILL_OVERWRITE"));
			warning.setWarningType(Status.RESOURCE_OVERWRITING);
			warning.setSuccess(true);
			return warning;
		}

		File parentDir = xbinFile.getParentFile();
		// A bare name like "out.xbin" has no parent; resolving against the working directory gives
		// a directory to test.
		if (parentDir == null) {
			// Relative file name without directory: use the current directory
			parentDir = xbinFile.getAbsoluteFile().getParentFile();
		}
		return (parentDir.canWrite()) ? Status.fromSuccess()	: 
			Status.fromErrorType(Translator.translate("CANNOT_CREATE_A_FILE_IN_DIRECTORY") + ": " + parentDir, Status.UNAUTHORIZED_CREATION);
	}

	/**
	 * Dumps the samples of the given set to disk in a known xml format
	 * with a xbin extension. The writer must have been initialised
	 * with {@link #init(String)} before. An existing xbin file is overwritten.
	 * 
	 * @param dataSamples
	 *            the sampleset to dump to the xbin file(s)
	 * @return the status at the end of the data dump.
	 *         Success if the xml file was written successfully. Otherwise, the
	 *         Status will indicate that an IOException has occured.
	 */
	public Status dumpSamples(SampleSet dataSamples) {
		// Prepare the data_set element
		xbinFile_ = new File(xbinFilePath_);
		// A fresh root per call, so each dump writes only the samples of this set.
		dataset_ = new Element("dataset", NS);

		Iterator it = dataSamples.iterator();
		while(it.hasNext()) {
			// The Status returned per sample is dropped; a sample with no geometry or an
			// unsupported key count still adds nothing or a partial data element, and the dump
			// reports success.
			dumpSample((Sample) it.next());
		}
		
		// Prepares a pretty printable output format
		Document doc = new Document();
		doc.setRootElement(dataset_);
		Format format = Format.getPrettyFormat();
		// Fixed "\n" keeps the xml bytes the same on every platform.
		format.setLineSeparator("\n"); // Unix line separator
		XMLOutputter serializer = new XMLOutputter(format);
		
		// Write to the output file and close when finished to flush data
		// At this points, errors could occur
		
		// Open file
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(xbinFile_);
			
			serializer.output(doc, out);
			// Success is returned before the finally block runs, so a close failure is only logged
			// and never changes the status.
			out.flush();
			return Status.fromSuccess();
		} catch (IOException ioe) {
			LOGGER.error("Failed to write xbin file", ioe);
			return Status.fromException(ioe);
		} finally {
			// Close file
			try {
			if (out != null) {
				out.close();
			}
			} catch (IOException ioe) {
				LOGGER.error("Failed to close output file", ioe);
			}
		}
	}
	
	/**
	 * Appends one data element under dataset_, so dumpSamples must have created dataset_ first.
	 * Two samples with the same name share one .dat file name, and the later one overwrites it.
	 */
	private Status dumpSample(Sample sample) {
		Geometry geom = sample.getGeometry();
		BufferSet buffers = new BufferArray();
		if(geom == null) {
			String msg = Translator.translate("THE_SPECIFIED_DATASAMPLE_HAS_NO_GEOMETRY");
			LOGGER.error(msg);
			return Status.fromErrorType(msg, Status.ILLEGAL_PARAMETER);
		}
		
		int nbKeys = geom.getNbKeys();
		String dataName = sample.getName();
		if (dataName == null || "".equals(dataName)) {
			LOGGER.warn("Found a nameless data, possible information loss. Data will be named 'data'.");
			dataName = "data";
		}

		Element xmlData = new Element("data", NS);
		// The element is attached before the key count is checked, so an unsupported geometry
		// still leaves a data element with an empty geometry.
		dataset_.addContent(xmlData);
		xmlData.setAttribute("name", dataName);
		Element xmlGeom = new Element("geometry", NS);
		xmlData.addContent(xmlGeom);
		boolean isRegular = geom.isRegular();
		xmlGeom.setAttribute("regular", isRegular ? "true" : "false");
		switch (nbKeys) {
			case 0:
				// No key to describe
				break;
			case 1:
				Geometry1D geom1D = (Geometry1D) geom;
				Element xmlKey1 = new Element("key", NS);
				xmlGeom.addContent(xmlKey1);
				xmlKey1.setAttribute("name", geom1D.getAttributeType());
				// Regular keys are described fully by origin, nb and step; irregular keys have no
				// such attributes and are instead written as leading buffers in the .dat file.
				if(isRegular) {
					RegularGeometry1D regGeom1D = (RegularGeometry1D) geom;
					xmlKey1.setAttribute("origin", Integer.toString(regGeom1D.getMinKey()));
					// Capacity is a long here, while the 2D and 3D sizes are ints.
					xmlKey1.setAttribute("nb", Long.toString(regGeom1D.getCapacity()));
					xmlKey1.setAttribute("step", Integer.toString(regGeom1D.getKeyStep()));
				} else {
					IrregularGeometry1D irregGeom1D = (IrregularGeometry1D) geom;
					BufferI b = irregGeom1D.getKeyBuffer();
					buffers.addBuffer(b);
				}
				break;
			case 2:
				Geometry2D geom2D = (Geometry2D) geom;
				Element xmlKey1_G2D = new Element("key", NS);
				xmlGeom.addContent(xmlKey1_G2D);
				xmlKey1_G2D.setAttribute("name", geom2D.getAttributeTypeKey1());
				Element xmlKey2 = new Element("key", NS);
				xmlGeom.addContent(xmlKey2);
				xmlKey2.setAttribute("name", geom2D.getAttributeTypeKey2());
				if(isRegular) {
					RegularGeometry2D regGeom2D = (RegularGeometry2D) geom;
					xmlKey1_G2D.setAttribute("origin", Integer.toString(regGeom2D.getMinKey1()));
					xmlKey1_G2D.setAttribute("nb", Integer.toString(regGeom2D.getSizeKey1()));
					xmlKey1_G2D.setAttribute("step", Integer.toString(regGeom2D.getKey1Step()));
					
					xmlKey2.setAttribute("origin", Integer.toString(regGeom2D.getMinKey2()));
					xmlKey2.setAttribute("nb", Integer.toString(regGeom2D.getSizeKey2()));
					xmlKey2.setAttribute("step", Integer.toString(regGeom2D.getKey2Step()));
				} else {
					IrregularGeometry2D irregGeom2D = (IrregularGeometry2D) geom;
					BufferI b1 = irregGeom2D.getKey1Buffer();
					BufferI b2 = irregGeom2D.getKey2Buffer();
					buffers.addBuffer(b1);
					buffers.addBuffer(b2);
				}
				break;
			case 3:
				// Three keys are always cast to the regular type, so "regular" is expected to be
				// true for them.
				RegularGeometry3D geom3D = (RegularGeometry3D) geom;
				Element xmlKey1_G3D = new Element("key", NS);
				xmlGeom.addContent(xmlKey1_G3D);
				xmlKey1_G3D.setAttribute("name", geom3D.getAttributeTypeKey1());
				xmlKey1_G3D.setAttribute("origin", Integer.toString(geom3D.getMinKey1()));
				xmlKey1_G3D.setAttribute("nb", Integer.toString(geom3D.getSizeKey1()));
				xmlKey1_G3D.setAttribute("step", Integer.toString(geom3D.getKey1Step()));
				Element xmlKey2_G3D = new Element("key", NS);
				xmlGeom.addContent(xmlKey2_G3D);
				xmlKey2_G3D.setAttribute("name", geom3D.getAttributeTypeKey2());
				xmlKey2_G3D.setAttribute("origin", Integer.toString(geom3D.getMinKey2()));
				xmlKey2_G3D.setAttribute("nb", Integer.toString(geom3D.getSizeKey2()));
				xmlKey2_G3D.setAttribute("step", Integer.toString(geom3D.getKey2Step()));
				Element xmlKey3_G3D = new Element("key", NS);
				xmlGeom.addContent(xmlKey3_G3D);
				xmlKey3_G3D.setAttribute("name", geom3D.getAttributeTypeKey3());
				xmlKey3_G3D.setAttribute("origin", Integer.toString(geom3D.getMinKey3()));
				xmlKey3_G3D.setAttribute("nb", Integer.toString(geom3D.getSizeKey3()));
				xmlKey3_G3D.setAttribute("step", Integer.toString(geom3D.getKey3Step()));
				break;
			default:
				return Status.fromErrorType(Translator.translate("UNSUPPORTED_GEOMETRY_TYPE") + nbKeys + ')', Status.ILLEGAL_PARAMETER);
		}
		
		// Buffer dump
		Element xmlDump = new Element("attribute-dump", NS);
		xmlData.addContent(xmlDump);
		xmlDump.setAttribute("endian", "big");
		xmlDump.setAttribute("name", "dump");
		if(isRegular) {
			// A regular sample writes only its own buffers. The key buffers collected above are
			// only kept for irregular samples, where they come first, key1 then key2, then the
			// sample's buffers.
			buffers = sample.getBufferSet();
		} else {
			buffers.addAll(sample.getBufferSet());
		}
		dumpBufferSet(buffers, xmlData, xmlDump);
		
		return Status.fromSuccess();
	}

	private void dumpBufferSet(BufferSet bufSet, Element xmlData, Element xmlDump) {
		String dumpName = xmlDump.getAttributeValue("name");
		Class[] types = new Class[bufSet.size()];
		RandomAccessFileBufferSet bufWriter = new RandomAccessFileBufferSet();
		String[] bufNames = new String[bufSet.size()];
		// -1 marks "no size yet". With an empty set it stays -1 and is passed on as the length.
		long size = -1;
		// Collect the names and types of the buffers, and check they share the same size
		int i = 0;
		for(BufferI buf : bufSet.toArray()) {
			bufNames[i] = buf.getAttributeType();
			Class bufType = buf.getType();
			types[i] = bufType;
			long bufSize = buf.getSize();
			// A size mismatch is only logged; the file is still laid out with the first buffer's
			// size.
			if (size == -1)
				size = bufSize;
			else if (size != bufSize) 
				LOGGER.error("All buffers are not the same size ! First was " + size 
						+ ", this one is " + bufSize );
			i++;
		}

		// Example: base "/d/run", data "depth", dump "dump" gives "/d/run_depth_dump.dat".
		String fileName = baseName_ + "_" + xmlData.getAttributeValue("name") +
			"_" + dumpName + ".dat";
		bufWriter.initWrite(fileName, types, bufNames, size);
		Iterator bufIterator = bufSet.iterator();
		int posBuf = 0;
		while(bufIterator.hasNext()) {
			BufferI buf = (BufferI) bufIterator.next();
			Class type = buf.getType();
			String bufName = buf.getAttributeType();
			// The fallback name only goes in the xml; bufNames passed to initWrite keep the
			// original null or empty name.
			if (bufName == null || "".equals(bufName)) {
				LOGGER.debug("Found a nameless buffer, possible data loss. Attribute will be named 'attribute'.");
				bufName = "attribute";
			}

			Element xmlAttribute = new Element("attribute", NS);
			xmlDump.addContent(xmlAttribute);
			xmlAttribute.setAttribute("encoding", convert2Encoding(type));
			xmlAttribute.setAttribute("name", bufName);
			// posBuf follows iteration order, so bufSet.iterator() must yield buffers in the same
			// order as toArray() above, or data lands in the wrong column.
			BufferI fileBuffer = bufWriter.getBuffer(posBuf);
			posBuf++;

			// Copies the whole buffer, from 0 with stride 1, into the matching file buffer
			// starting at 0.
			buf.exportDataChunk(0, buf.getSize(), 1, fileBuffer, 0);
		}
		bufWriter.close();
	}

	/**
	 * Only these five primitive types have encodings. Any other type returns null, and
	 * setAttribute is then given a null encoding.
	 */
	private String convert2Encoding(Class primitiveType) {
		if (primitiveType == short.class)
			return "Integer16";
		
		if (primitiveType == int.class)
			return "Integer32";
		
		if (primitiveType == long.class)
			return "Integer64";
		
		if (primitiveType == float.class)
			return "Float32";
		
		if (primitiveType == double.class)
			return "Float64";
		
		// else this primitive type could not be encoded. return null
		return null;
	}

}
