/*
 * Holds a submission method and a group, each with an info string, all four settable. Instances
 * sort by method and then by group; the info strings play no part in ordering or in anything
 * beyond toString.
 */
package ru.telbeza.core.business.io.jobmanager;

public class SubmitParam implements Comparable<SubmitParam>{

    private String method_;
    private String methodInfo_;
    private String group_;
    private String groupInfo_;

    public SubmitParam(String method_, String methodInfo_, String group_, String groupInfo_)
    {
        this.method_ = method_;
        this.methodInfo_ = methodInfo_;
        this.group_ = group_;
        this.groupInfo_ = groupInfo_;
    }

    public String getMethod() {
        return method_;
    }

    public void setMethod(String method) {
        this.method_ = method;
    }

    public String getMethodInfo() {
        return methodInfo_;
    }

    public void setMethodInfo(String methodInfo) {
        this.methodInfo_ = methodInfo;
    }

    public String getGroup() {
        return group_;
    }

    public void setGroup(String group) {
        this.group_ = group;
    }

    public String getGroupInfo() {
        return groupInfo_;
    }

    public void setGroupInfo(String groupInfo) {
        this.groupInfo_ = groupInfo;
    }

    @Override
    public String toString() {
        return "SubmitParam [ " +
               method_ + " (" + methodInfo_ + ") ; " +
               group_  + " (" + groupInfo_  + ") ]";
    }

    /**
     * Compares the method text first and uses the group only to break ties, e.g. method a with
     * group z sorts before method b with group a.
     */
    @Override
    public int compareTo( SubmitParam other)
    {
        int diff = method_.compareTo( other.method_);
        return ( diff != 0) ? diff : group_.compareTo( other.group_);
    }
}
