/*
 * Sends AT commands to a modem and reads the reply back from the Android radio log. getATResult
 * runs the steps in order: clearLogcat empties the radio buffer, executeATCmd echoes the command
 * into a serial device through ShellCmdTool, getAtCmdResult dumps the log and keeps the first line
 * holding the keyword, and getAtCmdResultArray splits that line. The radio log is the only link
 * between sending and reading, so it is cleared first; otherwise an older reply with the same
 * keyword could be picked up.
 */
package com.dralero.basestation.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * 基站测试提供的方法
 */
public class BaseStationUtil {

    private final static Logger logger = Logger.getLogger(BaseStationUtil.class);

    //得到当前基站信息的默认值
    public static final String DEFAULT_BASESTATION = "000-000-000-000";

    public static final String HAWEI_EVDO = "MC509";
    //WCDMA、GSM
    public static final String HAWEI_WCDMA = "MU509";

    public static final String ZHONGXIN_EVDO = "MC2716";

    //中国的MCC（中国mcc均为460）
    public static final String MCC = "460";
    //分隔符
    public static final String SEPARATOR_Horizontal_LINE = "-";
    public static final String SEPARATOR_COMMA = ",";

    //USB端口
    public static final String TTY_USB_1 = "/dev/ttyUSB1";
    public static final String TTY_USB_2 = "/dev/ttyUSB2";

    //清空logcat的命令
    private static final String CMD_CLEAR_LOG = "logcat -b radio -c";
    //读取logcat的命令
    private static final String CMD_RADIO_LOG = "logcat -b radio -d";

    /**
     * 清空logcat radio的日志消息
     */
    public static boolean clearLogcat() {
        // Returns false when the shell command fails or when ShellCmdTool could not obtain its
        // monitor.
        return new ShellCmdTool().executeCmd(CMD_CLEAR_LOG);
    }

    /**
     * 执行AT命令
     * @param cmd 命令字符
     * @param dev 设备名
     * @return 正常执行返回true
     */
    public static boolean executeATCmd(String cmd, String dev) {
        // For cmd "+CSQ" and dev TTY_USB_2 this builds echo -e "AT+CSQ\r\n">/dev/ttyUSB2, and echo
        // -e turns the literal \r\n into a carriage return and line feed. Only the write is
        // checked here; the reply is read later from the radio log.
        ShellCmdTool shell =  new ShellCmdTool();
        StringBuffer atCmd = new StringBuffer();
        atCmd.append("echo -e \"AT");
        atCmd.append(cmd);
        atCmd.append("\\r\\n\">");
        atCmd.append(dev);
        String strAtCmd = atCmd.toString();
        logger.info(strAtCmd);
        return shell.executeCmd(strAtCmd);
    }

    /**
     * 获取AT命令执行结果
     * @param keyWord 关键字
     * @return 第一个包含关键字的行中从关键字开始的部分，失败时返回null
     */
    public static String getAtCmdResult(String keyWord) {
        // logcat -d prints the current radio buffer and exits. The first line whose keyword index
        // is above zero gives the text from the keyword on, so "x +CSQ: 20,99" with "+CSQ:" gives
        // "+CSQ: 20,99". No match, or a read failure, returns null.
        String result = null;
        BufferedReader stdInput = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(CMD_RADIO_LOG);
            stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = null;
            while ((s = stdInput.readLine()) != null) {
                int pos = s.indexOf(keyWord);
                if (pos > 0) {
                    result = s.substring(pos);
                    logger.info("getAtCmdResult get info：" + result);
                    break;
                }
            }
            // Nulling the reader stops the finally block from closing it a second time; the second
            // waitFor there returns at once because the process has already ended.
            stdInput.close();
            stdInput = null;
            process.waitFor();
        } catch (Exception e) {
            logger.error("getAtCmdResult: get AT command execution results abnormal", e);
        } finally {
            try {
                if (stdInput != null) {
                	stdInput.close();
                	stdInput = null;
                }
                if(process != null) {
					process.waitFor();
					process = null;
				}
			} catch (Exception e) {
				logger.error("getAtCmdResult end AT command execution results abnormal", e);
			}
        }
        return result;
    }
    
    /**
     * 获取包含关键字的行的下一行中从": AT<"开始的部分
     * @param keyWord 关键字
     * @return 获取的内容，失败时返回null
     */
    public static String getAtCmdResultNextLine(String keyWord) {
        // Works like getAtCmdResult, but takes the line after the keyword line from its ": AT<"
        // marker on. If that line lacks the marker, substring(-1) throws and the catch leaves the
        // result null.
        String result = null;
        BufferedReader stdInput = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(CMD_RADIO_LOG);
            stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = null;
            while ((s = stdInput.readLine()) != null) {
                int pos = s.indexOf(keyWord);
                if (pos > 0) {
                	String s2 = stdInput.readLine();
                	if (s2 != null) {
                		pos = s2.indexOf(": AT<");
                		result = s2.substring(pos);
                		logger.info("getAtCmdResult get info：" + result);
                		break;
					}
                }
            }
            stdInput.close();
            stdInput = null;
            process.waitFor();
        } catch (Exception e) {
            logger.error("getAtCmdResult: get AT command execution results abnormal", e);
        } finally {
            try {
                if (stdInput != null) {
                	stdInput.close();
                	stdInput = null;
                }
                if(process != null) {
					process.waitFor();
					process = null;
				}
			} catch (Exception e) {
				logger.error("getAtCmdResult end AT command execution results abnormal", e);
			}
        }
        return result;
    }

    /**
     * 将获取的AT命令的执行结果进行分割
     * @param result AT命令执行结果
     * @param keyword 关键字
     * @param separator 分隔符
     * @return 分割后的数组
     */
    public static String[] getAtCmdResultArray(String result, String keyword, String separator) {
        // With "+CSQ: 20,99", "+CSQ:" and "," the result is [" 20", "99"], with the leading space
        // kept. String.split reads separator as a regular expression, so "-" and "," act literally
        // but "." would not.
        if (CommonUtil.isEmptyString(result)) {
            logger.info("getAtCmdResultArray param result error");
            return null;
        }
        if (CommonUtil.isEmptyString(keyword)) {
            logger.info("getAtCmdResultArray param keyWord error");
            return null;
        }
        int pos = result.indexOf(keyword);
        if (pos < 0) {
            logger.info("getAtCmdResultArray param result exclude keyWord");
            return null;
        }
        //去除关键字
        result = result.substring(pos + keyword.length());
        //分割字符串
        return result.split(separator);
    }

    /**
     * 获取AT命令结果
     * @param atCmd AT命令字符串
     * @param keyword 关键字
     * @param separator 分隔符
     * @param dev 设备
     * @return 分割后的数组
     */
    public static String[] getATResult(String atCmd, String keyword, String separator, String dev) {
        //清除logcat radio日志
        clearLogcat();
        // The 100 ms pauses let the clear take effect and give the modem time to answer before the
        // dump. A reply that arrives later is missed and null comes back; a failed send also gives
        // null, since neither boolean result is checked.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        //发送AT命令
        executeATCmd(atCmd, dev);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        //获取查询结果
        String result = getAtCmdResult(keyword);
        return getAtCmdResultArray(result, keyword, separator);
    }
}
