/*
 * Builds base-station identities by taking MCC and MNC from the network operator string of the
 * platform TelephonyManager, and the LAC and cell IDs from fields of an NWINFO AT reply read on a
 * fixed tty device. The current station uses fields 7 and 8. The neighbor list pairs the LAC in
 * field 7 with cell IDs from fields 4 and 10 to 15, over up to ten samples merged without
 * duplicates. Failures end in the placeholder "000-000-000-000", never null.
 */
package com.dralero.basestation.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dralero.basestation.dao.BaseStationDao;
import com.dralero.basestation.util.BaseStationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class HAWEI_WCDMA implements BaseStationDao {

    private Logger logger = Logger.getLogger(HAWEI_WCDMA.class);
    private String ttyUsb = "/dev/ttyUSB2";
    private Context context = null;

    public HAWEI_WCDMA(Context context1) {
        context = context1;
    }

    @Override
    public String getCurrBs() {
        String MCC;
        String MNC;
        StringBuffer sb;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "000-000-000-000";
            }
            // The operator string is cut into its first three characters and the next two, e.g.
            // "46001" gives 460 and 01; a string shorter than five characters throws and the catch
            // returns the placeholder.
            MCC = tm.getNetworkOperator().substring(0, 3);
            MNC = tm.getNetworkOperator().substring(3, 5);
            if ("0".equals(MCC) || "0".equals(MNC)) {
                return "000-000-000-000";
            }
            sb = new StringBuffer();
            sb.append(MCC + "-" + MNC);
            String[] currSid = BaseStationUtil.getATResult("^NWINFO", "^NWINFO:", ",", ttyUsb);
            // At least 16 NWINFO fields are required, and a LAC or cell ID of "0" ends in the
            // placeholder; e.g. operator 46001 with field 7 2A3F and field 8 1234 gives
            // 460-01-2A3F-1234.
            if (currSid.length < 16) {
                return "000-000-000-000";
            }

            String lac = currSid[7];
            if ("0".equals(lac)) {
                return "000-000-000-000";
            }
            sb.append("-" + lac);

            String cid = currSid[8];
            if ("0".equals(cid)) {
                return "000-000-000-000";
            }
            sb.append("-" + cid);
        } catch (Exception e) {
            logger.error("hawei_wcdma get current basestation failed");
            return "000-000-000-000";
        }
        return sb.toString();
    }


    @Override
    public List<String> getNeighborBsList() {
        String MCC;
        String MNC;
        String MCC_MNC;
        List<String> neighbor = new ArrayList<String>();
        try {
            Map<String, String> tmpNeighbor = new HashMap<String, String>();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                neighbor.add("000-000-000-000");
                return neighbor;
            }
            MCC = tm.getNetworkOperator().substring(0, 3);
            MNC = tm.getNetworkOperator().substring(3, 5);
            if ("0".equals(MCC) || "0".equals(MNC)) {
                neighbor.add("000-000-000-000");
                return neighbor;
            }
            MCC_MNC = MCC + "-" + MNC;

            // The one-second pause runs only after a sample with a non-zero LAC, so short or
            // zero-LAC replies are retried at once and the loop can end well under ten seconds.
            for (int i = 0; i < 10; i++) {
                String cid = null;
                String lac = null;
                String[] src = BaseStationUtil.getATResult("^NWINFO", "^NWINFO:", ",", ttyUsb);
                if (src == null || src.length < 16) {
                    continue;
                }
                lac = src[7];
                // Each sample's single LAC prefixes all seven candidate cell IDs; zero IDs are
                // skipped, and the map keyed by the full string drops repeats across samples.
                if (!"0".equals(lac)) {
                    String mcc_mnc_lac = MCC_MNC + "-" + lac;

                    cid = src[4];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[10];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[11];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[12];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[13];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[14];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    cid = src[15];
                    if (!"0".equals(cid)) {
                        tmpNeighbor.put(mcc_mnc_lac + "-" + cid, mcc_mnc_lac + "-" + cid);
                    }

                    Thread.sleep(1000);
                }
            }
            // The map is copied only after sampling, so an exception in any sample leaves the list
            // empty and only the placeholder is returned.
            for (String value : tmpNeighbor.values()) {
                neighbor.add(value);
            }
        } catch (Exception e) {
            logger.error("hawei_wcdma get neighbor baseStation info failed");
        }
        if (neighbor.size() == 0) {
            neighbor.add("000-000-000-000");
        }
        return neighbor;
    }


    @Override
    public String getCurrDefaultBs() {
        return "000-000-000-000";
    }

}
