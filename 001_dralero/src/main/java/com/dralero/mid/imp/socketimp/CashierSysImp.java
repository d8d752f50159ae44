/*
 * Drives a /proc flag and the cash box: openHID and closeHID write "1" or "0" to
 * /proc/sys/hid/enable when that file exists, and popCashBox hands straight to the native
 * SystemDevNative.popCashBox.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.SystemDevNative;
import com.dralero.mid.inf.CashierSysInf;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.apache.log4j.Logger;

class CashierSysImp extends AbstractDev implements CashierSysInf
{
	private final static Logger log = Logger.getLogger(CashierSysImp.class);
	private static File hidFile = new File("/proc/sys/hid/enable");
	private static FileWriter fwriter = null;           
	private static BufferedWriter bwriter = null;   
	public CashierSysImp() throws Exception
	{
		
	}
	
	@Override
	public void openHID() throws Exception {
		// If the file is missing, nothing is written and no exception is raised.
		if(hidFile.exists()){
			// FileWriter opens without append, so the single character written below replaces the
			// file's whole content.
			fwriter = new FileWriter(hidFile);
			bwriter = new BufferedWriter(fwriter);
			bwriter.write("1");
			bwriter.flush();
			bwriter.close();
		}
	}

	@Override
	public void closeHID() throws Exception {
		if(hidFile.exists()){
			fwriter = new FileWriter(hidFile);
			bwriter = new BufferedWriter(fwriter);
			bwriter.write("0");
			bwriter.flush();
			bwriter.close();
		}
	}

	@Override
	public void release() throws Exception 
	{
	}



	@Override
	public void popCashBox() throws Exception {
		SystemDevNative.popCashBox();
	}


	
	
	
}
