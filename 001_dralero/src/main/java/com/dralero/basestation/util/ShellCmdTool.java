/*
 * Runs shell commands through a ShellMoniter obtained from DeviceFactory and builds common device
 * tasks on top of it: mounting and unmounting a vfat drive, chmod, managing packages, killing a
 * process, restarting mobile data and finding a USB block device. Each task builds one command
 * string and passes it to executeCmd, which returns true only when the monitor returns 0. Most
 * tasks wrap their string arguments with shellQuote. Each tool instance holds one monitor, set up
 * in the constructor.
 */
package com.dralero.basestation.util;

import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.ShellMoniter;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * ShellMonitor
 */
public class ShellCmdTool {

    private final Logger logger = Logger.getLogger(ShellCmdTool.class);
    private ShellMoniter shellMoniter = null;

    public ShellCmdTool() {
        try {
            shellMoniter = DeviceFactory.getShellMoniter();
            // This timeout applies to every later command run by this instance.
            shellMoniter.setTimeout(60000);
            logger.debug("shell命令工具初始化成功");
        } catch (Exception e) {
            // On failure the monitor stays null; executeCmd then throws on it inside its try, so
            // each executeCmd call returns false.
            shellMoniter = null;
			logger.error("shell命令工具初始化发生异常", e);
        }
    }

    /**
     * 执行shell cmd命令
     *
     * @param cmd
     */
    public boolean executeCmd(String cmd) {
        if (CommonUtil.isEmptyString(cmd)) {
            logger.error("命令字符串是null");
            return false;
        }
        try {
            // Only a return value of 0 from the monitor counts as success; any other value, or an
            // exception, is logged and gives false.
            if (shellMoniter.excuteCmd(cmd) == 0) {
                return true;
            }
			logger.error(cmd + "命令执行发生异常");
        } catch (Exception e) {
			logger.error(cmd + "命令执行发生异常", e);
        }
        return false;
    }

    /**
     * 重新连接ppp
     */
    public boolean restartPppd() {

        // The four commands run in order and their results are ignored: pppd is killed, sync
        // flushes file buffers, then svc turns mobile data off and on again. The elapsed
        // milliseconds are only logged.
        long startTime = new Date().getTime();//开始时间
        executeCmd("busybox killall pppd");
        executeCmd("sync");
        executeCmd("svc data disable");
        executeCmd("svc data enable");
        long endTime = new Date().getTime();//结束时间
        // 拨号时间差
        long time = endTime - startTime;
		logger.info("ppp重连耗时：" + time);
        return true;
    }

    /**
     * 装载U盘到指定文件夹下
     *
     * @param dev  设备号
     * @param path 文件夹路径
     */
    public boolean mount(String dev, String path) {
        if (CommonUtil.isEmptyString(dev) || CommonUtil.isEmptyString(path)) {
			logger.error("不执行mount命令，设备号：" + dev + "，挂载点：" + path);
            return false;
        }
        StringBuffer commands = new StringBuffer();
        // For dev /dev/block/sda1 and path /mnt/usb the command is mount -t vfat -o iocharset=utf8
        // '/dev/block/sda1' '/mnt/usb', which mounts the drive as FAT with UTF-8 file names.
        commands.append("mount -t vfat -o iocharset=utf8 ");
        commands.append(shellQuote(dev));
        commands.append(" ");
        commands.append(shellQuote(path));
        String cmd = commands.toString();
        boolean result = executeCmd(cmd);
		logger.info("执行mount命令，设备号：" + dev + "，挂载点：" + path + "，结果：" + result);
        return result;
    }

    /**
     * 卸载U盘
     *
     * @param path 文件夹路径
     */
    public boolean umount(String path) {
        if (CommonUtil.isEmptyString(path)) {
			logger.error("不执行umount命令，挂载点：" + path);
            return false;
        }
        StringBuffer commands = new StringBuffer();
        // umount takes the mount point, not the device.
        commands.append("umount ");
        commands.append(shellQuote(path));
        String cmd = commands.toString();
        boolean result = executeCmd(cmd);
		logger.info("执行umount命令，挂载点：" + path + "，结果：" + result);
        return result;
    }

    /**
     * 修改文件权限
     *
     * @param permission 权限参数，例如  777
     * @param path       文件物理路径
     */
    public boolean chmod(String permission, String path) {
        if (CommonUtil.isEmptyString(permission)) {
            logger.error("执行chmod命令失败，参数permission是空值");
            return false;
        }
        if (CommonUtil.isEmptyString(path)) {
            logger.error("执行chmod命令失败，参数path是空值");
            return false;
        }
        // -R applies the mode to path and to everything below it.
        StringBuffer commands = new StringBuffer("chmod -R ");
        commands.append(shellQuote(permission));
        commands.append(" ");
        commands.append(shellQuote(path));
        String cmd = commands.toString();
        boolean result = executeCmd(cmd);
        logger.info("执行chmod -R命令，参数permission的值：" + permission + "，参数path的值：" + path + "，结果：" + result);
        return result;
    }

