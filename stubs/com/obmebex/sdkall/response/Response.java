/*
 * Stand-in for the aggregation framework's Response (a host program, not rebuilt): code and
 * message of an answer from the aggregator's server.
 */
package com.obmebex.sdkall.response;

public class Response {
    private final int code;
    private final String message;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
