/*
 * Saves and returns the host list used for the self lookup.
 */
package com.prinodor.cdn;

import java.util.List;

public interface CdnStore {

	public void setCdnHosts(List<String> cdnHosts);

	List<String> getCdnHosts();

}
