/*
 * Loads a fixed set of CSV resources from the classpath into in-memory lists, one list per
 * TableToLoad constant, and answers lookups over those lists. load and partialLoad walk the
 * requested constants in order, and the private load(TableToLoad) reads one file. That method
 * derives the resource path from the constant's upper-cased name, finds the public add method
 * named "add" plus the constant's name by reflection, skips the header line, and passes each split
 * line to that add method. Each add method parses the fields into a data object and appends it,
 * and addProperty also indexes the result by parent id. Loading appends to the lists created in
 * the constructor, so lookups see data only after the matching table has been loaded.
 */
package ru.telbeza.planner.minibase;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.ViewRegister;

public class MiniBase {

  private static final Logger LOGGER = Logger.getLogger(MiniBase.class);

  /**
   * Every list and the property map start empty here, so getters return empty lists, and
   * getProperties(Integer) returns null, until the matching table is loaded.
   */
  public MiniBase() {
    // asproTableList
    asproTableList_ = new ArrayList<AsproTable>();
    this.asproViewList_ = new ArrayList<>();
    this.associationList_ = new ArrayList<>();
    this.associationSetList_ = new ArrayList<>();
    this.commonList_ = new ArrayList<>();
    this.gvalueList_ = new ArrayList<>();
    this.jobList_ = new ArrayList<>();
    this.linkList_ = new ArrayList<>();
    this.modelAssociationList_ = new ArrayList<>();
    this.nodeList_ = new ArrayList<>();
    this.processList_ = new ArrayList<>();
    this.profileAssociationList_ = new ArrayList<>();
    this.profileList_ = new ArrayList<>();
    this.registerList_ = new ArrayList<>();
    this.tableAssociationList_ = new ArrayList<>();
    this.taskList_ = new ArrayList<>();
    this.viewRegisterList_ = new ArrayList<>();

    // propertyList
    this.propertyMap_ = new HashMap<>();
    this.propertyList_ = new ArrayList<>();
  }

  public Status load() {
    return this.partialLoad(TableToLoad.values());
  }

  /**
   * Tables are loaded in the order given, and the first failing Status is returned at once; tables
   * loaded before the failure keep their rows, and later tables are not attempted.
   */
  public Status partialLoad(TableToLoad[] tableToLoad) {
    for (TableToLoad table : tableToLoad) {
      Status st = this.load(table);
      if (st.hasFailed()) {
        return st;
      }
    }
    return Status.fromSuccess();
  }

  /**
   * This enum defines every table that the mini-base system has to load
   * 
   */
  public enum TableToLoad {
    /**
     * Each constant name is used three ways: its upper-cased form names the CSV resource, the same
     * name appended to "add" names the loader method, and the declaration order is the order that
     * load() uses. Renaming a constant needs the resource and the add method renamed to match.
     */
    Aspro, AsproView, Association, AssociationSet, Commons, GValues, Jobs, Link, ModelAssociation, Node, Process, ProfileAssociation, Profils, Property, Registers, TableAssociation, Task, ViewRegister
  };

  /**
   * For Property this resolves "ru/telbeza/planner/minibase/resources/PROPERTY.csv" through the
   * class loader, and getResource returns null when no such resource exists.
   */
  public URL getURL(TableToLoad table) {
    return MiniBase.class.getClassLoader().getResource("ru/telbeza/planner/minibase/resources/" + table.name().toUpperCase() + ".csv");
  }

  /**
   * Class.getMethod finds only public methods taking a single String[], so every add method must
   * stay public with that signature. On failure the error is logged and null is returned, which
   * load then turns into an error Status.
   */
  public Method getMethod(TableToLoad table) {
    Method method = null;
    try {
      method = this.getClass().getMethod("add" + table.name(), new Class[] { String[].class });
    } catch (SecurityException e) {
      LOGGER.error("Cannot get the method", e);
    } catch (NoSuchMethodException e) {
      LOGGER.error("Cannot get the method", e);
    }
    return method;
  }

