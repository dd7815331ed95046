/*
 * Persistence contract for the library's own list of CDN hosts.
 */
package com.prinodor.cdns;

import java.util.List;

/**
 * CDN持久化接口
 */
public interface CdnStore {
    public void setCdnHosts(List<String> cdnHosts);
    public List<String> getCdnHosts();
}
