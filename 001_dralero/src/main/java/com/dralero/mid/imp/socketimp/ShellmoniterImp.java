/*
 * Runs a shell command through sh -c with stderr merged into stdout and waits up to the timeout
 * field for its exit code. A daemon thread drains the output to the debug log. A command still
 * running at the deadline is killed and reported as SocketReadTimeoutException. setTimeout changes
 * the wait for later calls only.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ShellMoniter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * shell命令执行实现：命令交给 sh -c 执行，返回退出码
 */
class ShellmoniterImp implements ShellMoniter {

	private static final Logger log = Logger.getLogger(ShellmoniterImp.class);

	/**
	 * Default wait of 60 seconds, in milliseconds because waitFor is given TimeUnit.MILLISECONDS.
	 */
	private int timeout = 60 * 1000;

	public ShellmoniterImp() {
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 在超时时间内未结束的命令被强制结束，并抛出SocketReadTimeoutException
	 */
	@Override
	public int excuteCmd(String cmd) throws Exception {
		final Process process = new ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start();
		// 输出在另一线程读取并记录，避免管道写满使命令阻塞
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;
					while ((line = br.readLine()) != null) {
						log.debug(line);
					}
					br.close();
				} catch (Exception e) {
					log.debug("读取命令输出结束", e);
				}
			}
		});
		// Daemon, so a reader still blocked on a hung or killed process's stream never keeps the
		// JVM from exiting.
		reader.setDaemon(true);
		reader.start();
		if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
			process.destroyForcibly();
			log.error(cmd + " 执行超时");
			throw new DraleroApiException.SocketReadTimeoutException();
		}
		// Reached only after waitFor reported that the process ended, so exitValue does not throw
		// IllegalThreadStateException.
		int ret = process.exitValue();
		log.debug(cmd + " 退出码:" + ret);
		return ret;
	}
}
