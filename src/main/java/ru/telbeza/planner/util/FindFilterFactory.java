/*
 * Supplies FindFilter instances through a single creation method.
 */
package ru.telbeza.planner.util;

interface FindFilterFactory {
	public FindFilter createFindFilter();
}
