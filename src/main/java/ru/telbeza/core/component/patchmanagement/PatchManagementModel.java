/*
 * Holds the patch-selection state behind the patch-management screen: lists of module versions
 * taken from a ModuleDictionary, and three table models for global available versions, the site
 * selection and the node selection, which update one another. Selecting a version at the site also
 * places it in the node model as inherited. Selecting a new version of a module that already has
 * one replaces the old one unless either is an unpatch. Unselecting resets the scope of the
 * matching global entry. The writer saves the node's own selections to a file, and the list
 * subclasses differ only in what `populate` loads.
 */
package ru.telbeza.core.component.patchmanagement;

import java.awt.Insets;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionary;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.common.io.WriterPipeI;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.model.ModelI;

public class PatchManagementModel implements ModelI {

    private ModuleDictionary myDictionary;
    /**
     * Loaded from a resource path relative to this class and shown as a flat button in the global
     * table's Doc column.
     */
    final ImageIcon doc = new ImageIcon(getClass().getResource("images/doc_16.gif"));
    private AbstractModuleVersionList myGlobalMVs;
    private AbstractModuleVersionList mySiteMVs;
    private AbstractModuleVersionList myNodeMVs;

    /**
     * Both selection lists start empty, since their `populate` only clears them, and they are the
     * data behind the site and node table models.
     */
    private AbstractModuleVersionList mySelectedNodeMVs;
    private AbstractModuleVersionList mySelectedSiteMVs;

    private GlobalTableModel myGlobalModel;
    protected NodeTableModel myNodeModel;
    private SiteTableModel mySiteModel;

    public PatchManagementModel(ModuleDictionary dictionary) {

        myDictionary = dictionary;
        init();

    }

    /**
     * The lists are created before the models because each model is built over one of them.
     */
    private void init() {

        myGlobalMVs = new MyGlobalMVs(myDictionary);
        mySiteMVs = new MySiteMVs(myDictionary);
        myNodeMVs = new MyNodeMVs(myDictionary);
        mySelectedSiteMVs = new MySelectedSiteMVs(myDictionary);
        mySelectedNodeMVs = new MySelectedNodeMVs(myDictionary);

        // The four titles line up with the four cases of `GlobalTableModel.getValueAt`.
        String[] availableCols = {" Default?", " Module Name", "Doc", "Dict"};
        myGlobalModel = new GlobalTableModel(availableCols, myGlobalMVs);
        String[] siteCols = {" Selected versions"};
        mySiteModel = new SiteTableModel(siteCols, mySelectedSiteMVs);
        String [] NodeCols = {" Inheritance", " Selected versions"};
        myNodeModel = new NodeTableModel(NodeCols, mySelectedNodeMVs);

    }

    /**
     * Each version goes through the node model's `select`, so it takes Node scope and can replace
     * another selected version of the same module; a null list changes nothing.
     */
    protected void setDefaultNode(List<ModuleVersion> defaultNodeMVS) {

        if(defaultNodeMVS != null) {
            for(ModuleVersion mv : defaultNodeMVS) {
                myNodeModel.select(mv);
            }
        }

    }

    /**
     * Each version is added to the node model as inherited from the site; a null list is ignored.
     */
    protected void setInheritedNode(List<ModuleVersion> inheritedMVS) {

        if(inheritedMVS != null) {
            for(ModuleVersion mv : inheritedMVS) {
                myNodeModel.inherit(mv, ModuleVersionScope.Site);
            }
        }


    }

    /**
     * The reader is unused: the node file is read by the dictionary. The setters do nothing.
     */
    public ReaderI getReader() throws IOException {
        return null;
    }

    /**
     * @return a writer of the node file given to its init: one line "node PATCH|UNPATCH NAME" for
     *         each version the node selected itself, as the dictionary reads patch lists
     */
    public WriterI getWriter() throws IOException {
        // `init` has to be called before `dump`, which writes to the file stored by `init`.
        return new WriterI() {
            private File file_;

            public Status init(URI uri) {
                file_ = new File(uri);
                return Status.fromSuccess();
            }

            public Status dump() throws IOException {
                // Try-with-resources closes the file even if writing fails; FileWriter replaces
                // any earlier contents.
                try (PrintWriter out = new PrintWriter(new FileWriter(file_))) {
                    for (ModuleVersion mv : mySelectedNodeMVs) {
                        // Versions inherited from the site carry Site scope and are not written.
                        if (mv.getScope() == ModuleVersionScope.Node) {
                            // For a file named "node7", a patch version is written as "node7 PATCH
                            // " followed by its label, and an unpatch as "node7 UNPATCH " followed
                            // by its label.
                            out.println(file_.getName() + (mv.isUnpatch() ? " UNPATCH " : " PATCH ") + mv.getLabel());
                        }
                    }
                }
                return Status.fromSuccess();
            }

            // Accepts any data and configuration without checking.
            public Status canDump(Object data, URIConfig config) {
                return Status.fromSuccess();
            }

            // Piping always fails with an IOException.
            public WriterPipeI pipe(ReaderI input) throws IOException {
                throw new IOException("Not supported");
            }
        };
    }

