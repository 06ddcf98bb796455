/*
 * Reads the parameters of one SGD grid from the XPS database and hands them out as a ParameterSet.
 * The reader gets its XpsURIConfig either from the constructor or from init. On the first
 * loadParameters call, readXpsIfNeeded holds XpsProtocol.LOCK and calls readParameterSetJ, which
 * runs one SQL query and copies the first matching row into the ten numeric fields. Those fields
 * are then wrapped with display formatters into listParameters_, which is cached, so later calls
 * return the same set without querying again.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.io.IOException;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.ParameterSet;
import ru.telbeza.core.business.io.ParameterSetReader;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.MetaData;

/**
 * <p>Reader class for XPS Grids.<br/>
 * Reads the grid parameters of an SGD table from the XPS database.
 *
 * @see ru.telbeza.core.business.io.protocols.xps.XpsProtocol XpsProtocol
 */
public class XpsGridsReader extends ParameterSetReader {

    /**
     * Each pattern gives a fixed number of decimals and may drop a zero integer part. For example,
     * 12.5 formats as "12.500" with three digits, and 0.5 as ".500".
     */
    private static DecimalFormat THREE_DIGITS = new DecimalFormat("#.000");//$NON-NLS-1$
    private static DecimalFormat FOUR_DIGITS = new DecimalFormat("#.0000");//$NON-NLS-1$
    private static DecimalFormat ELEVEN_DIGITS = new DecimalFormat("#.00000000000");//$NON-NLS-1$

    /**
     * These fields hold the values of the last row read. They stay zero on a fresh reader until a
     * matching row is found.
     */
    private double xor_;
    private double yor_;
    private double azx_;
    private double azy_;
    private float dx_;
    private float dy_;
    private int fcrl_;
    private int lcrl_;
    private int finl_;
    private int linl_;
    private XpsURIConfig uriConfig_;

    private static boolean alreadyTriedLibraryLoad_ = false;

    private ParameterSet listParameters_;
    /**
     * Set only after the parameter set is fully built. A read that throws leaves it false, so the
     * next loadParameters call queries again.
     */
    private boolean hasReadData_ = false;
    /**
     * Cleared at the start of each read and set by any exception in readParameterSetJ.
     * readXpsIfNeeded checks it right after the call.
     */
    private Exception readError_;

    private final static Logger LOGGER = Logger.getLogger(XpsGridsReader.class);

    public XpsGridsReader() {
        super();
    }

    /**
     * Constructor for the grids reader class.
     *
     * @param info
     *            access information of the referential data set in the
     *            XPS management application.
     */
    public XpsGridsReader(final XpsURIConfig info) {
        uriConfig_ = info;
    }

    @Override
    public Status init(final URI uri) {
        // The cast assumes the URI's encoder decodes to an XpsURIConfig. A null result makes init
        // fail instead of throwing later.
        uriConfig_ = (XpsURIConfig) IOBuilder.instance().getURIEncoder(uri).decode(uri);
        if (uriConfig_ == null) {
            return Status.fromError("Reader init failed, could not decode URI " + uri);
        }
        // After init, getDomain returns "ANY" whatever the URI held.
        uriConfig_.setDomain("ANY");
        return Status.DEFAULT_SUCCESS;
    }

    /**
     * Both getters return null while no configuration is set, as with the no-argument constructor
     * before init.
     */
    public String getType() {
        return uriConfig_ != null ? uriConfig_.getType() : null;
    }

    public String getDomain() {
        return uriConfig_ != null ? uriConfig_.getDomain() : null;
    }

    @Override
    public ParameterSet loadParameters() throws IOException {
        readXpsIfNeeded();
        return listParameters_;
    }

    /**
     * Reads the grid parameters matching the version and identifier of the given configuration.
     *
     * @param xpsUri
     *            XPS configuration that define data source
     */
    public void readParameterSetJ(final XpsURIConfig xpsUri) {
        if (XpsClient.XPS_DEBUG) {
            LOGGER.info("JXPS XpsGridsReader.readParameterSet call");
        }
        // The subquery selects the tables of type SGD whose version and identifier match. Only the
        // first row of the result is used.
        final String sql = "select xor, yor, azx, azy, dx, dy, fcrl, lcrl, finl, linl from sgd where ortabid in (select ortabid from tabidents ti, idents i, tables t, versions v\n" +
        		"where ti.idenid = i.idenid \n" +
        		"and ti.tablid = t.tablid \n" +
        		"and t.versid = v.versid \n" +
        		"and v.type = 'SGD' \n" +
        		"and v.version = ? \n" +
        		"and i.ident = ? \n)";

        readError_ = null;
        try {
            final Connection conn = XpsDataBase.getLastDb().getConnection();
            final Status status = new Status();
            final PreparedStatement stmt = XpsRequestDataBase.getXpsCustomQuery(conn, sql, status, false);
            // Placeholder 1 takes the version and placeholder 2 the identifier, matching the order
            // of the "?" marks in the query.
            stmt.setString(1, xpsUri.getVersion());
            stmt.setString(2, xpsUri.getIdent());
            stmt.execute();

            final ResultSet rset = stmt.getResultSet();

            // When no row matches, only a log entry is written. The fields keep their previous
            // values, so loadParameters returns those values (zeros on a fresh reader) without an
            // exception.
            if (!rset.next()) {
                LOGGER.error("Grid not found:\n" + sql, null);
            } else {
                setXor(rset.getDouble(1));
                setYor(rset.getDouble(2));
                setAzx(rset.getDouble(3));
                setAzy(rset.getDouble(4));
                setDx(rset.getFloat(5));
                setDy(rset.getFloat(6));
                setFcrl(rset.getInt(7));
                setLcrl(rset.getInt(8));
                setFinl(rset.getInt(9));
                setLinl(rset.getInt(10));
            }
            rset.close();
            stmt.close();

        } catch (final Exception e) {
            LOGGER.error("Cannot prepare statement for the request:\n" + sql, null);
            // Failures are logged and recorded, so loadParameters reports them as an IOException.
            readError_ = e;
            e.printStackTrace();
        }

    }

