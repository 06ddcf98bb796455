/*
 * Serves table data from an AsproData object held in memory instead of loading it through the data
 * service, while keeping the parent's session, parameter and common handling. The parent
 * constructor runs first and sets up the session table and parameter table, and this class then
 * reuses the inherited _table to query AsproData. Writes still go through the remote "DATA"
 * service.
 */
package ru.telbeza.planner.maspro;

import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.commonservice.data.DataServiceI;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;

public class InteractiveTableHandler extends RMIAsproTableHandler {

    private AsproData _asproData;

    public InteractiveTableHandler(GDContext ctx, String idDatabase, String idXml, AsproData asproData) {
        super(ctx, idDatabase, idXml);
        // Assigned only after super() returns, so the parent constructor cannot reach AsproData.
        _asproData = asproData;
    }

    public List loadProfiles() {
        // Profiles are taken from AsproData for the session table, passing false as the extra
        // flag.
        return _asproData.getProfiles(_table, false);
    }

    public List loadRegisters() {
        return _asproData.getRegisters(_table);
    }

    public List loadRegisterValues(Object register) {
        return _asproData.getRegisterValues((Register)register);
    }

    public List loadProfilValues(Object profil) {
        return _asproData.getProfileValues((Profil)profil);
    }

    public void modifyTableValues(ArrayList<GValue> update, ArrayList<GValue> insert, ArrayList<GValue> delete, String user) {
        try {
            // The context comes from getContext() because the parent keeps its own context field
            // private.
            DataServiceI dataservice = (DataServiceI)getContext().getInput(ServiceManager.class).get("DATA");
            // Order is insert, then update, then delete; empty lists are skipped so no service
            // call is made for them. Any exception is printed, logged and rethrown unchecked, so the
            // caller can tell that the change failed.
            if (insert.size() > 0)
                dataservice.insert(insert, false);
            // Unlike the parent, the results of the service calls are not inspected here, so only
            // a thrown exception reaches the catch block.
            if (update.size() > 0)
                dataservice.update(update);
            if (delete.size() > 0)
                dataservice.delete(delete);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            throw new RuntimeException(e);
        }
    }

    public GValue getValue(Profil profile, Register register, List<GValue> registerValues) {
        // The registerValues argument is ignored; the value is looked up in AsproData by profile
        // and register.
        return _asproData.getValue(profile, register);
    }

}
