/*
 * Lifecycle contract: start() begins the work and stop() ends it.
 */
package com.fenberix.voicelive.sdk.presenter;

/**
 * 业务处理类
 * 
 */
public interface BasePresenter {
	public void start();

	public void stop();
}
