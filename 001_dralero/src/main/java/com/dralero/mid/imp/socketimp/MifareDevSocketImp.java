/*
 * Drives a contactless reader through static RFCardNative calls: opening and closing the device,
 * resetting a card, exchanging raw commands with it, and running M1 card block operations. Every
 * block operation builds a byte frame whose first byte is an operation code, hands it to
 * operateM1, passes the reply to checkResponse, and returns the reply minus its leading byte. The
 * four write-style operations share modifyBlock, which picks the code and checks the data length
 * for each type. The block methods are synchronized on the instance, so one object exchanges only
 * one frame at a time.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.RFCardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.MifareDevInf;
import com.dralero.smartpos.util.dataconverter.HexUtil;
import com.dralero.mid.util.M3Utility;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * <p>文件描述: 非接M1卡操作<p>
 */
class MifareDevSocketImp extends RFIDDevSocketImp implements MifareDevInf {
    private static final Logger log = Logger.getLogger(ICCardDevSocketImp.class);
    private RFCardNative rnative;

    public MifareDevSocketImp() throws Exception {
        super();
        rnative = new RFCardNative();
    }

    @Override
    public void open() throws Exception {

        // Any nonzero result from devOpen becomes an IndicationException; the raw value is also
        // printed to standard output first.
        int ret = RFCardNative.devOpen();
        System.out.println(ret);
        if (ret != 0) {
            throw new DraleroApiException.IndicationException();
        }
    }

    /**
     * Returns the card's answer without its leading status byte, or null when the reply is null or
     * its status byte is nonzero; a reply of {0, 5, 7} yields {5, 7}.
     */
    @Override
    public byte[] reset() throws Exception {
        byte[] atr;
        byte[] data = RFCardNative.resetCard();
        checkResponse(data);

        if (data == null || data[0] != 0) {
            return null;
        } else {
            atr = new byte[data.length - 1];
            System.arraycopy(data, 1, atr, 0, atr.length);
        }
        return atr;
    }

    /**
     * Unlike reset, a nonzero status does not give null: the whole reply, status byte included, is
     * returned as is, and only a zero status gets that byte stripped.
     */
    @Override
    public byte[] send(byte[] cmd) throws Exception {
        byte[] result;
        byte[] data = RFCardNative.operateCard(cmd);
        checkResponse(data);
        if (data == null || data[0] != 0) {
            result = data;
        } else {
            result = new byte[data.length - 1];
            System.arraycopy(data, 1, result, 0, result.length);
        }
        return result;

    }



    @Override
    public void close() throws Exception {
        int ret = RFCardNative.devClose();
        if (ret != 0) {
            throw new DraleroApiException.IndicationException();
        }

    }

    /**
     * Disconnects the card; a nonzero result throws, and on success the method always returns
     * null.
     */
    @Override
    public byte[] halt() throws Exception {
        int ret = RFCardNative.disconnectCard();
        if (ret != 0) {
            throw new DraleroApiException.IndicationException();
        }
        return null;

    }

    /**
     * The int from checkCard is narrowed to its low eight bits, so a value of 0x101 would come
     * back as 1.
     */
    @Override
    public byte status() throws Exception {
        int ret = RFCardNative.checkCard();
        return (byte) ret;
    }

    /**
     * The frame is the flash count as one byte, followed by whatever bytes HexUtil.shortToBytes
     * gives for the on time and then for the off time; each byte is logged in signed decimal
     * before sending.
     */
    @Override
    public void setLed(byte flashcount, short ontime, short offtime)
            throws Exception {

        log.debug("设置非接指示灯状态......");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(flashcount);
        out.write(HexUtil.shortToBytes(ontime));
        out.write(HexUtil.shortToBytes(offtime));
        byte[] data = out.toByteArray();
        for (int i = 0; i < data.length; i++) {
            log.debug(data[i] + "");
        }
        RFCardNative.setLed(out.toByteArray());
        out.close();

    }

