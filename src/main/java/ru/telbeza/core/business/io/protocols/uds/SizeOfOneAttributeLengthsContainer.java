/*
 * Reports a length of 1 for every instance, whatever instanceNumber is, returns the total given to
 * the constructor unchanged, and always answers true to hasToBeDuplicated.
 */
package ru.telbeza.core.business.io.protocols.uds;

class SizeOfOneAttributeLengthsContainer implements AttributeLengthsContainer {
    private final int lengthOfAllInstances;

    SizeOfOneAttributeLengthsContainer(int lengthOfAllInstances) {
        this.lengthOfAllInstances = lengthOfAllInstances;
    }

    @Override
    public int getLength(int instanceNumber) {
        return 1;
    }

    @Override
    public int getLengthOfAllInstances() {
        return lengthOfAllInstances;
    }

    @Override
    public boolean hasToBeDuplicated() {
        return true;
    }
}
