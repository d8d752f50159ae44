/*
 * Keeps process-wide terminal objects in static fields, so any code can reach them without an
 * Application instance. initPos passes the hybrid context from CommUtil to
 * PreludeActivity.initPos.
 */
package com.taldalin.hybrid.application;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.pos.device.Device;
import com.taldalin.hybrid.pos.printer.PrintAgent;
import com.taldalin.hybrid.pos.reader.CardAgent;
import com.taldalin.hybrid.util.CommUtil;

import java.io.File;

/**
 * The app. It holds the terminal's card agent, printer and device, set up by initPos from the
 * hybrid context, and APP_DATA, the folder of the files pages write (photos, signatures).
 */
public class AFApplication extends Application {

    public static CardAgent card;
    public static PrintAgent printer;
    public static Device device;
    public static String SN;
    /**
     * Computed once when the class loads, from the external storage root. It ends with a
     * separator, so file names can be appended directly.
     */
    public static String APP_DATA = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "safecheck" + File.separator;

    /** Sets up card, printer and device again from the config, as the start does. */
    public static void initPos(Context context) throws Exception {
        PreludeActivity.initPos(context, CommUtil.getHybridContext(context));
    }
}
