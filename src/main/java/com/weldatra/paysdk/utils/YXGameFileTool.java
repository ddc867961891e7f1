package com.weldatra.paysdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class YXGameFileTool {

	/**
	 * Returns false both when the path does not exist and when checking it throws, so callers
	 * cannot tell the two apart.
	 */
	public static boolean checkFileExist(String filePath){
		boolean exist = false;
		try {
			File f = new File(filePath);
			if(f.exists()){
				exist = true;
			}
		} catch (Exception e) {

		}
		return exist;
	}
	/**
	 * 拷贝文件
	 *
	 * @param oldPath String 原文件路径　如：c:/fqf.txt
	 * @param newPath String 复制后路径　如：f:/fqf.txt
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0; // 读取的字节数
			File oldFile = new File(oldPath);
			if (!oldFile.exists()) {
				Log.e("youxin","copyFile:  oldFile not exist.");
				return false;
			} else if (!oldFile.isFile()) {
				Log.e("youxin","copyFile:  oldFile not file.");
				return false;
			} else if (!oldFile.canRead()) {
				Log.e("youxin","copyFile:  oldFile cannot read.");
				return false;
			}

			// The copy is written beside the target and then renamed over it, so whoever has the
			// target open (a database being merged) keeps reading the old file; the parent
			// directory must already exist or this throws and the method returns false. Both
			// streams are closed on every path.
			File tempFile = new File(newPath + ".tmp");
			try (FileInputStream fileInputStream = new FileInputStream(oldPath); // 读入原文件
					FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
				byte[] buffer = new byte[1024];

				while ( (byteread = fileInputStream.read(buffer)) != -1) {

					fileOutputStream.write(buffer, 0, byteread);
				}

				fileOutputStream.flush();
			}
			return tempFile.renameTo(new File(newPath));
		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 复制整个文件夹内容
	 *
	 * @param oldPath String 原文件路径　如：c:/fqf
	 * @param newPath String 复制后路径　如：f:/fqf/ff
	 * @return boolean
	 */
	public static boolean copyFolder(String oldPath, String newPath) {
		try {
			File newFolder = new File(newPath);
			if (!newFolder.exists()) {
				boolean created = newFolder.mkdirs(); //如果文件夹不存在 则建立新文件夹
				if (!created) {
					Log.e("youxin","copyFolder: cannot create directory.");
					return false;
				}
			}
			File oldFolder = new File(oldPath);
			String[] file = oldFolder.list();
			File temp = null;
			// list() returns null when oldPath is missing or not a directory, which throws here
			// and makes the method return false.
			for (int i = 0; i < file.length; i++) {
				if (oldPath.endsWith(File.separator)) {
					temp = new File(oldPath + file[i]);
				} else {
					temp = new File(oldPath + File.separator + file[i]);
				}

				if (temp.isDirectory()) { //如果是子文件夹
					// A failed subfolder copy fails this call too; the path is joined with "/"
					// whatever separator oldPath ends with.
					if (!copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
						return false;
					}
				} else if (!temp.exists()) {
					Log.e("youxin","copyFolder:  oldFile not exist.");
					return false;
				} else if (!temp.isFile()) {
					Log.e("youxin","copyFolder:  oldFile not file.");
					return false;
				} else if (!temp.canRead()) {
					Log.e("youxin","copyFolder:  oldFile cannot read.");
					return false;
				} else {
					// Overwrites any existing file of the same name in the target folder; both
					// streams are closed on every path.
					try (FileInputStream fileInputStream = new FileInputStream(temp);
							FileOutputStream fileOutputStream = new FileOutputStream(newPath + "/" +
									temp.getName())) {
						byte[] buffer = new byte[1024];
						int byteread = 0; //读取的字节数
						while ( (byteread = fileInputStream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, byteread);
						}
						fileOutputStream.flush();
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
}
