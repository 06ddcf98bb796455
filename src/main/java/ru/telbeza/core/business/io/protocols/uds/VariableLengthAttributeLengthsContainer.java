/*
 * Records each instance's attribute length as it is reported, keeping a running total and a count.
 * An instance must be stored before getLength asks for it. hasToBeDuplicated is true when the
 * total equals the count, such as three instances of length 1 each.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.util.HashMap;
import java.util.Map;

class VariableLengthAttributeLengthsContainer implements AttributeLengthsContainer {

    private final Map<Integer, Integer> lengthsByInstance = new HashMap<Integer, Integer>();
    private int lengthOfAllInstances;
    private int totalInstances;

    public void storeLengthForInstance(int instanceNumber, int length) {
        // Storing the same instance twice replaces its map entry but adds to the total and count
        // both times.
        lengthsByInstance.put(instanceNumber, length);
        lengthOfAllInstances += length;
        totalInstances++;
    }

    @Override
    public int getLength(int instanceNumber) {
        // An instance never stored gives null here and unboxing throws NullPointerException.
        return lengthsByInstance.get(instanceNumber);
    }

    @Override
    public int getLengthOfAllInstances() {
        return lengthOfAllInstances;
    }

    @Override
    public boolean hasToBeDuplicated() {
        return totalInstances == lengthOfAllInstances;
    }
}
