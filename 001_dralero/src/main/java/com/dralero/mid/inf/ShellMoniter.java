package com.dralero.mid.inf;

/**
 * shell命令执行
 */
public interface ShellMoniter {

    /**
     * 命令执行超时（毫秒）
     */
    void setTimeout(int timeout);

    /**
     * 执行shell命令
     * @return 退出码，0为成功
     */
    int excuteCmd(String cmd) throws Exception;
}
