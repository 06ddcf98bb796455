/*
 * Holds one module version taken from a file whose name a regular expression splits into label,
 * module name, level and version. The constructor also maps a short scope code to a
 * ModuleVersionScope. The specification loads on first request and supplies the label when the
 * file name did not match. Versions sort by label, then by version string.
 */
package ru.telbeza.core.component.patchmanagement;

import java.awt.Color;
import java.io.File;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;

import ru.telbeza.core.component.patchmanagement.moduledictionary.AppModulePattern;

public class ModuleVersion implements Comparable, Labelled {
    private long myObjectID;
    private String myName;
    private String myModuleName;
    private String myVersion;
    private String myLevel;
    private ModuleSpecification mySpecification;
    private URI mySpecURI;
    private ModuleVersionScope myScope = ModuleVersionScope.Global;
    private Boolean myLatest;
    /**
     * The constructor always replaces this default with the pattern passed to it.
     */
    private Pattern myPattern = AppModulePattern.getMyPattern();
    //признак модуля, который является принудительно удаляемым
    private boolean unpatch = false;
    //путь к папке, где находится модуль
    private String myParentDirectory;

    public ModuleVersion(File myFile, Pattern filePattern, long objectID,
                         Boolean isLatest, String sugarModuleScope) {
        // The file must have a parent directory, whose absolute path is kept as the module's
        // location.
        myParentDirectory = myFile.getParentFile().getAbsolutePath();
        this.mySpecURI = myFile.toURI();
        this.myPattern = filePattern;
        Matcher nameDecoder = this.myPattern.matcher(myFile.getName());
        // Group 1 is the label, 2 the module name, 3 the level and 4 the version; on a
        // non-matching name all four stay null.
        if (nameDecoder.matches()) {
            this.myName = nameDecoder.group(1);
            this.myModuleName = nameDecoder.group(2);
            this.myVersion = nameDecoder.group(4);
            this.myLevel = nameDecoder.group(3);
        }
        this.myObjectID = objectID;
        this.myLatest = isLatest;
        // Codes map as J to Node, G to Global and CC to CalculCenter; any other code gives
        // Invalid, and null keeps the Global default.
        if(sugarModuleScope != null) {
            this.myScope = sugarModuleScope.equals("J") ? ModuleVersionScope.Node : 
                sugarModuleScope.equals("G") ? ModuleVersionScope.Global : 
                sugarModuleScope.equals("CC") ? ModuleVersionScope.CalculCenter : ModuleVersionScope.Invalid;
        }
    }
    
    public long getObjectID() {
        return this.myObjectID;
    }
    
    public String getLabel() {
        return this.myName;
    }

    public String getVersion() {
        return myVersion;
    }

    public String getModuleName() {
        return myModuleName;
    }    
    
    public String getLevel() {
        return myLevel;
    }
    
    public String toString() {
        return getLabel();
    }
    
    public JLabel toSWString(ModuleVersionScope scope) {
        JLabel jlabel = new JLabel(this.getLabel());
        // The colour comes from the scope argument, not this version's own scope; Invalid falls to
        // black.
        switch (scope) {
            case CalculCenter:
                jlabel.setForeground(Color.green); 
                break;
            case Global:
                jlabel.setForeground(Color.BLACK); 
                break;
            case Site:
                jlabel.setForeground(Color.DARK_GRAY); 
                break;
            case Node:
                jlabel.setForeground(Color.yellow); 
                break;
            default:
                jlabel.setForeground(Color.BLACK); 
        }
        return  jlabel;
    }
    
    public ModuleVersionScope getScope() {
        return this.myScope;
    }

    public void setScope(ModuleVersionScope scope) {
        this.myScope = scope;
    }

    /**
     * Unboxes the Boolean given to the constructor, so a null value there makes this call throw
     * NullPointerException.
     */
    public boolean isLatest() {
        return myLatest;
    }

    /**
     * Loads and caches the specification once; if the file name gave no label, the specification's
     * module name becomes the label, so getLabel can return null until this runs.
     */
    public ModuleSpecification getSpecification() {
        if (mySpecification == null) {
            mySpecification = ModuleSpecification.loadSpecification(this);
            if (myName == null) {
                myName = mySpecification.getModuleName();
            }
        }
        return mySpecification;
    }

    /**
     * Orders by label, and for equal labels by version compared as plain strings, so version 10
     * sorts before 9; both fields must be non-null and the argument must be a ModuleVersion.
     */
    public int compareTo(Object o) {
        ModuleVersion mv2 = (ModuleVersion)o;
        return this.myName.equals(mv2.getLabel()) ? 
            this.myVersion.compareTo(mv2.getVersion()) : this.myName.compareTo(mv2.getLabel());
    }
    
    private int myCompareVersions(float v1, float v2) {
        return Float.compare(v1, v2);
    }

    public URI getMySpecURI() {
        return mySpecURI;
    }

    public String getMyParentDirectory() {
        return myParentDirectory;
    }

    public boolean isUnpatch() {
        return unpatch;
    }

    public void setUnpatch(boolean unpatch) {
        this.unpatch = unpatch;
    }
}
