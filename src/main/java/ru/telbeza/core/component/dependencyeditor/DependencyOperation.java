/*
 * Records one planned dependency change: a child job, its current parents and the parents it
 * should get. getType classifies the change by comparing the two lists, and the table renderers
 * use that result to highlight rows.
 */
package ru.telbeza.core.component.dependencyeditor;

import java.util.List;

import ru.telbeza.core.business.io.jobmanager.JobBean;

public class DependencyOperation {

	public enum Type {
		CLEAR, SET, NOOP
	}// enum Type

	private JobBean child_;
	private List<JobBean> oldParents_;
	private List<JobBean> newParents_;
	
	public Type getType() {

		// An unset new list makes getNewParents return the old list, so this test covers both
		// "nothing set" and "same instance".
		if(oldParents_ == getNewParents()) {
			return Type.NOOP;
		}
		// A set but empty list means remove all parents, so a new list [] gives CLEAR even when
		// the old parents are null.
		if(newParents_ != null && newParents_.size() == 0) {
			return Type.CLEAR;
		}
		if(oldParents_ == null && getNewParents().size() == 0) {
			return Type.NOOP;
		}
		// Compares by content: with old parents [A,B], a new list [A,B] gives NOOP and [C] gives
		// SET; with old parents null, [A] gives SET.
		return (oldParents_ != null && oldParents_.equals(newParents_)) ?
				Type.NOOP : Type.SET;
	}// getType

	public List<JobBean> getOldParents() {
		return oldParents_;
	}

	public void setOldParents(List<JobBean> oldParent) {
		oldParents_ = oldParent;
	}

	public List<JobBean> getNewParents() {
		return (newParents_ == null) ? oldParents_ : newParents_;
	}

	public void setNewParents(List<JobBean> newParent) {
		newParents_ = newParent;
	}

    /**
     * @return the child
     */
    public JobBean getChild() {
        return child_;
    }

    /**
     * @param child the child to set
     */
    public void setChild( JobBean child ) {
        child_ = child;
    }
}// class DependencyOperation
