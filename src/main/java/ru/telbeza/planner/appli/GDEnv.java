/*
 * Builds "KEY=value" strings from the process environment, one array element per variable, in the
 * map's key iteration order.
 */
package ru.telbeza.planner.appli;

import java.util.Iterator;
import java.util.Map;

public class GDEnv
{
    static public String[] getEnvVariable()
    {
        Map env = System.getenv();
        Iterator iter = env.keySet().iterator();
        String[] envVariables = new String[env.size()];
        int count = 0;
        while(iter.hasNext()) {
            String key = (String) iter.next();
            String val = (String) env.get(key);
            envVariables[count] = key + "=" + val;
            count++;
        }
        return envVariables;
    }

}