  /**
   * Reads one table's resource line by line with the platform default charset and hands each data
   * line to the add method found by getMethod. A parsing error inside that add method, such as a
   * NumberFormatException or a missing field, reaches here wrapped in an InvocationTargetException
   * and ends the load with a failed Status, keeping the rows already appended.
   */
  private Status load(TableToLoad table) {
    URL url = this.getURL(table);
    URLConnection conn;
    try {
      conn = url.openConnection();
      BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
      String line;
      // we get the used method to add an element to the list depending on
      // the table that we want to load
      Method method = this.getMethod(table);
      if (method != null) {

        // The counter also counts the header line, so a file with a header and 10 rows logs "11
        // data loaded".
        int i = 0;
        while ((line = reader.readLine()) != null) {

          if (i == 0) { // on ne lit pas la premiere ligne (elle
                        // servait
                        // d'entete)
            i++;
          } else {
            i++;
            // Splitting on quote-comma leaves each field with its leading quote, and the last
            // field also keeps its trailing quote; for the line "12","Name" this gives the two
            // strings "12 and "Name". A value containing a quote followed by a comma would be
            // split in two.
            String[] split = line.split("\",");
            if (split != null) {
              // to add an element in the propriety list of the
              // table
              method.invoke(this, new Object[] { split });
            }
          }
        }
        LOGGER.info(Integer.toString(i) + " data loaded in the table " + table.toString());
        return Status.fromSuccess();
      }

    } catch (FileNotFoundException e) {
      LOGGER.error("The file doesn't exist: " + url.getPath(), e);
      return Status.fromException(e);
    } catch (IOException e) {
      LOGGER.error("Cannot read the line of the file.", e);
      return Status.fromException(e);
    } catch (SecurityException e) {
      e.printStackTrace();
      return Status.fromException(e);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      return Status.fromException(e);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return Status.fromException(e);
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return Status.fromException(e);
    }

    // Reached only when getMethod returned null, since every other path returns inside the try
    // block.
    return Status.fromError("Cannot get the method for the  table: " + table);
  }

  private List<AsproTable> asproTableList_;

  public List<AsproTable> getAsproTableList() {
    return this.asproTableList_;
  }

  private List<AsproView> asproViewList_;

  public List<AsproView> getAsproViewList() {
    return this.asproViewList_;
  }

  private List<Association> associationList_;

  public List<Association> getAssociationList() {
    return this.associationList_;
  }

  private List<AssociationSet> associationSetList_;

  public List<AssociationSet> getAssociationSetList() {
    return this.associationSetList_;
  }

  private List<Common> commonList_;

  public List<Common> getCommonList() {
    return this.commonList_;
  }

  private List<GValue> gvalueList_;

  public List<GValue> getGvalueList() {
    return this.gvalueList_;
  }

  private List<Job> jobList_;

  public List<Job> getJobList() {
    return this.jobList_;
  }

  private List<Link> linkList_;

  public List<Link> getLinkList() {
    return this.linkList_;
  }

  private List<ModelAssociation> modelAssociationList_;

  public List<ModelAssociation> getModelAssociationList() {
    return this.modelAssociationList_;
  }

  private List<Node> nodeList_;

  public List<Node> getNodeList() {
    return this.nodeList_;
  }

  private List<GProcess> processList_;

  public List<GProcess> getProcessList() {
    return this.processList_;
  }

  private List<ProfileAssociation> profileAssociationList_;

  /**
   * recherche dans la table ProfileAssociation la premiere ligne dont ident_profile = identPr
   * puis recherche dans la table ProfileAssociation les lignes dont le ident_association correspond
   * a celui de la ligne trouvee precedemment
   * @param identPr
   * @return
   */
  public List<ProfileAssociation> getProfileAssociationList(int identPr) {
    // The value -1 marks that no row matched identPr; in that case, or when the list is null, an
    // empty list is returned. The result includes the first matching row itself. For example, with
    // rows (profile 5, association 7), (profile 9, association 7) and (profile 5, association 8),
    // identPr 5 selects association 7 and returns the first two rows.
    List<ProfileAssociation> prAss = new ArrayList<>();
    int identAssociation = -1;
    List<ProfileAssociation> prAssociations = this.profileAssociationList_;
    if (prAssociations != null) {
      for (ProfileAssociation proAss : prAssociations) {
        int identProf = proAss.getIdent_profile();
        if (identPr == identProf) {
          identAssociation = proAss.getIdent_association();
          break;
        }
      }
    }

    if (identAssociation != -1) {
      for (ProfileAssociation proAss : prAssociations) {
        int identAss = proAss.getIdent_association();
        if (identAssociation == identAss) {
          prAss.add(proAss);
        }
      }
    }
    return prAss;
  }

  private List<Profil> profileList_;

  public List<Profil> getProfileList() {
    return this.profileList_;
  }

  private List<Register> registerList_;

  public List<Register> getRegisterList() {
    return this.registerList_;
  }

  private List<TableAssociation> tableAssociationList_;

  public List<TableAssociation> getTableAssociationList() {
    return this.tableAssociationList_;
  }

  private List<Task> taskList_;

  public List<Task> getTaskList() {
    return this.taskList_;
  }

  private List<ViewRegister> viewRegisterList_;

