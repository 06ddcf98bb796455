/*
 * Holds one command entry: a label, a parameter string and an owner type (Admin, User or Project),
 * convertible to and from a GBean with Label and Parameters keys. Equality, hashing and ordering
 * use the label alone, so entries that differ only in parameters or owner are treated as
 * duplicates. The static block runs once per class load and registers the owner enum with the
 * GBean factory manager and the type manager, with Admin as the codec default.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import ru.telbeza.core.foundation.common.UserFriendlyName;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.typemanager.EnumCodec;
import ru.telbeza.core.foundation.common.typemanager.TypeManager;
import ru.telbeza.core.foundation.io.config.EnumGBeanFactory;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;

public class LsubParam implements Comparable<LsubParam>{
    public static String LABEL_PROP = "Label";

    public static String PARAM_PROP = "Parameters";

    private String label_;

    private String param_;

    /**
     * Never written to the GBean; on load it is set from the file the entry came from.
     */
    private CommandOwnerType ownerType_;

    public static enum CommandOwnerType {

        @UserFriendlyName("Admin")
        Admin,

        @UserFriendlyName("User")
        User,

        @UserFriendlyName("Project")
        Project
    };

    static {
        GBeanFactoriesManager.registerFactory("CommandOwnerType", CommandOwnerType.class,
            new EnumGBeanFactory("CommandOwnerType", CommandOwnerType.class));
        TypeManager.getInstance().registerType(CommandOwnerType.class, new EnumCodec<CommandOwnerType>(
            PropertyTypes.createEnumPropertyType(CommandOwnerType.class), CommandOwnerType.Admin));
    }

    public LsubParam(final String label, final String param, final CommandOwnerType cmdOwnerType) {
        label_ = label;
        param_ = param;
        ownerType_ = cmdOwnerType;
    }

    /**
     * The owner is supplied by the caller, not read from the bean.
     */
    public LsubParam(final GBeanI gbean, final CommandOwnerType ownerType) {
        label_ = gbean.getString(LABEL_PROP);
        param_ = gbean.getString(PARAM_PROP);
        ownerType_ = ownerType;
    }

    public String getLabel() {
        return label_;
    }

    public String getParam() {
        return param_;
    }

    /**
     * Only Admin entries count as shared; User and Project both give false.
     */
    public boolean isShared() {
        return ownerType_.equals(CommandOwnerType.Admin);
    }

    public CommandOwnerType getOwnerType() {
        return ownerType_;
    }

    public void setOwnerType(final CommandOwnerType ownerType) {
        ownerType_ = ownerType;
    }

    public void setLabel(final String label) {
        label_ = label;
    }

    public void setParam(final String param) {
        param_ = param;
    }

    public GBeanI getGbean() {
        GBeanI gbean = new GBean();
        gbean.setString(LABEL_PROP, label_);
        gbean.setString(PARAM_PROP, param_);
        return gbean;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj != null && obj instanceof LsubParam) {
            LsubParam o = (LsubParam) obj;
            return o != null && o.getLabel().equals(this.getLabel());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Derived from the label only, matching equals.
        return 0x0003cb47 ^ label_.hashCode();
    }

    @Override
    public int compareTo(final LsubParam o) {
        // Orders by UTF-16 code unit, so "Zeta" sorts before "alpha".
        return this.getLabel().compareTo(o.getLabel());
    }

    @Override
    public String toString() {
        return label_;
    }

}
