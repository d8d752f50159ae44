package com.taldalin.hybrid.pos.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.taldalin.hybrid.pos.device.BlueDevice;
import com.taldalin.hybrid.util.HexDump;
import com.example.reader.BluetoothUtils;
import com.example.reader.ReadCard;

import java.util.List;

public class PrmtReader implements ICardReader {
    private Context mContext;
    public static BluetoothUtils mBluetoothUtils; //蓝牙工具类
    public static String bluePrefix;
    public static BluetoothDevice device;
    public static BlueDevice blueDevice;

    public void ScanBluetooth(Context context, String prefix) {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!blueAdapter.isEnabled())
            blueAdapter.enable();
        // Blocks the calling thread in 100 ms steps until the adapter reports enabled. An
        // interrupt is only logged and the wait goes on.
        while (blueAdapter.isEnabled() == false) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("PrmtReader", "ScanBluetooth : ", e);
            }
        }
        mContext = context;
        bluePrefix = prefix;
        mBluetoothUtils = new BluetoothUtils();
        // mBluetoothUtils is static. Each scan replaces the shared instance that all other methods
        // use.
        mBluetoothUtils.initialize(mContext, mHandler);
        mBluetoothUtils.scanBleDevice(true);
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that builds this reader. That thread
     * must already have one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // scan result list updated
                case 3:

                    List<BluetoothDevice> blueList = mBluetoothUtils.mLeDevices;
                    // Connecting is tried only while no GATT exists and no device is stored. The
                    // first name prefix that gets Connect result 1 wins, and scanning then stops.
                    if (mBluetoothUtils.mBluetoothGatt == null) {
                        for (BluetoothDevice mydevice : blueList) {
                            Log.d("PrmtReader", "name = " + mydevice.getName());
                            if (mydevice.getName() != null) {
                                if (null == device) {
                                    if (mydevice.getName().startsWith("SPP_") || mydevice.getName().startsWith("NEW_") || mydevice.getName().startsWith("RMT_")) {
                                        int temp = mBluetoothUtils.Connect(mydevice);

                                        Log.d("PrmtReader", "ret = " + temp);
                                        if (temp == 1) {

                                            // device is static, so once it is set, later scan
                                            // results in any instance connect nothing.
                                            device = mydevice;
                                            blueDevice = new BlueDevice(device.getName(), device.getAddress(), device);

                                            Log.d("PrmtReader", "连接蓝牙成功");

                                            Log.d("PrmtReader", "name = " + mydevice.getName());
                                            mBluetoothUtils.scanBleDevice(false);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
            }
        }
    };


    @Override
    public boolean openDevice(Chip chip) {
        BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!blueAdapter.isEnabled())
            blueAdapter.enable();
        while (blueAdapter.isEnabled() == false) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e("PrmtReader", "openDevice: ", e);
            }
        }

        // Only an iccard chip needs power. A zero return from power-on means success.
        if (chip.chipName == Chip.CHIP_iccard) {
            return mBluetoothUtils.jcpupower_on() == 0;
        }
        return true;
    }

    @Override
    public boolean closeDevice(Chip cardType) {
        if (cardType.chipName == Chip.CHIP_iccard) {
            mBluetoothUtils.jcpupower_off();
        }
        return true;
    }

    @Override
    public boolean hasCard() {
        return true;
    }

    //读卡根据卡片类型执行相应的方法
    @Override
    public boolean read(Chip chip) {
        if (chip.chipName == Chip.CHIP_4442) {
            return read4442(0x02, 0, 256, chip.buf);
        } else if (chip.chipName == Chip.CHIP_102) {
            if (chip.secret != null) {
                // Candidates are 4 hex characters, which is 2 bytes. The matching one replaces
                // chip.secret so later calls reuse it. The length must be a multiple of 4.
                for (int i = 0; i < chip.secret.length(); i += 4) {
                    String pwd = chip.secret.substring(i, i + 4);
                    if (verify102Pwd(pwd)) {
                        chip.secret = pwd;
                        return read102(0xB2, chip.buf, null);
                    }
                }
                return false;
            } else {
                return read102(0xB2, chip.buf, null);
            }
        } else if (chip.chipName == Chip.CHIP_iccard) {
            return resetCPUCard() != null;
        } else if (chip.chipName == Chip.CHIP_1608) {
            if (chip.secret != null) {
                String[] kmms = chip.secret.split("\\|");
                String area2WritePwd = get1608AreaPwd(2, 0, kmms); // 获取需要校验密码
                // Each candidate is 6 hex characters, which is 3 bytes. The string length must be
                // a multiple of 6, or substring throws on the last piece. The first candidate that
                // verifies wins.
                for (int i = 0; i < area2WritePwd.length(); i += 6) {
                    String pwd = area2WritePwd.substring(i, i + 6); // 获取6个字符
                    if (verify1608Pwd((byte) 0x02, (byte) 0x01, HexDump.hexStringToByteArray(pwd))) {
                        return read1608(0x02, 0, 256, chip.buf);
                    }
                }
                return false;
            } else if (chip.secret_1608 != null) {
                String[] kmms = chip.secret_1608.split("\\|");
                String area2WritePwd = get1608AreaPwd(7, 0, kmms); // 获取需要校验密码
                for (int i = 0; i < area2WritePwd.length(); i += 6) {
                    String pwd = area2WritePwd.substring(i, i + 6); // 获取6个字符
                    if (verify1608Pwd((byte) 0x07, (byte) 0x01, HexDump.hexStringToByteArray(pwd))) {
                        return read1608(0x07, 0, 256, chip.buf);
                    }
                }
                return false;
            } else {
                return read1608Config(0x08, 0, 128, chip.buf);
            }

        }
        return false;
    }

    @Override
    public boolean write(Chip chip, int block, int offset, int len, byte[] buf, byte[] secret) {
        if (chip.chipName == Chip.CHIP_102) {
            return write102(block, offset, len, buf, HexDump.toHexString(secret));
        } else if (chip.chipName == Chip.CHIP_4442) {
            return write4442(0x02, offset, len, buf, HexDump.toHexString(secret));
        } else if (chip.chipName == Chip.CHIP_1608) {
            // The block number is also the password zone, checked with pt 0 before writing.
            if (verify1608Pwd((byte) block, (byte) 0x00, secret)) {
                return write1608(block, offset, buf);
            } else {
                return false;
            }
        }
        return false;
    }

    public boolean write4442(int zone, int offset, int len, byte[] buf, String pwd) {
        // The counter is checked before verifying, so no verify is attempted once it reads 0 or
        // -1.
        if (get4442PwdAttemptCnt() <= 0)
            return false;
        // The literal string "null" is treated the same as no password, so the write goes ahead
        // without a verify.
        if (pwd != null && !pwd.equals("null"))
            if (!verify4442Pwd(pwd))
                return false;
        String ret = mBluetoothUtils.write(0x02, offset, len, HexDump.toHexString(buf), 2);

        if ("1".equals(ret)) {
            return true;
        }

        return false;
    }

    public boolean write102(int zone, int offset, int len, byte[] buf, String pwd) {
        if (get102PwdAttemptCnt() <= 0)
            return false;
        if (pwd != null && !pwd.equals("null"))
            if (!verify102Pwd(pwd))
                return false;

        String ret = "-1";

        // Offsets are mapped to three areas. Below 22 they go to area 0 unchanged. From 22 to 91
        // they go to area 1 minus 22, so offset 30 becomes address 8. Anything else goes to area 2
        // minus 92. Each area writes at most 8 bytes per call, so len 20 is sent as 8, 8 and 4
        // bytes. The first chunk that fails ends the write with false.
        if (offset < 22) {
            for (int i = 0; i < len; i += 8) {
                int temp = 8;
                if (i + 8 > len) {
                    temp = len - i;
                }

                ret = mBluetoothUtils.write(0, offset + i, temp, HexDump.toHexString(buf, i, temp), 3);
                if (!"1".equals(ret))
                    return false;
            }

        } else if (offset >= 22 && offset < 92) {
            for (int i = 0; i < len; i += 8) {
                int temp = 8;
                if (i + 8 > len) {
                    temp = len - i;
                }

                ret = mBluetoothUtils.write(1, offset + i - 22, temp, HexDump.toHexString(buf, i, temp), 3);
                if (!"1".equals(ret))
                    return false;
            }
        } else {
            for (int i = 0; i < len; i += 8) {
                int temp = 8;
                if (i + 8 > len) {
                    temp = len - i;
                }

                ret = mBluetoothUtils.write(2, offset + i - 22 - 70, temp, HexDump.toHexString(buf, i, temp), 3);
                if (!"1".equals(ret))
                    return false;
            }
        }

        // Reached only when no chunk failed. With len 0 nothing is sent and ret stays "-1".
        if ("1".equals(ret)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean verifyPwd(Chip chip, int zone, byte[] pwd) {
        if (chip.chipName == Chip.CHIP_102) {
            // Candidates are taken two bytes at a time. pwd.length must be even, or pwd[i + 1]
            // goes out of bounds.
            for (int i = 0; i < pwd.length; i += 2) {
                if (verify102Pwd(HexDump.toHexString(new byte[]{pwd[i], pwd[i + 1]}))) {
                    return true;
                }
            }
            return false;
        } else if (chip.chipName == Chip.CHIP_4442) {
            // Candidates are taken three bytes at a time, so pwd.length must be a multiple of 3.
            for (int i = 0; i < pwd.length; i += 3) {
                if (verify4442Pwd(HexDump.toHexString(new byte[]{pwd[i], pwd[i + 1], pwd[i + 2]}))) {
                    return true;
                }
            }
            return false;
        } else if (chip.chipName == Chip.CHIP_1608) {
            return false;
        }
        return true;
    }

    @Override
    public boolean changePwd(Chip chip, int zone, byte[] oldPwd, byte[] newPwd) {
        if (chip.chipName == Chip.CHIP_102) {
            return change102Pwd(oldPwd, newPwd);
        } else if (chip.chipName == Chip.CHIP_4442) {
            return change4442Pwd(oldPwd, newPwd);
        }
        return true;
    }

    public boolean change102Pwd(byte[] oldPwd, byte[] newPwd) {
        if (get102PwdAttemptCnt() <= 0)
            return false;
        if (oldPwd != null) {
            if (!verify102Pwd(HexDump.toHexString(oldPwd)))
                return false;
        }

        // The new password is written as 2 bytes at address 0x0a of area 0.
        String ret = mBluetoothUtils.write(0, 0x0a, 2, HexDump.toHexString(newPwd), 3);

        if ("1".equals(ret)) {
            return true;
        }

        return false;
    }

    public boolean change4442Pwd(byte[] oldPwd, byte[] newPwd) {
        if (get4442PwdAttemptCnt() <= 0)
            return false;
        if (oldPwd != null) {
            if (!verify4442Pwd(HexDump.toHexString(oldPwd)))
                return false;
        }

        // The new password is written as 3 bytes at address 1 of area 0.
        String ret = mBluetoothUtils.write(0, 1, 3, HexDump.toHexString(newPwd), 2);
        if ("1".equals(ret)) {
            return true;
        }

        return false;
    }

    // 读卡器需要用到的卡片类型，枚举方法
    @Override
    public Chip getNvlChip() {
        Chip currChip = null;
        // Restarts scanning when no GATT callback exists, then queries the reader anyway.
        if (null == mBluetoothUtils.mGattCallback) {
            mBluetoothUtils.scanBleDevice(true);
        }

        // Maps the reader's code to a chip: "2" gives CHIP_4442, "3" gives CHIP_102, "7" gives
        // CHIP_1608, and "5" gives CHIP_iccard. Any other reply gives null.
        String checkcard = mBluetoothUtils.CheckCard();
        if ("2".equals(checkcard)) {
            currChip = new Chip(Chip.CHIP_4442);
        } else if ("3".equals(checkcard)) {
            currChip = new Chip(Chip.CHIP_102);
        } else if ("7".equals(checkcard)) {
            currChip = new Chip(Chip.CHIP_1608);
        } else if ("5".equals(checkcard)) {
            currChip = new Chip(Chip.CHIP_iccard);
        }
        if (currChip != null) {
            return currChip;
        }
        return null;
    }


    public boolean read4442(int zone, int offset, int len, byte[] buf) {
        if (get4442PwdAttemptCnt() <= 0)
            return false;

        // Always reads 256 bytes from area 0x02 whatever the arguments are. buf must hold every
        // decoded byte, or arraycopy throws.
        String ret = mBluetoothUtils.read(0x02, 2, 0, 256).replaceAll(" ", "");

        byte[] bt = HexDump.hexStringToByteArray(ret);
        if (bt.length > 0) {
            System.arraycopy(bt, 0, buf, 0, bt.length);
            return true;
        }

        return false;
    }

    public boolean read102(int address, byte[] buf, String pwd) {
        if (get102PwdAttemptCnt() <= 0)
            return false;
        if (pwd != null) {
            if (!verify102Pwd(pwd))
                return false; //密码校验
        }

        // Reads a fixed 0xB2 (178) bytes from offset 0. buf must be at least that long.
        String ret = mBluetoothUtils.read(0, 3, 0, 0xB2).replaceAll(" ", "");
        byte[] bt = HexDump.hexStringToByteArray(ret);
        System.arraycopy(bt, 0, buf, 0, bt.length);

        return true;
    }

    public byte[] readcard(int cardtype, int offset, int len) {
        byte[] ret = new byte[len];
        byte[] tmp = null;
        // Reads are split into 32-byte requests. len 70 becomes 32, 32 and then 6. Any null or
        // short reply aborts the whole read with null.
        if (len > 32) {
            int count = len / 32;
            int count1 = len % 32;

            for (int i = 0; i < count; i++) {
                tmp = mBluetoothUtils.rd_datRW(cardtype, offset + 32 * i, 32);
                if (tmp == null || tmp.length != 32) {
                    return null;
                }

                System.arraycopy(tmp, 0, ret, 0 + 32 * i, 32);
            }

            if (count1 != 0) {
                tmp = mBluetoothUtils.rd_datRW(cardtype, offset + 32 * count, count1);
                if (tmp == null || tmp.length != count1) {
                    return null;
                }

                System.arraycopy(tmp, 0, ret, 32 * count, count1);
            }

            return ret;
        }

        tmp = mBluetoothUtils.rd_datRW(cardtype, offset, len);
        if (tmp == null || tmp.length != len) {
            return null;
        }

        return tmp;
    }

    public boolean verify102Pwd(String pwd) {
        String ret = mBluetoothUtils.checkPwd(0, pwd, 3);
        if ("1".equals(ret)) {
            return true;
        }
        return false;
    }

    public boolean verify4442Pwd(String pwd) {
        String ret = mBluetoothUtils.checkPwd(0, pwd, 2);
        if ("1".equals(ret)) {
            return true;
        }
        return false;
    }

    public int get4442PwdAttemptCnt() {
        String ret = mBluetoothUtils.read(0, 2, 0, 1).replaceAll(" ", "");
        byte[] count = HexDump.hexStringToByteArray(ret);

        if (count.length == 1) {
            // The low three bits are the remaining tries. Checks run from most to fewest bits, so
            // 0b111 gives 3, 0b110 gives 2, and 0b100 gives 1. A reply that is not exactly one
            // byte gives -1.
            if ((count[0] & 7) == 7) {
                return 3;
            } else if ((count[0] & 6) == 6) {
                return 2;
            } else if ((count[0] & 4) == 4) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    public int get102PwdAttemptCnt() {
        String ret = mBluetoothUtils.read(0, 3, 0x0c, 1).replaceAll(" ", "");
        byte[] count = HexDump.hexStringToByteArray(ret);

        if (count.length == 1) {
            // The high nibble encodes the tries: F gives 4, 7 gives 3, 3 gives 2 and 1 gives 1.
            // Any other pattern gives 0.
            if ((count[0] & 0xf0) == 0xf0) {
                return 4;
            } else if ((count[0] & 0xf0) == 0x70) {
                return 3;
            } else if ((count[0] & 0xf0) == 0x30) {
                return 2;
            } else if ((count[0] & 0xf0) == 0x10) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return -1;
        }
    }

    @Override
    public byte[] resetCPUCard() {
        // A fixed answer is returned once jcpureset reports 0; the card's own reply is not used.
        byte[] CPUR = HexDump.hexStringToByteArray("3b690000574429083016101b1f");
        int ret = mBluetoothUtils.jcpureset();
        if (ret != 0)
            return null;

        return CPUR;
    }

    @Override
    public byte[] resetRFCard() {
        return new byte[0];
    }

    @Override
    public byte[] resetPSAMCard() {
        byte[] PSAMR = new byte[8];
        return PSAMR;
    }

    @Override
    public byte[] CPUsendAPDU(byte[] apdu) {


        // apdu[2] is the payload length, read unsigned (0 to 255), and the payload starts at
        // index 3.
        byte[] apdu_data = new byte[apdu[2] & 0xFF];
        System.arraycopy(apdu, 3, apdu_data, 0, apdu[2] & 0xFF);

        String temp = HexDump.toHexString(apdu_data);
        ReadCard readCard = new ReadCard();
        int ret = mBluetoothUtils.jcpucmd(temp, readCard);
        if (ret != 0) {
            return null;
        }
        return HexDump.hexStringToByteArray(readCard.strRecv);

    }


    @Override
    public byte[] RFsendAPDU(byte[] apdu) {

        return new byte[0];
    }

    @Override
    public byte[] PSAMsendAPDU(byte[] apdu) {
        byte[] PSAMR = new byte[8];
        return PSAMR;
    }


    private String get1608AreaPwd(int zone, int pt, String[] pwd) {
        if (pt == 0) { // 写密码
            // Entries come in pairs per zone, read password first and write password second,
            // starting at zone 0. Zone 2 gives index 5 for pt 0 and index 4 for pt 1, so the array
            // needs at least (zone + 1) * 2 entries.
            return pwd[(zone + 1) * 2 - 1];
        } else if (pt == 1) { // 读密码
            return pwd[(zone + 1) * 2 - 2];
        } else {
            return null;
        }
    }

    public boolean verify1608Pwd(byte zone, byte pt, byte[] pwd) {
        try {
            // The password slot is zone * 2 + 1 - pt. Zone 2 gives slot 5 for pt 0 and slot 4 for
            // pt 1. Any exception from the reader counts as a failed check.
            String ret = mBluetoothUtils.checkPwd(zone * 2 + 1 - pt, HexDump.toHexString(pwd), 7);
            if ("1".equals(ret)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean read1608(int zone, int offset, int len, byte[] buf) {
        byte[] tmp = null;

        try {

            String ret = mBluetoothUtils.read(zone, 7, offset, len).replaceAll(" ", "");

            tmp = HexDump.hexStringToByteArray(ret);
            if (tmp.length > 0) {
                System.arraycopy(tmp, 0, buf, 0, tmp.length);
            }

            return tmp.length > 0;

        } catch (Exception e) {
            return false;
        }
    }

    public boolean read1608Config(int zone, int offset, int len, byte[] buf) {
        byte[] tmp = null;

        try {

            // Always reads area 8; the zone argument is not used.
            String ret = mBluetoothUtils.read(8, 7, offset, len).replaceAll(" ", "");

            tmp = HexDump.hexStringToByteArray(ret);
            if (tmp.length > 0) {
                System.arraycopy(tmp, 0, buf, 0, tmp.length);
            }

            return tmp.length > 0;

        } catch (Exception e) {
            return false;
        }
    }

    public boolean write1608(int zone, int offset, byte[] data) {
        try {
            String ret = mBluetoothUtils.write(zone, offset, data.length, HexDump.toHexString(data), 7);
            if ("1".equals(ret)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
