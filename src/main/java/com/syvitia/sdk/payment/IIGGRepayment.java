package com.syvitia.sdk.payment;

/**
 * The game's repayment hook, registered with IGGTSHybrid.registerRepayment.
 */
public interface IIGGRepayment {
    void destroy();
}
