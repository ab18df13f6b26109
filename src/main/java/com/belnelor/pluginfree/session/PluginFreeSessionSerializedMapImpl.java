package com.belnelor.pluginfree.session;

import com.belnelor.pluginfree.PluginFreeSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/***************************************************************
 * I/O Session : Serialize 처리된 Map<br>
 * <br>
 * 값을 직렬화하여 보관하는 Map (클래스 로더 전체에서 하나)<br>
 **************************************************************/
public class PluginFreeSessionSerializedMapImpl implements PluginFreeSession {
	private static final Map<String, byte[]> session = new ConcurrentHashMap<String, byte[]>();

	public PluginFreeSessionSerializedMapImpl() {
	}

	/**
	 * The value is stored as its serialized bytes; it must be Serializable.
	 */
	public void set(String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject((Serializable) object);
			out.close();
			session.put(key, bytes.toByteArray());
		} catch (Exception e) {
			throw new IllegalArgumentException("session value " + key + " is not serializable", e);
		}
	}

	/**
	 * @return a fresh copy of the stored value, or null
	 */
	public Object get(String key) {
		byte[] bytes = session.get(key);
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			return null;
		}
	}

	public void remove(String key) {
		session.remove(key);
	}

	public String[] keys() {
		Set<String> set = session.keySet();
		return set.toArray(new String[set.size()]);
	}
}
