/*
 * An empty class with no fields or methods, so instances carry no data.
 */
package com.fenberix.voicelive.sdk.event;

public class CheckReqTimeoutEvent {
}
