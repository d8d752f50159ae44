/*
 * Packs files and directory trees into a zip archive and extracts an archive into a directory,
 * using the Apache Ant zip classes. zip checks its arguments, prepares the archive file and passes
 * each path to writeToZip, which recurses through directories and calls addFileToZip for every
 * entry. unzip checks its arguments, opens the archive, confirms that each entry resolves inside
 * the target directory and calls writeToFile for it. Both public methods stop at the first failed
 * item and report failure as false or null, logging the cause instead of throwing. Callers reach
 * the methods through getInstance, which creates one shared instance on first use and reuses it
 * afterwards.
 */
package com.dralero.smartpos.util.file;

import com.dralero.smartpos.bean.Loger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {
    private static final Loger log = Loger.getLogger(ZipUtil.class);
    /**
     * Entry names are encoded with this charset on writing and decoded with it on reading, so
     * names written by zip read back the same way in unzip.
     */
    public static final String GBK = "gbk";//默认字符编码
    /**
     * Size of the copy buffer used in both directions; each read moves at most this many bytes.
     */
    private final int CACHE_SIZE = 1024;//缓冲大小
    private static ZipUtil util = null;

    /**
     * 获取ZipUtil工具类实例(单例模式)
     *
     * @return ZipUtil工具类实例
     */
    public static ZipUtil getInstance() {
        // Only the first call creates the instance; every later call returns that same object.
        if (null == util) {
            util = new ZipUtil();
        }
        return util;
    }

    /**
     * 压缩文件
     *
     * @param zipPath 打包的文件路径，包含打包文件名
     * @param files   需要打包的文件路径列表
     * @return 压缩文件成功返回true，否则返回false
     */
    public boolean zip(String zipPath, String[] files) {
        // A path that is only whitespace is rejected before anything is created on disk.
        if (null == zipPath || "".equals(zipPath.trim())) {
            log.error("压缩文件失败，参数zipPath是空值");
            return false;
        }

        if (null == files || files.length < 1) {
            log.error("压缩文件失败，参数files是空值");
            return false;
        }

        //创建Zip输出流
        ZipOutputStream zipStream = null;
        // A bare file name has no parent, so getParentFile returns null; the resulting exception
        // is caught below and the method returns false.
        try {
            //转换参数路径
            File zipFile = new File(zipPath);
            //检查zip文件的父目录是否存在
            if (!zipFile.getParentFile().exists()) {
                if (!zipFile.getParentFile().mkdirs()) {//不存在创建目录
                    log.error("压缩文件失败，参数zipPath对应的目录无法创建，目录：" + zipFile.getParent());
                    return false;
                }
            }
            //检查zip文件是否存在
            if (!zipFile.exists() && !zipFile.createNewFile()) {//不存在则立即创建空zip文件，若创建不成功则直接返回
                log.error("压缩文件失败，参数zipPath对应的文件无法创建，文件：" + zipPath);
                return false;
            }
            // Opening a FileOutputStream truncates an existing archive, so earlier contents are
            // replaced rather than appended to.
            zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
            zipStream.setEncoding(GBK); //设置字符编码，防止中文乱码

            //遍历files中的所有路径，依次进行压缩，无论压缩哪一个对象失败，中断压缩流程
            boolean isFinish = true;
            for (String file : files) {
                // Each top-level path becomes a root entry named after its own file name, e.g.
                // "/data/logs" yields "logs/" and then "logs/a.txt".
                isFinish = this.writeToZip(zipStream, new File(file), ""); //压缩目录或文件都是以父路径为空字符串开始
                if (!isFinish) {
                    break;
                }
            }
            //压缩完成关闭输出流
            zipStream.close();
            // Nulling the reference after the explicit close keeps the finally block from closing
            // the stream a second time.
            zipStream = null;

            // False here means one item failed; the partly written archive is still left on disk.
            return isFinish;
        } catch (Exception e) {
            log.error("对文件进行zip压缩处理发生异常，参数zipPath的值：" + zipPath, e);
            return false;
        } finally {
            if (null != zipStream) {
                try {
                    zipStream.close();
                    zipStream = null;
                } catch (Exception e) {
                    log.error("压缩文件关闭IO流发生异常，参数zipPath的值：" + zipPath, e);
                }
            }
        }
    }

    /**
     * 解压文件
     *
     * @param zipPath  压缩文件
     * @param unzipDir 保存解压文件到的目录，若目录无效则无法解压
     * @return 解压后的文件列表，失败返回null
     */
    public List<String> unzip(String zipPath, String unzipDir) {
        if (null == zipPath || "".equals(zipPath.trim())) {
            log.error("解压zip文件失败，参数zipPath是空值");
            return null;
        }

        if (null == unzipDir || "".equals(unzipDir.trim())) {
            log.error("解压zip文件失败，参数unzipDir是空值");
            return null;
        }

        File zipFile = new File(zipPath);
        if (!zipFile.exists() || !zipFile.isFile() || !zipFile.canRead()) {
            log.error("解压zip文件失败，参数zipPath对应的文件不可访问，文件：" + zipPath);
            return null;
        }

        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath, GBK);//zip文件流
            Enumeration enumrate = zip.getEntries();//zip压缩文件入口枚举
            ZipEntry en;
            List<String> tempList = new ArrayList<String>();
            // The canonical root is resolved once and compared with every entry's canonical path
            // below.
            String unzipRoot = new File(unzipDir).getCanonicalPath();
            while (enumrate.hasMoreElements()) {
                en = (ZipEntry) enumrate.nextElement(); //获取压缩文件的入口对象
                // The returned list holds this joined string, not the canonical path.
                String e = unzipDir + "/" + en.getName();
                File target = new File(e);
                //防止压缩包内的条目名称通过"../"写出到解压目录之外
                String targetPath = target.getCanonicalPath();
                // Example: with unzipDir "/tmp/out", entry "../x" resolves to "/tmp/x" and is
                // refused; appending the separator also stops "/tmp/out2/y" from passing as a
                // prefix match of "/tmp/out".
                if (!targetPath.equals(unzipRoot) && !targetPath.startsWith(unzipRoot + File.separator)) {
                    log.error("解压zip文件失败，压缩包内的文件路径超出解压目录，文件：" + e);
                    // One bad entry makes the whole result null, although entries extracted before
                    // it stay on disk.
                    tempList = null;
                    break;
                }
                boolean isFinish = this.writeToFile(zip, en, target);//解压文件到指定的目录
                if (!isFinish) {
                    tempList = null;
                    break;
                }
                tempList.add(e);
            }
            zip.close();
            zip = null;
            return tempList;
        } catch (Exception e) {
            log.error("对压缩文件进行解压处理发生异常，文件：" + zipPath, e);
            return null;
        } finally {
            if (null != zip) {
                try {
                    zip.close();
                    zip = null;
                } catch (Exception e) {
                    log.error("解压文件关闭zip文件对象发生异常，文件：" + zipPath, e);
                }
            }
        }
    }

    /**
     * 将文件和目录压缩到输出流中
     *
     * @param stream     文件输出流
     * @param originFile 需要压缩的原始文件或者目录
     * @param basePath   压缩文件时提供的目录路径(用于压缩目录内的文件或目录)
     * @return 压缩文件成功返回true，否则返回false
     */
    private boolean writeToZip(ZipOutputStream stream, File originFile, String basePath) {
        if (originFile.isDirectory()) {
            // A directory gets its own "name/" entry before its children, so empty directories are
            // kept in the archive.
            if (!this.addFileToZip(stream, originFile, basePath + originFile.getName() + "/")) {
                log.error("压缩目录失败，目录：" + originFile.getPath());
                return false;
            }

            File[] childList = originFile.listFiles();//遍历目录获取子文件列表
            // listFiles returns null when the directory cannot be listed, which is treated as a
            // failure rather than as an empty directory.
            if (null == childList) {
                log.error("压缩目录失败，获取目录内的文件列表失败，目录：" + originFile.getPath());
                return false;
            }
            // An empty directory is complete once its own entry is written.
            if (childList.length < 1) {
                return true;
            }

            for (File child : childList) {
                // Prefixes build up through the recursion: basePath "a/" plus directory "b" gives
                // children entries like "a/b/c.txt".
                boolean isFinish = this.writeToZip(stream, child, basePath + originFile.getName() + "/");//递归压缩子目录或文件
                if (!isFinish) {
                    return false;
                }
            }

            return true;
        } else {
            // A plain file's entry name is the accumulated prefix plus its own name, with no
            // trailing slash.
            boolean isFinish = this.addFileToZip(stream, originFile, basePath + originFile.getName());
            if (!isFinish) {
                return false;
            }
            return true;
        }
    }

    /**
     * 将文件写入压缩文件的输出流中
     *
     * @param stream     文件输出流
     * @param originFile 需要压缩的原始文件
     * @param entryName  原始文件在压缩文件内的路径(文件本身路径)
     * @return 压缩文件成功返回true，否则返回false
     */
    private boolean addFileToZip(ZipOutputStream stream, File originFile, String entryName) {
        BufferedInputStream inputStream = null;
        try {
            // The entry is started first; a directory entry is closed straight away with no data.
            stream.putNextEntry(new ZipEntry(entryName));
            if (originFile.isDirectory()) {
                stream.closeEntry();
                return true;
            }

            inputStream = new BufferedInputStream(new FileInputStream(originFile));
            // The copied byte count is compared with File.length after the copy, so a file whose
            // size changes while being read makes the method return false even though its bytes
            // were written.
            long sourceSize = 0;
            byte[] buffer = new byte[CACHE_SIZE];
            int n;
            while ((n = inputStream.read(buffer)) != (-1)) {
                stream.write(buffer, 0, n);
                sourceSize += n;
            }

            stream.flush();
            inputStream.close();
            inputStream = null;
            //验证写入的字节数与原始文件大小是否一致
            if (originFile.length() == sourceSize) {
                return true;
            }

            return false;
        } catch (Exception e) {
            log.error("将文件写入压缩文件的输出流中发生异常，文件：" + originFile.getPath(), e);
            return false;
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (Exception e) {
                    log.error("压缩文件关闭IO流发生异常，文件：" + originFile.getPath(), e);
                }
            }
        }
    }

    /**
     * 将压缩包内的文件解压到指定的文件内
     *
     * @param zipFile    zip压缩包
     * @param entry      需要解压的压缩包条目
     * @param targetFile 解压到的文件或目录
     * @return 解压成功返回true， 否则返回false
     */
    private boolean writeToFile(ZipFile zipFile, ZipEntry entry, File targetFile) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // Directory entries only need the directory created; a directory that already exists
            // counts as success.
            if (entry.isDirectory()) { //目录直接创建
                if (!targetFile.exists() && !targetFile.mkdirs()) {
                    return false;
                }
                return true;
            }

            // Parent directories are created first because files may precede their directory
            // entries in the archive or lack them entirely.
            if (!targetFile.getParentFile().exists()) { //目标文件的父目录是否存在
                if (!targetFile.getParentFile().mkdirs()) { //不存在创建目录
                    log.error("解压文件失败，参数zipPath对应的目录无法创建，目录：" + targetFile.getParent());
                    return false;
                }
            }
            // An existing target file is not refused; the FileOutputStream below overwrites it.
            if (!targetFile.exists() && !targetFile.createNewFile()) { //目标文件不存在则创建空文件，若创建不成功则直接返回
                log.error("解压文件失败，参数zipPath对应的文件无法创建，文件：" + targetFile.getPath());
                return false;
            }

            in = zipFile.getInputStream(entry);
            out = new FileOutputStream(targetFile);
            // The byte count is checked against the entry's recorded uncompressed size; any
            // mismatch returns false after the file has been written.
            long loadSize = 0;
            byte[] buffer = new byte[CACHE_SIZE];
            int n;
            while ((n = in.read(buffer)) != (-1)) {
                out.write(buffer, 0, n);
                loadSize += n;
            }

            out.flush();
            // Streams are closed and nulled here on success so the finally block only closes what
            // an exception left open.
            out.close();
            out = null;
            in.close();
            in = null;
            //验证写入的字节数与条目大小是否一致
            if (entry.getSize() == loadSize) {
                return true;
            }

            return false;
        } catch (Exception e) {
            log.error("将压缩包内的文件解压到指定的文件内发生异常，文件：" + targetFile.getPath(), e);
            return false;
        } finally {
            try {
                if (null != in) {
                    in.close();
                    in = null;
                }

                if (null != out) {
                    out.close();
                    out = null;
                }
            } catch (Exception e) {
                log.error("解压文件关闭IO流发生异常，文件：" + targetFile.getPath(), e);
            }
        }
    }
}
