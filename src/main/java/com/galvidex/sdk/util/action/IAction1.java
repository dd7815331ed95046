/*
 * Callback taking one string; doPostSync delivers the response body through it.
 */
package com.galvidex.sdk.util.action;

public interface IAction1 {
    void action(String result);
}
