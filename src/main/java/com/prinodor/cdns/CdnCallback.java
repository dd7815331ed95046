/*
 * Adds to OkHttp's Callback a notice fired once the host list is used up.
 */
package com.prinodor.cdns;

import okhttp3.Callback;

public interface CdnCallback extends  Callback{
    public void onAllHostsFailure();
}
