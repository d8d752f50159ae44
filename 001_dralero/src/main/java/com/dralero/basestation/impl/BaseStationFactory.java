/*
 * Picks a base-station reader for the attached 3G module, which is named by the system property
 * "ct.3g.product", but only after an IMSI can be read from the network device. The caller's
 * context is kept in a static field, and the private SIM check reads it from there. Each
 * recognised module identifier yields a new reader on every call. A missing SIM, an empty property
 * or an unknown identifier falls through to the static reader field.
 */
package com.dralero.basestation.impl;

import android.content.Context;

import com.dralero.basestation.dao.BaseStationDao;
import com.dralero.basestation.util.CommonUtil;
import com.dralero.basestation.util.NetworkDev;
import com.dralero.basestation.util.PropertiesUtil;

import org.apache.log4j.Logger;

public class BaseStationFactory {
    private static Logger logger = Logger.getLogger(BaseStationFactory.class);
    private static BaseStationDao baseStationDao = null;
    private static Context context;

    public static BaseStationDao getBaseStationInstance(Context context1) {
        // Must be assigned before hasSimCard runs, since that check reads this field, not the
        // argument.
        context = context1;
        if (baseStationDao != null) {
            return baseStationDao;
        }
        String moduleFirm = PropertiesUtil.getSystemProperties("ct.3g.product");
        if (hasSimCard() && !CommonUtil.isEmptyString(moduleFirm)) {
            logger.info("module sign:" + moduleFirm);
            if ("MC509".equals(moduleFirm)) {
                logger.info("module is huawei evdo");
                return new HAWEI_EVDO(context1);
            } else if ("MU509".equals(moduleFirm)) {
                logger.info("module is huawei evdo wcdma");
                return new HAWEI_WCDMA(context1);
            } else if ("MC2716".equals(moduleFirm)) {
                logger.info("module is zhonxing evdo");
                return new ZHONGXING_EVDO(context1);
            } else {
                logger.info("unknown 3g moduleFirm:" + moduleFirm);
            }
        } else {
            logger.error("get basestation failed,3G sim card not exist or get 3G product module failed");
        }
        // Nothing in this class assigns the field, so here the caller receives null.
        return baseStationDao;
    }

    private static boolean hasSimCard() {
        try {
            // An empty IMSI, or any exception while reading it, is logged and counts as no SIM.
            if (!CommonUtil.isEmptyString(new NetworkDev(context).getIMSI())) {
                return true;
            }
            logger.error("get 3G sim card num failed");
            return false;
        } catch (Exception e) {
            logger.error("detect terminal  network occur exception", e);
            return false;
        }
    }

    public static String getCurrDefaultBs() {
        return "000-000-000-000";
    }
}
