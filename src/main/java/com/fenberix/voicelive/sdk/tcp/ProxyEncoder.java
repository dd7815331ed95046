/*
 * Wraps each outgoing byte array, already TLV-encoded upstream, in a buffer and writes it straight
 * to the session; any other message type fails the cast.
 */
package com.fenberix.voicelive.sdk.tcp;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class ProxyEncoder implements ProtocolEncoder {
	
	@Override
	public void encode(IoSession session, Object msg, ProtocolEncoderOutput out) throws Exception {
		byte[] datas = (byte[]) msg;//can throw ClassCastException
		// 创建一个bytebuffer
		IoBuffer buffer = IoBuffer.allocate(datas.length + 1);
		buffer.setAutoExpand(true);// 设置成可扩展长度
		buffer.put(datas);
		// flip sets the limit to the bytes just written and rewinds, so exactly the array's bytes
		// are sent.
		buffer.flip();
		out.write(buffer);//写协议
		out.flush();//flush管道
		buffer.free();
	}

	@Override
	public void dispose(IoSession session) throws Exception {
	}
}
