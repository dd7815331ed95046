/*
 * Turns signals into framed bytes and back by reflection over annotated fields. encodeSignal fills
 * in the header's length, writes the header fields in index order and appends the body.
 * encodeTlvSignal produces a body by walking the store's tag-ordered field map. decodeHeader fills
 * a header class from the front of a frame. decodeTlvSignal looks up a class by module id and
 * msgCode, creates an instance and fills the fields whose tags it knows. toBytes and read are the
 * value conversions shared by both directions.
 */
package com.fenberix.voicelive.sdk.tlv;

import com.fenberix.voicelive.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <p>Description: Tlv编解码</p>
 * A packet is the 10-byte header (the TlvHeaderField fields in index order, big-endian) and a
 * body of one entry per non-null TlvSignalField in tag order: tag (1 byte), value length
 * (2 bytes, unsigned) and the value (int 4, long 8, short 2, byte and boolean 1 byte, String
 * UTF-8).
 */
public class TlvCodecUtil {

	private static final String TAG = "TlvCodecUtil";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * <p>Description: 编码整个数据包；header为null时使用信令自带的消息头。失败返回null</p>
	 */
	public static byte[] encodeSignal(TlvAccessHeader header, TlvSignal tlvSignal, TlvStore tlvStore) {
		try {
			// A caller passing null must have set the signal's own header first; otherwise the
			// failure is caught below and null is returned.
			if (header == null) {
				header = tlvSignal.getHeader();
			}
			byte[] body = TlvUtil.encodeTlvSignalBody(tlvSignal, tlvStore);
			// The length counts the header too, so a 20-byte body gives 30. It is set before the
			// header fields are written so that the frame carries it.
			header.setLength(TlvAccessHeader.HEADER_LENGTH + body.length);
			ByteBuffer buffer = ByteBuffer.allocate(TlvAccessHeader.HEADER_LENGTH + body.length);
			// Header fields go out in ascending index order, the same order decodeHeader reads
			// them back in.
			for (Field field : headerFields(header.getClass())) {
				buffer.put(toBytes(field.get(header)));
			}
			buffer.put(body);
			return buffer.array();
		} catch (Exception e) {
			// Any failure, including an unsupported type from toBytes, is logged and reported as
			// null rather than thrown.
			LogUtil.e(TAG, "encodeSignal " + tlvSignal + ": " + e);
			return null;
		}
	}

	/**
	 * <p>Description: 编码消息体</p>
	 */
	public static byte[] encodeTlvSignal(TlvSignal tlvSignal, Map<Integer, Field> fieldMeta, TlvStore tlvStore)
			throws Exception {
		if (fieldMeta == null) {
			throw new IllegalStateException("not registered: " + tlvSignal.getClass().getName());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<Integer, Field> entry : fieldMeta.entrySet()) {
			Object value = entry.getValue().get(tlvSignal);
			// Only null reference fields are skipped; primitive fields come back boxed and never
			// null, so they are always written, even at 0 or -1.
			if (value == null) {
				continue;
			}
			byte[] bytes = toBytes(value);
			// write(int) keeps only the low 8 bits: the tag takes one byte and the length is sent
			// high byte then low byte. A 6-byte UTF-8 string under tag 5 becomes 05 00 06 followed
			// by the six bytes.
			out.write(entry.getKey());
			out.write(bytes.length >> 8);
			out.write(bytes.length);
			out.write(bytes);
		}
		return out.toByteArray();
	}

	/**
	 * <p>Description: 解码消息头，moduleId不在数据中，保留构造时的值</p>
	 */
	public static <T> T decodeHeader(Class<T> clazz, byte[] data, TlvStore tlvStore)
			throws IllegalAccessException, InstantiationException {
		T header = clazz.newInstance();
		ByteBuffer buffer = ByteBuffer.wrap(data);
		for (Field field : headerFields(clazz)) {
			// The remaining byte count is passed as the length, which only String fields use.
			// Fields without TlvHeaderField keep their constructed values. An array shorter than
			// the header raises BufferUnderflowException.
			field.set(header, read(field.getType(), buffer, buffer.remaining()));
		}
		return header;
	}