  public List<ViewRegister> getViewRegisterList() {
    return this.viewRegisterList_;
  }

  private Map<Integer, List<Property>> propertyMap_;
  private List<Property> propertyList_;

  /**
   * Returns the list built by addProperty for this parent id, in file order, or null when no
   * property was loaded with that parent.
   */
  public List<Property> getProperties(Integer parentId) {
    return this.propertyMap_.get(parentId);
  }

  public List<Property> getProperties() {
    return this.propertyList_;
  }

  /**
   * Linear scan keeping every profile whose table id equals the given table's, in load order; the
   * result is a new list, so changing it does not alter the stored profiles.
   */
  public List<Profil> getProfilesForTable(AsproTable table) {
    List<Profil> allProfilesList = this.getProfileList();
    List<Profil> profileList = new ArrayList<>();
    for (Profil p : allProfilesList) {
      if (p.getIdent_table() == table.getIdent_table()) {
        profileList.add(p);
      }
    }
    return profileList;
  }

  /**
   * Same filtering as getProfilesForTable, applied to the loaded registers.
   */
  public List<Register> getRegistersForTable(AsproTable table) {
    List<Register> allRegistersList = this.getRegisterList();
    List<Register> registerList = new ArrayList<>();
    for (Register r : allRegistersList) {
      if (r.getIdent_table() == table.getIdent_table()) {
        registerList.add(r);
      }
    }
    return registerList;
  }

  /**
   * Same filtering by table id, applied to the loaded commons.
   */
  public List<Common> getCommonsForParameters(AsproTable parameters) {
    List<Common> allCommonsList = this.getCommonList();
    List<Common> commonList = new ArrayList<>();
    for (Common c : allCommonsList) {
      if (c.getIdent_table() == parameters.getIdent_table()) {
        commonList.add(c);
      }
    }
    return commonList;
  }

  /**
   * Returns the first table whose name equals the argument exactly, case-sensitively, or null when
   * none matches or nothing has been loaded.
   */
  public AsproTable getAsproTableWithName(String name) {
    for (AsproTable at : this.getAsproTableList()) {
      if (at.getName().equals(name)) {
        return at;
      }
    }
    return null;
  }

  /**
   * Collects the loaded values whose profile id matches, in load order; an unknown id yields an
   * empty list.
   */
  public List<GValue> getGValuesForProfile(int identProfil) {
    List<GValue> gValueList = new ArrayList<>();
    for (GValue gv : this.getGvalueList()) {
      if (gv.getIdent_profile() == identProfil) {
        gValueList.add(gv);
      }
    }
    return gValueList;
  }

  /**
   * Collects every model association whose task id matches, in load order, or an empty list.
   */
  public List<ModelAssociation> getModelAssociationForTask(int identTask) {
    List<ModelAssociation> modelAss = new ArrayList<>();
    for (ModelAssociation ma : this.getModelAssociationList()) {
      if (ma.getIdent_task() == identTask) {
        modelAss.add(ma);
      }
    }
    return modelAss;
  }

  // the idAssociationSEt depend of the table 1
  // the order is the same that the order in the bd mini pour une meme table
  // de référence
  public int getIdentDatabase(int idDatabaseTabComb, int orderTabChild) {
    // Two-step lookup returning -1 when any step finds nothing. The first loop does not break, so
    // when several association sets point at idDatabaseTabComb the last one in load order is used.
    // The second loop returns the table id of the first table association in that set whose order
    // equals orderTabChild. For example, with set 3 on table 10 and table associations (set 3,
    // table 21, order 1) and (set 3, table 22, order 2), getIdentDatabase(10, 2) returns 22.
    int idDatabaseTabChild = -1;
    int order = orderTabChild;
    int idAssSet = -1;
    List<AssociationSet> associationsSet = this.associationSetList_;
    List<TableAssociation> tabAssociation = this.tableAssociationList_;
    int identAssociationSet = -1;
    if (associationsSet != null) {
      for (AssociationSet ass : associationsSet) {
        int ident_aspro = ass.getIdent_table();
        if (ident_aspro == idDatabaseTabComb) {
          identAssociationSet = ass.getIdent_associationSet();
        }
      }
      if (identAssociationSet != -1 && tabAssociation != null) {
        for (TableAssociation tabAss : tabAssociation) {
          idAssSet = tabAss.getIdent_associationSet();
          if (idAssSet == identAssociationSet) {
            order = tabAss.getOrder_table();
            if (order == orderTabChild) {
              idDatabaseTabChild = tabAss.getIdent_table();
              break;
            }
          }
        }
      }
    }
    return idDatabaseTabChild;
  }

