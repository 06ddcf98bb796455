/*
 * Holds named descriptive statistics for one attribute as a map from statistic name to value, with
 * fixed-key shortcuts for mean, median, sd, min and max. The constructor copies the given entries,
 * while getAttrStatistics hands out the internal map itself, so writes through that map are seen
 * by every getter here.
 */
package ru.telbeza.core.business.common.data.structure;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * class de stockage temporaire un ensemble de statistics descriptives pour un
 * attribute.
 *
 */
public class AttributeStats implements Serializable {
    private Map<String, Double> statistics_ = new HashMap<String, Double>();
    /**
     * constructeur
     * @param aStatistics
     */
    public AttributeStats(Map<String, Double> aStatistics) {
        // Copies the entries, so later changes to the caller's map do not reach this object; a
        // null map throws NullPointerException.
        statistics_.putAll(aStatistics);
    }

    /**
     * @return the Map with all the attributes stats
     */
    public Map<String, Double> getAttrStatistics(){
        return statistics_;
    }

    public double getAttrStat(String name) {
        // The stored Double is unboxed, so a name with no entry throws NullPointerException
        // instead of returning a value; the named getters below behave the same way.
        return statistics_.get(name);
    }

    public void setAttrStat(String name, double value) {
        statistics_.put(name, new Double(value));
    }

    public double getAttrMean(){
        return statistics_.get("mean"); //$NON-NLS-1$
    }
    public double getAttrMedian(){
        return statistics_.get("median"); //$NON-NLS-1$
    }
    public double getAttrSd(){
        return statistics_.get("sd"); //$NON-NLS-1$
    }
    public double getAttrMin(){
        return statistics_.get("min"); //$NON-NLS-1$
    }
    public double getAttrMax(){
        return statistics_.get("max"); //$NON-NLS-1$
    }
    public void setAttrMean(double mean) {
        statistics_.put("mean", new Double(mean)); //$NON-NLS-1$
    }
    public void setAttrMedian(double median) {
        statistics_.put("median", new Double(median)); //$NON-NLS-1$
    }
    public void setAttrSd(double sd) {
        statistics_.put("sd", new Double(sd)); //$NON-NLS-1$
    }
    public void setAttrMin(double min) {
        statistics_.put("min", new Double(min)); //$NON-NLS-1$
    }
    public void setAttrMax(double max) {
        statistics_.put("max", new Double(max)); //$NON-NLS-1$
    }

}
