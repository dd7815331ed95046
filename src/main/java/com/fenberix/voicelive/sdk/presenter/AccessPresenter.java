/*
 * Bridges the event bus and a TCP connection. After start() registers it, each posted TlvReqSignal
 * is written to the socket. Each CheckReqTimeoutEvent sweeps TimeoutUtil's pending requests and
 * posts a fallback object for every one past its deadline. Replies that arrive in time are removed
 * from that table by the decoder, so only unanswered requests reach the sweep. stop() unregisters
 * it.
 */
package com.fenberix.voicelive.sdk.presenter;

import com.fenberix.voicelive.sdk.event.CheckReqTimeoutEvent;
import com.fenberix.voicelive.sdk.event.TimeoutEvent;
import com.fenberix.voicelive.sdk.tcp.TcpConnection;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.util.LogUtil;
import com.fenberix.voicelive.sdk.util.TimeoutUtil;

import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccessPresenter implements BasePresenter {

	private static final String TAG = "AccessPresenter";
	private TcpConnection mTcpConnection;

	public AccessPresenter(TcpConnection tcpConnection){
		this.mTcpConnection = tcpConnection;
	}

	@Override
	public void start() {
		LogUtil.d(TAG, "start...");
		EventBus.getDefault().register(this);
	}

	@Override
	public void stop() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * ASYNC runs the write on a bus pool thread, so its blocking wait of up to several seconds
	 * doesn't hold up the poster.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void sendReq(TlvReqSignal req) {
		LogUtil.d(TAG, "send request:" + req.toString());
		if (mTcpConnection != null){
			mTcpConnection.write(req);
		}
	}

	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void onCheckReqTimeoutEvent(CheckReqTimeoutEvent event) {
		// 确定每个请求是否超时
		Set<Map.Entry<Byte, TimeoutEvent>> set = TimeoutUtil.getAllTimeout();
		if (set != null && set.size() > 0) {
			long currentTimeMillis = System.currentTimeMillis();
			for (Map.Entry<Byte, TimeoutEvent> entry : set) {
				TimeoutEvent timeoutEvent = entry.getValue();
				// Expiry is inclusive: an entry with expireTime 5000 is due when currentTimeMillis
				// reaches 5000, and its default object is posted in place of a reply.
				if (currentTimeMillis >= timeoutEvent.getExpireTime()) {
					TimeoutUtil.removeTimeoutEvent(timeoutEvent.getMsgId());
					EventBus.getDefault().post(timeoutEvent.getDefaultObject());
				}
			}
		}
		TimeoutUtil.finish();
	}
}