  /**
   * to load the table "Aspro" => TableToLoad.Aspro
   * @param fields
   */
  public void addAspro(String[] fields) {
    AsproTable aspro = new AsproTable();
    String f;
    int i = 0;

    // The first field keeps only its leading quote, so substring(1) turns "12 into 12, while the
    // last field, "Name", loses both quotes through substring(1, length - 1). An id field that
    // ends up empty makes parseInt throw, which load reports as a failed Status.
    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    aspro.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    aspro.setName(f);

    this.asproTableList_.add(aspro);

  }

  /**
   * to load the table "AsproView" => TableToLoad.AsproView
   * @param fields
   */
  public void addAsproView(String[] fields) {
    AsproView asproView = new AsproView();
    String f;
    int i = 0;

    // As in the other tables, the first and middle fields keep only their leading quote, so one
    // character is dropped from the front.
    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    asproView.setIdent_view(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    asproView.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    asproView.setName(f);

    this.asproViewList_.add(asproView);

  }

  /**
   * to load the table "Association" => TableToLoad.Association
   * @param fields
   */
  public void addAssociation(String[] fields) {
    Association association = new Association();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    association.setIdent_association(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    association.setIdent_associationSet(Integer.parseInt(f));

    this.associationList_.add(association);

  }

  /**
   * to load the table "AssociationSet" => TableToLoad.AssociationSet
   * @param fields
   */
  public void addAssociationSet(String[] fields) {
    // Columns are read in the order id, name, table id; getIdentDatabase relies on the table id
    // read last.
    AssociationSet assoSet = new AssociationSet();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    assoSet.setIdent_associationSet(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    assoSet.setName(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    assoSet.setIdent_table(Integer.parseInt(f));

    this.associationSetList_.add(assoSet);

  }

  /**
   * to load the table "Commons" => TableToLoad.Commons
   * @param fields
   */
  public void addCommons(String[] fields) {
    // Six columns are read in order, and only the last one, the category, has its trailing quote
    // removed.
    Common common = new Common();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    common.setIdent_common(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    common.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    common.setName(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    common.setDescription(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    common.setValue(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    common.setCategory(f);

    this.commonList_.add(common);
  }

  /**
   * to load the table "GValues" => TableToLoad.GValues
   * @param fields
   */
  public void addGValues(String[] fields) {
    // Four columns are read, profile id first; getGValuesForProfile filters on that profile id.
    GValue gvalue = new GValue();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    gvalue.setIdent_profile(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    gvalue.setIdent_register(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    gvalue.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    gvalue.setValue(f);

    this.gvalueList_.add(gvalue);

  }

  /**
   * to load the table "Jobs" => TableToLoad.Jobs
   * @param fields
   */
  public void addJobs(String[] fields) {
    // Eighteen columns are read in fixed order, so the CSV must keep this column order; apart from
    // the profile id and the two dates, a bad number ends the load of the table.
    Job job = new Job();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setIdent_job(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setIdent_process(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    // A non-numeric profile id does not stop the row; the setter is skipped and the job keeps
    // whatever profile id it had when built.
    try {
      job.setIdent_profile(Integer.parseInt(f));
    } catch (java.lang.NumberFormatException nfe) {
      // a non numeric profile id is ignored
    }

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setProfile_name(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setModele_name(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setGeodesk_user(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setJob_name(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setJob_number(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setJob_runnumber(Integer.parseInt(f));

    // An empty date field is skipped. Otherwise the pattern "dd-MMM-yy" uses the default locale's
    // month abbreviations, and a parse failure prints the stack trace and leaves the start unset
    // instead of failing the row. A parsed value becomes a Timestamp at midnight of that day in
    // the default time zone.
    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    if (f.length() > 0) {
      Date d = null;
      try {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
        d = df.parse(f);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      if (d != null) {
        Timestamp tm = new Timestamp(d.getTime()); // timestamp object
        job.setJob_start(tm);
      }

    }

    // The end date follows the same rules as the start date: empty or unparsable text leaves it
    // unset.
    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    if (f.length() > 0) {
      Date d = null;
      try {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy");
        d = df.parse(f);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      if (d != null) {
        Timestamp tm = new Timestamp(d.getTime()); // timestamp object
        job.setJob_end(tm);
      }
    }

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setList_name(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setStatus_list(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setStatus_exec(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setStatus_post(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setStatus_aspro(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    job.setStatus_maspro(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    job.setComments(f);

    this.jobList_.add(job);

  }

  /**
   * to load the table "Link" => TableToLoad.Link
   * @param fields
   */
  public void addLink(String[] fields) {
    // Five columns, all numeric except the type in the last column; a link refers to other rows
    // only through these ids.
    Link link = new Link();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    link.setId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    link.setParentId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    link.setFromId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    link.setToId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    link.setType(f);

    this.linkList_.add(link);
  }

  /**
   * to load the table "ModelAssociation" => TableToLoad.ModelAssociation
   * @param fields
   */
  public void addModelAssociation(String[] fields) {
    // Two numeric columns, association set then task; getModelAssociationForTask filters on the
    // task id.
    ModelAssociation modelAsso = new ModelAssociation();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    modelAsso.setIdent_associationSet(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    modelAsso.setIdent_task(Integer.parseInt(f));

    this.modelAssociationList_.add(modelAsso);
  }

  /**
   * to load the table "Node" => TableToLoad.Node
   * @param fields
   */
  public void addNode(String[] fields) {
    // Four columns, id, parent id, name and type, the last one stripped of both quotes.
    Node node = new Node();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    node.setId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    node.setParentId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    node.setName(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    node.setType(f);

    this.nodeList_.add(node);
  }

  /**
   * to load the table "Process" => TableToLoad.Process
   * @param fields
   */
  public void addProcess(String[] fields) {
    // Two columns, the process id and its name.
    GProcess p = new GProcess();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setIdent_process(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    p.setName(f);

    this.processList_.add(p);

  }

  /**
   * to load the table "ProfileAssociation" => TableToLoad.ProfileAssociation
   * @param fields
   */
  public void addProfileAssociation(String[] fields) {
    // Three numeric columns, in the order row id, association id, profile id, which
    // getProfileAssociationList reads back.
    ProfileAssociation pa = new ProfileAssociation();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    pa.setIdent_profileAssociation(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    pa.setIdent_association(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    pa.setIdent_profile(Integer.parseInt(f));

    this.profileAssociationList_.add(pa);

  }

  /**
   * to load the table "Profils" => TableToLoad.Profils
   * @param fields
   */
  public void addProfils(String[] fields) {
    // Three columns; the table id read second is the key used by getProfilesForTable.
    Profil p = new Profil();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setIdent_profile(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    p.setName(f);

    this.profileList_.add(p);

  }

  /**
   * to load the table "Property" => TableToLoad.Property
   * @param fields
   */
  public void addProperty(String[] fields) {
    // Six columns; values, names and units are kept as text, and only the id and parent id are
    // parsed.
    Property p = new Property();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setParentId(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setName(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setValue(f);

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    p.setUnit(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    p.setCLASS(f);

    // Each property goes both into the flat list and into the per-parent list, which is created on
    // the first property seen for that parent id.
    List<Property> pList = this.propertyMap_.get(p.getParentId());
    if (pList == null) {
      pList = new ArrayList<>();
      this.propertyMap_.put(p.getParentId(), pList);
    }
    pList.add(p);

    this.propertyList_.add(p);

  }

  /**
   * to load the table "Registers" => TableToLoad.Registers
   * @param fields
   */
  public void addRegisters(String[] fields) {
    // Four columns; the table id read second is the key used by getRegistersForTable.
    Register r = new Register();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    r.setIdent_register(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    r.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    r.setName(f);

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    r.setDescription(f);

    this.registerList_.add(r);

  }

  /**
   * to load the table "TableAssociation" => TableToLoad.TableAssociation
   * @param fields
   */
  public void addTableAssociation(String[] fields) {
    // Four numeric columns; the association set, table id and order read here are matched by
    // getIdentDatabase.
    TableAssociation ta = new TableAssociation();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    ta.setIdent_tableAssociation(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    ta.setIdent_associationSet(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    ta.setIdent_table(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    ta.setOrder_table(Integer.parseInt(f));

    this.tableAssociationList_.add(ta);

  }

  /**
   * to load the table "Task" => TableToLoad.Task
   * @param fields
   */
  public void addTask(String[] fields) {
    // Two columns, the task id and its name.
    Task t = new Task();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    t.setIdent_task(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    t.setName(f);

    this.taskList_.add(t);

  }

  /**
   * to load the table "ViewRegister" => TableToLoad.ViewRegister
   * @param fields
   */
  public void addViewRegister(String[] fields) {
    // Three numeric columns, with the register id last and stripped of both quotes.
    ViewRegister vr = new ViewRegister();
    String f;
    int i = 0;

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    vr.setIdent(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1) : "";
    i++;
    vr.setIdent_view(Integer.parseInt(f));

    f = fields[i].length() > 0 ? fields[i].substring(1, fields[i].length() - 1) : "";
    i++;
    vr.setIdent_register(Integer.parseInt(f));

    this.viewRegisterList_.add(vr);

  }

}
