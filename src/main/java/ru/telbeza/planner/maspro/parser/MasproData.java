/*
 * Acts as an editing layer over another AsproTableHandlerI: it loads profiles, registers and their
 * values through the wrapped handler, caches them, and records each edit as a pending insert,
 * update or delete. The change, transfer and extract methods all follow one path: find the
 * register by name, look up the current value for each profile, rewrite it in place or create a
 * new one, and sort it into one of three pending lists. A shared registry keyed by profile id and
 * register id keeps exactly one GValue object per pair, so edits show up in every cached list.
 * Pending lists are created lazily by the edit methods, and commitChanges or onQuit sends them to
 * the handler in one call. Profiles are kept in two TreeMaps sorted by a position table, and
 * order() can rearrange that table.
 */
package ru.telbeza.planner.maspro.parser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

/**
 * Implements the handler interface itself, so callers can use it in place of the wrapped handler;
 * most interface methods are passed straight through.
 */
public class MasproData implements AsproTableHandlerI {

  private AsproTableHandlerI _handler = null;
  private String user_;
  private ArrayList<GValue> modsUpdate = null; // Array of GValues whose the field
  // value has been modified (must update)
  private ArrayList<GValue> modsInsert = null; // Array of GValues whose the
  // field value has been
  // created (must insert)
  private Map<Integer, Map<Integer, GValue>> _insertMap;
  private ArrayList<GValue> modsDelete = null; // Array of GValues whose the field
  // value has been deleted (must
  // delete)

  private TreeMap<Integer, Profil> _wholeProfiles = null; // Map in which all
  // profiles are stored:
  // < Profile.ID , Profile >
  private final HashMap<Integer, Integer> WholeProfilesOrder = new HashMap<Integer, Integer>();
  /**
   * Both profile TreeMaps sort by the position table, not by profile id, so any key put into them
   * must already have a position.
   */
  private TreeMap<Integer, Profil> _currentProfiles = null; // Map in which the current
  // profiles are stored:
  // < Profile.ID , Profile >

  private List<Profil> _profiles;
  /**
   * Set by the four-argument constructor or by initData; getRegister needs it non-null.
   */
  private List<Register> _registers;

  /**
   * Registry of the single GValue instance for each profile id and register id pair, filled by
   * checkValues for loaded values and by addValue for new ones.
   */
  private Map<Integer, Map<Integer, GValue>> _values = new HashMap<Integer, Map<Integer, GValue>>(1000);

  /**
   * Per-profile value lists, cached by loadProfilValues; addValue appends new values to lists that
   * are already cached here.
   */
  private HashMap<Integer, List<GValue>> _profilValues = new HashMap<Integer, List<GValue>>();
  /**
   * Per-register value lists, cached by loadRegisterValues; a null list from the handler is stored
   * as null, so the next call loads it again.
   */
  private HashMap<Integer, List<GValue>> _registerValues = new HashMap<Integer, List<GValue>>();

  /**
   * Every value created through addValue, kept so that register lists loaded later can append the
   * values for their own register.
   */
  private ArrayList<GValue> _newValues = new ArrayList<GValue>();
  private HashMap<Integer, List<GValue>> _newprofileValues = new HashMap<Integer, List<GValue>>(); // (idprofile - newvalues)

  /**
   * Leaves the profile and register lists null, so initData loads both from the handler.
   */
  public MasproData(AsproTableHandlerI handler, String user) {
    _handler = handler;
    user_ = user;

    // Reads each key's position from WholeProfilesOrder; a key with no position unboxes null and
    // throws NullPointerException. Two keys with the same position compare equal, and the TreeMap
    // keeps only one of them.
    Comparator c = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        int oint1 = WholeProfilesOrder.get(o1);
        int oint2 = WholeProfilesOrder.get(o2);
        return oint1 - oint2;
      }

