/*
 * Defines the operations the Maspro parser needs from a table backend: opening and closing a
 * session, reading the parameter table and number format, loading profiles, registers, values and
 * commons, applying batched inserts, updates and deletes, and locking and releasing commons.
 */
package ru.telbeza.planner.maspro.parser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

public interface AsproTableHandlerI {
    public int openMasproSession(String user, boolean lockCommons, boolean lockAllProfiles, ArrayList profiles);

    public void closeMasproSession(String user);

    /**
     * May return null when no parameter table was found.
     */
    public AsproTable getParameter();

    public void setFormat(DecimalFormat format);

    public DecimalFormat getFormat();

    public List loadProfiles();

    public List loadRegisters();

    public List loadRegisterValues(Object register);

    public List loadProfilValues(Object profil);

    public List loadCommons();

    public void updateCommon(Common common);

    /**
     * Implementations may ignore registerValues and look the value up another way.
     */
    public GValue getValue(Profil profile, Register register, List<GValue> registerValues);


    /**
     * Check the status of a list of commons.
     * 
     * @return an HashMap keyed by common, whose values may be warning messages
     *         for nonexistent, undefined or empty commons
     */
    public HashMap getSelectedListOfCommons(ArrayList commons);

    /**
     * The shown implementations apply inserts, then updates, then deletes.
     */
    public void modifyTableValues(ArrayList<GValue> update, ArrayList<GValue> insert, ArrayList<GValue> delete, String user);

    public void reserveCommons(ArrayList commons, String user);

    /**
     * Releases commons locked by reserveCommons under the same key.
     */
    public void unlockCommons(List commons, String user);
}
