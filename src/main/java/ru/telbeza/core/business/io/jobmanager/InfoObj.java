/*
 * Describes one job with a fixed table of properties, each a key, a value class, a property type
 * and a prototype value, and hands that table to the base config on construction. Index constants
 * are found by key once at class initialisation, so getters can read values by position rather
 * than by name. The class also derives a short file name and a display string, and keeps a
 * kill-pending flag outside the property table.
 */
package ru.telbeza.core.business.io.jobmanager;

import ru.telbeza.core.foundation.common.config.IndexedConfig;
import ru.telbeza.core.foundation.common.config.StaticProperty;
import ru.telbeza.core.foundation.common.property.PropertyTypes;

public class InfoObj extends IndexedConfig {
    
    public static final String KEY_QUEUE = "Queue";
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_THE_WORKING_TIME = "The working time";
    public static final String KEY_NAME = "Name";
    public static final String KEY_FILE = "File";
    public static final String KEY_PROJECT = "Project";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_USER = "User";
    public static final String KEY_CHARGE = "Charge";
    public static final String KEY_LEVEL = "Level";
    public static final String KEY_JOBID = "Job#";
    public static final String KEY_OBJID = "Obj#";
    public static final String KEY_PRIORITY = "Priority";
    public static final String KEY_HOST = "Host";
    public static final String KEY_SCRATCH = "Scratch";
    public static final String KEY_STARTTIME = "Start Time";
    public static final String KEY_ENDTIME = "End Time";
    public static final String KEY_STATUSTIME = "Status Time";
    
    /**
     * Order here fixes every INDEX_ constant below: JOBID is 0, QUEUE 3, FILE 16, MESSAGE 17. The
     * array must stay declared above those constants, because static fields initialise in text
     * order and getIndexOfProperty would otherwise read a null array. Reordering entries changes
     * the index values, not code that uses the constants.
     */
    public static StaticProperty[] PROPERTIES = new StaticProperty[] {
            new StaticProperty(KEY_JOBID, Integer.class, PropertyTypes.INTEGER, 12345),
            new StaticProperty(KEY_OBJID, Integer.class, PropertyTypes.INTEGER, 12345),
            new StaticProperty(KEY_USER, String.class, PropertyTypes.STRING, "abcdefgh"),
            new StaticProperty(KEY_QUEUE, String.class, PropertyTypes.STRING, "abcdefghij"),
            new StaticProperty(KEY_STATUS, String.class, PropertyTypes.STRING, "status "),
            new StaticProperty(KEY_PRIORITY, Integer.class, PropertyTypes.INTEGER, "1234"),
            new StaticProperty(KEY_PROJECT, String.class, PropertyTypes.STRING, "123ab123"),
            new StaticProperty(KEY_CHARGE, String.class, PropertyTypes.STRING, "charge"),
            new StaticProperty(KEY_LEVEL, String.class, PropertyTypes.STRING, "1234"),
            new StaticProperty(KEY_HOST, String.class, PropertyTypes.STRING, "actorhost"),
            new StaticProperty(KEY_SCRATCH, String.class, PropertyTypes.STRING, "scratchpath"),
            new StaticProperty(KEY_STARTTIME, Long.class, DateAsLong.TYPE, "12/31 00:00:00"),
            new StaticProperty(KEY_ENDTIME, Long.class, DateAsLong.TYPE, "12/31 00:00:00"),
            new StaticProperty(KEY_STATUSTIME, Long.class, DateAsLong.TYPE, "12/31 00:00:00"),
            new StaticProperty(KEY_THE_WORKING_TIME, String.class, PropertyTypes.STRING, "12/31 00:00:00"),
            new StaticProperty(KEY_NAME, String.class, PropertyTypes.STRING, "% a quite long string to fit a name"),
            new StaticProperty(KEY_FILE, String.class, PropertyTypes.STRING, "% a quite long string to fit a path"),
            new StaticProperty(KEY_MESSAGE, String.class, PropertyTypes.STRING, "% a quite long string to fit a path")
            };

