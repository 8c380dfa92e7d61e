/*
 * Static file helpers built on plain streams with a 1024-byte buffer. Copy replaces the
 * destination with the source's bytes. Move deletes the destination, copies, then deletes the
 * source, so it always costs a full byte copy. Append adds bytes at the end of a file and creates
 * the file first if it is missing.
 */
package vn.com.quademex.library.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static void Copy(File srcFile, File destFile) throws IOException {
		FileUtils.Delete(destFile);
		destFile.createNewFile();
		FileOutputStream destination = new FileOutputStream(destFile);
		FileInputStream source = new FileInputStream(srcFile);
		destination.flush();
		byte[] array = new byte[1024];
		int byteRead = -1;
		while ((byteRead = source.read(array, 0, 1024)) != -1) {
			destination.write(array, 0, byteRead);
		}
		destination.close();
		source.close();
	}
	
	public static void Move(File srcFile, File destFile) throws IOException {
		FileUtils.Delete(destFile);
		FileUtils.Copy(srcFile, destFile);
		FileUtils.Delete(srcFile);
	}
	
	/**
	 * Returns true when there is nothing to delete (a null or absent file), so false only means a
	 * delete failed.
	 */
	public static boolean Delete(File file) {
		if (file != null && file.exists())
			return file.delete();
		return true;
	}
	
	public static void Append(File file, byte[] data) throws IOException {
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream destination = new FileOutputStream(file, true);
		ByteArrayInputStream source = new ByteArrayInputStream(data);
		byte[] array = new byte[1024];
		int byteRead = -1;
		while ((byteRead = source.read(array, 0, 1024)) != -1) {
			destination.write(array, 0, byteRead);
		}
		source.close();
		destination.close();
	}
}
