package com.raltalia.common.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class StreamUtil {
	private static Logger logger = new Logger(StreamUtil.class);

	/**
	 * Replaces the file's content with data, UTF-8.
	 */
	public static void saveStringToFile(String data, String path) throws IOException {
		Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
		try {
			writer.write(data);
		} finally {
			writer.close();
		}
	}

	/**
	 * Writes a Serializable object to path; a failure is only logged.
	 */
	public static void serializeObject(Object object, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.e("serialize %s failed:%s", path, e.toString());
		}
	}

	/**
	 * The object stored at path, or null when the file is missing or unreadable.
	 */
	public static Object deserializeObject(String path) {
		try {
			FileInputStream fileIn = new FileInputStream(path);
			ObjectInputStream in;
			try {
				in = new ObjectInputStream(fileIn);
			} catch (IOException e) {
				fileIn.close();
				throw e;
			}
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
