/*
 * Runs the client's single TCP link on its own thread: run() resolves the configured host, then
 * blocks in connect() until a session opens or close(false) is called. Outbound requests go
 * through write() as TLV bytes, and inbound frames are decoded by the codec filter and posted to
 * the event bus by the inner handler. When a session closes, the handler starts a separate thread
 * that retries every 5 seconds while mIsReconnect stays true. close(false) is the call that stops
 * both loops.
 */
package com.fenberix.voicelive.sdk.tcp;

import android.text.TextUtils;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.been.SendMsgReq;
import com.fenberix.voicelive.sdk.been.SendMsgResp;
import com.fenberix.voicelive.sdk.config.SysConfigFactory;
import com.fenberix.voicelive.sdk.event.TcpConnectEvent;
import com.fenberix.voicelive.sdk.event.TcpReconnectEvent;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.util.LogUtil;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.security.AccessControlException;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.logging.LogLevel;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.SocketConnector;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.greenrobot.eventbus.EventBus;

/**
 * tcp通讯类
 *
 */
public class TcpConnection extends Thread {

    private static final String TAG = "TcpConnection";

    public static String secretKey;
    private SocketConnector mSocketConnector = null;
    /**
     * Replaced by the connect loop and by each reconnect thread; it is null until the first
     * attempt returns a session.
     */
    private IoSession mIoSession = null;
    private String mHost;
    /**
     * Kept as text and parsed on every attempt; a non-numeric port throws inside the loop, where
     * it is caught and retried.
     */
    private String mPort;
    private static final int IDLE_TIMEOUT_SECONDS = 60;
    private static final int HEART_TIMEOUT_SECONDS = 10;
    private static final int HEART_INTERVAL_TIME = 30;
    /**
     * 10000 ms bounds each connect attempt, and write() waits half of it, 5000 ms, for a send to
     * finish.
     */
    private static final int REQ_TIMEOUT_MILL_SECONDS = 10 * 1000;
    private static final int MAX_BUFFER_SIZE = 8192;
    /**
     * volatile because close() writes it from another thread while the connect loop and the
     * reconnect thread read it.
     */
    private volatile boolean mIsReconnect = true;
    private InetSocketAddress mInetSocketAddress;

    static {
        // Asks Java's resolver to prefer IPv4 results; if a security manager refuses, the default
        // stays.
        try {
            System.setProperty("java.net.preferIPv6Addresses", "false");
        } catch (AccessControlException e) {
            // a runtime exception when running in the applet sandbox.
        }
    }

    public TcpConnection() {
        mHost = SysConfigFactory.getInstance().getTcpAddress();
        mPort = SysConfigFactory.getInstance().getTcpPort();
        LogUtil.d(TAG, "host:" + mHost + " port:" + mPort);
    }

    /**
     * Literal IPv4 or IPv6 text is returned unchanged. Anything else goes through a blocking DNS
     * lookup that gives the address text, or null if the name can't be resolved. A null host
     * throws NullPointerException from split.
     */
    public static String GetInetAddress(String host) {
        String IPAddress = null;
        if (checkIsIpv4(host) || checkIsIpv6(host)) {
            IPAddress = host;
        } else {
            InetAddress inetAddress = null;
            try {
                inetAddress = InetAddress.getByName(host);
                IPAddress = inetAddress.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                IPAddress = null;
            }
        }
        return IPAddress;
    }

