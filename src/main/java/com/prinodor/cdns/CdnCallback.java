package com.prinodor.cdns;

import com.fenberix.okhttp.Callback;

public interface CdnCallback extends  Callback{
    public void onAllHostsFailure();
}
