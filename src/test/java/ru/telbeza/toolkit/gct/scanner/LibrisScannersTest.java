/*
 * Round-trips Libris files. Each test builds one-sample sets from a geometry and named float
 * buffers, passes them to a writer's dump, then reads them back with the matching reader and
 * checks keys, values, legacy key names and the domain. A 1D CDP geometry reads back as domain 2D
 * and an inline/crossline geometry as 3D, and a NaN value is expected to remove its whole point on
 * writing. The lhz case also goes through FileScanner, and the lgr case writes a ParameterSet
 * instead of samples.
 */
package ru.telbeza.toolkit.gct.scanner;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.telbeza.core.business.common.data.Geometry;
import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.common.data.Sample;
import ru.telbeza.core.business.common.data.SampleSet;
import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferI;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.io.file.libris.FileLhzReader;
import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdReader;
import ru.telbeza.core.business.io.protocols.libris.lfd.LibrisLfdWriter;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrReader;
import ru.telbeza.core.business.io.protocols.libris.lgr.LibrisLgrWriter;
import ru.telbeza.core.business.io.protocols.libris.lhz.LibrisLhzWriter;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuReader;
import ru.telbeza.core.business.io.protocols.libris.lmu.LibrisLmuWriter;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstReader;
import ru.telbeza.core.business.io.protocols.libris.lst.LibrisLstWriter;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviReader;
import ru.telbeza.core.business.io.protocols.libris.lvi.LibrisLviWriter;

/**
 * Each Libris file written by its writer is read back by its scanner, through the reader that uses it.
 */
class LibrisScannersTest {

    /**
     * A fresh directory is made for each test, so file names such as a.lfd can be reused across
     * tests.
     */
    @TempDir
    Path dir;

    /**
     * Builds a 1D geometry whose keys are the given CDP numbers, with CDP as key name and
     * attribute type. The legacy name is what the readers are expected to return from
     * getLegacyKeyName.
     */
    private static IrregularGeometry1D cdps(int[] keys, String legacy) {
        IrregularGeometry1D geom = new IrregularGeometry1D(keys);
        geom.setKeyName("CDP");
        geom.setAttributeType("CDP");
        geom.setLegacyKeyName(legacy);
        return geom;
    }

    /**
     * Builds a 2D geometry whose i-th point is (inlines[i], crosslines[i]). The legacy names 5 and
     * 6 are checked after reading lfd and lmu files.
     */
    private static IrregularGeometry2D bins(int[] inlines, int[] crosslines) {
        IrregularGeometry2D geom = new IrregularGeometry2D(inlines, crosslines);
        geom.setKeyNames("Inline", "Crossline");
        geom.setAttributeTypeKeys("INL", "CRL");
        geom.setLegacyKeyNames("5", "6");
        return geom;
    }

    /**
     * The name is what getBuffer(String) looks up after reading, so it has to survive the write
     * and the read.
     */
    private static Buffer buffer(float[] values, String name, String type) {
        Buffer buffer = new Buffer(values);
        buffer.setName(name);
        buffer.setAttributeType(type);
        return buffer;
    }

    /**
     * Adds the buffers in argument order, so getBuffer(0) is the first one, and puts them with the
     * geometry into the set's only sample. More samples can be added afterwards, as the lhz test
     * does.
     */
    private static SampleSet samples(Geometry geometry, Buffer... buffers) throws Exception {
        BufferSet set = new BufferArray();
        for (Buffer b : buffers)
            set.addBuffer(b);
        SampleSet samples = new SampleSet();
        samples.addSample(new Sample(set, geometry));
        return samples;
    }

    /**
     * Copies a buffer into an array element by element, narrowing its size to int, so that
     * assertArrayEquals can compare it.
     */
    private static float[] floats(BufferI buffer) {
        float[] values = new float[(int) buffer.getSize()];
        for (int i = 0; i < values.length; i++)
            values[i] = buffer.getFloat(i);
        return values;
    }

    private static int[] keys(IrregularGeometry1D geom) {
        return geom.getKeyTable();
    }

