/*
 * Reads base-station identities from a modem by sending AT queries through BaseStationUtil on a
 * fixed tty device, and formats them as four dash-separated parts headed by a fixed MCC. The
 * current station joins two CURRSID fields with the first BSINFO field. The neighbor list repeats
 * a CURRSID and NSI query ten times, a second apart, and merges the results without duplicates.
 * Short replies, parse errors and exceptions end in the placeholder "000-000-000-000", never null.
 */
package com.dralero.basestation.impl;

import android.content.Context;

import com.dralero.basestation.dao.BaseStationDao;
import com.dralero.basestation.util.BaseStationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class HAWEI_EVDO implements BaseStationDao {

    private Logger logger = Logger.getLogger(HAWEI_EVDO.class);
    private String ttyUsb = "/dev/ttyUSB2";
    private Context context = null;

    public HAWEI_EVDO(Context context1) {
        context = context1;
    }


    @Override
    public String getCurrBs() {
        String MCC = "460";
        StringBuffer sb;
        try {
            sb = new StringBuffer();
            String[] currSid = BaseStationUtil.getATResult("^CURRSID", "^CURRSID:", ",", ttyUsb);
            // Fewer than three CURRSID fields gives the placeholder; otherwise fields 0 and 1
            // become parts two and three, e.g. CURRSID 13,1,... with BSINFO 4321,... gives
            // 460-13-1-4321.
            if (currSid.length < 3) {
                return "000-000-000-000";
            }
            sb.append(MCC + "-" + currSid[0] + "-" + currSid[1]);

            String[] bsInfo = BaseStationUtil.getATResult("^BSINFO", "^BSINFO:", ",", ttyUsb);
            if (bsInfo.length < 2) {
                return "000-000-000-000";
            }
            sb.append("-" + bsInfo[0]);
        } catch (Exception e) {
            logger.error("hawei_evdo get current basestation failed");
            return "000-000-000-000";
        }
        return sb.toString();
    }


    @Override
    public List<String> getNeighborBsList() {
        String MCC = "460";
        List<String> neighbor = new ArrayList<String>();
        try {
            Map<String, String> tmpNeighbor = new HashMap<String, String>();
            // Ten samples one second apart make a call take about ten seconds; keying the map by
            // the full ID drops repeats, and the list order follows the HashMap.
            for (int i = 0; i < 10; i++) {
                StringBuffer sb = new StringBuffer();
                String[] currSid = BaseStationUtil.getATResult("^CURRSID", "^CURRSID:", ",", ttyUsb);
                // A short CURRSID reply in any sample discards earlier samples and returns only
                // the placeholder.
                if (currSid.length < 3) {
                    neighbor.add("000-000-000-000");
                    return neighbor;
                }
                String tmpstr = MCC + "-" + currSid[0] + "-" + currSid[1];

                sb.append(tmpstr);
                String[] neighborStr = BaseStationUtil.getATResult("^NSI=6", "^NSI:", ",", ttyUsb);
                if (neighborStr == null || neighborStr.length < 1) {
                    continue;
                }
                // The NSI reply is walked as two counted blocks that are skipped, then a neighbor
                // count, then two fields per neighbor starting with its base ID; for
                // 0,a,b,0,c,d,2,123,e,456,f the index reaches 2, then 5, reads count 2 at index 6
                // and IDs 123 and 456 at indexes 7 and 9.
                int currIndex = 0;
                int currLength = Integer.valueOf(neighborStr[currIndex].trim());
                if (currLength == 0) {
                    currIndex = currIndex + 2;
                } else {
                    // A non-zero count n moves the index to 2n, so the next count is read at 2n+1;
                    // n=3 reads it at index 7.
                    currIndex = currIndex + currIndex + currLength * 2;
                }

                currLength = Integer.valueOf(neighborStr[++currIndex].trim());
                if (currLength == 0) {
                    currIndex = currIndex + 2;
                } else {

                    currIndex = currIndex + currLength * 2;
                }

                //neighbor num
                int neNum = Integer.valueOf(neighborStr[++currIndex].trim());
                logger.info("hawei_evdo neighborNum：" + neNum);
                for (int j = 0; j < neNum; j++) {
                    //Base ID
                    String bsId = neighborStr[++currIndex];
                    // Zero IDs are skipped but still consume their two fields.
                    if (!"0".equals(bsId)) {
                        String bsFullId = tmpstr + "-" + bsId.trim();
                        tmpNeighbor.put(bsFullId, bsFullId);
                    }

                    ++currIndex;
                }
                Thread.sleep(1000);
            }
            for (String value : tmpNeighbor.values()) {
                neighbor.add(value);
            }
        } catch (Exception e) {
            // A parse or index error in any sample leaves the list empty, because the map is
            // copied only after all ten samples.
            logger.error("hawei_evdo get neighbor baseStation info failed");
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
