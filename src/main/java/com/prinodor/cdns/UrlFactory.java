/*
 * Builds the full request URL for a bare host name.
 */
package com.prinodor.cdns;

public interface UrlFactory {
    public String createUrl(String host);
}
