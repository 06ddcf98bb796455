package ru.telbeza.planner;

import ru.telbeza.core.foundation.common.log.Log;
import ru.telbeza.planner.component.main.PlannerClient;

public class Main
{
    public Main()
    {
    }

    /**
     * Starts the planner client. Needs -DPLANNER_HOME (server.conf gives the server); the optional
     * argument names the project to open, otherwise it is chosen from the server's list.
     */
    public static void main(String[] args)
    {
        Log.configureDefaults();
        new PlannerClient().start(args.length > 0 ? args[0] : null);
    }


}
