package ru.telbeza.core.business.io.jobmanager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.foundation.application.console.LogConsole;

/**
 * Class represents interface to the logger.
 */
public class LReq {
    private static final Logger LOGGER = Logger.getLogger(LReq.class);
    /**
     * Read once at construction; a null value is only logged, and later commands then target the
     * host text "null".
     */
    private String logger_ = System.getenv("LOGGER");

    public LReq() {
        if (logger_ == null) {
            LOGGER.error("The LOGGER environment variable is not set!");
        }
    }

    public static void main(String[] args) throws IOException {
        LReq lreq = new LReq();
        for (String line : lreq.lspro()) {
            System.out.println(line);
        }

        for (SubmitParam param : lreq.getSubmitParams()) {
            System.out.println(param);
        }

    }

    /** Looks up for all user's jobs */
    public List<String> listJobs() {
        return rpipe("showjob");
    }

    /** Looks up for all user's jobs */
    public List<String> listJobsForUser(String user) {
        return rpipe("showjob", "-u", user);
    }

    /** Looks up for all project's jobs */
    public List<String> listJobsForProject(String project) {
        // The option and project go as one argument, so spacing inside it is left to the remote
        // side.
        return rpipe("lreq", "-lspro -p " + project);
    }

    /**
     * Looks up for logger procedures
     */
    public List<String> lspro() {
        return rpipe("lreq", "-lspro");
    }

    /**
     * Looks up for logger groups
     */
    public List<String> lsgrp() {
        return rpipe("lreq", "-lsgrp");
    }

    /**
     * Looks up for logger actors
     */
    public List<String> lsact() {
        return rpipe("lreq", "-lsact");
    }

    /**
     * Filled by parseLogdSharedMemory; both lookups below read stale or empty data until it has
     * run.
     */
    Vector<String> grpVector = new Vector<>();
    Vector<String> actVector = new Vector<>();

    public void parseLogdSharedMemory() {
        try {
            grpVector.clear();
            actVector.clear();
            String cmdPath = ExternalScriptHelper.buildScriptPath(SystemCommandClient.class,
                    "GetEntitiesFromSharedMemory.out");

            String[] request = {"rpipe", cmdPath};
            if (!LREQRunner.checkRemoteConnection()) {
                // Locally the rpipe wrapper is dropped and the script runs directly.
                request = Arrays.copyOfRange(request, 1, request.length);
            }
            List<String> response = LREQRunner.runRemoteCommand(request);
            // The last two response lines are skipped, matching the trailing return-code lines
            // removed in rpipe.
            for (int i = 0; i < response.size() - 2; i++) {
                String allLines = response.get(i);
                if (allLines.startsWith("act")) {
                    actVector.add(allLines);
                } else if (allLines.startsWith("grp")) {
                    grpVector.add(allLines);
                }
                // Lines with a leading ';' are kept too, with the prefix stripped, so both forms
                // share the same parsing.
                if (allLines.startsWith(";act")) {
                    actVector.add(allLines.replace(";act", "act"));
                } else if (allLines.startsWith(";grp")) {
                    grpVector.add(allLines.replace(";grp", "grp"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getActorFirstGroup(String actorName) {
        String result = "";
        try {
            int position = -1;
            for (int i = 0; i < actVector.size(); i++) {
                String[] arr = actVector.get(i).split(";");
                // Field 1 holds "key:name"; the actor's slot number comes from the second word of
                // field 0.
                String name = arr[1].split(":")[1];
                if (name.equals(actorName)) {
                    String id = arr[0].split(" ")[1].trim();
                    position = Integer.parseInt(id);
                    break;
                }
            }
            // If the actor is not found, an empty string is returned.
            if (position < 0) {
                return result;
            }
            System.out.println("POS:=" + position);
            for (int i = 0; i < grpVector.size(); i++) {
                String[] arr = grpVector.get(i).split(";");
                // Field 8 is a membership string where index N is 'Y' when the actor in slot N
                // belongs to the group.
                String memb = arr[8].split(":")[1].trim();
                char[] charArray = memb.toCharArray();
                if (charArray[position] == 'Y') {
                    return arr[1].split(":")[1];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public Vector<String> getGroupActors(String grpName) {
        Vector<String> result = new Vector<>();
        Vector<Integer> positions = new Vector<>();
        int i = 0;
//        summary with actors positions
        while (i < grpVector.size()) {
            String[] arr = grpVector.get(i).split(";");
            String name = arr[1].split(":")[1];
            if (name.equals(grpName)) {
                String memb = arr[8].split(":")[1].trim();
                char[] charArray = memb.toCharArray();
                for (int k = 0; k < charArray.length; k++) {
                    if (charArray[k] == 'Y')
                        positions.add(k);
                }
                // Only the first group with a matching name is used.
                break;
            }
            i++;
        }
        for (int i1 = 0; i1 < actVector.size(); i1++) {
            String[] arr = actVector.get(i1).split(";");
            String name = arr[1].split(":")[1];
            String id = arr[0].split(" ")[1].trim();
            // Each actor whose slot number is a member position is returned, in actor-list order.
            if (positions.contains(Integer.parseInt(id)))
                result.add(name);
        }
        return result;
    }

    /** Looks up for logger users */
    public List<String> lsusr() {
        return rpipe("lreq", "-lsusr");
    }

    /**
     * Change job nice level.
     *
     * @param job      The job properties.
     * @param priority Priority of the job.
     * @return List containing strings read from the process's output pipe.
     */
    public List<String> nice(InfoObj job, int priority) {
        return rpipe("lreq", "-nice", String.valueOf(job.getProperty("Job#")), String.valueOf(priority));
    }

    /**
     * Запрашивает у логгера описание параметров запуска (запускаемые методы, группа, машина и протокол)
     *
     * @return список объектов, описывающих параметры запуска для каждой комбинации метода и группы, как она
     * определена в логгере
     */
    public List<SubmitParam> getSubmitParams() throws IOException {
        List<String> output = rpipe("lreq", "-info");
        LReqInfoParser parser = new LReqInfoParser();
        return parser.parse(output);
    }


    /**
     * Executes program with rpipe command.
     *
     * @param command Command to execute.
     * @return List containing strings read from the process's output pipe.
     */
    public List<String> rpipe(String... command) {
        String[] rpipeCmd = new String[command.length + 1];
        rpipeCmd[0] = "rpipe";
        // The logger host is prefixed to the first word, e.g. ("lreq","-lspro") becomes rpipe
        // HOST:lreq -lspro; command must be non-empty.
        rpipeCmd[1] = logger_ + ":" + command[0];
        System.arraycopy(command, 1, rpipeCmd, 2, command.length - 1);

        List<String> output = SystemCommandClient.getStdOut(rpipeCmd, false, new LogConsole());
        int size = output.size();
        // Skip 2 last lines containing information about return code
        output.remove(size - 1);
        output.remove(size - 2);
        return output;
    }
}