    public void setReader(ReaderI reader) {
    }

    public void setWriter(WriterI writer) {
    }

    public AbstractModuleVersionList getGlobalMVS() {
        return myGlobalMVs;
    }

    public AbstractModuleVersionList getSelectedSiteMVS() {
        return mySelectedSiteMVs;
    }

    /**
     * Despite the "Job" name, this returns the node's selection list.
     */
    public AbstractModuleVersionList getSelectedJobMVS() {
        return mySelectedNodeMVs;
    }

    public AbstractModuleVersionList getJobMVS() {
        return myNodeMVs;
    }

    public AbstractModuleVersionList getSiteMVS() {
        return mySiteMVs;
    }

    public GlobalTableModel getMyGlobalModel() {
        return myGlobalModel;
    }

    public SiteTableModel getMySiteModel() {
        return mySiteModel;
    }

    public NodeTableModel getMyNodeModel() {
        return myNodeModel;
    }

    /**
     * `populate` empties the list, makes the dictionary reload, then takes only the dictionary's
     * latest versions.
     */
    private class MyCalculCenterMVs extends AbstractModuleVersionList {
        public MyCalculCenterMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
            myDictionary.myPopulate();
            addAll(myDictionary.getAllLatestModuleVersions());
        }
    }

    /**
     * `populate` empties the list, makes the dictionary reload, then takes all of the dictionary's
     * versions.
     */
    private class MyGlobalMVs extends AbstractModuleVersionList {
        public MyGlobalMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
            myDictionary.myPopulate();
            addAll(myDictionary.getAllModuleVersions());
        }
    }

    private class MyNodeMVs extends AbstractModuleVersionList {
        public MyNodeMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
            myDictionary.myPopulate();
            addAll(myDictionary.getAllLatestModuleVersions());
        }
    }

    private class MySelectedNodeMVs extends AbstractModuleVersionList {
        public MySelectedNodeMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
        }
        /**
         * Runs two passes over the list: the first counts Node-scope entries to size the array,
         * and the second fills it in list order. For scopes [Node, Site, Node] it returns the IDs
         * of the first and third entries.
         */
        public long[] getObjectIDs() {
            int count = 0;
            for(ModuleVersion mv : this) {
                if(mv.getScope() == ModuleVersionScope.Node) {
                    count++;
                }
            }
            long[] ids = new long[count];
            int i = 0;
            for(ModuleVersion mv : this) {
                if(mv.getScope() == ModuleVersionScope.Node) {
                    ids[i++] = mv.getObjectID();
                }
            }
            return ids;
        }
    }

    private class MySelectedSiteMVs extends AbstractModuleVersionList {
        public MySelectedSiteMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
        }
    }

    private class MySiteMVs extends AbstractModuleVersionList {
        public MySiteMVs(ModuleDictionary dictionary) {
            super(dictionary);
        }
        void populate() {
            clear();
            myDictionary.myPopulate();
            addAll(myDictionary.getAllModuleVersions());
        }
    }

    protected class GlobalTableModel extends ModuleVersionTableModel {

        public GlobalTableModel(String[] columns, AbstractModuleVersionList data) {
            super(columns, data);
        }
        /**
         * Removes the version from the global, site and node models alike.
         */
        public void unselect(ModuleVersion unwanted) {
            remove(unwanted);
            mySiteModel.remove(unwanted);
            myNodeModel.remove(unwanted);
        }

        /**
         * Columns 0 and 3 are Boolean (Default? and Dict), column 1 is the label and column 2 is
         * the doc button.
         */
        public Class getColumnClass(int c) {
            if(c == 1) {
                return JLabel.class;
            } else if(c == 2) {
                return JButton.class;
            } else {
                return Boolean.class;
            }
        }

        /**
         * Column 2 builds a new borderless button on every call when the version has
         * documentation, and returns null otherwise; any column past 3 gives an empty string.
         */
        public Object getValueAt(int row, int col) {

            switch(col) {
                case 0:
                    return myData.get(row).isLatest();
                case 1:
                    return myData.get(row);
                case 2:
                    if(myData.get(row).getSpecification().HasDoc()) {
                        JButton b = new JButton(doc);
                        b.setMargin(new Insets(0, 0, 0, 0));
                        b.setBorder(null);
                        b.setContentAreaFilled(false);
                        return b;
                    } else {
                        return null;
                    }
                case 3:
                    return myData.get(row).getSpecification().HasDict();
                default:
                    return "";
            }
        }

        /**
         * Searching uses column 1, the column that holds the version itself.
         */
        @Override
        public int getSearchColumnIndex() {
            return 1;
        }
    }

    protected class SiteTableModel extends ModuleVersionTableModel {

        public SiteTableModel(String[] columns, AbstractModuleVersionList data) {
            super(columns, data);
        }

        public SiteTableModel(String[] siteCols) {
            super(siteCols);
        }

        public Class getColumnClass(int c) {
            return (c == 0) ? JLabel.class : super.getColumnClass(c);
        }

        public Object getValueAt(int row, int col) {

            switch(col) {
                case 0:
                    return myData.get(row);
                default:
                    return "";
            }
        }

        /**
         * If the label is not yet present and another version of the same module is, that one is
         * unselected first, unless either is an unpatch; if the label is present, the old entry is
         * replaced. For example, with A v1 at the site, selecting A v2 removes v1 (and its
         * inherited node copy), adds v2 with Site scope, and the node model then inherits v2.
         */
        public void select(ModuleVersion wanted) {

            ModuleVersion existing = find(wanted.getLabel());
            ModuleVersion existingModule = findModule(wanted.getModuleName());
            if(existing == null) {
                if(existingModule != null && !existingModule.isUnpatch() && !wanted.isUnpatch()) {
                    unselect(existingModule);
                }
                wanted.setScope(ModuleVersionScope.Site);
                add(wanted);
            } else {
                remove(existing);
                wanted.setScope(ModuleVersionScope.Site);
                add(wanted);
            }
            myNodeModel.inherit(wanted, ModuleVersionScope.Site);

        }

        /**
         * Null is ignored. The node's copy is removed only if the node did not choose it itself
         * and its version is equal. A Site-scope version also resets the global entry with the
         * same label to Global scope and clears its unpatch flag.
         */
        public void unselect(ModuleVersion unwanted) {

            if(unwanted != null) {
                remove(unwanted);
                ModuleVersion inherited = myNodeModel.find(unwanted.getLabel());
                if(inherited != null) {
                    if (inherited.getScope() != ModuleVersionScope.Node
                            && inherited.getVersion().equals(unwanted.getVersion())) {
                        myNodeModel.remove(inherited);
                    }
                }
                if (unwanted.getScope() == ModuleVersionScope.Site) {
                    ModuleVersion mv = myGlobalModel.find(unwanted.getLabel());
                    mv.setScope(ModuleVersionScope.Global);
                    mv.setUnpatch(false);
                }
            }

        }
    }

    protected class NodeTableModel extends ModuleVersionTableModel {

        public NodeTableModel(String[] columns, AbstractModuleVersionList data) {
            super(columns, data);
        }

        public NodeTableModel(String[] jobCols) {
            super(jobCols);
        }

        public Class getColumnClass(int c) {
            return (c == 1) ? JLabel.class : super.getColumnClass(c);
        }

        /**
         * Column 0 shows CalculCenter for any latest version whatever its scope; other versions
         * show their own scope, Node or Site.
         */
        public Object getValueAt(int row, int col) {

            switch(col) {
                case 0:
                    if(myData.get(row).isLatest()) {
                        return ModuleVersionScope.CalculCenter;
                    } else {
                        return myData.get(row).getScope();
                    }
                case 1:
                    return myData.get(row);
                default:
                    return "";
            }
        }

        /**
         * Uses the same replacement rules as the site model, but calls the node model's own
         * `unselect` and passes nothing on to other models.
         */
        public void select(ModuleVersion wanted) {

            ModuleVersion existing = find(wanted.getLabel());
            ModuleVersion existingModule = findModule(wanted.getModuleName());
            if(existing == null) {
                if(existingModule != null && !existingModule.isUnpatch() && !wanted.isUnpatch()) {
                    unselect(existingModule);
                }
                wanted.setScope(ModuleVersionScope.Node);
                add(wanted);
            } else {
                remove(existing);
                wanted.setScope(ModuleVersionScope.Node);
                add(wanted);
            }

        }

        /**
         * Only a version the node chose itself resets the global entry, to CalculCenter if it is
         * the latest version and to Global otherwise.
         */
        public void unselect(ModuleVersion unwanted) {

            remove(unwanted);
            if(unwanted.getScope() == ModuleVersionScope.Node) {
                ModuleVersion mv = myGlobalModel.find(unwanted.getLabel());
                mv.setScope(mv.isLatest() ? ModuleVersionScope.CalculCenter : ModuleVersionScope.Global);
            }

        }
    }
}
