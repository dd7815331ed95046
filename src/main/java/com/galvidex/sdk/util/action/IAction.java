/*
 * Callback with no arguments; QzSdkManager.exit hands one to ZipUtils.stopDecompression.
 */
package com.galvidex.sdk.util.action;

public interface IAction {
    void action();
}