    /**
     * 修改文件权限
     *
     * @param permission 权限参数，例如  777
     * @param path       文件物理路径
     */
    public boolean chmodInclude(String permission, String path) {
        if (CommonUtil.isEmptyString(permission)) {
            logger.error("执行chmod命令失败，参数permission是空值");
            return false;
        }
        if (CommonUtil.isEmptyString(path)) {
            logger.error("执行chmod命令失败，参数path是空值");
            return false;
        }
        StringBuffer commands = new StringBuffer("chmod -R ");
        // Unlike chmod, permission and path are appended as given, so any shell syntax in them,
        // such as a * pattern, is left for the shell to expand.
        commands.append(permission);
        commands.append(" ");
        commands.append(path);
        String cmd = commands.toString();
        boolean result = executeCmd(cmd);
        logger.info("chmodInclude执行chmod -R命令，参数permission的值：" + permission + "，参数path的值：" + path + "，,结果：" + result);
        return result;
    }

    /**
     * 安装应用程序
     *
     * @param path APK文件路径
     */
    public boolean installApk(String path) {
        if (!CommonUtil.isEmptyString(path)) {
            File file = new File(path);
            // The file must exist and be readable by this process before pm install -r runs; -r
            // replaces an installed package of the same name.
            if (file != null && file.exists() && file.canRead()) {
                StringBuffer commands = new StringBuffer("pm install -r ");
                commands.append(shellQuote(path));
                String cmd = commands.toString();
                boolean result = executeCmd(cmd);
                logger.info("执行pm install -r命令，APK路径：" + path + "，结果：" + result);
                return result;
            } else {
                logger.error("APK文件不可读，APK路径：" + path);
            }
        } else {
            logger.info("待安装的文件不是APK文件，文件路径：" + path);
        }
        return false;
    }

    /**
     * 卸载应用程序
     *
     * @param packageName 应用包名
     */
    public boolean uninstallApk(String packageName) {
        if (!CommonUtil.isEmptyString(packageName)) {
            StringBuffer commands = new StringBuffer("pm uninstall ");
            commands.append(shellQuote(packageName));
            String cmd = commands.toString();
            boolean result = executeCmd(cmd);
            logger.info("执行pm uninstall命令，应用包名：" + packageName + "，结果：" + result);
            return result;
        } else {
            logger.error("包名不能为空");
        }
        return false;
    }

    /**
     * 启用一个应用
     *
     * @param packageName 应用包名
     */
    public boolean enableApp(String packageName) {
        if (!CommonUtil.isEmptyString(packageName)) {
            StringBuffer commands = new StringBuffer("pm enable ");
            commands.append(shellQuote(packageName));
            String cmd = commands.toString();
            boolean result = executeCmd(cmd);
            logger.info("执行pm enable命令，应用包名：" + packageName + "，结果：" + result);
            return result;
        } else {
            logger.error("包名不能为空");
        }
        return false;
    }

    /**
     * 禁止一个应用
     *
     * @param packageName 应用包名
     */
    public boolean disableApp(String packageName) {
        if (!CommonUtil.isEmptyString(packageName)) {
            StringBuffer commands = new StringBuffer("pm disable ");
            commands.append(shellQuote(packageName));
            String cmd = commands.toString();
            boolean result = executeCmd(cmd);
            logger.info("执行pm disable命令，应用包名：" + packageName + "，结果：" + result);
            return result;
        } else {
            logger.error("包名不能为空");
        }
        return false;
    }

    /**
     * 停止一个应用
     *
     * @param pid
     */
    public boolean stopApp(int pid) {
        // Only positive pids are sent, because a pid of 0 or below would make kill address process
        // groups; kill -9 sends SIGKILL, which the process cannot catch.
        if (pid > 0) {
            StringBuffer commands = new StringBuffer("kill -9 ");
            commands.append(pid);
            String cmd = commands.toString();
            boolean result = executeCmd(cmd);
            logger.info("执行kill -9命令，进程ID：" + pid + "，结果：" + result);
            return result;
        } else {
            logger.error("进程不存在，进程ID：" + pid);
        }
        return false;
    }

    /**
     * 将参数以单引号包裹，作为shell的单个字面参数
     */
    private static String shellQuote(String arg) {
        // Each ' becomes '\'' (close the quote, add an escaped quote, reopen), so O'Brien becomes
        // 'O'\''Brien' and the shell sees one literal word with no expansion. Callers check for
        // null first, since a null arg would throw.
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * 获取已经挂载USB存储设备
     *
     * @return USB存储设备号(/dev/block/sda1至/dev/block/sda9中第一个存在的，或null)
     */
    public String getMountedUSBDevID() {
        String dev = null;
        // Only the existence of the device node is checked; sda1 is probed first, so it wins when
        // several nodes exist.
        for (int i = 1; i < 10; i++) {
            String path = "/dev/block/sda" + i;
            if ((new File(path)).exists()) {
                dev = path;
                logger.info("USB存储设备的设备号：" + dev);
                break;
            }
        }
        return dev;
    }

}
