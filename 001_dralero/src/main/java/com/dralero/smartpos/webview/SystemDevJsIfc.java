/*
 * Device identity and helper calls for page script. PSAM and serial numbers are read from the
 * device storage log, IMSI and IMEI from TelephonyManager, and the results are cached in static
 * fields that every instance shares. There are also hex and Base64 conversions, beep playback
 * through a static SoundPool whose sounds load on a background thread when the class is loaded,
 * and a call that positions the time icon through a network controller service once it connects.
 */
package com.dralero.smartpos.webview;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dralero.frame.aidl.NetWorkViewController;
import com.dralero.mid.imp.socketimp.DeviceFactory;
import com.dralero.mid.inf.SystemDevInf;
import com.dralero.mid.util.M3Utility;
import com.dralero.smartpos.sys.INetWorkControl;
import com.dralero.smartpos.sys.impl.SysImplFactory;
import com.dralero.smartpos.util.dataconverter.HexUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SystemDevJsIfc extends AbstractDevJsIfc {

    /**
     * Static caches: the first successful read is returned to every instance and every WebView
     * from then on. Null means not read yet, or the last attempt failed.
     */
    private static String sn = null;
    private static String psam = null;
    private static String imei;

    public SystemDevJsIfc(WebView webview) {
        super(webview);
    }

    /**
     * Sends a 4-byte request with byte 0 = 1 and byte 2 = 16, leaving bytes 1 and 3 zero. The
     * reply bytes become a String in the platform default charset and are cached. An exception
     * returns null and leaves the cache empty, so the next call tries again.
     */
    @JavascriptInterface
    public String getPsamNo() {
        if (psam != null)
            return psam;
        SystemDevInf sys = null;
        try {
            sys = DeviceFactory.getSystemDev();
            byte[] buf = new byte[4];
            buf[0] = 1;
            buf[2] = 16;
            psam = new String(sys.readStorageLog(buf));
            return psam;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as getPsamNo, but byte 0 stays 0 and byte 2 is 14.
     */
    @JavascriptInterface
    public String getSnNo() {
        if (sn != null)
            return sn;
        SystemDevInf sys = null;
        try {
            sys = DeviceFactory.getSystemDev();
            byte[] buf = new byte[4];
            buf[2] = 14;
            sn = new String(sys.readStorageLog(buf));
            return sn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the low 8 bits of each index are used because of the byte casts; for example, 300
     * becomes 44. The raw reply is returned as hex and is never cached.
     */
    @JavascriptInterface
    public String getStorage(int recordIndex, int entryIndex) {
        SystemDevInf sys = null;
        try {
            sys = DeviceFactory.getSystemDev();
            byte[] buf = new byte[4];
            buf[0] = (byte) recordIndex;
            buf[2] = (byte) entryIndex;

            byte[] temp = sys.readStorageLog(buf);
            return HexUtil.bytesToHexString(temp);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the device brand string from Build.BRAND.
     */
    @JavascriptInterface
    public String getSystemVersion() {
        return Build.BRAND;
    }

    /**
     * NO_WRAP keeps the Base64 output on one line, so it can be passed straight back into
     * JavaScript.
     */
    @JavascriptInterface
    public String getBase64String(String hexString) {
        try {
            byte[] orig = HexUtil.hexStringToByte(hexString);
            return android.util.Base64.encodeToString(orig, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64.DEFAULT accepts input with or without line breaks. The decoded bytes are returned as
     * text via HexUtil.bcd2str, and bad input gives null.
     */
    @JavascriptInterface
    public String decodeBase64(String base64String) {
        try {
            byte[] orig = android.util.Base64.decode(base64String, Base64.DEFAULT);
            return HexUtil.bcd2str(orig);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private static String s_imsi = null;

    /**
     * A null or empty subscriber id is not cached, so later calls ask TelephonyManager again.
     */
    @JavascriptInterface
    public String getimsi() {
        if (s_imsi != null)
            return s_imsi;
        TelephonyManager tm = (TelephonyManager) webview.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi != null && !"".equals(imsi)) {
            s_imsi = imsi;
        } else {
            s_imsi = null;
        }
        return s_imsi;
    }

    /**
     * Whatever getDeviceId() returns is stored, but a null result leaves the cache empty, so it is
     * queried again next time.
     */
    @JavascriptInterface
    public String getimei() {
        if (imei != null) return imei;
        TelephonyManager tm = (TelephonyManager) webview.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        return imei;
    }

    /**
     * One stream at a time on the system audio stream. id1 and id2 stay 0 until loading finishes,
     * and become -1 if the bundled sound could not be copied out.
     */
    public static SoundPool soundPalyer = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
    public static int id1 = 0;
    public static int id2 = 0;

    static {
        // Loading runs on its own thread while holding the SoundPool monitor. A playBip() that
        // arrives during loading waits for that monitor, so it sees final ids.
        new Thread() {
            public void run() {
                synchronized (soundPalyer) {
                    initSoundPool();
                }
            }
        }.start();
    }

    /**
     * Type 1 plays id1, type 2 plays id2, and any other type returns -1. Both channels play at 0.2
     * volume with no loop at normal rate. A zero stream id from play() is treated as failure (-1).
     */
    @JavascriptInterface
    public int playBip(int bipType) {
        synchronized (soundPalyer) {
            if (bipType == 1) {
                if (id1 == -1)
                    return -1;
                if (soundPalyer.play(id1, 0.2f, 0.2f, 0, 0, 1.0f) == 0) {
                    return -1;
                }
                return 0;
            } else if (bipType == 2) {
                if (id2 == -1)
                    return -1;
                if (soundPalyer.play(id2, 0.2f, 0.2f, 0, 0, 1.0f) == 0) {
                    return -1;
                }
                return 0;
            } else {
                return -1;
            }
        }

    }

    /**
     * Returns 0 as soon as the connection is started, not when the location is applied.
     * setLocation runs later in connected(), and its failure is only printed. Connection errors
     * and disconnects are ignored.
     */
    @JavascriptInterface
    public int setTimeIconLocation(final int x, final int y) {
        try {
            final INetWorkControl ctrol = SysImplFactory.getNetWorkCtrler(webview.getContext().getApplicationContext());

            ctrol.initConnection(new NetWorkViewController.OnServiceStateChangeListener() {

                public void onConnectedError(Exception e) {
                }

                public void disConnected() {
                }

                public void connected() {
                    try {
                        ctrol.setLocation(x, y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Each sound file is copied from the classpath into /tmp only if it is not already there, then
     * loaded. An existing file is loaded as it is, so an old copy is reused.
     */
    private static void initSoundPool() {
        File file1 = new File("/tmp/bip1.ogg");
        File file2 = new File("/tmp/bip2.ogg");
        System.out.println("cp ogg..");
        if (!file1.exists()) {
            System.out.println("cp ogg1..");
            if (copyFile("com/dralero/smartpos/webview/res/bip1.ogg", "/tmp/bip1.ogg")) {
                id1 = soundPalyer.load("/tmp/bip1.ogg", 1);
            } else {
                id1 = -1;
            }
        } else {
            id1 = soundPalyer.load("/tmp/bip1.ogg", 1);
        }


        if (!file2.exists()) {
            if (copyFile("com/dralero/smartpos/webview/res/bip2.ogg", "/tmp/bip2.ogg")) {
                id2 = soundPalyer.load("/tmp/bip2.ogg", 1);
            } else {
                id2 = -1;
            }
            System.out.println("cp ogg2..");
        } else {
            id2 = soundPalyer.load("/tmp/bip2.ogg", 1);
        }


    }

    /**
     * Despite the throws clause, every exception is caught; an empty or failed lookup returns
     * null.
     */
    @JavascriptInterface
    public static String getLocalIpAddress() throws Exception {
        String ip = null;
        try {
            ip = M3Utility.getLocalIpAddress();
            if (ip == null || "".equals(ip))
                return null;
            return ip;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns false if the resource is missing, if the parent directory or target file cannot be
     * created, or if any write fails. The finally block closes streams left open by an early exit.
     */
    private static boolean copyFile(String fileRelativePath, String des) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = SystemDevJsIfc.class.getClassLoader().getResourceAsStream(fileRelativePath);
        } catch (Exception e) {
            return false;
        }
        if (is == null)
            return false;
        try {
            File file = new File(des);
            if (!file.getParentFile().exists())
                if (!file.getParentFile().mkdirs())
                    return false;

            if (!file.exists())
                if (!file.createNewFile())
                    return false;


            fos = new FileOutputStream(des);
            byte[] buffer = new byte[1024];
            int r = 0;
            // Copies in 1024-byte chunks until read() returns -1, flushing after each chunk.
            while ((r = is.read(buffer)) != -1) {
                fos.write(buffer, 0, r);
                fos.flush();
            }
            is.close();
            is = null;
            fos.close();
            fos = null;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                    is = null;
                }
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (Exception e) {
            }
        }
    }
}
