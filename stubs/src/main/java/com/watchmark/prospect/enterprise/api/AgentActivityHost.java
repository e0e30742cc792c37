/*
 * Stand-in for the application server's agent activity service (a host; outside code, not
 * shipped with this project). Its state is the agent task file, which the stand-in of the
 * platform program <WMCROOT>/bin/agent_admin reads and writes too:
 *   location: the system property com.watchmark.prospect.agentActivityFile, else the
 *             environment variable WM_AGENT_ACTIVITY_FILE, else
 *             <config root>/agent/activities.txt
 *   format:   UTF-8 text, one agent task per line: <id> TAB <agent type> TAB <state>, the state
 *             being runnable, running (a run requested or going on) or disabled. Blank lines and lines starting with '#'
 *             are kept but not read. No file means no tasks.
 */
package com.watchmark.prospect.enterprise.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import com.comnitel.config.url.URLConfigurationAdapter;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySession;
import com.watchmark.prospect.enterprise.api.client.WmAgentActivitySessionHome;

public class AgentActivityHost implements WmAgentActivitySessionHome, WmAgentActivitySession {

    public static final String FILE_PROPERTY = "com.watchmark.prospect.agentActivityFile";
    public static final String FILE_VARIABLE = "WM_AGENT_ACTIVITY_FILE";
    public static final String RUN_REQUESTED = "running";
    public static final String DISABLED = "disabled";

    public WmAgentActivitySession create() {
        return this;
    }

    public WmCurrentAgentActivity[] getCurrentAgentActivities() throws RemoteException {
        try {
            List tasks = new ArrayList();
            List lines = readLines();
            for (int i = 0; i < lines.size(); i++) {
                String[] task = parse((String) lines.get(i));
                if (task != null) {
                    tasks.add(new WmCurrentAgentActivity(Integer.parseInt(task[0]), task[1], task[2]));
                }
            }
            return (WmCurrentAgentActivity[]) tasks.toArray(new WmCurrentAgentActivity[tasks.size()]);
        } catch (IOException e) {
            throw new RemoteException("Cannot read the agent tasks of " + file(), e);
        }
    }

    /**
     * Requests a run of every enabled task of the agent type. Returns how many were requested.
     *
     * @throws IllegalStateException when the type has no task, or only disabled ones
     */
    public static int requestRun(String agentType) throws IOException {
        List lines = readLines();
        int requested = 0;
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String[] task = parse((String) lines.get(i));
            if (task != null && task[1].equalsIgnoreCase(agentType)) {
                found = true;
                if (!DISABLED.equalsIgnoreCase(task[2])) {
                    lines.set(i, task[0] + "\t" + task[1] + "\t" + RUN_REQUESTED);
                    requested++;
                }
            }
        }
        if (requested == 0) {
            throw new IllegalStateException((found ? "The " + agentType + " agent task is disabled in "
                    : "No " + agentType + " agent task in ") + file());
        }
        Files.write(file().toPath(), lines, StandardCharsets.UTF_8);
        return requested;
    }

    public static File file() {
        String name = System.getProperty(FILE_PROPERTY);
        if (name == null || name.length() == 0) {
            name = System.getenv(FILE_VARIABLE);
        }
        if (name == null || name.length() == 0) {
            return new File(URLConfigurationAdapter.getRoot().getFile(), "agent/activities.txt");
        }
        return new File(name);
    }

    private static List readLines() throws IOException {
        File file = file();
        return file.isFile() ? new ArrayList(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                : new ArrayList();
    }

    /** id, type and state of a task line; null for a blank or comment line. */
    private static String[] parse(String line) throws IOException {
        if (line.trim().length() == 0 || line.trim().startsWith("#")) {
            return null;
        }
        String[] task = line.split("\t");
        if (task.length != 3) {
            throw new IOException("Bad agent task line (id TAB type TAB state): " + line);
        }
        for (int i = 0; i < 3; i++) {
            task[i] = task[i].trim();
        }
        return task;
    }
}