    // 检验字符串是否是ipv4地址
    private static boolean checkIsIpv4(String host) {
        String[] tmpipv4values = host.split("\\.");
        if (tmpipv4values.length != 4) {
            return false;
        } else {

            for (String str : tmpipv4values) {
                if (TextUtils.isDigitsOnly(str)) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    // 检验字符串是否是ipv6地址
    private static boolean checkIsIpv6(String host) {
        // Counts colon-separated parts: 'fe80::1:2:3' gives five and passes, while '::1' gives
        // three and falls through to the DNS lookup, which still accepts it as a literal.
        String[] tmpipv6values = host.split(":");
        if (tmpipv6values.length <= 4) {
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        String ip = GetInetAddress(mHost);
        if (ip != null && !ip.trim().equals("")) {
            mHost = ip;
        }
        LogUtil.d(TAG, "ip:" + ip);
        connect();
    }

    /**
     * 连接
     */
    public void connect() {
        // Builds a fresh connector on each call. Its settings, filters and handler apply to every
        // session it opens, including those from the reconnect thread, which reuses it.
        mSocketConnector = new NioSocketConnector();
        mSocketConnector.setConnectTimeoutMillis(REQ_TIMEOUT_MILL_SECONDS);
        mSocketConnector.getSessionConfig().setReceiveBufferSize(MAX_BUFFER_SIZE);
        mSocketConnector.getSessionConfig().setSendBufferSize(MAX_BUFFER_SIZE);
        mSocketConnector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, IDLE_TIMEOUT_SECONDS);
        mSocketConnector.getSessionConfig().setKeepAlive(true);
        mSocketConnector.getSessionConfig().setReaderIdleTime(5);
        mSocketConnector.getSessionConfig().setTcpNoDelay(true);
        // The codec goes in before the heartbeat filter, so heartbeat requests pass through
        // ProxyEncoder on the way out.
        ProtocolCodecFilter protocolCodecFilter = new ProtocolCodecFilter(new ProxyCoderFactory());
        mSocketConnector.getFilterChain().addLast("codec", protocolCodecFilter);

        // 创建心跳消息监控
        KeepAliveFactoryImpl keepAliveFactory = new KeepAliveFactoryImpl();
        // 创建IdleStatusChecker链接的检测器,参数1：生成心跳类;参数2：SessionCloser关闭检测通道
        KeepAliveFilter heartbeatHandler = new KeepAliveFilter(keepAliveFactory, IdleStatus.BOTH_IDLE,
                KeepAliveRequestTimeoutHandler.CLOSE);
        heartbeatHandler.setForwardEvent(false);// 关闭事件传递
        heartbeatHandler.setRequestInterval(HEART_INTERVAL_TIME); // 发送心跳包间隔为30秒
        // If no HeartBeatResp arrives within 10 seconds of a heartbeat, the CLOSE handler ends the
        // session, which starts the reconnect path in sessionClosed.
        heartbeatHandler.setRequestTimeout(HEART_TIMEOUT_SECONDS);
        mSocketConnector.getFilterChain().addLast("heartbeat", heartbeatHandler);

        // LoggingFilter
        LoggingFilter filter = new LoggingFilter();
        filter.setSessionClosedLogLevel(LogLevel.NONE);
        filter.setSessionCreatedLogLevel(LogLevel.NONE);
        filter.setSessionOpenedLogLevel(LogLevel.NONE);
        filter.setMessageReceivedLogLevel(LogLevel.NONE);
        filter.setMessageSentLogLevel(LogLevel.NONE);
        // The handler must be set before the first connect, or MINA's connector refuses to
        // connect.
        mSocketConnector.setHandler(new ProxyIoHanderAdapter());
        // Ends once close(false) has been called, whether or not a connect ever succeeded.
        while (mIsReconnect) {
            try {
                mInetSocketAddress = new InetSocketAddress(mHost, Integer.parseInt(mPort));
                ConnectFuture future = mSocketConnector.connect(mInetSocketAddress);
                LogUtil.d(TAG, "正在连接 host：" + mHost + " port:" + mPort);
                future.awaitUninterruptibly();
                // A failed connect surfaces when getSession() throws on the completed future. The
                // catch then rereads the config and sleeps 5 seconds before the next try. An
                // interrupt during that sleep is only printed, so the loop keeps going until
                // mIsReconnect turns false.
                mIoSession = future.getSession();
                if (mIoSession.isConnected()) {
                    LogUtil.d(TAG, "连接成功 host：" + mHost + " port:" + mPort);
                    break;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "连接异常 host：" + mHost + " port:" + mPort);
                mHost = SysConfigFactory.getInstance().getTcpAddress();
                mPort = SysConfigFactory.getInstance().getTcpPort();
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送请求，连接未建立时不发送
     */
    public void write(TlvReqSignal req) {
        if (req != null) {
            LogUtil.d(TAG, "write req: " + req.toString());
            try {
                // Requests made while disconnected are dropped without any notice, even for
                // SendMsgReq.
                if (mIoSession == null || !mIoSession.isConnected()) {
                    return;
                }
                byte[] bytes = TlvCodecUtil.encodeSignal(null, req, YayaVoiceLive.sTlvStore);
                WriteFuture future = mIoSession.write(bytes);
                // A send that isn't confirmed within 5000 ms counts as failed, even if it
                // completes later.
                future.awaitUninterruptibly(REQ_TIMEOUT_MILL_SECONDS / 2);
                if (future.isWritten()) {
                    LogUtil.d(TAG, "发送成功");
                    // Only SendMsgReq gets a local reply: a SendMsgResp with result 0 on success
                    // or -1 on failure. It reports the socket write, not an answer from the
                    // server.
                    if (req instanceof SendMsgReq) {
                        SendMsgResp sendMsgResp = new SendMsgResp();
                        sendMsgResp.setResult(0);
                        sendMsgResp.setMsg("消息发送成功");
                        EventBus.getDefault().post(sendMsgResp);
                    }
                } else {
                    LogUtil.d(TAG, "发送失败处理");
                    if (req instanceof SendMsgReq) {
                        SendMsgResp sendMsgResp = new SendMsgResp();
                        sendMsgResp.setResult(-1);
                        sendMsgResp.setMsg("消息发送失败");
                        EventBus.getDefault().post(sendMsgResp);
                    }
                }
            } catch (Exception e) {
                // Encoding and session errors are printed and swallowed; the caller gets nothing
                // back.
                e.printStackTrace();
            }
        } else {
            LogUtil.d(TAG, "Tcp_write Req null");
        }
    }

    public boolean isConnection() {
        // Precondition: a connect attempt must already have stored a session, since mIoSession
        // starts as null.
        return mIoSession.isConnected();
    }

    /**
     * 关闭连接
     */
    public void close(boolean isReconnect) {
        // The flag is set before closing so that the reconnect thread the close triggers sees the
        // final value. With false that thread exits at once; with true, close(true) acts as a
        // forced reconnect.
        mIsReconnect = isReconnect;
        if (mSocketConnector != null && mIoSession != null) {
            mIoSession.close(true);
            mIoSession.getCloseFuture().awaitUninterruptibly();// 阻塞直到连接关闭
        }
        // Also before the first connect has succeeded, so the connect loop can't open a link later.
        if (!isReconnect) {
            if (mSocketConnector != null) {
                mSocketConnector.dispose();
            }
        }
    }

    /**
     * 消息响应处理
     *
     */
    public class ProxyIoHanderAdapter extends IoHandlerAdapter {

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            LogUtil.d(TAG, "session opened");
            // Fires for every opened session, reconnects included, so a reconnect yields both this
            // event and TcpReconnectEvent.
            EventBus.getDefault().post(new TcpConnectEvent(0));
        }

        /**
         * session关闭重连
         */
        @Override
        public void sessionClosed(IoSession session) throws Exception {
            LogUtil.d(TAG, "session closed");
            // MINA refuses to wait for a connect on its I/O thread, which runs this handler, so
            // the reconnect runs on a thread of its own.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mIsReconnect) {
                        try {
                            LogUtil.d(TAG, "重连...");
                            // 每次重连前等待5秒
                            Thread.sleep(5 * 1000);
                            // Each try first waits 5 seconds, so even the first reconnect starts 5
                            // seconds after the close.
                            mInetSocketAddress = new InetSocketAddress(mHost, Integer.parseInt(mPort));
                            ConnectFuture future = mSocketConnector.connect(mInetSocketAddress);
                            future.awaitUninterruptibly();
                            mIoSession = future.getSession();
                            if (mIoSession.isConnected()) {
                                String remoteaddress = mIoSession.getServiceAddress().toString();
                                mHost = remoteaddress.substring(1, remoteaddress.indexOf(":"));
                                LogUtil.d(TAG, "重连成功 host:" + mHost);
                                EventBus.getDefault().post(new TcpReconnectEvent(0));
                                break;
                            }
                        } catch (Exception e) {
                            // Only the host is reloaded from config here; the port stays as it
                            // was.
                            mHost = SysConfigFactory.getInstance().getTcpAddress();
                            e.printStackTrace();
                        }
                    }
                }
            }, "TcpReconnect").start();
        }

        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            // The decoder emits only TlvSignal objects, and the bus delivers each one to
            // subscribers registered for its class or a supertype.
            LogUtil.d(TAG, "receive response:" + message.toString());
            // 发生异常后需要排查解码与业务代码
            EventBus.getDefault().post((TlvSignal) message);
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
            // MINA's adapter only logs the error; this method doesn't close the session.
            super.exceptionCaught(session, cause);
            LogUtil.d(TAG, "Tcp_exceptionCaught" + cause.getMessage());
        }
    }
}
