/*
 * Stand-in for the aggregation framework's Constants (a host program, not rebuilt): the switches
 * and channel that QYRequest sets.
 */
package com.obmebex.sdkall.constants;

public class Constants {
    public static String channel;
    private static final Constants instance = new Constants();
    private boolean debug;
    private boolean logFlag;

    public static Constants getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLogFalg(boolean logFlag) {
        this.logFlag = logFlag;
    }
}