	/**
	 * <p>Description: 按消息头中的模块ID和消息号解码消息体</p>
	 */
	public static TlvSignal decodeTlvSignal(TlvAccessHeader header, byte[] data, TlvStore tlvStore) throws Exception {
		return decodeTlvSignal(header.getModuleId(), header.getMsgCode(), data, tlvStore);
	}

	/**
	 * <p>Description: 解码消息体，未登记的消息返回null，未知的tag跳过</p>
	 */
	public static TlvSignal decodeTlvSignal(Integer moduleId, Integer msgCode, byte[] data, TlvStore tlvStore)
			throws Exception {
		Class<? extends TlvSignal> clazz = tlvStore.getTlvSignalClass(moduleId, msgCode);
		if (clazz == null) {
			return null;
		}
		// Needs a public no-argument constructor on every registered class.
		TlvSignal tlvSignal = clazz.newInstance();
		Map<Integer, Field> fieldMeta = tlvStore.getTlvFieldMeta(clazz);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		// Three bytes are the smallest entry header (tag plus length); one or two bytes left at
		// the end are ignored.
		while (buffer.remaining() >= 3) {
			int tag = buffer.get() & 0xFF;
			int length = buffer.getShort() & 0xFFFF;
			Field field = fieldMeta.get(tag);
			if (field == null) {
				// A tag the class does not declare is skipped by its stated length, so extra
				// entries do not stop decoding.
				buffer.position(buffer.position() + length);
				continue;
			}
			field.set(tlvSignal, read(field.getType(), buffer, length));
		}
		return tlvSignal;
	}

	private static List<Field> headerFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Only fields declared on the header class itself count; inherited fields are not read or
		// written.
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getAnnotation(TlvHeaderField.class) != null) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				// Subtracting the indexes sorts them ascending, which makes encoding and decoding
				// agree on the byte layout.
				return a.getAnnotation(TlvHeaderField.class).index() - b.getAnnotation(TlvHeaderField.class).index();
			}
		});
		return fields;
	}

	private static byte[] toBytes(Object value) {
		// Numbers are written big-endian, ByteBuffer's default, matching read below.
		if (value instanceof String) {
			return ((String) value).getBytes(UTF8);
		} else if (value instanceof Integer) {
			return ByteBuffer.allocate(4).putInt((Integer) value).array();
		} else if (value instanceof Long) {
			return ByteBuffer.allocate(8).putLong((Long) value).array();
		} else if (value instanceof Short) {
			return ByteBuffer.allocate(2).putShort((Short) value).array();
		} else if (value instanceof Byte) {
			return new byte[] { (Byte) value };
		} else if (value instanceof Boolean) {
			return new byte[] { (byte) ((Boolean) value ? 1 : 0) };
		}
		throw new IllegalArgumentException("unsupported tlv value " + value.getClass());
	}

	/**
	 * length sets only how many bytes a String takes; numeric and boolean types read their fixed
	 * width, and boolean is true for any non-zero byte.
	 */
	private static Object read(Class<?> type, ByteBuffer buffer, int length) {
		if (type == String.class) {
			byte[] bytes = new byte[length];
			buffer.get(bytes);
			return new String(bytes, UTF8);
		} else if (type == int.class || type == Integer.class) {
			return buffer.getInt();
		} else if (type == long.class || type == Long.class) {
			return buffer.getLong();
		} else if (type == short.class || type == Short.class) {
			return buffer.getShort();
		} else if (type == byte.class || type == Byte.class) {
			return buffer.get();
		} else if (type == boolean.class || type == Boolean.class) {
			return buffer.get() != 0;
		}
		throw new IllegalArgumentException("unsupported tlv field " + type);
	}
}
