/*
 * Drives the printer through PrinterNative. Raw data can be wrapped with a command between 0x1C
 * bytes and is sent in 1536-byte pieces. Bitmaps are split by BitMapHandle, and each segment is
 * downloaded and then printed with a 0x1D 0x2F command. Barcodes are built as 0x1D 0x6B command
 * sequences. open clears and close sets the isClosed flag, which the chunked print loop checks
 * before each piece, so a close stops the pieces not yet sent. A nonzero print status is raised as
 * IndicationException with first argument 7.
 */
package com.dralero.mid.imp.socketimp;

import android.graphics.Bitmap;
import android.util.Log;

import com.dralero.dev_manager.PrinterNative;
import com.dralero.mid.bean.PrintCmd;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.mid.util.BitMapHandle;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * 打印设备类
 */
class PrinterDevSocketImp extends AbstractDev implements PrinterDevInf {
	private static final Logger log = Logger
			.getLogger(PrinterDevSocketImp.class);
	
	public PrinterDevSocketImp() throws Exception {
		pnative = new PrinterNative();
	}

	private PrinterNative pnative;

	@Override
	public void open() throws Exception {
		//打开打印设备
		PrinterNative.devOpen();
		isClosed = false;
	}



	@Override
	public void print(byte[] data) throws Exception {
		print(null, data);
	}
	//分包打印
	@Override
	public void print(byte[] cmd, byte[] data)throws Exception {

		byte[] cdata = null;
		
		// With a command, the payload becomes 0x1C, cmd, 0x1C, then data if any. Without one, data
		// is sent as is and must not be null.
		if(cmd!=null){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(0x1C);
			baos.write(cmd);
			baos.write(0x1C);
			
			if(data != null)
				baos.write(data);
			cdata = baos.toByteArray();
			baos.close();
		}else{
			cdata = data;
		}
		
		int partLen = 1536;
		int datalen = cdata.length;
		// The piece count is length/1536+1, e.g. 2000 bytes gives pieces of 1536 and 464. A length
		// that is an exact multiple, such as 3072, ends with an empty third piece.
		int count = datalen/partLen+1;
		for(int index=0;index<count;index++){
			if(isClosed)
				break;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] tmp;
			// The last piece takes whatever remains after partLen*index bytes; earlier pieces are
			// a full 1536 bytes.
			if(cdata.length<=partLen*(index+1))
				tmp = new byte[cdata.length-partLen*index];
			else
				tmp = new byte[partLen];
			System.arraycopy(cdata, partLen*index, tmp, 0, tmp.length);
        	baos.write(tmp);
        	byte[] res = baos.toByteArray();
        	int status = pnative.printExtend(null, res); 
        	baos.close();
        	 if (status != 0)// 打印异常
        		 throw new DraleroApiException.IndicationException(7, status);
		}
	}

	@Override
	public void printExtend(byte[] data) throws Exception{
		printExtend(null, data);
	}

	@Override
	public void printExtend(byte[] cmd, byte[] data) throws Exception{
		print(cmd, data);
	}

	@Override
	public void getPrintState() throws Exception {
		// Sends the 0x1F 0x23 status query; any nonzero return is raised with that code.
		int res = PrinterNative.sendCmd(new byte[] { 0x1F, 0x23 });//获取打印机状态
		if (res!=0)// 获取打印机状态异常
			throw new DraleroApiException.IndicationException(res);
		
	}

	@Override
	public void close() throws Exception {
		isClosed = true;
		//关闭打印机设备
		PrinterNative.devClose();
	}

	@Override
	public void sendCmd(byte[] data) throws Exception {
		PrinterNative.sendCmd(data);
	}
	
	private boolean isClosed = false;
	private static int PRINT_TIME_OUT = 15000;

	@Override
	public void printBMP(Bitmap bmp) throws Exception {
		printBMP(bmp, PrintCmd.PRINT_BMP_MODE_DEFAULT);
	}

	@Override
	public void printBMP(Bitmap bitMap, int mode) throws Exception {
		log.debug("");
		ArrayList list = new ArrayList();
		list = BitMapHandle.createPrintBmp(bitMap, mode);
		Log.d("PrinterDevSocketImp", "分割图片长度"+list.size());
		for(int i = 0;i<list.size();i++){
			Thread.sleep(15);
			byte[] bmps = (byte[]) list.get(i);
			// Byte 2 of each segment holds its width, which decides the print mode byte below.
			int width = bmps[2] & 0xFF;	
	    	Log.d("PrinterDevSocketImp", width+"");
	    	int bmplength=bmps.length;
	    	Log.d("PrinterDevSocketImp", i+"张分割图长度："+bmplength);
	    	
	    	int res = PrinterNative.sendCmd(bmps);   ///下载图片     
	    	Log.d("PrinterDevSocketImp", res+"");
       		Log.d("PrinterDevSocketImp", "位图下载成功...");
       		int pt = 0x00;
       		// Segments at most 24 wide in either auto mode are printed with mode byte 0x03, which
       		// the log describes as double width and height; otherwise 0x00 is used.
       		if(width<=24&&(mode==PrintCmd.PRINT_BMP_MODE_AUTO||
   				mode==PrintCmd.PRINT_BMP_MODE_AUTO_CENTER)){
       			Log.d("PrinterDevSocketImp", "宽度小于24，倍宽倍高打印");
       			pt = 0x03;
       		}
       		//执行打印位图
       		int res1 = pnative.sendCmdExtend(new byte[] {0x1D, 0x2F, (byte)pt });
	    	Log.d("PrinterDevSocketImp", i+""+res1);
	    	if(res1!=0){
				throw new DraleroApiException.IndicationException(7,res1);
	    	}
		}
			Log.d("PrinterDevSocketImp", "打印位图完成");
	}

	@Override
	public void printBarCode(byte[] data) throws Exception {

		// An empty prefix makes print send just 0x1C 0x1C as a single piece before the barcode
		// command.
		byte[] pre = new byte[]{};
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(0x1D);
		content.write(0x6b);
		content.write(0x48);
		// The length goes out as one byte, so write(int) keeps only its low 8 bits.
		content.write(data.length);
		content.write(data);
		
		log.debug("");
		//打印条码前置字符
		print(pre, null);
		
		int res = pnative.sendCmdExtend(content.toByteArray());
        
        if (res != 0)// 打印机异常
        {
            content.close();
		log.debug("");
        	throw new DraleroApiException.IndicationException(7,res);
        }
		content.close();
		log.debug("打印位图成功");
	}

	@Override
	public void setWaitingTimeout(int timeout) throws Exception {
		PRINT_TIME_OUT = timeout;
	}

	@Override
	public void printBMP(int start, int len, int mode, Bitmap bmp)
			throws Exception {
		log.debug("");
		// Start plus length must not exceed 384, e.g. 100 and 300 give 400 and are rejected.
		if((start+len)>384)
			throw new IllegalArgumentException("offset+width must less than 384.");
		ArrayList list = new ArrayList();
		list = BitMapHandle.createPrintBmp1(bmp,start,len,mode);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Unlike the mode-based overload, this one prints every segment with the fixed mode byte
		// 0x00.
		baos.write(new byte[] {0x1D, 0x2F, 0x00});
		Log.d("PrinterDevSocketImp", "分割图片长度"+list.size());
		for(int i = 0;i<list.size();i++){
			Thread.sleep(15);
			byte[] bmps = (byte[]) list.get(i);
			int width = bmps[2] & 0xFF;	
	    	Log.d("PrinterDevSocketImp", width+"");
	    	int bmplength=bmps.length;
	    	Log.d("PrinterDevSocketImp", i+"张分割图长度："+bmplength);
	    	
	    	int res = PrinterNative.sendCmd(bmps);   ///下载图片     
	    	Log.d("PrinterDevSocketImp", res+"");
       		Log.d("PrinterDevSocketImp", "位图下载成功...");
       		int res1 = pnative.sendCmdExtend(baos.toByteArray());
	    	Log.d("PrinterDevSocketImp", i+""+res1);
	    	if(res1!=0){
	    		baos.close();
				throw new DraleroApiException.IndicationException(7,res1);
	    	}
		}
			Log.d("PrinterDevSocketImp", "打印位图完成");
	}

	@Override
	public void printBarCode(int high, int width, int fontSize, int fontType,
			String str) throws Exception {
		// A fontType of -1 selects the default 0x48 used below; any other value must lie in 0x41
		// to 0x49.
		if(fontType!=-1&&(fontType>0x49||fontType<0x41))
			throw new IllegalArgumentException("codetype not invalid...");
		// getBytes encodes with the platform default charset.
		byte[] data = str.getBytes();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		
		// Each of high, width and fontSize is optional: -1 leaves its command out.
		if(high!=-1)
			content.write(new byte[]{0x1D,0x77,(byte) high});
		
		if(width!=-1)
			content.write(new byte[]{0x1D,0x68,(byte) width});
		
		// fontSize is written as two bytes, high then low; writing the empty array adds nothing.
		if(fontSize!=-1){
			content.write(new byte[]{});//无
			content.write(fontSize>>8);
			content.write(fontSize);
		}
		
		content.write(0x1D);
		content.write(0x6b);
		content.write(fontType==-1?0x48:fontType);
		content.write(data.length);
		content.write(data);
		
		log.debug("");
		
		int res = pnative.printExtend(null, content.toByteArray());
        
        if (res != 0)// 打印机异常
        {
            content.close();
		log.debug("");
        	throw new DraleroApiException.IndicationException(7,res);
        }
		content.close();
		log.debug("打印位图成功");
		
		
	}

}
