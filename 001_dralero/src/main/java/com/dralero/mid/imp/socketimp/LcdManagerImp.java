/*
 * Switches the display on or off by running a helper program through ShellmoniterImp shell
 * commands. The single instance copies the helper from the class resources into the app's private
 * files directory and builds both command strings once. light and dark then make the copied file
 * executable and run the matching command.
 */
package com.dralero.mid.imp.socketimp;

import android.content.Context;
import android.os.Build;

import com.dralero.mid.inf.LcdManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * lcd控制接口实现类
 * lcd控制由shell指令实现
 * 
 *
 */
class LcdManagerImp implements LcdManager {
	private static LcdManager lcdManager;
	private Context context;
	private static boolean isrk=true;
	private static String fileName="";
	private static String filePath;
	private static String lightcmd = "";
	private static String darkcmd = "";

	private LcdManagerImp(Context context) {

		this.context = context;

		// A build brand starting with "3" runs the helper with " resume" or " suspend"; any other
		// brand runs the helper path alone for both commands.
		isrk = (Build.BRAND.startsWith("3") ? true : false);

		if(isrk)fileName="";else fileName="lcdutil";

		initFile();

		if(isrk){
			lightcmd = filePath + " resume";
			darkcmd = filePath + " suspend";
		}else{
			lightcmd = filePath + "";
			darkcmd = filePath + "";
		}
	}

	public static LcdManager getInstance(Context context) {
		// The first caller's context builds the only instance; contexts passed in later calls are
		// ignored.
		if (lcdManager == null) {
			lcdManager = new LcdManagerImp(context);
		}
		return lcdManager;
	}

	/**
	 * 将资源中的lcd shell工具复制到应用的files目录，并记录其路径
	 */
	private void initFile() {


		InputStream is = getClass().getResourceAsStream( fileName);

		// The copy runs in 1024-byte chunks, and filePath is set only when the resource reports
		// available bytes; otherwise the static path keeps its previous value.
		try {
			if (is.available() > 0) {
				FileOutputStream fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				is.close();
				fos.close();

				filePath = context.getFileStreamPath(fileName)
						.getAbsolutePath();

			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void light() throws Exception {
		ShellmoniterImp sp=	new ShellmoniterImp();
		sp.excuteCmd("chmod 777 "+filePath);
		sp.excuteCmd(lightcmd);
	}

	@Override
	public void dark() throws Exception {
		ShellmoniterImp sp=	new ShellmoniterImp();
		sp.excuteCmd("chmod 777 "+filePath);
		sp.excuteCmd(darkcmd);

	}

}
