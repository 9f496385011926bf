/*
 * Stand-in for the aggregation framework's LoginResponse (a host program, not rebuilt): the answer
 * of the token check, whose data holds the args that were checked.
 */
package com.obmebex.sdkall.response;

import com.obmebex.sdkall.entity.Args;

public class LoginResponse extends Response {
    private final Args data;

    public LoginResponse(int code, String message, Args data) {
        super(code, message);
        this.data = data;
    }

    public Args getData() {
        return data;
    }
}
