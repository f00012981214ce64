/*
 * Converts Serializable objects to Java serialization bytes and back so they can be stored in a
 * blob column. Both directions return null instead of throwing when they fail.
 */
package com.tg.transparent.repairing.db;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class SerializationHelper {

	/** 将对象序列化，对象class必须实现Serializable接口 */
	static byte[] serialize(Serializable obj) {
		byte[] value = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream stream = null;
		try {
			stream = new ObjectOutputStream(bos);
			stream.writeObject(obj);
		} catch (IOException e) {
			// The finally block still closes the stream before this null is returned.
			return value;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					LogUtil.e(e.getMessage());
				}
			}
		}
		// This is read only after close, which flushes the stream's buffered data into bos.
		value = bos.toByteArray();
		return value;
	}

	/** 反序列化 */
	static Object deserialize(byte[] bytes) {
		Object obj = null;

		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream stream = null;
		try {
			stream = new ObjectInputStream(bis);
			obj = stream.readObject();
		} catch (Exception throwable) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable throwable) {
					LogUtil.e(throwable.getMessage());
				}
			}
		}

		return obj;
	}


}
