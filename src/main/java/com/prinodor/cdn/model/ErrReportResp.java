/*
 * Reply to an error report; success means the parsed result equals 200.
 */
package com.prinodor.cdn.model;

/**
 * 上报cdn失败的异常信息 响应
 *
 */
public class ErrReportResp {
    // 结果
    public int result;

    public boolean isSuccess() {
        return result == 200;
    }
}
