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

	private final Map<Class<?>, Map<Integer, Field>> mFieldMeta = new ConcurrentHashMap<Class<?>, Map<Integer, Field>>();
	/** key: moduleId << 16 | msgCode */
	private final Map<Long, Class<? extends TlvSignal>> mSignalClass = new ConcurrentHashMap<Long, Class<? extends TlvSignal>>();
	/** msgCode -> class, only while the msgCode belongs to a single module */
	private final Map<Integer, Class<? extends TlvSignal>> mUniqueCode = new ConcurrentHashMap<Integer, Class<? extends TlvSignal>>();
	private final Map<Integer, Integer> mCodeCount = new ConcurrentHashMap<Integer, Integer>();

	private DefaultTlvStore() {
	}

	public static DefaultTlvStore getInstance() {
		return sInstance;
	}

	@Override
	public synchronized void addTypeMetaCache(Class<? extends TlvSignal> clazz) throws Exception {
		TlvMsg tlvMsg = clazz.getAnnotation(TlvMsg.class);
		if (tlvMsg == null) {
			throw new IllegalArgumentException(clazz.getName() + " has no @TlvMsg");
		}
		Map<Integer, Field> fields = new TreeMap<Integer, Field>();
		// Fields of super classes count too, so a notice can reuse a message's fields.
		for (Class<?> c = clazz; c != null && c != TlvSignal.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				TlvSignalField signalField = field.getAnnotation(TlvSignalField.class);
				if (signalField == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				if (fields.containsKey(signalField.tag())) {
					throw new IllegalArgumentException(clazz.getName() + " repeats tag " + signalField.tag());
				}
				field.setAccessible(true);
				fields.put(signalField.tag(), field);
			}
		}
		mFieldMeta.put(clazz, fields);

		Class<? extends TlvSignal> old = mSignalClass.put(key(tlvMsg.moduleId(), tlvMsg.msgCode()), clazz);
		if (old == null) {
			Integer count = mCodeCount.get(tlvMsg.msgCode());
			mCodeCount.put(tlvMsg.msgCode(), count == null ? 1 : count + 1);
		}
		if (mCodeCount.get(tlvMsg.msgCode()) == 1) {
			mUniqueCode.put(tlvMsg.msgCode(), clazz);
		} else {
			mUniqueCode.remove(tlvMsg.msgCode());
		}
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
		return clazz != null ? clazz : mUniqueCode.get(msgCode);
	}

	private static long key(int moduleId, int msgCode) {
		return ((long) moduleId << 16) | (msgCode & 0xFFFF);
	}
}
