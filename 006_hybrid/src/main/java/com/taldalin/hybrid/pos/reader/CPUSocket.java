/*
 * Runs on its own thread to serve card commands arriving over a TCP socket, answering each one
 * with the reader's reply as uppercase-free hex text or a fixed four-character error string. The
 * JSON body gives a GUID and a "host:port" address. After connecting, it sends the GUID followed
 * by "C" and then loops until end of stream. Each received chunk is one of: an OK acknowledgement,
 * a reset request, or a semicolon-separated APDU request. Only the socket is used, and it is
 * closed when the peer ends the stream.
 */
package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.util.HexDump;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONObject;

public class CPUSocket extends Thread{
	private ICardReader reader;
	private String body;
	public CPUSocket(){}
	CPUSocket(String body){
		this.body = body;
		this.reader = AFApplication.card.getReader();
	}
	
	@Override
	public void run(){
		try {
			JSONObject json = new JSONObject(body);
			// Missing keys, a non-string GUID or a non-numeric port throw here; the exception goes
			// to the catch below and the thread ends.
			String UUID = (String) json.get("GUID");
			String[] strList = json.getString("socket_url").split("\\:");
			Socket socket = new Socket(strList[0],Integer.valueOf(strList[1]));
			//发送UUID+C
			OutputStream ops = socket.getOutputStream();
			ops.write((UUID+"C").getBytes());
			//开始接收指令
			InputStream ips = socket.getInputStream();
			while (true) {
				int first = ips.read();
				if (first < 0) {
					break;
				}
				// Message boundaries come from timing: one blocking byte plus whatever available()
				// reports counts as one command, so a command split across reads is handled as
				// two.
				int length = ips.available();
				byte[] s = new byte[length + 1];
				s[0] = (byte) first;
				int n = ips.read(s, 1, length);
				// Example: first byte 'c' and 8 more available gives "cpu_reset"; Math.max keeps
				// at least the first byte when read returns -1.
				String str = new String(s, 0, 1 + Math.max(n, 0));
				//收到OK表示已匹配，直接跳过
				if("OK".equals(str) || "ok".equals(str)){
					System.out.println("Socket通信已匹配");
					continue;
				}else if(str.contains("ok") || str.contains("OK")){
					// This always drops the first two characters, wherever the ok/OK appears, so
					// "OKcpu_reset" becomes "cpu_reset".
					str = str.substring(2);
				}
				
				if ("cpu_reset".equals(str)) {
					byte[] result = reader.resetCPUCard();
					if(result == null){
						ops.write("6A82".getBytes());
						continue;
					}
					String byteStr = HexDump.toHexString(result);
					System.out.println(byteStr);
					ops.write(byteStr.getBytes());
					continue;
				}
				if ("sam_reset".equals(str)) {
					byte[] result = reader.resetPSAMCard();
					if(result == null){
						ops.write("6A82".getBytes());
						continue;
					}
					String byteStr = HexDump.toHexString(result);
					System.out.println(byteStr);
					ops.write(byteStr.getBytes());
					continue;
				}
				// 数据是cpu_protocol;2B;B00000810400000000或sam_protocol;2B;0084000008
				String[] strs = str.split(";");
				// strs[2] holds the hex APDU and strs[1] is never read; fewer than three fields
				// throws and ends the thread, while unmatched commands get no reply.
				if ("cpu_protocol".equals(strs[0])) {
					System.out.println("原始数据:" + strs[2]);
					String apdustr = strs[2];
					byte[] apdu = HexDump.hexStringToByteArray(apdustr);
					byte[] result = reader.CPUsendAPDU(apdu);
					 if(result == null){
						 ops.write("6A82".getBytes());
					 	 continue; 
					 }
					 String byteStr = HexDump.toHexString(result);
					 System.out.println("返回数据:" + byteStr);
					 ops.write(byteStr.getBytes());
					continue;
				}
				if ("sam_protocol".equals(strs[0])) {
					System.out.println("原始数据:" + strs[2]);
					String apdustr = strs[2];
					byte[] apdu = HexDump.hexStringToByteArray(apdustr);
					 byte[] result = reader.PSAMsendAPDU(apdu);
					 if(result == null){
						 ops.write("6A82".getBytes());
					 	 continue; 
					 }
					 String byteStr = HexDump.toHexString(result);
					 System.out.println("返回数据:" + byteStr);	
					 ops.write(byteStr.getBytes());
					continue;
				}
			}
			socket.close();
		} catch (Exception e) {
			Log.e("CPUSocket", "run: ", e);
		}
		
	}
	
	
}
