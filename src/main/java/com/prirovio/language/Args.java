/*
 * Holds command-line options read by args4j, with each option name bound to a String field whose
 * initial value stays when the option is absent. Every value, the debug flag and port included, is
 * kept as text.
 */
package com.prirovio.language;

import java.io.File;

import org.kohsuke.args4j.Option;

/**
 * command line arguments
 */
public class Args {

    /**
     * Defaults to a "configuration" folder under the working directory taken from the user.dir
     * system property.
     */
    @Option(name = "-data")
    private String data = System.getProperty("user.dir") + File.separatorChar + "configuration";

    /**
     * The string "false", not a boolean; callers must compare or parse the text.
     */
    @Option(name = "-debug")
    private String debug = "false";

    @Option(name = "-installDir")
    private String installDir = "";

    @Option(name = "-applicationPath")
    private String applicationPath = "";

    /**
     * The host port defaults to the text "9292".
     */
    @Option(name = "-hostPort")
    private String hostPort = "9292";

    @Option(name = "-pid")
    private String hostPid = "";

    public String getApplicationPath() {
        return applicationPath;
    }

    public String getHostPort() {
        return hostPort;
    }

    public void setHostPort(String hostPort) {
        this.hostPort = hostPort;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    public String getHostPid() {
        return hostPid;
    }

    public void setHostPid(String hostPid) {
        this.hostPid = hostPid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

}
