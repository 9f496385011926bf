/*
 * Stand-in for the aggregation framework's Args (a host program, not rebuilt): the JSON string
 * that a plug-in hands to the token check.
 */
package com.obmebex.sdkall.entity;

public class Args {
    public String args;

    public String getArgs() {
        return args;
    }
}
