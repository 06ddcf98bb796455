/*
 * Sorted set of ModuleVersion objects that subclasses fill through populate(), with index-based
 * access through a lazily built array snapshot. add, remove and refresh drop the snapshot, and the
 * next get or getIndex call rebuilds it.
 */
package ru.telbeza.core.component.patchmanagement;

import java.util.TreeSet;

import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionary;

abstract class AbstractModuleVersionList extends TreeSet<ModuleVersion> {

	private Object[]				myArrayView;
	protected ModuleDictionary		myDictionary;


	public AbstractModuleVersionList(final ModuleDictionary dictionary) {
		myDictionary = dictionary;
		// populate() runs inside this constructor, before subclass field initializers have run.
		populate();
	}

	public ModuleVersion get(final int index) {
		if (myArrayView == null)
			myArrayView = toArray();
		if (index == -1) {
			return null;
		}
		else {
			// Both -1 and an index past the end yield null.
			return (index > myArrayView.length - 1) ? null : (ModuleVersion) myArrayView[index];
		}
	}

	public int getIndex(final ModuleVersion mv) {
		if (myArrayView == null)
			myArrayView = toArray();
		for (int i = 0; i < myArrayView.length; i++) {
			// Compares by identity, so an equal but distinct object gives -1.
			if (myArrayView[i] == mv)
				return i;
		}
		return -1;
	}

	public ModuleVersion find(final String name) {
		for (ModuleVersion mv : this) {
			if (mv.getLabel().equals(name))
				return mv;
		}
		return null;
	}

	public ModuleVersion findModule(final String name) {
		for (ModuleVersion mv : this) {
			if (mv.getModuleName().equals(name))
				return mv;
		}
		return null;
	}

	@Override
	public boolean add(final ModuleVersion mv) {
		myArrayView = null;
		return super.add(mv);
	}

	public boolean remove(final ModuleVersion mv) {
		myArrayView = null;
		// A null argument counts as removed and returns true.
		if (mv == null ? true : super.remove(mv)) {
			return true;
		}
		else {
			return false;
		}
	}

	public void refresh() {
		myArrayView = null;
		populate();
	}

	abstract void populate();

	public long[] getObjectIDs() {
		long[] ids = new long[size()];
		int i = 0;
		for (ModuleVersion mv : this) {
			ids[i++] = mv.getObjectID();
		}
		return ids;
	}

}
