/*
 * Stand-in for the aggregation framework's ChargeResult (a host program, not rebuilt): the order
 * that the host made for a payment.
 */
package com.obmebex.sdkall.entity;

public class ChargeResult {
    public String orderId;
    public String goodsDesc;
}
