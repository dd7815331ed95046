/*
 * Gives MINA's codec filter a new ProxyDecoder and ProxyEncoder on each call, so each decoder
 * keeps its own header state.
 */
package com.fenberix.voicelive.sdk.tcp;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * bytebuffer和java对象相互转换
 * 
 */
public class ProxyCoderFactory implements ProtocolCodecFactory {

	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return new ProxyDecoder();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return new ProxyEncoder();
	}
}