    private void setAzx(final double azx) {
        azx_ = azx;
    }

    private void setAzy(final double azy) {
        azy_ = azy;
    }

    private void setDx(final float dx) {
        dx_ = dx;
    }

    private void setDy(final float dy) {
        dy_ = dy;
    }

    private void setFcrl(final int fcrl) {
        fcrl_ = fcrl;
    }

    private void setFinl(final int finl) {
        finl_ = finl;
    }

    private void setLcrl(final int lcrl) {
        lcrl_ = lcrl;
    }

    private void setLinl(final int linl) {
        linl_ = linl;
    }

    private void setXor(final double xor) {
        xor_ = xor;
    }

    private void setYor(final double yor) {
        yor_ = yor;
    }

    /**
     * The read and the formatting run under XpsProtocol.LOCK, the same lock the XPS writer uses
     * around its database calls.
     */
    private void readXpsIfNeeded() throws IOException {
        if (!hasReadData_) {
            listParameters_ = new ParameterSet();
            synchronized (XpsProtocol.LOCK) {
                readParameterSetJ(uriConfig_);
                if (readError_ != null) {
                    throw new IOException("Cannot read XPS grid parameters", readError_);
                }
                // The formatter tells XOR and YOR apart from AZX and AZY by comparing values. A
                // value equal to either origin gets three decimals and any other gets eleven. For
                // example, AZX 0.7071067811865 shows as ".70710678119", while XOR 1500.25 shows as
                // "1500.250". An AZX that happens to equal XOR would also get three decimals.
                final Double xorV = Double.valueOf(xor_);
                final Double yorV = Double.valueOf(yor_);
                final ValueFormatter<Double> doubleFormatter = new ValueFormatter<Double>() {
                    @Override
                    public ImageIcon getDisplayableImage(final Double value) {
                        return null;
                    }

                    @Override
                    public String getDisplayableText(final Double value) {
                        return !value.equals(xorV) && !value.equals(yorV) ? ELEVEN_DIGITS.format(value)
                                : THREE_DIGITS.format(value);
                    }
                };
                // DX and DY always show four decimals, so 12.5 shows as "12.5000".
                final ValueFormatter<Float> dxDyFormatter = new ValueFormatter<Float>() {
                    @Override
                    public ImageIcon getDisplayableImage(final Float value) {
                        return null;
                    }

                    @Override
                    public String getDisplayableText(final Float value) {
                        return FOUR_DIGITS.format(value);
                    }
                };
                listParameters_.setParameter("XOR", Double.valueOf(xor_), doubleFormatter);
                listParameters_.setParameter("YOR", Double.valueOf(yor_), doubleFormatter);
                listParameters_.setParameter("AZX", Double.valueOf(azx_), doubleFormatter);
                listParameters_.setParameter("AZY", Double.valueOf(azy_), doubleFormatter);
                listParameters_.setParameter("DX", Float.valueOf(dx_), dxDyFormatter);
                listParameters_.setParameter("DY", Float.valueOf(dy_), dxDyFormatter);
                // The four integer parameters are set without a formatter.
                listParameters_.setParameter("FCRL", Integer.valueOf(fcrl_));
                listParameters_.setParameter("LCRL", Integer.valueOf(lcrl_));
                listParameters_.setParameter("FINL", Integer.valueOf(finl_));
                listParameters_.setParameter("LINL", Integer.valueOf(linl_));
            }
            hasReadData_ = true;
        }
    }

    @Override
    public MetaData loadMetaData() throws IOException {
        // The metadata does not come from the database. It only carries the Type property "SGD",
        // so it can be built before or without any read.
        final MetaData meta = new MetaData() {

        };
        meta.setProperty("Type", "SGD");
        return meta;
    }

}
