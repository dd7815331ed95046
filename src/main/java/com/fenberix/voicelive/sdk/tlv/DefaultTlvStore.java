/*
 * Keeps one process-wide registry of TLV signal classes. addTypeMetaCache reads a class's @TlvMsg
 * and its tagged fields, then stores the fields by class and the class by a key built from module
 * id and msgCode. The codec asks getTlvSignalClass which class to build for an incoming frame and
 * getTlvFieldMeta which fields to write or fill. A class must be registered before it can be
 * encoded or decoded.
 */
package com.fenberix.voicelive.sdk.tlv;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Description: 进程内唯一的TlvStore</p>
 */
public class DefaultTlvStore implements TlvStore {

	private static final DefaultTlvStore sInstance = new DefaultTlvStore();

	/**
	 * Concurrent maps allow lookups from other threads while classes are still being registered.
	 */
	private final Map<Class<?>, Map<Integer, Field>> mFieldMeta = new ConcurrentHashMap<Class<?>, Map<Integer, Field>>();
	/** key: moduleId << 16 | msgCode */
	private final Map<Long, Class<? extends TlvSignal>> mSignalClass = new ConcurrentHashMap<Long, Class<? extends TlvSignal>>();

	private DefaultTlvStore() {
	}

	public static DefaultTlvStore getInstance() {
		return sInstance;
	}

	@Override
	public void addTypeMetaCache(Class<? extends TlvSignal> clazz) throws Exception {
		TlvMsg tlvMsg = clazz.getAnnotation(TlvMsg.class);
		if (tlvMsg == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @TlvMsg");
		}
		// A TreeMap keeps fields in ascending tag order, the order in which encodeTlvSignal writes
		// them.
		Map<Integer, Field> fields = new TreeMap<Integer, Field>();
		// Fields of super classes count too, so a notice can reuse a message's fields.
		for (Class<?> c = clazz; c != null && c != TlvSignal.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				TlvSignalField signalField = field.getAnnotation(TlvSignalField.class);
				if (signalField == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				// A tag repeated anywhere in the class chain is refused, because decoding a tag
				// must land in exactly one field.
				if (fields.containsKey(signalField.tag())) {
					throw new IllegalArgumentException(clazz.getName() + " repeats tag " + signalField.tag());
				}
				field.setAccessible(true);
				fields.put(signalField.tag(), field);
			}
		}
		mFieldMeta.put(clazz, fields);

		// A later class with the same module and msgCode replaces the earlier one.
		mSignalClass.put(key(tlvMsg.moduleId(), tlvMsg.msgCode()), clazz);
	}

	@Override
	public Map<Integer, Field> getTlvFieldMeta(Class<?> clazz) {
		return mFieldMeta.get(clazz);
	}

	/**
	 * The wire header carries no module id, so a msgCode that only one registered class uses
	 * (the heartbeat reply of module 4096) identifies that class whatever module is asked for.
	 */
	@Override
	public Class<? extends TlvSignal> getTlvSignalClass(int moduleId, int msgCode) {
		Class<? extends TlvSignal> clazz = mSignalClass.get(key(moduleId, msgCode));
		if (clazz != null) {
			return clazz;
		}
		// If no class matches msgCode, for example 99, the loop returns null; if two or more
		// match, it also returns null.
		Class<? extends TlvSignal> only = null;
		for (Map.Entry<Long, Class<? extends TlvSignal>> entry : mSignalClass.entrySet()) {
			// The low 16 bits of a key hold only the msgCode, because key shifts the module id
			// above them.
			if ((entry.getKey() & 0xFFFF) == (msgCode & 0xFFFF)) {
				if (only != null) {
					return null;
				}
				only = entry.getValue();
			}
		}
		return only;
	}

	private static long key(int moduleId, int msgCode) {
		// Example: module 2 and msgCode 1 give (2 << 16) | 1 = 131073.
		return ((long) moduleId << 16) | (msgCode & 0xFFFF);
	}
}
