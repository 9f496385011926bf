/*
 * Stand-in for the aggregation framework's CallbackInfo (a host program, not rebuilt): the login
 * result that a plug-in reports.
 */
package com.obmebex.sdkall.entity;

public class CallbackInfo {
    public String userId;
    public String platformUserId;
}
