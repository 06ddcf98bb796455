/*
 * Implements the table handler contract by calling remote services, looked up by name ("GDSERVICE"
 * or "DATA") from the context's ServiceManager on every call rather than cached. The constructor
 * fixes the project name, a session AsproTable whose ident comes from idDatabase, and the
 * parameter table nearest to idXml. Profiles and registers are loaded as children of the session
 * table, and values as children of a register or profile. Commons are children of the parameter
 * table, so the common-related methods depend on that lookup having found one.
 */
package ru.telbeza.planner.maspro;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.maspro.parser.AsproTableHandlerI;
import ru.telbeza.planner.services.GDServiceI;

public class RMIAsproTableHandler implements AsproTableHandlerI {
    protected static final Logger logger = Logger.getLogger(RMIAsproTableHandler.class);

    private String _projectName;
    private String _idDatabase;
    private String _idXml;
    private DecimalFormat _format;

    private Project _project;
    protected AsproTable _table;
    private AsproTable _parameters;
    private GDContext _ctx;

    public RMIAsproTableHandler(GDContext ctx, String idDatabase, String idXml) {
        _ctx = ctx;
        // The default pattern has no fraction digits, so values print as whole numbers, for
        // example 12.6 formats as "13".
        _format = new DecimalFormat("####");
        _idDatabase = idDatabase;
        _idXml = idXml;
        // Read once here; later session calls always use this stored name.
        _projectName = ctx.getProject();

        // get the session table
        _project = new Project();
        _project.setProject(_projectName);

        _table = new AsproTable();
        // Only the ident is set on the table, parsed from idDatabase, for example "42" gives 42. A
        // value that is not a decimal integer makes the constructor throw NumberFormatException.
        _table.setIdent_table(Integer.parseInt(_idDatabase));

        GDServiceI service = (GDServiceI)_ctx.getInput(ServiceManager.class).get("GDSERVICE");
        // The result may be null, in which case reserveCommons and unlockCommons do nothing and
        // loadCommons returns null.
        _parameters = service.getNearestParameter(_idXml);
    }

    /**
     * Lets subclasses reach the service lookup, since _ctx itself is private.
     */
    public GDContext getContext() {
        return _ctx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#setFormat(java.text.DecimalFormat)
     */
    public void setFormat(DecimalFormat format) {
        _format = format;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#getFormat()
     */
    public DecimalFormat getFormat() {
        return _format;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#openMasproSession(java.lang.String, boolean, boolean, java.util.ArrayList)
     */
    public int openMasproSession(String user, boolean lockCommons, boolean lockAllProfiles, ArrayList profiles) {
        GDServiceI service = (GDServiceI)_ctx.getInput(ServiceManager.class).get("GDSERVICE");
        // Passes the service's int result back to the caller unchanged.
        return service.openMasproSession(_projectName, _table, user, lockCommons, lockAllProfiles, profiles);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#closeMasproSession(java.lang.String)
     */
    public void closeMasproSession(String user) {
        GDServiceI service = (GDServiceI)_ctx.getInput(ServiceManager.class).get("GDSERVICE");
        // Only the project name and user identify the session to close; the table is not passed.
        service.closeMasproSession(_projectName, user);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#getParameter()
     */
    public AsproTable getParameter() {
        // Returns the parameter table found at construction, or null.
        return _parameters;
    }

    /**
     * Insert, update or delete a list of objects.
     * 
     * @param update -
     *            an array list containing the objects to be updated
     * @param insert -
     *            an array list containing the objects to be inserted
     * @param delete -
     *            an array list containing the objects to be deleted
     * @param user -
     *            unused parameter
     */
    public void modifyTableValues(ArrayList<GValue> update, ArrayList<GValue> insert, ArrayList<GValue> delete, String user) {
        try {
            DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
            // Same order as the subclass: inserts first, then updates, then deletes. Failures are
            // logged and rethrown unchecked; the lists are left unchanged. The data service tells
            // of a write it could not make by its result: false, or no inserted values.
            if (insert.size() > 0 && dataservice.insert(insert).isEmpty())
                throw new Exception("Cannot insert table values");
            // An earlier insert is not undone by this method if a later update or delete fails.
            if (update.size() > 0 && !dataservice.update(update))
                throw new Exception("Cannot update table values");
            if (delete.size() > 0 && !dataservice.delete(delete))
                throw new Exception("Cannot delete table values");
        } catch (Exception e) {
            logger.error("Cannot modify table values", e);
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#getSelectedListOfCommons(java.util.ArrayList)
     */
    public HashMap getSelectedListOfCommons(ArrayList  commons) {
        // The requested commons are checked against every common of the parameter table, and
        // GeoCommand builds the status map from the two lists.
        DataServiceI dataService = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");

        // Load commons
        List commonList = dataService.loadKids(_parameters, Common.class);
        return GeoCommand.getSelectedListOfCommons(commons, commonList);
    }

    public void reserveCommons(ArrayList commons, String user) {
        if (_parameters != null) {
            DataServiceI dataService = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
            // Locks are keyed by the parameter table ident as text, for example ident 7 gives "7".
            // The user argument is not used.
            dataService.lock("" + _parameters.getIdent_table(), commons);
        }
    }

    public void unlockCommons(List commons, String user) {
        if (_parameters != null) {
            DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
            // Uses the same key as reserveCommons, so commons reserved there are released here.
            dataservice.unlock("" + _parameters.getIdent_table(), commons);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ru.telbeza.planner.maspro.parser.AsproTableHandlerI#loadProfiles()
     */
    public List loadProfiles() {
        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        // Profiles are loaded with "ident_profile" as an extra argument, which loadRegisters does
        // not pass.
        return dataservice.loadKids(_table, Profil.class, "ident_profile");
    }

    public List loadRegisters() {
        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        return dataservice.loadKids(_table, Register.class);
    }

    public List loadRegisterValues(Object register) {
        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        // The register object is passed to loadKids as given, with no type check here.
        return dataservice.loadKids(register, GValue.class);
    }

    public List loadProfilValues(Object profil) {
        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        return dataservice.loadKids(profil, GValue.class);
    }

    public List loadCommons() {
        if (_parameters == null)
            return null;
        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        return dataservice.loadKids(_parameters, Common.class);
    }

    public void updateCommon(Common common) {
        ArrayList modifs = new ArrayList();
        // The single common is wrapped in a list so the batch update call can be reused.
        modifs.add(common);

        DataServiceI dataservice = (DataServiceI)_ctx.getInput(ServiceManager.class).get("DATA");
        try {
            dataservice.update(modifs);
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller is not told the update failed.
            // The update's result is not checked either.
            logger.error(" RMIAsproTableHandler updateCommon : error ", e);
        }
    }

    public GValue getValue(Profil profile, Register register, List<GValue> registerValues) {
        if (registerValues == null)
            return null;

        for (int i = 0; i < registerValues.size(); i++) {
            GValue value = registerValues.get(i);
            // A linear scan that returns the first match. For values with profile idents 3, 5, 5
            // and a profile with ident 5, the first of the two matching values is returned.
            if (value.getIdent_profile() == profile.getIdent_profile())
                return value;
        }

        return null;
    }

}
