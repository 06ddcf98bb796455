/*
 * Status texts for a server that is running or cannot start.
 */
package ru.telbeza.planner.generic;

public class GDUtilities {

    public final static String SERVER_RUNNING="Server running";

    public final static String SERVER_KO=" Server cannot start";

}
