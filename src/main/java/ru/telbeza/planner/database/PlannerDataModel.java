/*
 * Registers the planner's persistent classes with the DataModel singleton. Each class is bound to
 * a table name and its key columns, parent-child relations are declared by the child's column
 * holding the parent key, and many-to-many links by a join table and its two key columns. The
 * node, property and link tables form a separate tree keyed by ID and PARENTID.
 */
package ru.telbeza.planner.database;

import ru.telbeza.core.foundation.io.dao.DataModel;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.AsproView;
import ru.telbeza.planner.data.Association;
import ru.telbeza.planner.data.AssociationSet;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.GProcess;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.JobStatus;
import ru.telbeza.planner.data.Link;
import ru.telbeza.planner.data.ModelAssociation;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.ProfileAssociation;
import ru.telbeza.planner.data.Project;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TableAssociation;
import ru.telbeza.planner.data.Task;
import ru.telbeza.planner.data.ViewRegister;

public class PlannerDataModel {

   public static void initDataModel(){
       DataModel model                    = DataModel.instance();
       // Each array lists the key columns of one table: one entry is a single-column key, and two
       // entries form a composite key, such as GVALUES keyed by profile and register.
       String [] tableId                  = {"IDENT_TABLE"};
       String [] viewId                  = {"IDENT_VIEW"};
       String [] profileId                = {"IDENT_PROFILE"};
       String [] registerId               = {"IDENT_REGISTER"};
       String [] commonId                 = {"IDENT_COMMON"};
       String [] jobId                    = {"IDENT_JOB"};
       String [] processId                = {"IDENT_PROCESS"};
       String [] taskId                   = {"IDENT_TASK"};
       String [] valueId                  = {"IDENT_PROFILE","IDENT_REGISTER"};
       String [] viewRegisterId           = {"IDENT_VIEW","IDENT_REGISTER"};
       String[] identAssociationSet       = {"IDENT_ASSOCIATIONSET"};
       String[] identProfileAssociation   = {"IDENT_PROFILEASSOCIATION"};
       String[] identAssociation          = {"IDENT_ASSOCIATION"};
       String[] identTableAssociation     = {"IDENT_TABLEASSOCIATION"};
       String[] identModelAssociation     = {"IDENT_ASSOCIATIONSET","IDENT_TASK"};

       model.registerData     (AsproTable.class, "ASPRO", tableId,-1);
       model.registerData     (Profil.class, "PROFILS", profileId,-1);
       model.registerData     (Register.class, "REGISTERS", registerId,-1);
       model.registerData     (GValue.class, "GVALUES", valueId,-1);
       model.registerData     (Common.class, "COMMONS", commonId,-1);
       model.registerData     (Job .class, "JOBS", jobId,-1);
	   model.registerData     (GProcess .class, "PROCESS", processId,-1);
	   model.registerData     (Task .class, "TASK", taskId,-1);
       // PROJECTS is the only class here registered with null key columns.
       model.registerData     (Project.class,"PROJECTS",null,-1);
       model.registerData     (AsproView.class, "ASPROVIEW", viewId,-1);
       model.registerData     (ViewRegister.class, "VIEWREGISTER", viewRegisterId,-1);
              
       model.registerData     (ModelAssociation.class, "MODELASSOCIATION", identModelAssociation,-1);
       model.registerData     (AssociationSet.class, "ASSOCIATIONSET", identAssociationSet,-1);
       model.registerData     (ProfileAssociation.class, "PROFILEASSOCIATION", identProfileAssociation,-1);
       model.registerData     (Association.class, "ASSOCIATION", identAssociation,-1);
       model.registerData     (TableAssociation.class, "TABLEASSOCIATION", identTableAssociation,-1);

       // JobStatus maps to the same JOBS table and jobId key as Job, so two classes share one
       // table, and both are later declared as kids of GProcess by IDENT_PROCESS.
       model.registerData     (JobStatus .class, "JOBS", jobId,-1);
       
       // Each registerKid names the parent class, the child class and the child column holding the
       // parent key; GValue gets three parents (table, profile and register), one for each key
       // column it carries.
       model.registerKid (AsproTable.class,Profil.class,"IDENT_TABLE");
       model.registerKid (AsproTable.class,Register.class,"IDENT_TABLE");
       model.registerKid (AsproTable.class,Common.class,"IDENT_TABLE");
       model.registerKid(AsproTable.class,AsproView.class,"IDENT_TABLE");
       model.registerKid (Profil.class,GValue.class,"IDENT_PROFILE");
       model.registerKid (Register.class,GValue.class,"IDENT_REGISTER");
       model.registerKid (AsproTable.class,GValue.class,"IDENT_TABLE");
	   model.registerKid (GProcess.class, Job .class,"IDENT_PROCESS");
       model.registerKid (GProcess.class, JobStatus.class, "IDENT_PROCESS");
       model.registerKid (Association.class, ProfileAssociation.class, "IDENT_ASSOCIATION");
       model.registerKid (AssociationSet.class, Association.class, "IDENT_ASSOCIATIONSET");
	   model.registerKid (Task.class, ModelAssociation.class, "IDENT_TASK");
       model.registerKid (AsproTable.class, TableAssociation.class, "IDENT_TABLE");
       // registerLink joins two classes through a table, here MODELASSOCIATION with IDENT_TASK and
       // IDENT_ASSOCIATIONSET, the same two columns that form ModelAssociation's own composite
       // key.
       model.registerLink   (Task  .class, AssociationSet.class,"MODELASSOCIATION","IDENT_TASK","IDENT_ASSOCIATIONSET");
       model.registerLink   (AsproTable.class, AssociationSet.class,"TABLEASSOCIATION","IDENT_TABLE","IDENT_ASSOCIATIONSET");
       // TableAssociation hangs under ModelAssociation by IDENT_ASSOCIATIONSET, although that
       // column is only half of ModelAssociation's two-column key.
       model.registerKid (ModelAssociation.class, TableAssociation.class, "IDENT_ASSOCIATIONSET");
       model.registerKid(AsproView .class,ViewRegister.class,"IDENT_VIEW");
       // AsproView reaches Register through VIEWREGISTER, the table also registered as the
       // ViewRegister class with the same two key columns.
       model.registerLink(AsproView.class,Register.class,"VIEWREGISTER","IDENT_VIEW","IDENT_REGISTER");

       // Node, property and link tables
		String[] nodeId        = { "ID" };
		String[] propertyId    = { "ID" };
		String[] linkId        = { "ID" };
		// These three tables use lower-case names and an ID key; the -1 is boxed here but has the
		// same value as in the other registrations.
		model.registerData     (Node.class, "node", nodeId,new Integer(-1));
		model.registerData     (Property.class, "property", propertyId,new Integer(-1));
		model.registerData     (Link.class, "link", linkId,new Integer(-1));
		// Node is its own kid by PARENTID, so nodes form a tree, and properties and links hang
		// under a node by the same column.
		model.registerKid      (Node.class, Node.class, "PARENTID");
		model.registerKid      (Node.class, Property.class, "PARENTID");
		model.registerKid      (Node.class, Link.class, "PARENTID");
    }
}
