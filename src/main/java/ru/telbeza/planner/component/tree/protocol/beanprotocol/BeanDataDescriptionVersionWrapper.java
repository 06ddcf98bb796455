/*
 * Groups data descriptions that share one version so an element viewer can show them as a single
 * entry named by that version. The first description fixes the name, and addDataDescription
 * appends the rest. Renaming the wrapper writes the new version into every description grouped so
 * far. The icons come from ImageIconService by file name, and ordering, equality and hashing
 * follow the version name only.
 */
package ru.telbeza.planner.component.tree.protocol.beanprotocol;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class BeanDataDescriptionVersionWrapper implements ElementModelI {

    private List<DataDescription> dataList_ = new ArrayList<>();

    private String versionName_;

    public BeanDataDescriptionVersionWrapper(DataDescription data) {
        dataList_.add(data);
        // The version is taken once from the first description, and only setName changes it
        // afterwards.
        versionName_ = data.getVersion();
    }

    @Override
    public String getName() {
        return versionName_;
    }

    @Override
    public String getTooltip(ContextI context) {
        return null;
    }

    @Override
    public boolean isSelectable(ContextI context) {
        if (context instanceof FilteringContext) {
            FilteringContext filteringContext = (FilteringContext) context;
            return filteringContext.isSelectable(this, "Version");
        }
        return true;
    }

    @Override
    public Icon getIcon() {
        // getIcon and getTreeIcon load different image files, so the entry itself and its
        // children's view can show distinct pictures.
        return ImageIconService.getGaiaIcon("version.png");
    }

    @Override
    public Icon getTreeIcon() {
        return ImageIconService.getGaiaIcon("version_children.png");
    }

    public void addDataDescription(DataDescription data) {
        dataList_.add(data);
    }

    @Override
    public int compareTo(ElementModelI o) {
        // Equality goes by the version text alone, so element models of other classes with the
        // same name compare equal.
        return versionName_.compareTo(o.getName());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ElementModelI &&
               this.compareTo((ElementModelI)obj) == 0;
    }

    @Override
    public int hashCode() {
        return 0x43c91 ^ versionName_.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public <T> List<T> getProperty(String elementID, Class<T> clazz){
        // One value per grouped description, in insertion order; clazz is not consulted and the
        // cast is unchecked.
        List<T> list = new ArrayList<>();
        for (DataDescription dd : dataList_) {
            list.add((T)dd.getProperty(elementID));
        }
        return list;
    }

    @Override
    public void setName(String name){
        // The wrapper and the descriptions grouped so far are updated together, keeping the
        // wrapper name and their versions in step. A description added afterwards keeps its own
        // version.
        this.versionName_ = name;
        for (DataDescription dd : dataList_) {
            dd.setVersion(name);
        }
    }

    public List<DataDescription> getDataDescriptionList(){
        // Returns the live list, so additions or removals by the caller change what getProperty
        // reads and what setName updates.
        return dataList_;
    }

    @Override
    public Font getFont() {
        return null;
    }

    @Override
    public Color getForegroundColor() {
        return null;
    }
}
