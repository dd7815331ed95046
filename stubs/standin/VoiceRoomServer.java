/*
 * Stand-in for the voice-room servers (not reachable here), speaking the SDK's TLV wire format
 * through the project's own codec. HTTP: POST /index with a RegistReq answers a RegistResp with a
 * new token, an rtmp url and this server's TCP host and port; an empty user id is refused with
 * status 400. TCP: LoginInReq joins the room (anchorOnlive 0 when a speaker, role 1, is in it,
 * else 1), LoginOutReq leaves it, SendMsgReq is answered and sent to every member of the room as
 * a MsgNotice with a new msgId, QueryRoomUserCountReq gets the member count, HeartBeatReq gets a
 * HeartBeatResp. Every reply carries the request's msgId.
 */
package standin;

import com.fenberix.voicelive.sdk.been.HeartBeatReq;
import com.fenberix.voicelive.sdk.been.HeartBeatResp;
import com.fenberix.voicelive.sdk.been.LoginInReq;
import com.fenberix.voicelive.sdk.been.LoginInResp;
import com.fenberix.voicelive.sdk.been.LoginOutReq;
import com.fenberix.voicelive.sdk.been.LoginOutResp;
import com.fenberix.voicelive.sdk.been.MsgNotice;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountReq;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountResp;
import com.fenberix.voicelive.sdk.been.RegistReq;
import com.fenberix.voicelive.sdk.been.RegistResp;
import com.fenberix.voicelive.sdk.been.SendMsgReq;
import com.fenberix.voicelive.sdk.been.SendMsgResp;
import com.fenberix.voicelive.sdk.tlv.DefaultTlvStore;
import com.fenberix.voicelive.sdk.tlv.TlvAccessHeader;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceRoomServer {
    private final HttpServer http;
    private final ServerSocket tcp;
    private final List<Member> members = new CopyOnWriteArrayList<>();
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private final AtomicInteger noticeIds = new AtomicInteger();
    private volatile boolean silent;

    private static class Member {
        final Socket socket;
        final String roomId;
        final String userId;
        final int role;

        Member(Socket socket, String roomId, String userId, int role) {
            this.socket = socket;
            this.roomId = roomId;
            this.userId = userId;
            this.role = role;
        }
    }

    public VoiceRoomServer(int httpPort) throws Exception {
        TlvUtil.initialTlvStore(DefaultTlvStore.getInstance());
        tcp = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/index", exchange -> {
            byte[] reply = null;
            try {
                byte[] data = readAll(exchange.getRequestBody());
                TlvAccessHeader header = readHeader(data);
                header.setModuleId(TlvUtil.getModuleId(RegistReq.class));
                byte[] body = new byte[data.length - TlvAccessHeader.HEADER_LENGTH];
                System.arraycopy(data, TlvAccessHeader.HEADER_LENGTH, body, 0, body.length);
                TlvSignal signal = TlvCodecUtil.decodeTlvSignal(header, body, DefaultTlvStore.getInstance());
                if (signal instanceof RegistReq && !isEmpty(((RegistReq) signal).getUserId())) {
                    RegistReq req = (RegistReq) signal;
                    RegistResp resp = new RegistResp();
                    resp.setResult(0);
                    resp.setMsg("ok");
                    resp.setToken(UUID.randomUUID().toString());
                    resp.setRtmp_server("rtmp://127.0.0.1/live/" + req.getRoomId());
                    resp.setRoom_server("127.0.0.1");
                    resp.setRoom_port(String.valueOf(tcp.getLocalPort()));
                    reply = encode(resp, header.getMsgId());
                }
            } catch (Exception e) {
                reply = null;
            }
            exchange.sendResponseHeaders(reply == null ? 400 : 200, reply == null ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (reply != null) {
                    out.write(reply);
                }
            }
        });
        http.start();
        Thread acceptor = new Thread(this::acceptLoop, "VoiceRoomServer-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** How many members are in rooms, and how many links are open. */
    public int members() {
        return members.size();
    }

    public int links() {
        return links.size();
    }

    /** While silent, requests on the room link get no reply. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Closes every room link, as a server restart would. */
    public void dropLinks() throws IOException {
        for (Socket socket : links) {
            socket.close();
        }
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
        dropLinks();
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                links.add(socket);
                Thread reader = new Thread(() -> serve(socket), "VoiceRoomServer-link");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                TlvSignal signal = readFrame(in);
                if (signal != null && !silent) {
                    answer(socket, signal);
                }
            }
        } catch (Exception e) {
            // link closed
        } finally {
            links.remove(socket);
            for (Member member : members) {
                if (member.socket == socket) {
                    members.remove(member);
                }
            }
        }
    }

    private void answer(Socket socket, TlvSignal signal) throws IOException {
        int msgId = signal.getHeader().getMsgId();
        if (signal instanceof HeartBeatReq) {
            send(socket, encode(new HeartBeatResp(), msgId));
        } else if (signal instanceof LoginInReq) {
            LoginInReq req = (LoginInReq) signal;
            leave(socket, req.getRoomId(), req.getUserId());
            members.add(new Member(socket, req.getRoomId(), req.getUserId(), req.getRole()));
            boolean speaker = false;
            for (Member member : members) {
                speaker |= member.roomId.equals(req.getRoomId()) && member.role == 1;
            }
            LoginInResp resp = new LoginInResp(0, "ok");
            resp.setAnchorOnlive(speaker ? 0 : 1);
            send(socket, encode(resp, msgId));
        } else if (signal instanceof LoginOutReq) {
            LoginOutReq req = (LoginOutReq) signal;
            leave(socket, req.getRoomId(), req.getUserId());
            send(socket, encode(new LoginOutResp(0, "ok"), msgId));
        } else if (signal instanceof SendMsgReq) {
            SendMsgReq req = (SendMsgReq) signal;
            send(socket, encode(new SendMsgResp(0, "ok"), msgId));
            byte[] notice = encode(new MsgNotice(req, "n" + noticeIds.incrementAndGet()), msgId);
            for (Member member : members) {
                if (member.roomId.equals(req.getRoomId())) {
                    send(member.socket, notice);
                }
            }
        } else if (signal instanceof QueryRoomUserCountReq) {
            String roomId = ((QueryRoomUserCountReq) signal).getRoomId();
            long count = 0;
            for (Member member : members) {
                count += member.roomId.equals(roomId) ? 1 : 0;
            }
            send(socket, encode(new QueryRoomUserCountResp(count), msgId));
        }
    }

    private void leave(Socket socket, String roomId, String userId) {
        for (Member member : members) {
            if (member.socket == socket || (member.roomId.equals(roomId) && member.userId.equals(userId))) {
                members.remove(member);
            }
        }
    }

    private static void send(Socket socket, byte[] frame) throws IOException {
        synchronized (socket) {
            socket.getOutputStream().write(frame);
            socket.getOutputStream().flush();
        }
    }

    /** Encodes a reply whose header carries msgId. */
    public static byte[] encode(TlvSignal signal, int msgId) {
        signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal), msgId));
        return TlvCodecUtil.encodeSignal(null, signal, DefaultTlvStore.getInstance());
    }

    /** Reads one TLV frame of the room link (module 0 and the module-free heartbeat reply). */
    public static TlvSignal readFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[TlvAccessHeader.HEADER_LENGTH];
        in.readFully(head);
        TlvAccessHeader header = readHeader(head);
        byte[] body = new byte[header.getLength() - TlvAccessHeader.HEADER_LENGTH];
        in.readFully(body);
        TlvSignal signal = TlvCodecUtil.decodeTlvSignal(header, body, DefaultTlvStore.getInstance());
        if (signal != null) {
            signal.setHeader(header);
        }
        return signal;
    }

    private static TlvAccessHeader readHeader(byte[] data) throws Exception {
        return TlvCodecUtil.decodeHeader(TlvAccessHeader.class, data, DefaultTlvStore.getInstance());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
