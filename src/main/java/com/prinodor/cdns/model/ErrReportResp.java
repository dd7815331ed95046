/*
 * Status-only reply parsed by JsonUtil; success means result equals 200.
 */
package com.prinodor.cdns.model;

public class ErrReportResp {

    public int result;

    public boolean isSuccess() {
        return result == 200;
    }
}
