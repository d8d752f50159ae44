/*
 * Reports the device's RAM, internal data storage and external storage sizes in bytes, and formats
 * a byte count as a readable string. The memory and storage getters return -1 when the lookup
 * throws. The external storage getters also return -1 when that storage is not mounted. The
 * instance methods share only the logger, and the single instance is created lazily by the static
 * accessor.
 */
package com.dralero.smartpos.util.file;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.dralero.smartpos.bean.Loger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;

/**
 * 文件系統 工具类 
 */
public class FilesystemUtil{
	/** 日志 **/
	private final Loger logger = Loger.getLogger(FilesystemUtil.class);
	
	private static FilesystemUtil util;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards.
	 */
	private static FilesystemUtil getInstance()
	{
		if(util == null)
			util = new FilesystemUtil();
		
		return util;
	}	
	
	/**
	 * 外部存储介质是否有效
	 * @return
	 */
	public boolean isExternalMemoryAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}
	
	/**
	 * 获取手机内存（RAM）中的剩余大小
	 * @param context
	 * @return
	 */
	public long getAvailableRamSize(Context context)
	{
		// Stays -1 if the system service lookup or query throws.
		long memSize = -1;
		try{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);         
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();         
			am.getMemoryInfo(mi);     
			memSize = mi.availMem;
		}catch(Exception e){
			logger.error("获取RAM的剩余大小异常", e);
		}
		
		return memSize;
	}
	
	/**
	 * 获取手机内存（RAM）中的总大小
	 * @return
	 */
	public long getTotalRamSize()
	{
		String path = "/proc/meminfo";
		String firstLine = null;
		long totalRam = -1L;
		BufferedReader br = null;
		try{
			br = new BufferedReader(new FileReader(path),8192);
			firstLine = br.readLine();
			br.close();
			// Setting the reader to null after a normal close keeps the finally block from closing
			// it a second time.
			br = null;
			// The first line of /proc/meminfo is split on runs of whitespace and the second token
			// is taken as kilobytes. For example "MemTotal:   2048000 kB" gives 2048000 × 1024 =
			// 2097152000 bytes.
			String str = firstLine.split("\\s+")[1];
			totalRam = Long.valueOf(str) * 1024;
		}catch(Exception e){
			logger.error("获取RAM的总大小异常，文件："+path, e);
		}finally{
			if(br != null){
				try {
					br.close();
				} catch (Exception e) {
					logger.error("关闭文件IO流异常，文件："+path, e);
				}
			}
		}
		return totalRam;
	}
	
	/**
	 * 获取手机ROM的可用空间大小
	 * @return long 可用size
	 */
	public long getAvailableRomSize()
	{
		try
		{
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free bytes are the block size times the available block count, for example 4096 ×
			// 1000 = 4096000.
			return blockSize * availableBlocks;
		}catch(Exception e){
			logger.error("获取手机ROM可用空间大小异常", e);
			return -1L;
		}
	}
	
	/**
	 * 获取手机ROM的空间大小
	 * @return long 大小size
	 */
	public long getTotalRomSize()
	{
		try
		{
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return blockSize * totalBlocks;
		}catch(Exception e){
			logger.error("获取手机ROM空间大小异常", e);
		}
		return -1L;
	}

	/**
	 * 获取手机外部可用空间大小
	 * @return
	 */
	public long getAvailableExternalMemorySize() 
	{
		try{
			// Checks for mounted storage first, because StatFs is only queried when the storage is
			// mounted.
			if (isExternalMemoryAvailable()) 
			{
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				return blockSize * availableBlocks;
			} else 
			{
				return -1L;
			}
		}catch(Exception e){
			logger.error("获取手机外部可用空间大小异常", e);
		}
		return -1L;
	}

	/**
	 * 获取手机外部空间大小
	 * @return
	 */
	public long getTotalExternalMemorySize() 
	{
		try{
			if (isExternalMemoryAvailable()) 
			{
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long totalBlocks = stat.getBlockCount();
				return blockSize * totalBlocks;
			} else 
			{
				return -1L;
			}
		}catch(Exception e){
			logger.error("获取手机外部空间大小异常", e);
		}
		return -1L;
	}
	
	/**
	 * 将字节数格式化为带单位（B/KB/MB/GB）的字符串
	 * @param size 字节数
	 * @return 格式化结果，异常时为null
	 */
	public String format(double size)
	{
		String retStr = null;
		String unit = "B";
		// Divides by 1024 at most three times, so the largest unit is GB. For example 1536 becomes
		// 1.5 and gives "1.50KB", and 5 TB still shows as "5120.00GB".
		if(size >= 1024.0)
		{
			size /= 1024.0;
			unit = "KB";
			if(size >= 1024.0)
			{
				size /= 1024.0;
				unit = "MB";
				if(size >= 1024.0)
				{
					size /= 1024.0;
					unit = "GB";
				}
			}
		}
		
		// The "#.00" pattern always keeps two decimals but drops a leading zero, so 0.5 formats as
		// ".50".
		DecimalFormat formater = new DecimalFormat("#.00");
		try{
			retStr = formater.format(size);
			StringBuilder sb = new StringBuilder(retStr);
			if(null != unit)
			{
				sb.append(unit);
			}
			retStr = sb.toString();
		}catch(Exception e){
			logger.error("格式化数字异常", e);
			retStr = null;
		}
		return retStr;
	}
}
