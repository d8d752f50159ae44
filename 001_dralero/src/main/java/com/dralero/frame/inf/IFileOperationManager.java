/*
 * Besides the listed operations, declares chmod with a mode string and mounting and unmounting a
 * USB device; the boolean results report success.
 */
package com.dralero.frame.inf;

/**
 * 用于抽象文件操作
 * 
 * <ul>
 * <li>文件复制。
 * <li>文件移动。
 * <li>文件删除。
 * <li>文件目录列出。
 * <li>文件目录创建。
 * </ul>
 * 
 * 
 */
public interface IFileOperationManager {

	boolean copy(String src, String dst);

	boolean move(String src, String dst);

	boolean delete(String path);

	boolean mkdirs(String path);

	String[] listFiles(String path);
	
	boolean chmod(String path,String mode);
	
	boolean mountUsbDevice();
	
	boolean umountUsbDevice();

}
