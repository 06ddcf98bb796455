/*
 * Expands per-instance arrays so that each instance's single value is repeated as many times as
 * that instance's maximum length, through five overloads for int, float, double, short and long
 * that share one algorithm. When the flag is false the input array itself is returned, with no
 * copy.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.util.Map;

final class UdsUtils {
    private UdsUtils() {
    }

    /**
     * Instances run from firstInstanceNumber + 1 to lastInstanceNumber inclusive, and input[k]
     * belongs to instance firstInstanceNumber + 1 + k, so input needs at least lastInstanceNumber
     * - firstInstanceNumber values. Example: first 0, last 2, input {7, 9}, lengths {1: 2, 2: 3},
     * total 5 gives {7, 7, 9, 9, 9}.
     */
    static int[] duplicate(int[] input, Map<Integer, Integer> maximumLengthByInstance, int firstInstanceNumber, int lastInstanceNumber,
                           boolean hasToBeDuplicated, int maximumTotalLength) {
        if (!hasToBeDuplicated) {
            return input;
        }

        // maximumTotalLength must be at least the sum of the instance lengths or
        // ArrayIndexOutOfBoundsException is thrown; any slots beyond that sum stay zero.
        final int[] output = new int[maximumTotalLength];
        int index = 0;
        for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
            // An instance missing from the map gives null, and unboxing it in the loop condition
            // throws NullPointerException.
            final Integer maximumLengthForInstance = maximumLengthByInstance.get(instanceNumber);
            for (int i = 0; i < maximumLengthForInstance; i++) {
                output[index] = input[instanceNumber - firstInstanceNumber - 1];
                index++;
            }
        }
        return output;
    }

    /**
     * Same expansion as the int overload, for float values.
     */
    static float[] duplicate(float[] input, Map<Integer, Integer> maximumLengthByInstance, int firstInstanceNumber, int lastInstanceNumber,
                             boolean hasToBeDuplicated, int maximumTotalLength) {
        if (!hasToBeDuplicated) {
            return input;
        }

        final float[] output = new float[maximumTotalLength];
        int index = 0;
        for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
            final Integer maximumLengthForInstance = maximumLengthByInstance.get(instanceNumber);
            for (int i = 0; i < maximumLengthForInstance; i++) {
                output[index] = input[instanceNumber - firstInstanceNumber - 1];
                index++;
            }
        }
        return output;
    }

    /**
     * Same expansion as the int overload, for double values.
     */
    static double[] duplicate(double[] input, Map<Integer, Integer> maximumLengthByInstance, int firstInstanceNumber, int lastInstanceNumber,
                              boolean hasToBeDuplicated, int maximumTotalLength) {
        if (!hasToBeDuplicated) {
            return input;
        }

        final double[] output = new double[maximumTotalLength];
        int index = 0;
        for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
            final Integer maximumLengthForInstance = maximumLengthByInstance.get(instanceNumber);
            for (int i = 0; i < maximumLengthForInstance; i++) {
                output[index] = input[instanceNumber - firstInstanceNumber - 1];
                index++;
            }
        }
        return output;
    }

    /**
     * Same expansion as the int overload, for short values.
     */
    static short[] duplicate(short[] input, Map<Integer, Integer> maximumLengthByInstance, int firstInstanceNumber, int lastInstanceNumber,
                             boolean hasToBeDuplicated, int maximumTotalLength) {
        if (!hasToBeDuplicated) {
            return input;
        }

        final short[] output = new short[maximumTotalLength];
        int index = 0;
        for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
            final Integer maximumLengthForInstance = maximumLengthByInstance.get(instanceNumber);
            for (int i = 0; i < maximumLengthForInstance; i++) {
                output[index] = input[instanceNumber - firstInstanceNumber - 1];
                index++;
            }
        }
        return output;
    }

    /**
     * Same expansion as the int overload, for long values.
     */
    static long[] duplicate(long[] input, Map<Integer, Integer> maximumLengthByInstance, int firstInstanceNumber, int lastInstanceNumber,
                            boolean hasToBeDuplicated, int maximumTotalLength) {
        if (!hasToBeDuplicated) {
            return input;
        }

        final long[] output = new long[maximumTotalLength];
        int index = 0;
        for (int instanceNumber = firstInstanceNumber + 1; instanceNumber <= lastInstanceNumber; instanceNumber++) {
            final Integer maximumLengthForInstance = maximumLengthByInstance.get(instanceNumber);
            for (int i = 0; i < maximumLengthForInstance; i++) {
                output[index] = input[instanceNumber - firstInstanceNumber - 1];
                index++;
            }
        }
        return output;
    }
}
