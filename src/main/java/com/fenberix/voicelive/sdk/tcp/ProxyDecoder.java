/*
 * Splits the inbound TCP byte stream into frames. A fixed-size header carries the total packet
 * length; once that many bytes are buffered, the body is decoded into a TlvSignal, given a copy of
 * the header, and passed on to the handler. MINA's cumulative decoder keeps unread bytes between
 * reads and calls doDecode again while it returns true with data left, so one read can yield
 * several frames and a partial frame waits for more data.
 */
package com.fenberix.voicelive.sdk.tcp;

import android.util.Log;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.tlv.TlvAccessHeader;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.util.TimeoutUtil;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class ProxyDecoder extends CumulativeProtocolDecoder {
    /**
     * 1、TLV协议在codec out已经完成了封装，在in从在断粘包问题
     * 2、此处实现对无线客户端断粘包处理
     * 3、处理完后可继续做解密、解析等操作
     */
    private static final String TAG = ProxyDecoder.class.getSimpleName();
    // 协议头长度
    private static final int HEADER_LEN = TlvAccessHeader.HEADER_LENGTH;
    /**
     * Header of the frame being decoded; it is reset to null after each complete frame, whether or
     * not its body could be decoded.
     */
    private TlvAccessHeader header = null;

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        Log.d(TAG, "doDecode");
        if (in.remaining() < HEADER_LEN) {
            return false;
        } else {
            in.mark();// 标记当前position的快照标记mark，等于postion的位置，没有数据是-1
            // 先获取10个字节数据的头部协议
            byte[] bytes = new byte[HEADER_LEN];
            in.get(bytes, 0, bytes.length);
            // 解析对象头
            header = TlvCodecUtil.decodeHeader(TlvAccessHeader.class, bytes, YayaVoiceLive.sTlvStore);
            // 解析包长度
            int bodyLen = header.getLength().intValue() - HEADER_LEN;
            if (bodyLen < 0) {
                Log.w(TAG, "invalid packet length. header=" + header.toString());
                this.header = null;
                session.close(true);
                throw new ProtocolDecoderException("invalid packet length: " + bodyLen);
            }
            if (in.remaining() < bodyLen) {
                in.reset();// 如果Body不完整，恢复position位置到操作前，进入下一轮
                return false;
            } else {
                bytes = new byte[bodyLen];
                in.get(bytes);
                // 根据协议头中的模块代码和消息代码解析消息体
                TlvSignal tlvSignal = TlvCodecUtil.decodeTlvSignal(header, bytes, YayaVoiceLive.sTlvStore);
                // The signal gets its own header object, so clearing this.header for the next
                // frame leaves it intact. Removing the message id's timeout entry stops the
                // timeout sweep from posting a fallback for a request that already got its reply.
                if (tlvSignal != null) {
                	TlvAccessHeader header = new TlvAccessHeader();
                    header.setVersion(this.header.getVersion());
                    header.setModuleId(this.header.getModuleId());
                    header.setMsgCode(this.header.getMsgCode());
                    header.setEncrypted(this.header.getEncrypted());
                    header.setMsgId(this.header.getMsgId());
                    header.setLength(this.header.getLength());
                    tlvSignal.setHeader(header);// 消息头
                    TimeoutUtil.removeTimeoutEvent(this.header.getMsgId().byteValue());
                    out.write(tlvSignal);
                    this.header = null;
                } else {
                	// 进入该分支，说明当前消息没有实现
                    Log.w(TAG, "tlvSignal isn't implement. msgCode=" + header.toString());
                    this.header = null;//处理完清空这个对象
                }
                return true;
            }
        }
    }
}
