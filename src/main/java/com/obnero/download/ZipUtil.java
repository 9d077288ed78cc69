/*
 * Extracts the entries of a zip archive in order into an output folder, creating folders as the
 * entries require. Each entry name goes through entryFile, which resolves it canonically and
 * refuses any path outside the output folder, so an entry such as "../x" aborts the whole
 * extraction. Any IOException, from an entry or from the archive, is rethrown as a new IOException
 * carrying the cause's text. Files already written stay on disk.
 */
package com.obnero.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * 解压缩Zip工具类
 * 
 */
public class ZipUtil {

	/**
	 * 获取解压目录下的文件，路径必须位于解压目录之内
	 */
	private static File entryFile(String outputDirectory, String name)
			throws IOException {
		// Both sides are canonicalized so that "..", "." and symbolic links are resolved before
		// comparing. With outputDirectory /sd/app, "a/b" gives /sd/app/a/b and passes, while
		// "../x" gives /sd/x and is rejected.
		String basePath = new File(outputDirectory + File.separator)
				.getCanonicalPath();
		File f = new File(outputDirectory + File.separator + name);
		String path = f.getCanonicalPath();
		// The trailing separator keeps a sibling such as /sd/apple from matching /sd/app; a root
		// path already ends with one.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// A name that resolves to the output folder itself is allowed.
		if (!path.equals(basePath) && !path.startsWith(prefix)) {
			throw new IOException("解压路径无效：" + name);
		}
		return f;
	}
	
	/**
	 * 解压zip文件
	 */
	public static void unzip(String zipFileName, String outputDirectory)
			throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipFileName);
			Enumeration<?> e = zipFile.entries();
			ZipEntry zipEntry = null;
			File destDir = new File(outputDirectory); // 解压目录
			destDir.mkdirs();
			while (e.hasMoreElements()) {
				zipEntry = (ZipEntry) e.nextElement();
				String entryName = zipEntry.getName(); // 压缩文件名称
				InputStream in = null;
				FileOutputStream out = null;
				try {
					if (zipEntry.isDirectory()) {
						String name = zipEntry.getName();
						// Directory entry names end in a slash, which is dropped before the check.
						name = name.substring(0, name.length() - 1);
						File f = entryFile(outputDirectory, name); // 获取解压文件路径
						f.mkdirs();
					} else {
						// Parent folders are created for names using either separator: the part
						// before the last backslash and the part before the last slash each get
						// made.
						int index = entryName.lastIndexOf("\\");
						if (index != -1) {
							File f = entryFile(outputDirectory,
									entryName.substring(0, index));
							f.mkdirs();
						}
						index = entryName.lastIndexOf("/");
						if (index != -1) {
							File f = entryFile(outputDirectory,
									entryName.substring(0, index));
							f.mkdirs();
						}
						File f = entryFile(outputDirectory,
								zipEntry.getName()); // 获取解压文件路径
						in = zipFile.getInputStream(zipEntry);
						out = new FileOutputStream(f);
						byte[] buff = new byte[1024];
						int len;
						while ((len = in.read(buff)) != -1) {
							out.write(buff, 0, len);
						}
						out.flush();
					}
				} catch (IOException ie) {
					ie.printStackTrace();
					// This wrapped exception is caught by the outer catch and wrapped again, so
					// the final message holds both prefixes.
					throw new IOException("解压失败：" + ie.toString());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e2) {
						}
					}
				}
			}
		} catch (IOException ie) {
			ie.printStackTrace();
			throw new IOException("解压失败：" + ie.toString());
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
