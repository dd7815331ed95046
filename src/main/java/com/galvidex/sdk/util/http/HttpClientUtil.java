/*
 * Declares a class with no fields, methods or other declared members.
 */
package com.galvidex.sdk.util.http;

public class HttpClientUtil {

}