    /**
     * Writers and readers take paths as strings inside the temporary directory.
     */
    private String file(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void horizonsOfAnLhzFile() throws Exception {
        // Builds forty points, CDP 100 to 139, with times 1000.5 + 0.25 i.
        int[] cdp = new int[40];
        float[] time = new float[40];
        for (int i = 0; i < cdp.length; i++) {
            cdp[i] = 100 + i;
            time[i] = 1000.5f + i * 0.25f;
        }
        // Point 3 (CDP 103) has no value and must be left out, so 39 keys remain and index 3 now
        // holds CDP 104.
        time[3] = Float.NaN;
        SampleSet set = samples(cdps(cdp, "4"), buffer(time, "Time", "TIME"));
        // A second sample in the same set becomes the second horizon, named H2 after H1.
        set.addSample(new Sample(buffer(new float[] {7.5f, 8f}, "Time", "TIME"), cdps(new int[] {1, 2}, "4")));
        new LibrisLhzWriter(file("h.lhz")).dump(set);

        FileLhzReader reader = new FileLhzReader(file("h.lhz"));
        assertArrayEquals(new String[] {"H1", "H2"}, reader.loadHorizonNames());
        Sample h1 = reader.loadSamples("H1").getSample(0);
        int[] readCdp = keys((IrregularGeometry1D) h1.getGeometry());
        assertEquals(39, readCdp.length);
        assertEquals(102, readCdp[2]);
        assertEquals(104, readCdp[3]);
        // Index 37 after the gap is original point 38, and 1000.5 + 38 × 0.25 = 1010.0.
        assertEquals(1010.0f, floats(h1.getBuffer(0))[37]);
        assertArrayEquals(new float[] {7.5f, 8f}, floats(reader.loadSamples("H2").getSample(0).getBuffer(0)));

        // The lhz scanner counts the horizons of the file. A failed scan returns false and resets
        // the count from 2 to 0.
        FileScanner listing = FileScanner.createInstance("lhz");
        assertTrue(listing.scan(dir.resolve("h.lhz").toFile()));
        assertEquals(2, listing.getNbElements());
        assertFalse(listing.scan(dir.resolve("missing.lhz").toFile()));
        assertEquals(0, listing.getNbElements());
    }

    @Test
    void horizonNamedAfterTheDescriptionOnTheHeaderLine() throws Exception {
        // A hand-written file with one header line and values given as value(cdp) pairs. The
        // horizon is expected to be named H1 from that header.
        Files.write(dir.resolve("d.lhz"), "* LIBRI HZ  1 Picking 2020    H1 = \n   7.5( 1), 8.0( 2), \n".getBytes());
        FileLhzReader reader = new FileLhzReader(file("d.lhz"));
        assertArrayEquals(new String[] {"H1"}, reader.loadHorizonNames());
        assertArrayEquals(new float[] {7.5f, 8f}, floats(reader.loadSamples("H1").getSample(0).getBuffer(0)));
    }

    @Test
    void waterBottomsOfLfdFilesIn2DAnd3D() throws Exception {
        // The NaN at CDP 11 drops that point, leaving keys 10 and 12 with values 1.5 and -3.
        new LibrisLfdWriter(file("a.lfd")).dump(samples(cdps(new int[] {10, 11, 12}, "4"),
                buffer(new float[] {1.5f, Float.NaN, -3f}, "Water Bottom", "FD")));
        LibrisLfdReader reader = new LibrisLfdReader(file("a.lfd"));
        Sample sample = reader.loadSamples().getSample(0);
        // A 1D CDP geometry is reported as the 2D domain.
        assertEquals("2D", reader.loadDomain());
        assertArrayEquals(new int[] {10, 12}, keys((IrregularGeometry1D) sample.getGeometry()));
        assertEquals("4", ((IrregularGeometry1D) sample.getGeometry()).getLegacyKeyName());
        assertArrayEquals(new float[] {1.5f, -3f}, floats(sample.getBuffer(0)));

        // Four bins lie on two inlines. The reader must keep all four in their order, so point 3
        // is inline 2, crossline 9, and the domain is 3D.
        new LibrisLfdWriter(file("b.lfd")).dump(samples(bins(new int[] {1, 1, 2, 2}, new int[] {7, 8, 7, 9}),
                buffer(new float[] {10f, 11f, 12f, 13f}, "Water Bottom", "FD")));
        reader = new LibrisLfdReader(file("b.lfd"));
        IrregularGeometry2D geom = (IrregularGeometry2D) reader.loadSamples().getSample(0).getGeometry();
        assertEquals("3D", reader.loadDomain());
        assertEquals(4, geom.getCapacity());
        assertEquals(2, geom.getKey1(3));
        assertEquals(9, geom.getKey2(3));
        assertEquals("5", geom.getLegacyKey1Name());
        assertEquals("6", geom.getLegacyKey2Name());
    }

    @Test
    void mutesOfLmuFilesIn2DAnd3D() throws Exception {
        // CDP 20 appears twice with different offsets, and both offset and mute pairs must survive
        // in their written order.
        new LibrisLmuWriter(file("a.lmu")).dump(samples(cdps(new int[] {20, 20, 21}, "4"),
                buffer(new float[] {100f, 200f, 150f}, "Offset", "OFF"), buffer(new float[] {40f, 80f, 60f}, "Mute", "MUT")));
        LibrisLmuReader reader = new LibrisLmuReader(file("a.lmu"));
        Sample sample = reader.loadSamples().getSample(0);
        assertEquals("2D", reader.loadDomain());
        assertArrayEquals(new int[] {20, 20, 21}, keys((IrregularGeometry1D) sample.getGeometry()));
        assertArrayEquals(new float[] {100f, 200f, 150f}, floats(sample.getBuffer("Offset")));
        assertArrayEquals(new float[] {40f, 80f, 60f}, floats(sample.getBuffer("Mute")));

        // In 3D, the repeated inlines and the repeated crossline 8 keep their order too.
        new LibrisLmuWriter(file("b.lmu")).dump(samples(bins(new int[] {1, 1, 2, 2}, new int[] {7, 8, 8, 9}),
                buffer(new float[] {1f, 2f, 3f, 4f}, "Offset", "OFF"), buffer(new float[] {5f, 6f, 7f, 8f}, "Mute", "MUT")));
        reader = new LibrisLmuReader(file("b.lmu"));
        sample = reader.loadSamples().getSample(0);
        IrregularGeometry2D geom = (IrregularGeometry2D) sample.getGeometry();
        assertEquals("3D", reader.loadDomain());
        assertArrayEquals(new long[] {1, 1, 2, 2}, new long[] {geom.getKey1(0), geom.getKey1(1), geom.getKey1(2), geom.getKey1(3)});
        assertArrayEquals(new long[] {7, 8, 8, 9}, new long[] {geom.getKey2(0), geom.getKey2(1), geom.getKey2(2), geom.getKey2(3)});
        assertArrayEquals(new float[] {5f, 6f, 7f, 8f}, floats(sample.getBuffer("Mute")));
    }

    @Test
    void velocityLawsOfAnLviFile() throws Exception {
        // CDP 30 has a two-point law and CDP 31 a single point. The expected final velocity, 1600,
        // is that of the last pair written.
        new LibrisLviWriter(file("a.lvi")).dump(samples(cdps(new int[] {30, 30, 31}, "4"),
                buffer(new float[] {0f, 1000f, 0f}, "Time", "TIME"), buffer(new float[] {1500f, 2500f, 1600f}, "Velocity", "VEL")));
        LibrisLviReader reader = new LibrisLviReader(file("a.lvi"));
        Sample sample = reader.loadSamples().getSample(0);
        assertEquals("2D", reader.loadDomain());
        assertArrayEquals(new int[] {30, 30, 31}, keys((IrregularGeometry1D) sample.getGeometry()));
        assertArrayEquals(new float[] {0f, 1000f, 0f}, floats(sample.getBuffer("Time")));
        assertArrayEquals(new float[] {1500f, 2500f, 1600f}, floats(sample.getBuffer("Velocity")));
        assertEquals(1600f, reader.getFinalVelocity());
    }

    @Test
    void headersAreWrittenWhenTheFirstValueIsNaN() throws Exception {
        // The first point is NaN and skipped, yet the legacy key name 4 must still be written and
        // read back, and only CDP 11 remains.
        new LibrisLfdWriter(file("a.lfd")).dump(samples(cdps(new int[] {10, 11}, "4"),
                buffer(new float[] {Float.NaN, 2f}, "Water Bottom", "FD")));
        Sample lfd = new LibrisLfdReader(file("a.lfd")).loadSamples().getSample(0);
        assertArrayEquals(new int[] {11}, keys((IrregularGeometry1D) lfd.getGeometry()));
        assertEquals("4", ((IrregularGeometry1D) lfd.getGeometry()).getLegacyKeyName());

        // A NaN offset on the first bin drops that whole bin, leaving capacity 1, and the legacy
        // inline name 5 still reads back.
        new LibrisLmuWriter(file("b.lmu")).dump(samples(bins(new int[] {1, 2}, new int[] {7, 8}),
                buffer(new float[] {Float.NaN, 2f}, "Offset", "OFF"), buffer(new float[] {5f, 6f}, "Mute", "MUT")));
        IrregularGeometry2D lmu = (IrregularGeometry2D) new LibrisLmuReader(file("b.lmu")).loadSamples().getSample(0).getGeometry();
        assertEquals(1, lmu.getCapacity());
        assertEquals("5", lmu.getLegacyKey1Name());

        // Velocity laws behave the same way: a NaN time drops CDP 30 and keeps CDP 31 along with
        // its legacy name.
        new LibrisLviWriter(file("c.lvi")).dump(samples(cdps(new int[] {30, 31}, "4"),
                buffer(new float[] {Float.NaN, 0f}, "Time", "TIME"), buffer(new float[] {1500f, 1600f}, "Velocity", "VEL")));
        Sample lvi = new LibrisLviReader(file("c.lvi")).loadSamples().getSample(0);
        assertArrayEquals(new int[] {31}, keys((IrregularGeometry1D) lvi.getGeometry()));
        assertEquals("4", ((IrregularGeometry1D) lvi.getGeometry()).getLegacyKeyName());
    }

    @Test
    void staticsOfLstFilesByCdpAndBySource() throws Exception {
        // Statics keyed by CDP read back as domain 2D, with the three values in key order.
        new LibrisLstWriter(file("a.lst")).dump(samples(cdps(new int[] {1, 2, 3}, "4"),
                buffer(new float[] {0.5f, -1.25f, 2f}, "Statics", "ST")));
        LibrisLstReader reader = new LibrisLstReader(file("a.lst"));
        Sample sample = reader.loadSamples().getSample(0);
        assertEquals("2D", reader.loadDomain(null));
        assertArrayEquals(new int[] {1, 2, 3}, keys((IrregularGeometry1D) sample.getGeometry()));
        assertArrayEquals(new float[] {0.5f, -1.25f, 2f}, floats(sample.getBuffer(0)));

        // Source keys with attribute type SPN and no legacy name must be reported as domain SRC
        // and keep the SPN type.
        IrregularGeometry1D sources = new IrregularGeometry1D(new int[] {101, 102});
        sources.setKeyName("Source");
        sources.setAttributeType("SPN");
        new LibrisLstWriter(file("b.lst")).dump(samples(sources, buffer(new float[] {3f, 4f}, "Statics", "ST")));
        reader = new LibrisLstReader(file("b.lst"));
        sample = reader.loadSamples().getSample(0);
        assertEquals("SRC", reader.loadDomain(null));
        assertEquals("SPN", ((IrregularGeometry1D) sample.getGeometry()).getAttributeType());
        assertArrayEquals(new int[] {101, 102}, keys((IrregularGeometry1D) sample.getGeometry()));
    }

    @Test
    void gridOfAnLgrFile() throws IOException {
        // Sets the grid origin, azimuths and bin sizes. Every value is exactly representable in
        // binary, so a text round trip can return them equal.
        ParameterSet grid = new ParameterSet();
        grid.setParameter("XOR", 512000.5);
        grid.setParameter("YOR", 6.5E6);
        grid.setParameter("AZX", 45.0);
        grid.setParameter("AZY", 135.0);
        grid.setParameter("DX", 12.5f);
        grid.setParameter("DY", 25f);
        new LibrisLgrWriter(file("g.lgr")).dumpParameters(grid);

        ParameterSet read = new LibrisLgrReader(file("g.lgr")).loadParameters();
        assertEquals(512000.5, read.getParameter("XOR"));
        assertEquals(6.5E6, read.getParameter("YOR"));
        assertEquals(135.0, read.getParameter("AZY"));
        assertEquals(12.5f, read.getParameter("DX"));
        assertEquals(25f, read.getParameter("DY"));
    }
}
