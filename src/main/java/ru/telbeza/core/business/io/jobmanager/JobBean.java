/*
 * Wraps one InfoObj and exposes its properties through typed getters and setters, most of them
 * reading and writing by the INDEX_ constants. The bean keeps no value of its own, so every change
 * goes straight to the wrapped object. fromObjs wraps a list of such objects, and compareTo orders
 * beans by file name and job id compared as text.
 */
package ru.telbeza.core.business.io.jobmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JobBean implements Comparable<JobBean> {
    public JobBean(InfoObj obj) {
        // Keeps the given object by reference, so a change made through either the bean or the
        // InfoObj is seen by both.
        obj_ = obj;
        }
    public JobBean() { this(new InfoObj()); }
    public Object getProperty(String name) { return obj_.getProperty(name); }
    public String getQueue() { return (String) obj_.getProperty(InfoObj.INDEX_QUEUE); }
    public String getMessage() { return (String) obj_.getProperty(InfoObj.INDEX_MESSAGE); }
    /**
     * getName and setName use the File property, not Name: getName reads it by key, setName writes
     * it by INDEX_FILE.
     */
    public String getName() { return (String) obj_.getProperty(InfoObj.KEY_FILE); }
    public String getProject() { return (String) obj_.getProperty(InfoObj.INDEX_PROJECT); }
    public String getLStatus() {return (String)  obj_.getProperty(InfoObj.INDEX_STATUS); }
    public String getUser() { return (String) obj_.getProperty(InfoObj.INDEX_USER); }
    public String getCharge() { return (String) obj_.getProperty(InfoObj.INDEX_CHARGE); }
    public String getLevel() { return (String) obj_.getProperty(InfoObj.INDEX_LEVEL); }
    public Integer getJobID() { return (Integer) obj_.getProperty(InfoObj.INDEX_JOBID); }
    public Integer getObjID() { return (Integer) obj_.getProperty(InfoObj.INDEX_OBJID); }
    public Object getPriority() { return obj_.getProperty(InfoObj.INDEX_PRIORITY); }
    public String getHost() { return (String) obj_.getProperty(InfoObj.INDEX_HOST); }
    public String getScratch() { return (String) obj_.getProperty(InfoObj.INDEX_SCRATCH); }
    public String getStatus() { return getLStatus(); }
    public Object getStartTime() { return obj_.getProperty(InfoObj.INDEX_STARTTIME); }
    public Object getEndTime() { return obj_.getProperty(InfoObj.INDEX_ENDTIME); }
    public InfoObj getObj() { return obj_; }
    public String getShortName() { return obj_.getShortName(); }
    /**
     * Drops everything up to the first ':' when it lies past position 0: "host:/a/run.job" gives
     * "/a/run.job", while ":x" is returned unchanged.
     */
    public String getFilePath() { String name = getName(); int index = name.indexOf(':'); if(index > 0) name = name.substring(index+1); return name; }
    
    public Map<String,Object> asMap() { return obj_.getMap(); }
    
    public void setProperty(String name, Object value) { obj_.setProperty(name, value); }
    public void setQueue(String  value) { obj_.setProperty(InfoObj.INDEX_QUEUE, value); }
    public void setMessage(String  value) { obj_.setProperty(InfoObj.INDEX_MESSAGE, value); }
    public void setName(String  value) { obj_.setProperty(InfoObj.INDEX_FILE, value);  }
    public void setProject(String  value) { obj_.setProperty(InfoObj.INDEX_PROJECT, value); }
    public void setLStatus(String value) { obj_.setProperty(InfoObj.INDEX_STATUS, value); }
    public void setUser(String  value) { obj_.setProperty(InfoObj.INDEX_USER, value); }
    public void setCharge(String value) { obj_.setProperty(InfoObj.INDEX_CHARGE, value); }
    public void setLevel(String value) { obj_.setProperty(InfoObj.INDEX_LEVEL, value); }
    public void setJobID(Integer value) { obj_.setProperty(InfoObj.INDEX_JOBID, value); }
    public void setObjID(Integer value) { obj_.setProperty(InfoObj.INDEX_OBJID, value); }
    public void setPriority(Object value) { obj_.setProperty(InfoObj.INDEX_PRIORITY, value); }
    public void setHost(String value) { obj_.setProperty(InfoObj.INDEX_HOST, value); }
    public void setScratch(String value) { obj_.setProperty(InfoObj.INDEX_SCRATCH, value); }
    public void setStartTime(Object value) { obj_.setProperty(InfoObj.INDEX_STARTTIME, value); }
    public void setEndTime(Object value) { obj_.setProperty(InfoObj.INDEX_ENDTIME, value); }

    public String toString() { return getShortName() + " - " + getJobID(); }
    /**
     * Compares "name-jobID" strings, so ids order as text: "a-10" sorts before "a-9". A null
     * argument gives Integer.MIN_VALUE, placing this bean before it.
     */
    public int compareTo(JobBean o) { return o == null ? Integer.MIN_VALUE : toPrivateString().compareTo(o.toPrivateString()); }
    private String toPrivateString() { return getName() + "-" + getJobID(); }
    /**
     * Each InfoObj is wrapped, not copied, and the result keeps the input order.
     */
    public static List<JobBean> fromObjs(List<InfoObj> objs) {
        ArrayList<JobBean> list = new ArrayList<JobBean>(objs.size());
        for (InfoObj obj : objs) list.add(new JobBean(obj));
        return list;
        }
    
    private InfoObj obj_;
    }
