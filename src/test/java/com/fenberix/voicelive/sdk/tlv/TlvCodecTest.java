/*
 * Checks the room link's codec end to end. Several requests and replies are framed, joined into
 * one stream, cut at byte 7 and fed to ProxyDecoder in two reads. Each decoded signal must then
 * match its original in class, toString and msgId. A second test shows that bodies with the same
 * msgCode are told apart only by the module id the caller supplies. A third shows that a length
 * field below the header size is rejected.
 */
package com.fenberix.voicelive.sdk.tlv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.been.*;
import com.fenberix.voicelive.sdk.tcp.KeepAliveFactoryImpl;
import com.fenberix.voicelive.sdk.tcp.ProxyDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.DummySession;
import org.apache.mina.filter.codec.AbstractProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** The room link's codec: TlvCodecUtil frames decoded back by ProxyDecoder, as TcpConnection joins them. */
public class TlvCodecTest {

    @BeforeClass
    public static void store() throws Exception {
        // frame encodes through YayaVoiceLive.sTlvStore, so the classes are registered there once
        // before any test runs.
        YayaVoiceLive.sTlvStore = DefaultTlvStore.getInstance();
        TlvUtil.initialTlvStore(YayaVoiceLive.sTlvStore);
    }

    private static byte[] frame(TlvSignal signal, int msgId) {
        // Builds the header from the class's own module id and msgCode; encodeSignal, given a null
        // header, then uses this one.
        signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal), msgId));
        return TlvCodecUtil.encodeSignal(null, signal, YayaVoiceLive.sTlvStore);
    }

    /** Feeds the bytes to a ProxyDecoder in two chunks (a split packet) and returns what it wrote. */
    private static List<Object> decode(byte[] bytes, int split) throws Exception {
        final List<Object> out = new ArrayList<>();
        // flush does nothing because the test reads decoded messages straight from the output's
        // queue.
        AbstractProtocolDecoderOutput output = new AbstractProtocolDecoderOutput() {
            @Override
            public void flush(org.apache.mina.core.filterchain.IoFilter.NextFilter nextFilter,
                              org.apache.mina.core.session.IoSession session) {
            }
        };
        ProxyDecoder decoder = new ProxyDecoder();
        DummySession session = new DummySession();
        // A socket's transport fragments, so the decoder keeps a split packet for the next read.
        session.setTransportMetadata(new DefaultTransportMetadata("test", "socket", false, true,
                java.net.SocketAddress.class, org.apache.mina.core.session.IoSessionConfig.class, Object.class));
        // With split 7, the first read holds less than the 10-byte header, so nothing can be
        // decoded until the second read adds the rest.
        decoder.decode(session, IoBuffer.wrap(bytes, 0, split), output);
        decoder.decode(session, IoBuffer.wrap(bytes, split, bytes.length - split), output);
        out.addAll(output.getMessageQueue());
        return out;
    }

    @Test
    public void everyRegisteredClassRoundTripsThroughTheRoomLinkDecoder() throws Exception {
        SendMsgReq send = new SendMsgReq();
        send.setAppId("app");
        send.setRoomId("room");
        send.setUserId("u1");
        send.setMsg_type("1");
        send.setPlayload("你好");
        LoginInReq login = new LoginInReq();
        login.setRoomId("room");
        login.setUserId("u1");
        login.setRole(1);
        LoginInResp loginResp = new LoginInResp(0, "ok");
        loginResp.setAnchorOnlive(1);
        // Heartbeats, login, logout, message and user-count signals, some empty and some with
        // fields set, so both empty and filled bodies are covered.
        TlvSignal[] signals = {new HeartBeatReq(), new HeartBeatResp(), login, loginResp, new LoginOutReq(),
                new LoginOutResp(0, "bye"), send, new SendMsgResp(0, "sent"), new MsgNotice(send, "n7"),
                new QueryRoomUserCountReq(), new QueryRoomUserCountResp(3)};
        ByteArrayBuilder all = new ByteArrayBuilder();
        for (int i = 0; i < signals.length; i++) {
            // msgIds 10, 11, 12 and so on mark each frame's position, so the order after decoding
            // can be checked.
            byte[] bytes = frame(signals[i], 10 + i);
            // Bytes 2 and 3 hold the big-endian length, which must equal the full frame size
            // including the header.
            assertEquals(bytes.length, ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF));
            all.add(bytes);
        }
        // All frames arrive as one stream, so the decoder must also separate packets that come
        // back to back.
        List<Object> decoded = decode(all.bytes(), 7);
        assertEquals(signals.length, decoded.size());
        for (int i = 0; i < signals.length; i++) {
            TlvSignal back = (TlvSignal) decoded.get(i);
            assertEquals(signals[i].getClass(), back.getClass());
            // toString lists the encoded fields, so equal strings mean no field was lost or
            // altered, including the Chinese payload passing through UTF-8.
            assertEquals(signals[i].toString(), back.toString());
            assertEquals(10 + i, (int) back.getHeader().getMsgId());
        }
        // Index 1 is the HeartBeatResp and index 0 the HeartBeatReq; only the reply may count as a
        // keep-alive response.
        assertTrue(new KeepAliveFactoryImpl().isResponse(null, decoded.get(1)));
        assertFalse(new KeepAliveFactoryImpl().isResponse(null, decoded.get(0)));
    }

    @Test
    public void registMessagesShareMsgCodeWithLoginAndAreToldApartByModule() throws Exception {
        RegistReq req = new RegistReq("app", "room", "u1", "0", "nick", "ext");
        byte[] bytes = frame(req, 5);
        // The body starts right after the 10-byte header.
        byte[] body = java.util.Arrays.copyOfRange(bytes, 10, bytes.length);
        TlvAccessHeader header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, bytes, DefaultTlvStore.getInstance());
        assertEquals(1, (int) header.getVersion());
        // The module id is not on the wire, so the decoded header keeps 0 until the caller sets
        // it.
        assertEquals(0, (int) header.getModuleId());
        header.setModuleId(2);
        assertEquals(req.toString(), TlvCodecUtil.decodeTlvSignal(header, body, DefaultTlvStore.getInstance()).toString());

        RegistResp resp = new RegistResp();
        resp.setRoom_port("9000");
        byte[] respBody = java.util.Arrays.copyOfRange(frame(resp, 6), 10, frame(resp, 6).length);
        // Same body and msgCode 2: module 2 yields RegistResp while module 0 yields LoginInResp.
        assertTrue(TlvCodecUtil.decodeTlvSignal(2, 2, respBody, DefaultTlvStore.getInstance()) instanceof RegistResp);
        assertTrue(TlvCodecUtil.decodeTlvSignal(0, 2, respBody, DefaultTlvStore.getInstance()) instanceof LoginInResp);
        // No registered class uses msgCode 99, so decoding returns null instead of throwing.
        assertNull(TlvCodecUtil.decodeTlvSignal(0, 99, respBody, DefaultTlvStore.getInstance()));
    }

    @Test(expected = ProtocolDecoderException.class)
    public void aLengthShorterThanTheHeaderIsRefused() throws Exception {
        byte[] bytes = frame(new HeartBeatReq(), 1);
        // Byte 3 is the low byte of the length; setting it to 4 claims a frame shorter than the
        // header, which the decoder must refuse.
        bytes[3] = 4;
        // split equals the length, so the whole frame arrives in the first read and the second
        // read is empty.
        decode(bytes, bytes.length);
    }

    /**
     * Appends frames back to back into one byte stream.
     */
    private static class ByteArrayBuilder {
        private final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        void add(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
