package com.example.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import com.taldalin.hybrid.util.HexDump;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the PRMT Bluetooth card reader's kit (not available here). "Scanning" lists the
 * adapter's paired devices and tells the handler (what 3); Connect opens a GATT connection. The
 * reader's slot holds at most one card, put in by a run with insert(): a memory card (type 2 =
 * 4442, 3 = 102, 7 = 1608) kept as zones of bytes, or a CPU card (type 5) whose one binary file
 * answers READ BINARY / UPDATE BINARY. 4442: zone 0 = error counter + 3-byte PSC, zone 2 = main
 * memory; 102: zone 0 holds the 2-byte PSC at 10 and the counter at 12; 1608: passwords per slot.
 */
public class BluetoothUtils {
	/** the card in the reader's slot: type code, zones, 1608 passwords per slot */
	private static int cardType;
	private static Map<Integer, byte[]> zones = new HashMap<Integer, byte[]>();
	private static Map<Integer, String> passwords = new HashMap<Integer, String>();
	private static boolean verified;

	public List<BluetoothDevice> mLeDevices = new ArrayList<BluetoothDevice>();
	public BluetoothGatt mBluetoothGatt;
	public BluetoothGattCallback mGattCallback;
	private Context context;
	private Handler handler;

	/** puts a card into the slot (type 0 = empty) */
	public static void insert(int type, Map<Integer, byte[]> cardZones, Map<Integer, String> cardPasswords) {
		cardType = type;
		zones = cardZones;
		passwords = cardPasswords;
		verified = false;
	}

	public void initialize(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void scanBleDevice(boolean enable) {
		if (!enable) {
			return;
		}
		mLeDevices = new ArrayList<BluetoothDevice>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
		handler.obtainMessage(3).sendToTarget();
	}

	public int Connect(BluetoothDevice device) {
		mGattCallback = new BluetoothGattCallback() {
		};
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		if (mBluetoothGatt == null) {
			return 0;
		}
		Help.Device = device;
		Help.bluedevice = device.getName();
		return 1;
	}

	public String CheckCard() {
		verified = false;
		return String.valueOf(cardType);
	}

	public int jcpupower_on() {
		return cardType == 5 ? 0 : -1;
	}

	public int jcpupower_off() {
		return 0;
	}

	public int jcpureset() {
		return cardType == 5 ? 0 : -1;
	}

	/** READ BINARY (00B0) and UPDATE BINARY (00D6) on the CPU card's file; reply hex in strRecv */
	public int jcpucmd(String apduHex, ReadCard rc) {
		if (cardType != 5) {
			return -1;
		}
		byte[] apdu = hex(apduHex);
		byte[] file = zones.get(0);
		int off = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
		int len = apdu.length > 4 ? apdu[4] & 0xFF : 0;
		if (apdu[1] == (byte) 0xB0 && off + len <= file.length) {
			rc.strRecv = hex(file, off, len) + "9000";
		} else if (apdu[1] == (byte) 0xD6 && off + len <= file.length && apdu.length >= 5 + len) {
			System.arraycopy(apdu, 5, file, off, len);
			rc.strRecv = "9000";
		} else {
			rc.strRecv = "6D00";
		}
		return 0;
	}

	public String read(int zone, int type, int offset, int len) {
		byte[] z = zones.get(zone);
		if (type != cardType || z == null) {
			return "";
		}
		return hex(z, offset, Math.min(len, z.length - offset));
	}

	public byte[] rd_datRW(int type, int offset, int len) {
		return hex(read(cardType == 2 ? 2 : 0, type, offset, len));
	}

	public String write(int zone, int offset, int len, String data, int type) {
		byte[] z = zones.get(zone);
		if (type != cardType || z == null || !verified || offset + len > z.length) {
			return "0";
		}
		System.arraycopy(hex(data), 0, z, offset, len);
		return "1";
	}

	public String checkPwd(int zone, String pwd, int type) {
		if (type != cardType) {
			return "0";
		}
		if (type == 7) {
			verified = pwd.equalsIgnoreCase(passwords.get(zone));
			return verified ? "1" : "0";
		}
		byte[] sec = zones.get(0);
		int at = type == 2 ? 1 : 10;
		int ctr = type == 2 ? 0 : 12;
		if (sec[ctr] == 0) {
			return "0";
		}
		verified = hex(sec, at, type == 2 ? 3 : 2).replace(" ", "").equalsIgnoreCase(pwd);
		if (verified) {
			sec[ctr] = (byte) (type == 2 ? 0x07 : 0xF0);
		} else {
			// one try less: 4442 counts 7, 6, 4, 0; 102 counts F0, 70, 30, 10, 0
			int c = sec[ctr] & 0xFF;
			sec[ctr] = (byte) (type == 2 ? c & (c - 1) : (c >> 1) & 0xF0);
		}
		return verified ? "1" : "0";
	}

	private static String hex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			sb.append(String.format("%02X ", b[i] & 0xFF));
		}
		return sb.toString().trim();
	}

	private static byte[] hex(String s) {
		return HexDump.hexStringToByteArray(s.replace(" ", ""));
	}
}