    /**
     * Accepts key type 0 or 1, a six-byte key and a UID of at least seven bytes, and throws
     * IllegalArgumentException otherwise. The frame is code 0x01, the low byte of keytype, the
     * block address, the key and the four UID bytes at indexes 3 to 6, thirteen bytes in all; for
     * a seven-byte UID {a,b,c,d,e,f,g} the serial sent is {d,e,f,g}.
     */
    @Override
    public synchronized byte[] auth(int keytype, byte blockAddr, byte[] keydata,
                                    byte[] uid) throws Exception {

        log.debug("开始认证M1卡...");
        if (keytype != 00 && keytype != 01) {
            throw new IllegalArgumentException("illegal key type");
        }
        if (keydata == null || keydata.length != 6) {
            throw new IllegalArgumentException("illegal keydata.");
        }
        if (uid == null || uid.length < 7) {
            throw new IllegalArgumentException("illegal uid");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte authM1cmd = 0x01;
        out.write(authM1cmd);
        out.write(keytype);
        out.write(blockAddr);
        out.write(keydata);
        byte[] serial = new byte[4];
        System.arraycopy(uid, 3, serial, 0, 4);
        out.write(serial);


        byte[] data = out.toByteArray();
        out.close();

        data = RFCardNative.operateM1(data);

        checkResponse(data);

        // The log line below prints the whole reply, but only the bytes after the first are
        // returned.
        byte[] subd = new byte[data.length - 1];
        System.arraycopy(data, 1, subd, 0, data.length - 1);
        log.debug("认证M1卡返回数据:" + M3Utility.byteToString(data));
        log.debug("结束认证M1卡...");
        return subd;

    }

    /**
     * Sends the two-byte frame {0x02, blockAddr}, and the block contents come back with the
     * leading byte dropped.
     */
    @Override
    public synchronized byte[] readBlock(byte blockAddr) throws Exception {
        byte readM1cmd = 0x02;
        byte[] data = RFCardNative.operateM1(new byte[]{readM1cmd, blockAddr});

        checkResponse(data);

        byte[] subd = new byte[data.length - 1];
        System.arraycopy(data, 1, subd, 0, data.length - 1);
        log.debug("读M1数据返回:" + M3Utility.byteToString(subd));
        return subd;

    }

    /**
     * Maps the type to an operation code and a required data length: 0 to 0x03 with 16 bytes, 1 to
     * 0x04 with 4, 2 to 0x05 with 4, and 3 to 0x06 with 16. Any other type, or null or
     * wrong-length data, throws IllegalArgumentException before the device is touched.
     */
    private synchronized byte[] modifyBlock(int type, byte blockAddr, byte[] data)
            throws Exception {

        byte[] subd = null;
        byte cmd = 0;
        // The leading zeros make these octal literals, which for 0 to 3 equal the decimal values.
        if (type != 02 && type != 01 && type != 03 && type != 00) {
            throw new IllegalArgumentException("illegal key type");
        }

        if (type == 02) {
            if (data == null || data.length != 4) {
                throw new IllegalArgumentException("illegal data");
            } else {
                cmd = 0x05;
            }
        } else if (type == 01) {
            if (data == null || data.length != 4) {
                throw new IllegalArgumentException("illegal data");
            } else {
                cmd = 0x04;
            }
        } else if (type == 03) {
            if (data == null || data.length != 16) {
                throw new IllegalArgumentException("illegal data");
            } else {
                cmd = 0x06;
            }
        } else if (type == 00) {
            if (data == null || data.length != 16) {
                throw new IllegalArgumentException("illegal data");
            } else {
                cmd = 0x03;
            }
        }


        // The frame is code, block address, then data, so a 16-byte write sends 18 bytes and a
        // 4-byte value operation sends 6.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        out.write(blockAddr);
        out.write(data);

        byte[] fd = out.toByteArray();
        out.close();
        fd = RFCardNative.operateM1(fd);
        checkResponse(fd);
        subd = new byte[fd.length - 1];
        System.arraycopy(fd, 1, subd, 0, fd.length - 1);
        return subd;
    }

    /**
     * Sends {0x07, blockAddr} and returns the reply minus its first byte.
     */
    @Override
    public synchronized byte[] recovery(byte blockAddr) throws Exception {
        byte[] result;
        byte cmd = 0x07;
        byte[] data = RFCardNative.operateM1(new byte[]{cmd, blockAddr});

        checkResponse(data);

        result = new byte[data.length - 1];
        System.arraycopy(data, 1, result, 0, data.length - 1);
        return result;

    }

    /**
     * Sends {0x08, blockAddr} and returns the reply minus its first byte.
     */
    @Override
    public synchronized byte[] delivery(byte blockAddr) throws Exception {
        byte[] result;
        byte cmd = 0x08;
        byte[] data = RFCardNative.operateM1(new byte[]{cmd, blockAddr});

        checkResponse(data);

        result = new byte[data.length - 1];
        System.arraycopy(data, 1, result, 0, data.length - 1);
        return result;
    }

    /**
     * writeBlock, makeValueBlock, addValue and reduceValue each select one type, 0 to 3, of
     * modifyBlock; their monitor is the same one modifyBlock takes, so the nested synchronized
     * call re-enters rather than blocks.
     */
    @Override
    public synchronized byte[] writeBlock(byte blockAddr, byte[] data)
            throws Exception {
        return modifyBlock(0, blockAddr, data);
    }

    @Override
    public synchronized byte[] makeValueBlock(byte blockAddr, byte[] initValue)
            throws Exception {
        return modifyBlock(1, blockAddr, initValue);
    }

    @Override
    public synchronized byte[] addValue(byte blockAddr, byte[] data)
            throws Exception {
        return modifyBlock(2, blockAddr, data);
    }

    @Override
    public synchronized byte[] reduceValue(byte blockAddr, byte[] data)
            throws Exception {
        return modifyBlock(3, blockAddr, data);
    }


}
