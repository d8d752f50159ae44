package com.dralero.smartpos.util.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dralero.smartpos.bean.Loger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {
	/** 日志工具 **/
	private static final Loger logger = Loger.getLogger(FileUtils.class);
	
	/** 空值 **/
	public static final int NONE = -2;
	/** 未找到 **/
	public static final int NOT_FOUND = -1;
	/** 成功状态 **/
	public static final int SUCCESS = 0;
	/** 失败状态 **/
	public static final int FAILURE = 1;
	/** 已存在 **/
	public static final int EXISTS = 2;
	/** 不存在 **/
	public static final int NOT_EXISTS = 3;
	/** 禁止操作 **/
	public static final int NOT_ALLOWED = 4;
	/** 未知 **/
	public static final int UNKNOWN = 5;
	/** 异常 **/
	public static final int EXCEPTION = 6;
	
	/**
	 * <b>Function:</b> 创建目录
	 * @param path {@link String} 路径
	 * @param folderName {@link  String} 文件夹名称
	 * @return {@link int} 【0】成功【1】 失败【2】 已存在 【-2】 空值 【4】 禁止操作
	 */
	public static int createDir(String path, String folderName){
		// Every branch below overwrites this, so NONE is never returned from this method.
		int status = NONE;
		File file; // 文件
		
		// Write permission is checked on the parent path, not on the folder to create. A path that
		// does not exist is not writable, so it yields NOT_ALLOWED.
		if(new File(path).canWrite()){ // 有写权限
			file = new File(path, folderName);
			if(!file.exists()){
				// mkdirs also creates any intermediate folders inside folderName. It returns false
				// if any level could not be created.
				status = file.mkdirs() ? SUCCESS : FAILURE;
			}else{
				status = EXISTS;
			}
		}else{
			status = NOT_ALLOWED;
		}
		
		return status;
	}
	
	/**
	 * <b>Function:</b> 创建文件
	 * @param path {@link String} 其父目录路径
	 * @param filename {@link String} 文件名称 
	 * @return {@link int} 【0】成功【1】 失败【2】 已存在 【-2】 空值 【4】 禁止操作【6】 异常
	 */
	public static int createFile(String path, String filename){
		int status = NONE;
		File file; // 文件
		
		if(new File(path).canWrite()){ // 有写权限
			file = new File(path, filename);
			if(!file.exists()){
				try {
					// createNewFile returns false if the file appeared after the exists check.
					status = file.createNewFile() ? SUCCESS : FAILURE;
				} catch (Exception e) {
					logger.debug("创建文件发生异常！");
					status = EXCEPTION;
				}
			}else{
				status = EXISTS;
			}
		}else{
			status = NOT_ALLOWED;
		}
		
		return status;
	}
	
	
	/**
	 * <b>Function:</b> 移动目录，文件
	 * @param srcDir {@link File} 原目录
	 * @param destDir {@link File} 目标目录
	 * @return 【null】 移动完成 【List】 未完成的文件列表
	 */
	public static List<String> moveDir(File srcDir, File destDir) throws Exception {
		List<String> failureList = null; // 错误文件列表
		
		// The source is deleted only when the copy reported no failures. Otherwise the copy's
		// failure list is returned and the source is left in place. A null result means both steps
		// succeeded; an empty list is never returned.
		failureList = copyDir(srcDir, destDir);
		// 判断是否复制完成
		if(failureList.isEmpty()){
			// 删除原文件
			failureList = deleteDir(srcDir);
			if(failureList.isEmpty()){
				failureList = null;
			}
		}
		
		return failureList;
	}
	
	/**
	 * <b>Function:</b> 移动目录，文件
	 * @param srcDir {@link String} 原目录
	 * @param destDir {@link String} 目标目录
	 * @return 【null】 移动完成 【List】 未完成的文件列表
	 */
	public static List<String> moveDir(String srcDir, String destDir) throws Exception {
		List<String> failureList = null; // 错误文件列表
		
		failureList = copyDir(srcDir, destDir);
		// 判断是否复制完成
		if(failureList.isEmpty()){
			// 删除原文件
			failureList = deleteDir(srcDir);
			if(failureList.isEmpty()){
				failureList = null;
			}
		}
		
		return failureList;
	}

	/**
	 * <b>Function:</b> 移动文件
	 * @param srcFile {@link File} 原文件
	 * @param destDir {@link File} 目标文件
	 * @return 【NULL】 成功 【String】 失败文件路径
	 */
	public static String moveFile(File srcFile, File destDir) throws Exception {
		String fileName = null;
		
		// copyFile treats destDir as the full target file, not as a folder to copy into.
		fileName = copyFile(srcFile, destDir);
		// 判断是否复制完成
		if(fileName == null){
			// 删除原文件
			fileName = deleteFile(srcFile);
			if(fileName == null){
				fileName = null;
			}
		}		

		return fileName;
	}
	
	/**
	 * <b>Function:</b> 移动文件
	 * @param srcFileName {@link String} 原文件
	 * @param destFolderName {@link String} 目标文件
	 * @return 【NULL】 成功 【String】 失败文件路径
	 */
	public static String moveFile(String srcFileName, String destFolderName) throws Exception {
		String fileName = null;
		
		// destFolderName is passed on as the full target file path, not as a containing folder.
		fileName = copyFile(srcFileName, destFolderName);
		// 判断是否复制完成
		if(fileName == null){
			// 删除原文件
			fileName = deleteFile(srcFileName);
			if(fileName == null){
				fileName = null;
			}
		}		

		return fileName;
	}
	
	/**
	 * <b>Function:</b> 复制多文件
	 * @param fileList {@link List} 文件列表
	 * @param dirPath {@link String} 目标目录目录
	 * @return 【List】 错误文件列表
	 */
	public static List<String> copyFiles(List<String> fileList, String dirPath){
		List<String> failed = new ArrayList<String>();
		String filePath;
		File srcFile;
		File destFile;
		
		// Entries that are neither a file nor a directory, such as missing paths, are skipped and
		// not reported as failures.
		for (Iterator<String> iterator = fileList.iterator(); iterator.hasNext();) {
			filePath = iterator.next();			
			srcFile = new File(filePath); // 源文件
			if(srcFile.isFile()){ // 文件
				try{ // 文件复制
					// The target keeps the source's own name inside dirPath, for example
					// "/a/b.txt" into "/c" becomes "/c/b.txt".
					destFile = new File(dirPath+"/"+srcFile.getName()); // 指向目标文件
					filePath = copyFile(srcFile.getPath(), destFile.getPath());
					if(filePath != null) // 失败
						failed.add(filePath);
				}
				catch(Exception e){
					failed.add(srcFile.getPath());
				}
			}else if(srcFile.isDirectory()){ // 目录
				try{ // 目录复制
					destFile = new File(dirPath+"/"+srcFile.getName()); // 指向目标文件
					List<String> temp = copyDir(srcFile.getPath(), destFile.getPath());
					if(!temp.isEmpty()) // 失败
						failed.addAll(temp);
				}
				catch(Exception e){						
					failed.add(srcFile.getPath());
				}
			}
		}
		return failed;
	}

	/**
	 * <b>Function:</b> 复制目录，文件
	 * @param srcDir {@link String} 原目录
	 * @param destDir {@link String} 目标目录
	 * @return 【List】 错误列表，已复制的文件路劲
	 */
	public static List<String> copyDir(String srcDir, String destDir) throws Exception {
		File file1 = new File(srcDir); // 源文件
		File file2 = new File(destDir);	// 目标文定文件
		List<String> list = new ArrayList<String>();
		File[] fileArray;
		String filePath;
		
		// Only an existing directory is copied; any other source returns an empty list.
		if(file1.exists() && file1.isDirectory()){
			file2.mkdirs();
			
			// The trailing "/" lets each child name be appended directly, for example "/dst/" +
			// "a.txt".
			filePath = file2.getPath() + "/"; // 目标存放的文件夹
			fileArray = file1.listFiles();
			for (File file : fileArray) {
				if(file.isFile()){ // 文件
					String failedPath = copyFile(file, new File(filePath + file.getName()));
					if(failedPath != null) // 是否存在问题
						list.add(failedPath);
				}else if(file.isDirectory()){ // 目录
					// Subdirectories go through the File overload, and their failures are merged
					// into this list.
					List<String> temp = copyDir(file, new File(filePath + file.getName()));
					if(!temp.isEmpty()) // 子目录存在错误
						list.addAll(temp);
				}
			}
		}
		return list;
	}
	
	/**
	 * <b>Function:</b> 复制目录，文件
	 * @param srcDir {@link File} 原目录
	 * @param destDir {@link File} 目标目录
	 * @return 【List】 错误列表，已复制的文件路劲
	 */
	public static List<String> copyDir(File srcDir, File destDir) throws Exception {
		List<String> list = new ArrayList<String>();
		File[] fileArray;
		String filePath;
		
		if(srcDir.exists() && srcDir.isDirectory()){
			destDir.mkdirs();
			
			filePath = destDir.getPath() + "/"; // 存放目标的文件夹
			fileArray = srcDir.listFiles();
			for (File file : fileArray) {
				if(file.isFile()){ // 文件
					String failedPath = copyFile(file, new File(filePath + file.getName()));
					if(failedPath != null) // 是否存在问题
						list.add(failedPath);
				}else if(file.isDirectory()){ // 目录
					List<String> temp = copyDir(file, new File(filePath + file.getName()));
					if(!temp.isEmpty()) // 子目录存在错误
						list.addAll(temp);
				}
			}
		}
		return list;
	}	
	
	/**
	 * <b>Function:</b> 复制文件
	 * @param srcFileName {@link String} 原文件
	 * @param destFileName {@link String} 目标文件
	 * @return 【NULL】 成功 【String】 失败文件
	 */
	public static String copyFile(String srcFileName, String destFileName) throws Exception {
		String result = null;
		File file1 = new File(srcFileName); // 源文件
		File file2 = new File(destFileName);	// 目标文定文件
		// Data is copied in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452.
		final int BUFFER = 1024; // 缓存
		FileInputStream inputStream = null; // 输入流
		FileOutputStream outputStream = null; // 输出流
		int length; // 缓存区的长度

		// A missing or unreadable source is reported by returning its path, not by throwing.
		if (file1.exists() && file1.canRead()) {
			// 创建当前文件所在文件夹
			file2.getParentFile().mkdirs();
			try {
				// 创建输入流
				inputStream = new FileInputStream(file1);
				// FileOutputStream truncates an existing destination before writing.
				outputStream = new FileOutputStream(file2);
				// 创建缓存
				byte[] buf = new byte[BUFFER];
				while ((length = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, length);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
			// Success is judged only by equal byte length. It is checked after both streams are
			// closed so the destination length includes all written bytes. I/O exceptions from the
			// copy propagate to the caller.
			if (file1.length() == file2.length()) {
				result = null;
			} else {
				result = file1.getPath();
			}
		} else {
			result = file1.getPath();
		}
		return result;
	}
	
	/**
	 * <b>Function:</b> 复制文件
	 * @param srcFile {@link File} 原文件
	 * @param destFile {@link File} 目标文件
	 * @return 【NULL】 成功 【String】 失败文件
	 */
	public static String copyFile(File srcFile, File destFile) throws Exception {
		String result = null;
		final int BUFFER = 1024; // 缓存
		FileInputStream inputStream = null; // 输入流
		FileOutputStream outputStream = null; // 输出流
		int length; // 缓存区的长度

		if (srcFile.exists() && srcFile.canRead()) {
			try {
				// 创建当前文件所在文件夹
				destFile.getParentFile().mkdirs();
				// 创建输入流
				inputStream = new FileInputStream(srcFile);
				outputStream = new FileOutputStream(destFile);
				// 创建缓存
				byte[] buf = new byte[BUFFER];
				while ((length = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, length);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}
			if (srcFile.length() == destFile.length()) {
				result = null;
			} else {
				result = srcFile.getPath();
			}
		} else {
			result = srcFile.getPath();
		}
		return result;
	}
	
	/**
	 * <b>Function:</b> 删除多个文件，目录
	 * @param fileList {@link List} 文件列表
	 * @return 【List】 错误文件列表
	 */
	public static List<String> deleteFiles(List<String> fileList){
		List<String> failed = new ArrayList<String>();
		String filePath;
		File srcFile;
		
		for (Iterator<String> iterator = fileList.iterator(); iterator.hasNext();) {
			filePath = iterator.next();
			srcFile = new File(filePath); // 源文件
			if(srcFile.isFile()){ // 文件
				filePath = deleteFile(srcFile);
				if(filePath != null) // 失败
					failed.add(filePath);
			}else if(srcFile.isDirectory()){ // 目录
				List<String> temp = deleteDir(srcFile);
				if(!temp.isEmpty()) // 失败
					failed.addAll(temp);
			}
		}
		return failed;
	}
	
	/**
	 * <b>Function:</b> 删除文件
	 * @param filePath {@link String} 文件路径
	 * @return 【NULL】 成功 【String】 失败文件
	 */
	public static String deleteFile(String filePath) {
		String result = null;
		File file = new File(filePath);
		
		// A directory or a missing path also counts as a failure and returns the path.
		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				result = null;
			} else {
				result = filePath;
			}
		} else {
			result = filePath;
		}
		return result;
	}
	
	/**
	 * <b>Function:</b> 删除文件
	 * @param file {@link File} 文件对象
	 * @return 【NULL】 成功 【String】 失败文件
	 */
	public static String deleteFile(File file) {
		String result = null;

		if (file.exists() && file.isFile()) {
			if (file.delete()) {
				result = null;
			} else {
				result = file.getPath();
			}
		} else {
			result = file.getPath();
		}
		return result;
	}
		
	/**
	 * <b>Function:</b> 删除文件夹
	 * @param path {@link String} 路劲
	 * @return {@link List} 错误字段
	 */
	public static List<String> deleteDir(String path) {
		File file = new File(path);
		List<String> failed = new ArrayList<String>();
		
		if(file.exists() && file.isDirectory()){ // 文件夹存在，并且为文件夹
			File[] files = file.listFiles();
				for (File sourceFile : files) {
					// Children are removed first, because File.delete fails on a non-empty
					// directory.
					if(sourceFile.isFile() && !sourceFile.delete()){ // 文件
							failed.add(sourceFile.getPath());
					}
					else if(sourceFile.isDirectory()){
						failed.addAll(deleteDir(sourceFile.getPath()));
					}
				}
				// 删除目录
				if(!file.delete()){ // 目录
					// The directory path is used as the log tag.
					Log.e(path, "删除过期优惠券包：异常");
					failed.add(file.getPath());
				}
		}
		return failed;
	}
	
	/**
	 * <b>Function:</b> 清空目录
	 * @param path {@link String} 路劲
	 * @param taken {@link boolean} 是否保留空文件
	 * @return {@link List} 错误字段
	 * @throws Exception
	 */
	public static List<String> clearDir(String path, boolean taken) throws Exception {
		File file = new File(path);
		List<String> failed = new ArrayList<String>();
		
		if(file.exists() && file.isDirectory()){ // 文件夹存在，并且为文件夹
			File[] files = file.listFiles();
				for (File sourceFile : files) {
					if(sourceFile.isFile()){ // 文件
						// With taken true, each file is deleted and then recreated empty, so names
						// stay but contents are gone. A file that cannot be deleted is not
						// recreated. Directories themselves are never removed.
						if(sourceFile.delete()){
							if(taken){ // 保留文件
								sourceFile.createNewFile();
							}
						}else{
							failed.add(sourceFile.getPath());
						}
					}
					else if(sourceFile.isDirectory()){
						failed.addAll(clearDir(sourceFile.getPath(), taken));
					}
				}
		}
		return failed;
	}
	
	/**
	 * <b>Function:</b> 删除文件夹
	 * @param file {@link File} 文件夹
	 * @return {@link List} 错误列表
	 */
	public static List<String> deleteDir(File file) {
		List<String> failed = new ArrayList<String>();
		
		if(file.exists() && file.isDirectory()){ // 文件夹存在，并且为文件夹
			File[] files = file.listFiles();
			for (File sourceFile : files) {
				if(sourceFile.isFile() && !sourceFile.delete()){ // 文件
						failed.add(sourceFile.getPath());
				}
				else if(sourceFile.isDirectory()){
					failed.addAll(deleteDir(sourceFile));
				}
			}
			// 删除目录
			if(!file.delete()){ // 目录
				failed.add(file.getPath());
			}
		}
		return failed;
	}
	
	/**
	 * <b>Function:</b> 清空文件夹
	 * @param file {@link File} 文件夹
	 * @param clear {@link boolean} 是否保留空文件
	 * @return {@link List} 错误列表
	 * @throws Exception
	 */
	public static List<String> clearDir(File file, boolean clear) throws Exception {
		List<String> failed = new ArrayList<String>();
		
		if(file.exists() && file.isDirectory()){ // 文件夹存在，并且为文件夹
			File[] files = file.listFiles();
			for (File sourceFile : files) {
				if(sourceFile.isFile()){ // 文件
					if(sourceFile.delete()){ // 删除成功
						if(clear){ // 保留文件
							sourceFile.createNewFile();
						}
					}else{
						failed.add(sourceFile.getPath());
					}
				}
				else if(sourceFile.isDirectory()){
					failed.addAll(clearDir(sourceFile, clear));
				}
			}
		}
		return failed;
	}

	/**
	 * 读取文件
	 * @param file
	 * @param charset
	 * @return
	 */
	public static StringBuilder readFile(File file, String charset) {
		BufferedReader bufferedReader = null; // 缓冲流
		InputStreamReader inputStreamReader = null; // 输入流
		StringBuilder noteStringBuilder = null; // 记录最终字符串
		
		try {
			// 格式化编码
			if(charset == null || "".equals(charset)){ // 空值
				// 默认UTF8
				charset = "UTF8";
			}
			// 国标编码
			if("GB-2312".equals(charset) || "OTHER".equals(charset)){
				// "GB-2312" and "OTHER" are both read as GBK.
				charset = "GBK";
			}
			inputStreamReader = new InputStreamReader(new FileInputStream(file.getPath()), charset);
			
			// 创建读取流
			bufferedReader = new BufferedReader(inputStreamReader);
				// 读取文件行
				String textLine = "";
				// The builder is created only after the reader opens, so a file that cannot be
				// opened returns null. Every line, including the last, gets "\r\n"; for example
				// "a\nb" becomes "a\r\nb\r\n".
				noteStringBuilder = new StringBuilder();
				while((textLine = bufferedReader.readLine())!=null){
					noteStringBuilder.append(textLine);
					noteStringBuilder.append("\r\n");
				}
				// 释放流
				bufferedReader.close();
		} catch (Exception e) {
			// Exceptions are only logged; the caller gets null or whatever was read before the
			// failure.
			logger.debug("读取文件异常", e);
		}
		
		return noteStringBuilder;
	}
	
	/**
	 * 打开文件
	 * @param file：打开的文件路径 
	 */
	public static void openFileOnAndroid(Context context,File file){
		Intent intent = new Intent();
		// NEW_TASK is needed when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = Mime.getMimeType(file.getName());
		intent.setDataAndType(Uri.fromFile(file), type);
		context.startActivity(intent);
	}
	
	/**
	 * <b>Function:</b> 打开文件夹
	 * @param file {@link File} 文件对象
	 * @return {@link List} 文件列表
	 */
	public static List<File> openDir(File file) {
		List<File> fileList = new ArrayList<File>();

		// A missing, unreadable or non-directory path gives an empty list.
		if (file.exists() && file.isDirectory() && file.canRead()) {
			// 获取文件列表
			File[] files = file.listFiles();
			// listFiles can return null on an I/O error.
			if(files != null){
				for (File sourceFile : files) {
					fileList.add(sourceFile);
				}
			}
		}
		return fileList;
	}
	
	/**
	 * <b>Function:</b> 文件存在
	 * @param pathDir {@link String} 路径
	 * @param fileList {@link List} 文件列表
	 * @return {@link List} 目标目录中已存在的文件
	 */
	public static List<String> isExists(String pathDir, List<String> fileList){
		File file = new File(pathDir);
		String path = file.getPath();
		
		List<String> failed = new ArrayList<String>();
		File file2;
		
		for (Iterator<String> iterator = fileList.iterator(); iterator.hasNext();) {
			String fileName = iterator.next();
			file = new File(fileName); // 源文件
			// Entries are matched by file name only, against pathDir. The original entries whose
			// name already exists there are returned.
			file2 = new File(path+"/"+file.getName());	// 目标文件
			if(file2.exists()){ // 已存在
				failed.add(fileName);
			}
		}		
		
		return failed;
	}
	
	/**
	 * <b>Function:</b> 重命名文件
	 * @param srcName {@link String} 原文件路劲
	 * @param destName {@link String} 目标文件路径
	 * @param force {@link boolean} 是否强制修改
	 * @param auto {@link boolean} 是否自动重名命
	 * @return 【String】 新文件路径 【null】 失败
	 */
	public static String renameFile(String srcName, String destName, boolean force, boolean auto){
		String failed = null;
		File src = new File(srcName);
		File dest = new File(destName);
		
		// 判断源文件是否存在
		if(!src.exists()){ // 不存在
			return null;
		}
		
		// 判断目标是否存在
		if(dest.exists()){ // 存在
			// 判断是否强制重命名
			if(force){ // 强制重命名
				// 删除原文件，并重命名
				deleteFile(destName);					
			}else{
				// With force and auto both false, renameTo is attempted directly onto the existing
				// target.
				if(auto){ // 是否自动重命名
					// 存在，则自动重命名
					String temp = autoRename(destName);
					dest = new File(temp);
				}
			}
		}
		
		// 重命名文件
		if(!src.renameTo(dest)){ // 未成功
			// Only a successful rename returns a path. With auto renaming, it can differ from
			// destName.
			failed = null;
		}else{ // 成功
			failed = dest.getPath();
		}
		
		return failed;
	}
	
	/**
	 * <b>Function:</b> 自动重命名
	 * @param srcName
	 * @return
	 */
	private static String autoRename(String srcName){
		
		String destName = srcName;
		File file;
		String extent; // 扩展名
		// The split is at the last dot. For example, if "/a/log.txt" exists, the candidates are
		// "/a/log(1).txt", then "/a/log(2).txt", and so on.
		int i = srcName.lastIndexOf('.');
		
		if(i != -1){
			destName = srcName.substring(0, i);
			extent = srcName.substring(i);
		}else{
			destName = srcName;
			extent = "";
		}
		
		i = 1;
		file = new File(srcName);
		// If srcName does not exist, it is returned unchanged. Otherwise the first free candidate
		// is returned.
		while (file.exists()) {
			// 存在，则自动重命名
			file = new File(destName+"("+i+")"+extent);
			i++;
		}
		
		return file.getPath();
	}
	
	/**
	 * <b>Function:</b> 重命名文件夹
	 * @param srcName {@link String} 原文件路劲
	 * @param destName {@link String} 目标文件路径
	 * @param force {@link boolean} 是否强制修改
	 * @param auto {@link boolean} 是否自动重命名
	 * @return 【String】 新文件夹路径 【null】 失败
	 */
	public static String renameDirectory(String srcName, String destName, boolean force, boolean auto){
		String failed = null;
		File src = new File(srcName);
		File dest = new File(destName);
		
		// 判断源文件是否存在
		if(!src.exists()){ // 不存在
			return null;
		}
		
		// 判断目标是否存在
		if(dest.exists()){ // 存在
			// 判断是否强制重命名
			if(force){ // 强制重命名
				// 删除原文件，并重命名
				deleteDir(destName);					
			}else{
				if(auto){ // 是否自动重命名
					// 存在，则自动重命名
					String temp = autoRename(destName);
					dest = new File(temp);
				}
			}
		}
		
		// 重命名文件
		if(!src.renameTo(dest)){ // 未成功
			failed = null;
		}else{ // 成功
			failed = dest.getPath();
		}
		
		return failed;
	}
	
	/**
	 * <b>Function:</b> 替换文件中的字符串，覆盖原文件。
	 * @param filePath {@link String} 原文件
	 * @param oldstrings {@link String} 原字符串
	 * @param newstrings {@link String} 新字符串
	 * @throws Exception
	 */
	public static void replaceStringInFile(String filePath, String oldstrings, String newstrings) throws Exception {
		FileReader in = null; // 文件流
		BufferedReader reader = null; // 缓冲流
		FileWriter out = null; // 输出流
		
		try {
			in = new FileReader(filePath);
			reader = new BufferedReader(in);
			// Output goes to a sibling "<path>.temp" file, which then replaces the original by a
			// forced rename.
			out = new FileWriter(filePath+".temp");
			String line = reader.readLine();
			while (line != null) {
				// replaceAll treats oldstrings as a regular expression, and "$" and "\" in
				// newstrings as replacement syntax. Every line is rewritten with "\n" endings.
				out.write(line.replaceAll(oldstrings, newstrings));
				out.write("\n");
				line = reader.readLine();
			}
			reader.close();
			in.close();
			out.close();
			
			// 重命名文件，覆盖原文件
			renameFile(filePath+".temp", filePath, true, false);
		} catch (Exception e) {
			// Exceptions are printed and not rethrown. The finally block closes again and ignores
			// errors from null or already closed streams.
			e.printStackTrace();
		}finally{
			try {
				reader.close();
			} catch (Exception e) {
			}
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * <b>Function:</b> 读取文件字符串
	 * @param fileName 文件路径
	 * @return
	 */
	public static String readStringFromFile(String fileName){
		FileInputStream in = null; // 文件流
		
		try {
			File file = new File(fileName);
			// The whole file is read into one array whose size is the file length cast to int.
			int len = (int)file.length();
			in = new FileInputStream(file);
			byte[] buf=new byte[len];
			in.read(buf);
			
			// 根据BOM判断编码
			int skiplen = 0;
			String charset = "UTF-8";
			// Bytes are signed, so 0xEF is stored as -17, and -17 + 256 = 239 = 0xEF. An empty
			// file makes buf[0] throw, so null is returned.
			if(256+buf[0] == 0xef && 256+buf[1] == 0xbb && 256+buf[2] == 0xbf){
				skiplen = 3;
				charset = "UTF-8";
			}else if(256+buf[0] == 0xff && 256+buf[1] == 0xfe){
				// FF FE is the little-endian UTF-16 byte order mark; it is skipped before
				// decoding.
				skiplen = 2;
				charset = "UTF-16LE";
			}
			return new String(buf, skiplen, len - skiplen, charset);
		} catch (Exception e) {
			return null;
		} finally {
			try{
				// If the stream never opened, in is null, and the resulting exception is ignored
				// here.
				in.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * <b>Function:</b> 保存文件字符串
	 * @param fileName 文件路径
	 * @param content 文件内容
	 * @param charset 编码
	 */
	public static boolean saveStringToFile(String fileName, String content, String charset){
		FileOutputStream out = null; // 文件流
		
		// Upper-casing makes the BOM choice case-insensitive, so "utf-8" also gets the EF BB BF
		// prefix.
		charset = charset == null ? null : charset.toUpperCase();
		try {
			out = new FileOutputStream(fileName); // 创建文件输出流
			// 写入BOM
			if("UTF-8".equals(charset)){
				// UTF8
				out.write(0xef);
				out.write(0xbb);
				out.write(0xbf);
			}else if("UNICODE".equals(charset)){
				// UNICODE
				out.write(0xff);
				out.write(0xfe);
				charset = "UTF-16LE";
			}
			// 文件内容写入
			out.write(charset == null ? content.getBytes() : content.getBytes(charset));
			return true;
		} catch (Exception e) {
			// A partly written file is removed when writing fails.
			deleteFile(fileName);
			return false;
		} finally {
			try{
				if(out != null){
					out.close();
				}
			}catch(IOException e){
			}
		}
	}
	
	/**
	 * <b>Function:</b> 文件的编码格式
	 * @param fileName 文件路径
	 * @return
	 */
	public static String getCharset(String fileName){
		InputStream inputStream = null;
		// GBK is the result when no byte order mark is found. null is returned only when the file
		// cannot be opened or read.
		String charset = "GBK";
		
		try {
			inputStream = new FileInputStream(fileName);
			byte[] buf=new byte[3];
			// A file shorter than three bytes leaves zeros in buf, which match neither mark.
			inputStream.read(buf);
			
			// 根据BOM判断编码
			if(256+buf[0] == 0xef && 256+buf[1] == 0xbb && 256+buf[2] == 0xbf){
				charset = "UTF-8";
			}else if(256+buf[0] == 0xff && 256+buf[1] == 0xfe){
				charset = "Unicode";
			}
			return charset;
		} catch (Exception e) {
			return null;
		} finally {
			try{
				inputStream.close();
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * <b>Function:</b> 获取指定文件夹下的文件列表，并按修改日期排序
	 * @param pathName {@link String} 路径名称
	 * @param newFirst {@link boolean} 新的在前
	 * @return {@link File[]} 文件列表
	 */
	public static File[] listFilesSortByModified(String pathName, final boolean newFirst) {
		File pathFile = new File(pathName);
		File[] filelist = pathFile.listFiles();

		// 排序
		if (filelist != null && filelist.length != 0) {
			Arrays.sort(filelist, new Comparator<Object>() {
				@Override
				public int compare(Object object1, Object object2) {
					// Returning -1, 0 or 1 avoids casting the long millisecond difference to int,
					// which could overflow.
					long timeSubtraction = ((File)object1).lastModified() - ((File)object2).lastModified();
					if (timeSubtraction == 0)
						return 0;
					if (newFirst)
						return timeSubtraction > 0 ? -1 : 1;
					else
						return timeSubtraction > 0 ? 1 : -1;
				}
			});
			return filelist;
		}
		// A missing, unreadable or empty directory gives null here, unlike listFilesSortByName,
		// which returns an empty array for an empty directory.
		return null;
	}

	public static File[] listFilesSortByName(String pathName) {
		File pathFile = new File(pathName);
		File[] filelist = pathFile.listFiles();

		// 排序
		if (filelist == null || filelist.length == 0) {
			return filelist;
		}
		Arrays.sort(filelist, new Comparator<Object>() {
			@Override
			public int compare(Object object1, Object object2) {
				// Names are compared ignoring case, so "B.txt" sorts after "a.txt".
				return ((File)object1).getName().compareToIgnoreCase(((File)object2).getName());
			}
		});
		return filelist;
	}

	/**
	 * 修改扩展名
	 * @param filename 文件名
	 * @param extensionName 扩展名
	 * @return
	 */
	public static String replaceExtensionName(String filename, String extensionName) {
		// Splitting at the last '/' keeps dots in folder names out of the extension. For example,
		// "/sd/a.b/log" with "txt" gives "/sd/a.b/log.txt", and "/sd/x.tar.gz" with "bak" gives
		// "/sd/x.tar.bak".
		int dot = filename.lastIndexOf('/');
		String foldername = filename.substring(0, dot+1);
		String shortfilename = filename.substring(dot+1);
		dot = shortfilename.lastIndexOf('.');
		if(dot == -1){
			return foldername + shortfilename + "."+extensionName;
		}
		else{
			return foldername + shortfilename.substring(0, dot)+ "."+extensionName;
		}
	}
}