    /** see KEY_QUEUE */
    public static final int INDEX_QUEUE = getIndexOfProperty(KEY_QUEUE);
    /** see KEY_MESSAGE */
    public static final int INDEX_MESSAGE = getIndexOfProperty(KEY_MESSAGE);
    /** see KEY_FILE */
    public static final int INDEX_FILE = getIndexOfProperty(KEY_FILE);
    /** see KEY_PROJECT */
    public static final int INDEX_PROJECT = getIndexOfProperty(KEY_PROJECT);
    /** see KEY_STATUS */
    public static final int INDEX_STATUS = getIndexOfProperty(KEY_STATUS);
    /** see KEY_USER */
    public static final int INDEX_USER = getIndexOfProperty(KEY_USER);
    /** see KEY_CHARGE */
    public static final int INDEX_CHARGE = getIndexOfProperty(KEY_CHARGE);
    /** see KEY_LEVEL */
    public static final int INDEX_LEVEL = getIndexOfProperty(KEY_LEVEL);
    /** see KEY_JOBID */
    public static final int INDEX_JOBID = getIndexOfProperty(KEY_JOBID);
    /** see KEY_OBJID */
    public static final int INDEX_OBJID = getIndexOfProperty(KEY_OBJID);
    /** see KEY_PRIORITY */
    public static final int INDEX_PRIORITY = getIndexOfProperty(KEY_PRIORITY);
    /** see KEY_HOST */
    public static final int INDEX_HOST = getIndexOfProperty(KEY_HOST);
    /** see KEY_SCRATCH */
    public static final int INDEX_SCRATCH = getIndexOfProperty(KEY_SCRATCH);
    /** see KEY_STARTTIME */
    public static final int INDEX_STARTTIME = getIndexOfProperty(KEY_STARTTIME);
    /** see KEY_ENDTIME */
    public static final int INDEX_ENDTIME = getIndexOfProperty(KEY_ENDTIME);
    /** see KEY_STATUSTIME */
    public static final int INDEX_STATUSTIME = getIndexOfProperty(KEY_STATUSTIME);
    
    /**
     * Every instance is built on the one shared PROPERTIES table.
     */
    public InfoObj() { super(PROPERTIES); }
    /**
     * Both this and getPrototypeValues build a fresh array in table order, so keys[i] and
     * values[i] describe the same property.
     */
    public static String[] getStaticKeys() {
        String[] keys = new String[PROPERTIES.length];
        for(int i=PROPERTIES.length-1; i >= 0; --i) keys[i] = PROPERTIES[i].key;
        return keys;
        }
    public static Object[] getPrototypeValues() {
        Object[] values = new Object[PROPERTIES.length];
        for(int i=PROPERTIES.length-1; i >= 0; --i) values[i] = PROPERTIES[i].prototypeValue;
        return values;
        }
    /**
     * Scans from the end and returns the first hit, so with a duplicated key the later entry wins;
     * an unknown key gives -1. Name and The working time have no INDEX_ constant but can still be
     * found here by key.
     */
    public static int getIndexOfProperty(String pty) {
        for(int i=PROPERTIES.length-1; i >= 0; --i) {
            if(PROPERTIES[i].key.equals(pty)) return i;
            }
        return -1;
        }
    /**
     * Returns the part after the last '/': "dir/run.job" gives "run.job". A slash only at position
     * 0, as in "/run.job", is kept because the test is lastSlash > 0, and a name with no slash
     * comes back whole.
     */
    public String getShortName() {
        String name = (String) getProperty(INDEX_FILE);
        int lastSlash = name.lastIndexOf('/');
        return lastSlash > 0 ? name.substring(lastSlash + 1) : name;
        }
    public Integer getJobID() { return (Integer) getProperty(INDEX_JOBID); }
    /**
     * Shows job id then short name, for example "12345 - run.job".
     */
    public String toString() { return getJobID() + " - " + getShortName(); }
    
    /**
     * Held as a plain field rather than in the property table, so it is not among the keys or
     * values that the table methods return.
     */
    private boolean killPending_;
    public boolean isKillPending() { return killPending_; }
    public void setKillPending(boolean killPending) { killPending_ = killPending; }
    }
