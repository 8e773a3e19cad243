/*
 * Extracts a zip archive, given as a path or a stream, into a directory. File entries are written
 * byte by byte and directory entries are created. Any entry whose canonical path is not under the
 * output directory is skipped.
 */
package com.raltalia.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
	/**
	 * 
	 * @param zipFileName
	 *            输入文件路径名
	 * @param outputDirectory
	 *            输出文件路径
	 * @throws IOException
	 */

	public static void unzip(String zipFileName, String outputDirectory)
			throws IOException {

		InputStream in = new FileInputStream(new File(zipFileName));
		unzip(in, outputDirectory);
	}

	public static void unzip(InputStream iStream, String outputDirectory)
			throws IOException {
		// Closing the ZipInputStream in the finally also closes the wrapped stream, including the
		// FileInputStream opened by the path overload.
		ZipInputStream in = new ZipInputStream(iStream);
		try {

		// The trailing separator makes the prefix check reject siblings such as out2 when the
		// output directory is out.
		String outputPath = new File(outputDirectory).getCanonicalPath()
				+ File.separator;

		ZipEntry entry = in.getNextEntry();

		while (entry != null) {

			File file = new File(outputDirectory);
			file.mkdirs(); // 如果指定文件不存在，则创建目录，此目录用于存放解压后得到的文件

			if (!entry.isDirectory()) {

				File file1 = new File(outputDirectory + File.separator
						+ entry.getName());

				// 跳过解压位置在输出目录之外的条目
				if (file1.getCanonicalPath().startsWith(outputPath)) {
					// createNewFile needs the parent directory to exist, so it is created here.
					file1.getParentFile().mkdirs();
					file1.createNewFile();

					FileOutputStream out = new FileOutputStream(file1);
					try {

					int b;

					while (true) {
						// read returns -1 at the end of the current entry, not of the archive, so
						// the loop copies exactly one entry.
						b = in.read();
						if (b == -1)
							break;
						out.write(b);

					}
					} finally {
						out.close();
					}
				}

			} else {

				String name = entry.getName();

				name = name.substring(0, name.length() - 1);// 去掉目录名称中末尾的"/"

				File file1 = new File(outputDirectory + File.separator + name);

				// 跳过解压位置在输出目录之外的条目
				if (file1.getCanonicalPath().startsWith(outputPath)) {
					file1.mkdirs();// 在目录下新建目录
				}

			}
			entry = in.getNextEntry();

		}
		} finally {
			in.close();
		}
	}
}