      @Override
      public boolean equals(Object o2) {
        return super.equals(o2);
      }
    };
    _wholeProfiles = new TreeMap<Integer, Profil>(c);
    _currentProfiles = new TreeMap<Integer, Profil>(c);
  }

  /**
   * Takes profiles and registers that are already loaded, so initData skips the handler calls and
   * only builds the ordering.
   */
  public MasproData(AsproTableHandlerI handler, String user, List<Profil> profiles, List<Register> registers) {
    _handler = handler;
    user_ = user;
    _profiles = profiles;
    _registers = registers;

    Comparator c = new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        int oint1 = WholeProfilesOrder.get(o1);
        int oint2 = WholeProfilesOrder.get(o2);
        return oint1 - oint2;
      }

      @Override
      public boolean equals(Object o2) {
        return super.equals(o2);
      }
    };
    _wholeProfiles = new TreeMap<Integer, Profil>(c);
    _currentProfiles = new TreeMap<Integer, Profil>(c);
  }

  public Map<Integer, Profil> getWholeProfiles() {
    return _wholeProfiles;
  }

  public Map<Integer, Profil> getCurrentProfiles() {
    return _currentProfiles;
  }

  /**
   * Gives each profile its list index as its sort position before putting it in _wholeProfiles;
   * the comparator needs that order. For the list [id 9, id 4], 9 gets position 0 and 4 gets
   * position 1, so the map iterates 9 then 4. A duplicate id takes the later index. Always returns
   * true.
   */
  public boolean initData() {
    if (_profiles == null) {
      _profiles = loadProfiles();
    }
    if (_registers == null) {
      _registers = loadRegisters();
    }

    Iterator<Profil> iter = _profiles.iterator();
    int count = 0;
    while (iter.hasNext()) {
      Profil profil = iter.next();
      WholeProfilesOrder.put(profil.getIdent_profile(), count);
      _wholeProfiles.put(profil.getIdent_profile(), profil);
      count++;
    }
    return true;
  }

  /**
   * Linear search by exact name; returns null when no register matches.
   */
  public Register getRegister(String registerName) {
    for (Register r : _registers) {
      if (registerName.equals(r.getName())) {
        return r;
      }
    }
    return null;
  }

  /**
   * Example: positions {3:0, 5:1, 7:2} and values for profiles [7, 3]. The shift by 2 gives {3:2,
   * 5:3, 7:4}, then the loop sets 7 to 0 and 3 to 1, so the maps iterate 7, 3, 5. If a profile
   * appears twice in values, it keeps its last index.
   */
  public void order(List<GValue> values) {
    int i = 0;
    Map<Integer, Profil> profileMap = this.getWholeProfiles();
    Map<Integer, Profil> curProfileMap = this.getCurrentProfiles();

    // Copies go into plain HashMaps first, because once the positions change, the TreeMaps'
    // internal structure no longer matches their comparator.
    Map<Integer, Profil> tempstore = new HashMap<Integer, Profil>();
    Map<Integer, Profil> tempstoreCur = new HashMap<Integer, Profil>();
    tempstore.putAll(profileMap);
    tempstoreCur.putAll(curProfileMap);
    // profiles missing from the list keep their relative order after the listed ones
    for (Map.Entry<Integer, Integer> entry : WholeProfilesOrder.entrySet()) {
      entry.setValue(entry.getValue() + values.size());
    }
    for (GValue value : values) {
      WholeProfilesOrder.put(value.getIdent_profile(), i);// put order to map
      i++;
    }
    // refill the sorted maps so they follow the new order
    profileMap.clear();
    curProfileMap.clear();
    profileMap.putAll(tempstore);
    curProfileMap.putAll(tempstoreCur);
  }

  // Get user
  public String getUser() {
    return user_;
  }

  /**
   * Reports whether this session has already queued an insert for the pair, so a second edit
   * before commit does not queue another insert.
   */
  private boolean isInserted(Profil profile, Register register) {
    Map<Integer, GValue> map = _insertMap.get(profile.getIdent_profile());
    if (map == null) {
      return false;
    }
    return map.get(register.getIdent_register()) != null;
  }

  // Change value of field in all of profiles in map
  public void changeRegister(Map<Integer, Profil> profiles, String regNum, String newVal) {

    // Register names take the form "R" plus the number passed in, so "12" looks up "R12".
    Register register = getRegister("R" + regNum);
    List<GValue> values = register == null ? null : loadRegisterValues(register);
    int size = values == null ? 0 : values.size();

    // The four pending collections are created together here and reset together by commitChanges;
    // the loaded value count is only an initial capacity.
    if (modsUpdate == null) {
      modsUpdate = new ArrayList<GValue>(size);
    }

    if (modsInsert == null) {
      modsInsert = new ArrayList<GValue>(size);
    }

    if (modsDelete == null) {
      modsDelete = new ArrayList<GValue>(size);
    }

    if (_insertMap == null) {
      _insertMap = new HashMap<Integer, Map<Integer, GValue>>();
    }

    try {
      // the value for the current profil & register
      GValue value = null;
      // the register id
      int registerId = register == null ? 0 : register.getIdent_register();

      GValue val;
      // the iterator on the list of profils
      Iterator profilsIter = profiles.entrySet().iterator();
      // A chaque profile saisie, modifier la valeur du registre courant
      while (profilsIter.hasNext()) {
        // The next profile
        Profil profile = (Profil) ((Map.Entry) profilsIter.next()).getValue();

        // create the new value
        val = new GValue();
        val.setIdent_profile(profile.getIdent_profile());
        val.setIdent_register(registerId);
        val.setValue(newVal);
        val.setIdent_table(register.getIdent_table());

        // Does the value exists already ?
        boolean inserted = isInserted(profile, register);
        // getValue is answered by the wrapped handler from the loaded register values.
        value = getValue(profile, register, values);
        boolean valueExist = value != null;

        // With no stored and no queued value, a blank newVal does nothing: there is no row to
        // delete and an empty value is never inserted.
        if ((!valueExist) && (!inserted)) {
          if (newVal.trim().length() > 0) {
            modsInsert.add(val);

            Map<Integer, GValue> map = new HashMap<Integer, GValue>();
            map.put(register.getIdent_register(), val);
            _insertMap.put(profile.getIdent_profile(), map);

            addValue(val);

          }
        } else {

          // MODIFIED VALUE or EMPTY VALUE ?
          value.setValue(newVal);
          // The existing GValue was already changed in place above, so it is queued as an update
          // when newVal has text, and as a delete when newVal is blank.
          if ((newVal != null) && (newVal.trim().length() > 0)) {
            modsUpdate.add(value);
          } else {
            modsDelete.add(value);
          }

        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Single-profile form of the map version; the caller supplies the register's values instead of
   * having them loaded.
   */
  public void changeRegister(Profil profile, String regNum, String newVal, List<GValue> registerValues) {

    Register register = getRegister("R" + regNum);
    int size = registerValues == null ? 0 : registerValues.size();

    if (modsUpdate == null) {
      modsUpdate = new ArrayList<GValue>(size);
    }

    if (modsInsert == null) {
      modsInsert = new ArrayList<GValue>(size);
    }

    if (modsDelete == null) {
      modsDelete = new ArrayList<GValue>(size);
    }

    if (_insertMap == null) {
      _insertMap = new HashMap<Integer, Map<Integer, GValue>>();
    }

    try {
      // the value for the current profil & register
      GValue value = null;

      // the register id
      int registerId = register == null ? 0 : register.getIdent_register();

      boolean inserted = isInserted(profile, register);
      value = getValue(profile, register, registerValues);
      boolean valueExist = value != null;

      // Same rule as the map version: insert only non-blank text; otherwise rewrite the existing
      // value and queue an update or a delete.
      if ((!valueExist) && (!inserted)) {
        if (newVal.trim().length() > 0) {
          // create the new value
          GValue val = new GValue();
          val.setIdent_profile(profile.getIdent_profile());
          val.setIdent_register(registerId);
          val.setValue(newVal);
          val.setIdent_table(register.getIdent_table());

          modsInsert.add(val);

          Map<Integer, GValue> map = new HashMap<Integer, GValue>();
          map.put(register.getIdent_register(), val);
          _insertMap.put(profile.getIdent_profile(), map);

          addValue(val);

        }
      } else {

        // MODIFIED VALUE or EMPTY VALUE ?
        value.setValue(newVal);
        if ((newVal != null) && (newVal.trim().length() > 0)) {
          modsUpdate.add(value);
        } else {
          modsDelete.add(value);
        }

      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // Transfer the value of one register to another for all of
  // profiles in map
  public void transferRegister(
          Map<Integer, Profil> profiles,
          String regNum1,
          String regNum2,
          String mode) {
    // profiles : map with profiles
    // regNum1 : first register
    // regNum2 : second register
    // mode : ">" appends the first value to the second, "<" prepends it,
    // otherwise the second value is replaced

    if (modsUpdate == null) {
      // These lists are created without a size hint, unlike in the other edit methods.
      modsUpdate = new ArrayList<GValue>();
    }

    if (modsInsert == null) {
      modsInsert = new ArrayList<GValue>();
    }

    if (modsDelete == null) {
      modsDelete = new ArrayList<GValue>();
    }

    if (this._insertMap == null) {
      _insertMap = new HashMap<Integer, Map<Integer, GValue>>();
    }
    try {
      GValue newValue;
      GValue oldValue;

      Register register1 = this.getRegister("R" + regNum1);
      Register register2 = this.getRegister("R" + regNum2);

      List<GValue> values1 = loadRegisterValues(register1);
      List<GValue> values2 = loadRegisterValues(register2);
      // The copies are snapshots taken before the loop; values that addValue appends to the cached
      // lists during this pass do not appear in them.
      List<GValue> valuesr1 = values1 == null ? new ArrayList<GValue>() : new ArrayList<GValue>(values1);
      List<GValue> valuesr2 = values2 == null ? new ArrayList<GValue>() : new ArrayList<GValue>(values2);

      // added to the old value the new or
      // added the new value to the old or
      // replace old value on the new

      boolean add1 = false;
      boolean add2 = false;
      // Example with register1 "AB" and register2 "CD": ">" gives "CDAB", "<" gives "ABCD", and
      // any other mode gives "AB".
      if (!mode.equals("")) {
        if (mode.equals(">")) {
          add1 = true;
        }
        if (mode.equals("<")) {
          add2 = true;
        }
      }

      Collection<Profil> values = profiles.values();

      if (values != null) {
        Object[] profils = values.toArray();

        for (int i = 0; (profils != null && i < profils.length); i++) {

          Profil profile = ((Profil) profils[i]);

          newValue = null;
          oldValue = null;

          // take new value for profile and register
          if (valuesr1 != null) {
            for (int j = 0; j < valuesr1.size(); j++) {

              GValue value = valuesr1.get(j);

              // The first value of register1 that matches the profile is used; profiles with no
              // value there leave newValue null.
              if (value.getIdent_profile() == profile.getIdent_profile()) {
                newValue = value;
                break;

              }
            }
          }
          // check is already inserted
          boolean inserted = isInserted(profile, register2);

          // check for existing value for profile and register
          boolean valueExist = false;

          if (valuesr2 != null) {
            for (int j = 0; j < valuesr2.size(); j++) {

              GValue value = valuesr2.get(j);

              if (value.getIdent_profile() == profile.getIdent_profile()) {
                valueExist = true;
                oldValue = value;
                break;
              }
            }

          }

          // if no old value for profile and register, initialise
          // a struct with profile and register
          if (oldValue == null) {
            // A target value is created only when the source has a value. A profile with neither
            // value is skipped entirely.
            if (newValue != null) {
              oldValue = new GValue();
              oldValue.setIdent_profile(profile.getIdent_profile());
              oldValue.setIdent_register(register2.getIdent_register());
              oldValue.setIdent_table(register2.getIdent_table());
            }
          }

          if (oldValue != null) {

            // A missing source value counts as the empty string, so in replace mode an existing
            // target is cleared and then queued for deletion.
            if (add1) {
              String newVal = newValue == null ? "" : newValue.getValue();
              String oldVal = oldValue.getValue();

              newVal = oldVal + newVal;
              oldValue.setValue(newVal);
            } else if (add2) {
              String newVal = (newValue == null ? "" : newValue.getValue());
              String oldVal = oldValue.getValue();

              newVal = newVal + oldVal;

              oldValue.setValue(newVal);
            } else {
              String newVal = (newValue == null ? "" : newValue.getValue());
              oldValue.setValue(newVal);
            }
            String val = oldValue.getValue();

            // The same insert, update or delete rule as changeRegister, applied to the rewritten
            // target value.
            if ((!valueExist) && (!inserted)) {
              // if value contained characters, insert
              if (val.trim().length() > 0) {

                modsInsert.add(oldValue);

                Map<Integer, GValue> map = new HashMap<Integer, GValue>();
                map.put(register2.getIdent_register(), oldValue);
                this._insertMap.put(profile.getIdent_profile(), map);

                addValue(oldValue);

              }
            } else {
              // MODIFIED VALUE or EMPTY VALUE ?

              if ((val != null) && (val.trim().length() > 0)) {
                modsUpdate.add(oldValue);
              } else {
                modsDelete.add(oldValue);
              }

            }

          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Extract a range of characters from a register for all of profiles in map
  public void extractRegister(Map<Integer, Profil> profiles, String regNum,
          String start, String end) {
    // start: initial position
    // end: final position
    Register register = getRegister("R" + regNum);
    // Register values come from the cache, so repeated extracts on one register load them from the
    // handler only once.
    List<GValue> values = loadRegisterValues(register);
    int size = values == null ? 0 : values.size();

    if (modsUpdate == null) {
      modsUpdate = new ArrayList<GValue>(size);
    }

    if (modsInsert == null) {
      modsInsert = new ArrayList<GValue>(size);
    }

    if (modsDelete == null) {
      modsDelete = new ArrayList<GValue>(size);
    }

    if (this._insertMap == null) {
      this._insertMap = new HashMap<Integer,Map<Integer,GValue>>();
    }

    try {
      GValue value;

      // the register id
      int registerId = register == null ? 0 : register.getIdent_register();
      GValue val;

      Object[] profils = profiles.values().toArray();
      for (int i = 0; i < profils.length; i++) {

        Profil profile = ((Profil) profils[i]);

        String oldVal = "";
        String newVal = "";

        val = new GValue();

        val.setIdent_profile(profile.getIdent_profile());
        val.setIdent_register(registerId);
        val.setValue(newVal);

        boolean inserted = isInserted(profile, register);
        boolean valueExist = false;

        value = null;
        if (values != null) {
          for (int j = 0; j < values.size(); j++) {

            value = values.get(j);

            if (value.getIdent_profile() == profile.getIdent_profile()) {
              valueExist = true;
              oldVal = value.getValue();

              break;
            }
          }
        }

        // get characters from string from defined range of position
        newVal = "";
        // start and end are 1-based character positions. A non-numeric string throws
        // NumberFormatException on the first profile, which ends the whole pass through the catch
        // below.
        int sub1 = Integer.parseInt(start);
        int sub2 = Integer.parseInt(end);
        int index1 = sub1-1;
        int index2 = sub2-1;
        int nb, len;
        len = oldVal.length();
        if (len > 0) {
          // Negative positions count from the end, with -1 as the last character. For "HELLO",
          // start -3 and end -1 give indexes 2 and 4, which yields "LLO".
          if (sub1 < 0) {
            index1 = len + sub1;
          }
          if (sub2 < 0) {
            index2 = len + sub2;
          }
          if (index1 <= index2) {
            // A start before the first character becomes leading spaces. For "HELLO", start 0 and
            // end 2 give indexes -1 and 1, which yields " HE".
            if (index1 < 0) {
              for(int j = index1; j < 0;j++){
                newVal = " ".concat(newVal);
              }
              index1 = 0;
            }
            // Clamping keeps the end index on the last character of the value.
            if (index2 >= len) {
              index2 = len - 1;
            }
            // nb can be zero or negative once index2 is clamped. For "HELLO", start 7 and end 9
            // clamp index2 to 4 while index1 stays 6, so nb is -1 and the result is empty.
            nb = index2 - index1 + 1;

            if (nb > 0) {
              newVal = newVal.concat(oldVal.substring(index1, index2 + 1));
            }
          }
        }

        // An empty extract never inserts; for an existing value, it queues a delete below.
        if ((!valueExist) && (!inserted)) {// Inserted
          // if value contains characters insert
          if (newVal.trim().length() > 0) {
            val.setValue(newVal);

            modsInsert.add(val);
            Map<Integer,GValue> map = new HashMap<Integer, GValue>();
            map.put(register.getIdent_register(), val);
            _insertMap.put(profile.getIdent_profile(), map);

            addValue(val);

          }
        } else {
          // MODIFIED VALUE or EMPTY VALUE ?
          value.setValue(newVal);
          if ((newVal != null) && (newVal.trim().length() > 0)) {
            modsUpdate.add(value);
          } else {
            modsDelete.add(value);
          }
        }

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing when no edit has run since the last successful commit. On failure it keeps every
   * pending list, so the edits can be retried.
   */
  private void commitChanges() {
    try {
      if (modsDelete == null && modsUpdate == null && modsInsert == null) {
        return;
      }
      this.modifyTableValues(modsUpdate, modsInsert, modsDelete, user_);
    } catch (Exception e) {
      System.out.println("error committing "+e);
      return;
    }
    // All four collections are non-null here, because each edit method creates them together.
    modsUpdate.clear();
    modsInsert.clear();
    modsDelete.clear();
    _insertMap.clear();
    modsUpdate = null;
    modsInsert = null;
    modsDelete = null;
    _insertMap = null;
  }  

  // at the finish commit all changes and clear current profile map
  public boolean onQuit() {
    commitChanges();
    // Lists that are still non-null mean the commit failed; the current profiles are kept and
    // false is returned.
    if (modsUpdate != null || modsInsert != null || modsDelete != null) {
      return false;
    }
    getCurrentProfiles().clear();
    return true;
  }

  public int openMasproSession(String user, boolean lockCommons, boolean lockAllProfiles, ArrayList profiles) {
    return _handler.openMasproSession(user, lockCommons, lockAllProfiles, profiles);
  }

  public void closeMasproSession(String user) {
    _handler.closeMasproSession(user);
  }

  public AsproTable getParameter() {
    return _handler.getParameter();
  }

  public void setFormat(DecimalFormat format) {
    _handler.setFormat(format);
  }

  public DecimalFormat getFormat() {
    return _handler.getFormat();
  }

  public List<Profil> loadProfiles() {
    return _handler.loadProfiles();
  }

  public List<Register> loadRegisters() {
    return _handler.loadRegisters();
  }

  /**
   * Loads a register's values only on first request. The values are then merged into the shared
   * registry, and any values created for this register before the load are added.
   */
  public List<GValue> loadRegisterValues(Object register) {

    Register r = (Register) register;
    int registerId = r.getIdent_register();
    List<GValue> list = _registerValues.get(registerId);
    if (list == null) {
      list = _handler.loadRegisterValues(register);
      _registerValues.put(registerId, list);
      checkRegisterValues(list, registerId);
    }
    return list;
  }

  /**
   * Unlike register lists, a null profile list is not cached, and its registry merge is skipped.
   */
  public List<GValue> loadProfilValues(Object profil) {

    Profil p = (Profil) profil;
    int profilId = p.getIdent_profile();
    List<GValue> list = _profilValues.get(profilId);
    if (list == null) {
      list = _handler.loadProfilValues(profil);
      if (list != null) {
        _profilValues.put(profilId, list);
        checkProfilValues(list, profilId);
      }
    }
    return list;
  }

  /**
   * Only the first GValue for a profile and register pair is recorded; a later value for the same
   * pair is ignored, and no list is touched.
   */
  public void addValue(GValue value) {

    GValue value2 = null;
    Map<Integer, GValue> valuemap = _values.get(value.getIdent_profile());
    if (valuemap != null) {
      value2 = valuemap.get(value.getIdent_register());
    }

    if (value2 == null) {
      if (valuemap == null) {
        Map<Integer, GValue> map = new HashMap<Integer, GValue>();
        map.put(value.getIdent_register(), value);
        _values.put(value.getIdent_profile(), map);

      } else {
        valuemap.put(value.getIdent_register(), value);
      }

      // New values are also kept outside the caches, so profile or register lists loaded later
      // still include them through checkProfilValues and checkRegisterValues.
      _newValues.add(value);

      List<GValue> pvalues = _newprofileValues.get(value.getIdent_profile());
      if (pvalues == null) {
        pvalues = new ArrayList<GValue>();
        _newprofileValues.put(value.getIdent_profile(), pvalues);
      }
      pvalues.add(value);

      // Appends only to lists already cached; lists not yet loaded pick the value up when they are
      // loaded.
      List<GValue> list = _registerValues.get(value.getIdent_register());
      if (list != null) {
        list.add(value);
      }
      list = _profilValues.get(value.getIdent_profile());
      if (list != null) {
        list.add(value);
      }

    }
  }

  /**
   * Runs once, when the list is first cached, so each new value for the register is added to it
   * exactly once.
   */
  private void checkRegisterValues(List<GValue> list, int idRegister) {
    if (list != null) {
      checkValues(list);

      ArrayList<GValue> valuesToAdd = new ArrayList<GValue>();
      for (GValue value : _newValues) {
        if (idRegister == value.getIdent_register()) {
          valuesToAdd.add(value);
        }
      }
      list.addAll(valuesToAdd);
    }
  }

  /**
   * The caller passes a non-null list that is already cached under idProfil.
   */
  private void checkProfilValues(List<GValue> list, int idProfil) {
    checkValues(list);
    List<GValue> pvalues = _newprofileValues.get(idProfil);
    if (pvalues != null) {
      list.addAll(pvalues);
    }
  }

  /**
   * Replaces each loaded value with the instance already in the registry for its pair, or
   * registers it if none exists. As a result, an edit made through a register list is also seen
   * through the profile list.
   */
  private void checkValues(List<GValue> list) {
    for (int i = 0; (list != null && i < list.size()); i++) {
      GValue value = list.get(i);
      GValue value2 = null;
      Map<Integer, GValue> valuemap = _values.get(value.getIdent_profile());
      if (valuemap != null) {
        value2 = valuemap.get(value.getIdent_register());
      }
      if (value2 == null) {
        if (valuemap == null) {
          List<GValue> pvalue = this._profilValues.get(value.getIdent_profile());
          // The map's initial capacity is at least 100, or the cached profile list's size when
          // that is larger.
          int size = Math.max(100, pvalue == null ? 100 : pvalue.size());
          Map<Integer, GValue> map = new HashMap<Integer, GValue>(size);
          map.put(value.getIdent_register(), value);
          _values.put(value.getIdent_profile(), map);

        } else {
          valuemap.put(value.getIdent_register(), value);
        }

      } else {
        list.set(i, value2);
      }
    }
  }

  public List loadCommons() {
    return _handler.loadCommons();
  }

  public void updateCommon(Common common) {
    _handler.updateCommon(common);
  }

  public HashMap getSelectedListOfCommons(ArrayList commons) {
    return _handler.getSelectedListOfCommons(commons);
  }

  /**
   * Applies the three pending lists in one handler call; commitChanges relies on this call's
   * exceptions to decide whether to keep them.
   */
  public void modifyTableValues(ArrayList<GValue> update, ArrayList<GValue> insert, ArrayList<GValue> delete,
          String user) {
    _handler.modifyTableValues(update, insert, delete, user);
  }

  public void reserveCommons(ArrayList commons, String user) {
    _handler.reserveCommons(commons, user);
  }

  public void unlockCommons(List commons, String user) {
    _handler.unlockCommons(commons, user);
  }

  public AsproTableHandlerI getHandler() {
    return _handler;
  }
  
  /**
   * Chooses which of the given register values belongs to the profile; the edit methods treat a
   * null result as "no stored value".
   */
  public GValue getValue(Profil profile, Register register, List<GValue> registerValues){
    return _handler.getValue(profile, register, registerValues);
  }
  
}
