/*
 * Drives a device printer through a sequence of open, check, act and close steps. Most public
 * operations fetch and open a device into the shared printerDev field with openPrinter, parse the
 * JSON status it returns, perform one print or command call, and call closePrinter afterwards.
 * Results go back as JSON strings built by JsResponse, and printer SDK exceptions carrying an
 * event id become a message and a code through getErrorMessage. Text jobs are turned into one byte
 * stream of formatting commands and text by buildPrintData, while the JSON and file-path overloads
 * parse their input and delegate to the list and Bitmap overloads.
 */
package com.dralero.smartpos.dev.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralero.mid.bean.PrintCmd;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.PrinterDevInf;
import com.dralero.smartpos.bean.JsResponse;
import com.dralero.smartpos.bean.Loger;
import com.dralero.smartpos.bean.PrintDataObject;
import com.dralero.smartpos.dev.IPrintDev;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PrinterDevImpl extends BaseDevImpl implements IPrintDev {
	private static final Loger logger = Loger.getLogger(PrinterDevImpl.class);
	/**
	 * Set by openPrinter and cleared by closePrinter. The synchronized methods that use it share
	 * one instance lock, so only one open, use and close sequence runs at a time.
	 */
	private PrinterDevInf printerDev = null;

    /**
     * Fetches a device from DeviceFactory on every call and opens it. Failure is reported in the
     * returned JSON rather than thrown, so callers must check retStatus.state before using
     * printerDev.
     */
    private synchronized String openPrinter(){
        JsResponse res = new JsResponse();
        try {
            printerDev = DeviceFactory.getPrinterDev();
            printerDev.open();
            res.setSuc(true,"打印机打开成功", "");
            logger.debug("打印机打开成功");
        } catch (Exception e) {
        	e.printStackTrace();
        	logger.debug("打印机打开失败"+e);
            res.setSuc(false,"打印机打开失败","");
        }
        return res.toJson();
    }


    /**
     * Does nothing to the device when printerDev is already null. Clearing the field makes the
     * next openPrinter fetch a fresh device.
     */
    private synchronized String closePrinter(){
        JsResponse res = new JsResponse();
        try{
            if(printerDev != null){
                printerDev.close();
                printerDev = null;
                res.setSuc(true, "打印机关闭成功","");
                logger.debug("打印机关闭成功");
            }
        }catch(Exception e){
        	e.printStackTrace();
        	logger.debug(""+e);
            res.setSuc(false, "","");

        }
        return res.toJson();
    }


    /**
     * Opens the printer, queries it and closes it again. The value from printerDev.getPrintState
     * is not used, so success means only that the call raised no exception. Printer conditions
     * reported as SDK exceptions are mapped to a message and a code.
     */
    @Override
    public synchronized String getPrintState() {
        JsResponse response = new JsResponse();
        
        try {
        	// Only a parsed state of "1" counts as an opened printer; any other state is reported
        	// as an open failure without calling the device.
        	String status = openPrinter();
			if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					printerDev.getPrintState();
					response.setSuc(true, "", "");
					logger.debug("");
				} else {
					response.setSuc(false, "打印机打开失败", "");
					logger.debug("获取状态时打印机打开失败");
				}
        } catch (Exception e) {
        	e.printStackTrace();
        	logger.debug(""+e);
            // Both SDK exception types carry an event id that getErrorMessage reads as a bitmask;
            // any other exception gives a generic failure response.
            if(e instanceof DraleroApiException.IndicationException){
                // Splitting with limit -1 keeps trailing empty parts, so even the bare "#" result
                // still yields two elements and data[1] exists.
                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
                response.setSuc(false, data[0], data[1]);
            }else if(e instanceof DraleroApiException.PrinterException){
            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
                response.setSuc(false, data[0], data[1]);
            }else{
            	response.setSuc(false, "", "");
            }
        }finally{
        	if(closePrinter().indexOf("")!=-1){
        		logger.debug("获取状态后，打印机关闭成功");
        	}else{
        		logger.debug("");
        	}
        }
        return response.toJson();
    }

	/*
	 * 打印机sdk异常转错误信息
	 */
	private synchronized String getErrorMessage(int status){
		// Bits are tested from 0 upward and each match overwrites msg, so the highest matching bit
		// decides. For example, status 9 has bits 0 and 3 set: the no-response text is chosen
		// first, then replaced by the overheat text. Bit 1 and bits above 7 are never examined.
		String msg = null;

		if((status & 1) != 0){
			msg = "打印机无响应#G005";
		}

		if((status & (1<<2)) != 0){
			msg = "";
		}

		if((status & (1<<3)) != 0){
			msg = "打印机过热,请稍后再试#G007";
		}

		if((status & (1<<4)) != 0){
			msg = "打印头高温,请稍后再试#G008";
		}

		if((status & (1<<5)) != 0){
			msg = "";
		}

		if((status & (1<<6)) != 0){
			msg = "";
		}

		if((status & (1<<7)) != 0){
			msg = "打印机内存不足#G011";
		}

		// Mapped messages have the form text#code, which callers split into the two response
		// fields. When no mapped message applies, "#" is returned so the split still gives two
		// parts.
		return msg==null || msg.isEmpty() ? "#" : msg;
	}

    /*
     * 处理打印数据
     */
	private synchronized byte[] buildPrintData(List<PrintDataObject> dataList)
			throws IOException {
		String fontSize;
		String content;
		String isbold;
		String align;
		String isUnderline;
		String isWordWrap;
		// For each entry, the commands are written in a fixed order (font size, bold, alignment,
		// underline, line height, letter spacing and left margin), followed by the text. A null
		// list produces an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (dataList != null) {
			for (PrintDataObject printDataBean : dataList) {
				content = printDataBean.getText();
				// The literal text "null" is treated the same as missing text, and the style
				// fields below are handled the same way.
				if (content == null || content.equals("") || content.equals("null")) {
					content = "";
				}
				fontSize = printDataBean.getFontSize();
				isbold = printDataBean.getIsbold();
				align = printDataBean.getAlign();
				isUnderline = printDataBean.getIsUnderline();
				isWordWrap = printDataBean.getIswordWrap();

				// 设置字号
				if (isEmpty(fontSize) || "null".equals(fontSize)) {
					out.write(new byte[] { 0x1B, 0x21, 0x00 });
				} else {
					// Byte.parseByte accepts only decimal values from -128 to 127. Anything else
					// throws NumberFormatException, which reaches print's catch block and becomes
					// a failure response.
					out.write(new byte[] { 0x1B, 0x21, Byte.parseByte(fontSize) });
				}
				//设置是否加粗
				if (isEmpty(isbold) || "null".equals(isbold)) {
					out.write(new byte[] { 0x1B, 0x45, 0x00 });
				} else {
					if ("true".equals(isbold)) {
						out.write(new byte[] {});
					} else {
						out.write(new byte[] { 0x1B, 0x45, 0x00 });
					}
				}

				// 设置居中、居左、居右命令
				if (isEmpty(align) || "null".equals(align)) {
					out.write(new byte[] { 0x1B, 0x61, 0x00 });
				} else {
					if ("left".equals(align) || "center".equals(align)
							|| "right".equals(align)) {
						if ("left".equals(align)) {
							out.write(new byte[] { 0x1B, 0x61, 0x00 });
						}
						if ("center".equals(align)) {
							out.write(new byte[] {});
						}
						if ("right".equals(align)) {
							out.write(new byte[] {});
						}
					} else {
						out.write(new byte[] { 0x1B, 0x61, 0x00 });
					}

				}

				// 设置下划线
				if (isEmpty(isUnderline) || "null".equals(isUnderline)) {
					out.write(new byte[] { 0x1B, 0x2D, 0x00 });
				} else {
					if ("true".equals(isUnderline)) {
						out.write(new byte[] {});
					} else {
						out.write(new byte[] { 0x1B, 0x2D, 0x00 });
					}
				}
				//行高
				out.write(new byte[] { 0x1B, 0x33, (byte) printDataBean.getLineHeight() });
				//字符间距
				out.write(new byte[] { 0x1B, 0x20, (byte) printDataBean.getLetterSpacing() });
				//左边距
				out.write(new byte[] { 0x1D, 0x4C, (byte) (printDataBean.getMarginLeft() % 256), (byte) (printDataBean.getMarginLeft() / 256) });

				// 写内容
				out.write(content.getBytes(""));

				// 设置是否折行
				if (isEmpty(isWordWrap) || "null".equals(isWordWrap)) {
					out.write(new byte[] {});
				} else {
					if ("true".equals(isWordWrap)) {
						out.write(new byte[] {});
					}
				}
			}
		}
		// Closing a ByteArrayOutputStream has no effect on the array already taken from it.
		byte[] data = out.toByteArray();
		out.close();
		return data;
	}
	
	/**
	 * The whole byte stream is built before anything is sent, so a bad entry such as an unparsable
	 * font size fails the job before any data reaches the printer. A ten-second waiting timeout is
	 * set on the device before each print.
	 */
	@Override
	public synchronized String print(List<PrintDataObject> dataList) {
		JsResponse response = new JsResponse();

		try {
			String status = openPrinter();
			if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					byte[] data= buildPrintData(dataList);
					if(data != null){
						printerDev.setWaitingTimeout( 10*1000);
						printerDev.print(data);
					}
					response.setSuc(true, "打印数据成功", "");
					logger.debug("打印数据成功");
		        } else {
	            	response.setSuc(false, "打印机打开失败","");
	            	logger.debug("打印机打开失败");
	        	}
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("打印文本数据发生异常"+e);
        	if(e instanceof DraleroApiException.IndicationException){
                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
                response.setSuc(false, data[0], data[1]);
            }else if(e instanceof DraleroApiException.PrinterException){
            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
                response.setSuc(false, data[0], data[1]);
            }else{
            	response.setSuc(false, "", "");
            }
		}finally{
    		if(closePrinter().indexOf("")!=-1){
        		logger.debug("打印数据后，打印机关闭成功");
        	}else{
        		logger.debug("");
        	}
    	}
		return response.toJson();
	}

	/**
	 * An empty barcode skips printing, but the printer is still opened and closed and success is
	 * still reported.
	 */
	@Override
	public synchronized String printBarCode(String barcode) {
		JsResponse response = new JsResponse();
		try {
				String status = openPrinter();
				if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					if(!isEmpty(barcode)){
						printerDev.printBarCode(barcode.getBytes(""));
			        }
		            response.setSuc(true, "打印条码数据成功", "");
		            logger.debug("打印条码数据成功");
		        } else {
	            	response.setSuc(false, "打印机打开失败","");
	            	logger.debug("打印机打开失败");
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
				logger.debug("打印条码数据发生异常"+e);
	        	if(e instanceof DraleroApiException.IndicationException){
	                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else if(e instanceof DraleroApiException.PrinterException){
	            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else{
	            	response.setSuc(false, "", "");
	            }
			}finally{
				if(closePrinter().indexOf("")!=-1){
	        		logger.debug("打印条码数据后，打印机关闭成功");
	        	}else{
	        		logger.debug("");
	        	}
			}
		return response.toJson();
	}

	/**
	 * isScreenCenter selects the centred mode from PrintCmd; otherwise the device's one-argument
	 * printBMP is used. A null bitmap is skipped and still reported as success.
	 */
	@Override
	public synchronized String printBmp(Bitmap bmp, boolean isScreenCenter) {
		JsResponse response = new JsResponse();
		try {
				String status = openPrinter();
				if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					if (bmp != null) {
						if (isScreenCenter) {
            	       		printerDev.printBMP(bmp,PrintCmd.PRINT_BMP_MODE_DEFAULT_CENTER);
                		}else{
                			printerDev.printBMP(bmp);
                		}
            	  	}
		            response.setSuc(true, "打印位图数据成功", "");
		            logger.debug("打印位图数据成功");
		        } else {
	            	response.setSuc(false, "打印机打开失败","");
	            	logger.debug("打印机打开失败");
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
				logger.debug("打印位图数据发生异常"+e);
	        	//根据异常转换为业务返回码
	        	if(e instanceof DraleroApiException.IndicationException){
	                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else if(e instanceof DraleroApiException.PrinterException){
	            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else{
	            	response.setSuc(false, "", "");
	            }
			}finally{
				if(closePrinter().indexOf("")!=-1){
	        		logger.debug("打印位图数据后，打印机关闭成功");
	        	}else{
	        		logger.debug("");
	        	}
			}
		return response.toJson();
	}

	/**
	 * Not synchronized itself: parsing runs outside the lock and only the delegated print(List)
	 * holds it. Every array element must carry all six keys, since getString throws when a key is
	 * missing, and any such failure returns a fixed failure response without printing any part of
	 * the list.
	 */
	@Override
	public String print(String json) {
		JsResponse response = new JsResponse();
		try {
			List<PrintDataObject> printDataBeans = new ArrayList<PrintDataObject>();
			JSONArray jsonArray = new JSONArray(json);
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				String text = jsonObject.getString("text");
				String fontSize = jsonObject.getString("fontSize");
				String isBold = jsonObject.getString("isbold");
				String align = jsonObject.getString("align");
				String isUnderLine = jsonObject.getString("isUnderLine");//下划线
				String isWordWrap = jsonObject.getString("isWordWrap");//折行
				printDataBeans.add(new PrintDataObject(text, fontSize, isBold, align, isUnderLine,isWordWrap));
			}
			// On success, the list overload's JSON is returned unchanged.
			return print(printDataBeans);
		} catch (Exception e) {
			response.setSuc(false, "打印机JSON格式的数据出现异常", "");
			e.printStackTrace();
			logger.debug("打印json格式的数据出现了异常，请检查");
			return response.toJson();
		}

	}

	/**
	 * Decodes the file with BitmapFactory, which returns null for data it cannot decode; the
	 * Bitmap overload then skips printing. Returns that overload's JSON, or a failure response if
	 * opening or reading the file throws.
	 */
	@Override
	public String printBmp(String filePath, boolean isScreenCenter) {
		JsResponse response = new JsResponse();
        String s = "";
		FileInputStream inStream = null;
		try {
			if(!isEmpty(filePath)){
				File file = new File(filePath);
	        	if(!file.isDirectory()){
	        		inStream = new FileInputStream(file);
	        		Bitmap bitmap = BitmapFactory.decodeStream(inStream);
	        		s = printBmp(bitmap, isScreenCenter);
	        		response.setSuc(true, "", "");
		            logger.debug("打印URL位图数据成功");
	        	}
			}else{
				response.setSuc(false, "", "");
				logger.debug("");
			}
        }catch(Exception e){
        	e.printStackTrace();
			logger.debug(""+e.getMessage());
			response.setSuc(false, "", "");
            s = response.toJson();
        }finally{
        	// The stream is closed whether or not decoding succeeded, and an error while closing
        	// is only printed.
        	if(inStream!=null){
        		try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return s;
	}

	/**
	 * Sends the initialisation command between an open and a close. Exceptions from sendCmd
	 * propagate to the caller instead of becoming JSON.
	 */
	@Override
	public void initPrintCmd() throws Exception {
		//输入初始化指令，避免因未初始化而出现打印乱码现象
		if(openPrinter().indexOf("")!=-1){
			printerDev.sendCmd(PrintCmd.PRINT_INIT);//输入初始化指令
		}
		closePrinter();
	}

	/**
	 * Passes position and mode straight to the device, so their meaning is defined by the device
	 * interface. Opening, error mapping and closing follow the same pattern as the other print
	 * methods.
	 */
	@Override
	public String printBMP(int x, int y, int mode,Bitmap bitmap) {
		JsResponse response = new JsResponse();
		try {
			String status = openPrinter();
			if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					if (bitmap != null) {
						printerDev.printBMP(x,y,mode,bitmap);
            	  	}
		            response.setSuc(true, "打印位图数据成功", "");
		            logger.debug("打印位图数据成功");
		        } else {
	            	response.setSuc(false, "打印机打开失败","");
	            	logger.debug("打印机打开失败");
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
				logger.debug("打印位图数据发生异常"+e);
	        	if(e instanceof DraleroApiException.IndicationException){
	                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else if(e instanceof DraleroApiException.PrinterException){
	            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else{
	            	response.setSuc(false, "", "");
	            }
			}finally{
				if(closePrinter().indexOf("")!=-1){
	        		logger.debug("打印位图数据后，打印机关闭成功");
	        	}else{
	        		logger.debug("");
	        	}
			}
		return response.toJson();
	}

	/**
	 * n must fit in one unsigned byte. Values from 128 to 255 become negative Java bytes after the
	 * cast (200 becomes -56) but keep the same bit pattern when sent.
	 */
	@Override
	public void spitPaper(int n) throws Exception {
		if(n<0||n>255){
			throw new IllegalArgumentException("");
		}
		try {
			if(openPrinter().indexOf("")!=-1){
				printerDev.sendCmd(new byte[]{0x1B,0x4A,(byte)n});
			}
			logger.debug("打印并走纸设置操作命令成功");
			closePrinter();
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("");
			// Unlike the print methods, failures here are logged and rethrown rather than turned
			// into a JSON response.
			throw e;
		}
	}

	/**
	 * Accepts values from 0 to 4 inclusive and sends the value as the third command byte.
	 * Out-of-range values throw before the printer is opened.
	 */
	@Override
	public void setPrintGrayDegree(int grayDegree) throws Exception {
		if(grayDegree<0||grayDegree>4)
			throw new IllegalArgumentException("打印机灰度参数设置非法，必须为1~4之间的正整数");
		try {
			if(openPrinter().indexOf("")!=-1){
				printerDev.sendCmd(new byte[]{0x1F,0x29,(byte)grayDegree});
			}
			closePrinter();
		} catch (Exception e) {
			logger.debug(""+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Follows the same open, check and close flow as the one-argument overload, passing width,
	 * height, alignment and line size to the device. Although it declares Exception, SDK and other
	 * errors are caught and returned as JSON.
	 */
	@Override
	public String printBarCode(int width, int height, int align, int lineSize, String barcode)
			throws Exception {
		JsResponse response = new JsResponse();
		try {
				String status = openPrinter();
				if(!isEmpty(status))
				if ((new JSONObject(status).getJSONObject("retStatus").getString("state")).equals("1")) {
					if(!isEmpty(barcode)){
						printerDev.printBarCode(width, height, align, lineSize, barcode);
			        }
		            response.setSuc(true, "打印条码数据成功", "");
		            logger.debug("打印条码数据成功");
		        } else {
	            	response.setSuc(false, "打印机打开失败","");
	            	logger.debug("打印机打开失败");
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
				logger.debug("打印条码数据发生异常"+e);
	        	if(e instanceof DraleroApiException.IndicationException){
	                String[] data = getErrorMessage(((DraleroApiException.IndicationException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else if(e instanceof DraleroApiException.PrinterException){
	            	String[] data = getErrorMessage(((DraleroApiException.PrinterException)e).getEventId()).split("#", -1);
	                response.setSuc(false, data[0], data[1]);
	            }else{
	            	response.setSuc(false, "", "");
	            }
			}finally{
				if(closePrinter().indexOf("")!=-1){
	        		logger.debug("打印条码数据后，打印机关闭成功");
	        	}else{
	        		logger.debug("");
	        	}
			}
		return response.toJson();
	}

}
