package com.fenralia.network.sign;

/**
 * The sign fields a request carries.
 */
public class SignResult {
    public String apiKey;
    public String apiSequence;
    public String time;
    public String signFuncID;
    public String signature;
}
