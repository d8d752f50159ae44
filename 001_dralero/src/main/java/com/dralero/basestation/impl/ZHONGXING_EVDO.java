/*
 * Gets base-station identities from a modem through one debug AT command, +1XDEBUG?, sent on a
 * fixed tty device; its output is then looked up by label with BaseStationUtil rather than taken
 * from the command call. The current station joins the first values after the MCC, SID, NID and
 * Base ID labels. The neighbor list keeps the first three of these and appends up to ten IDs from
 * the line after "Neighbor Set:", over ten samples merged without duplicates. Failures end in the
 * placeholder "000-000-000-000".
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

class ZHONGXING_EVDO implements BaseStationDao {

    private Logger logger = Logger.getLogger(ZHONGXING_EVDO.class);
    private String ttyUsb = "/dev/ttyUSB1";

    private Context context = null;

    public ZHONGXING_EVDO(Context context1) {
        context = context1;
    }

    @Override
    public String getCurrBs() {
        StringBuffer sb = new StringBuffer();
        try {
            // The label lookups take no device argument and run only after the clear, the command
            // and two 100 ms pauses, in that order.
            BaseStationUtil.clearLogcat();
            Thread.sleep(100);
            BaseStationUtil.executeATCmd("+1XDEBUG?", ttyUsb);
            Thread.sleep(100);
            String mccStr = BaseStationUtil.getAtCmdResult("MCC:");
            String[] MCClist = BaseStationUtil.getAtCmdResultArray(mccStr, "MCC:", ",");
            String sidStr = BaseStationUtil.getAtCmdResult("SID:");
            String[] SIDlist = BaseStationUtil.getAtCmdResultArray(sidStr, "SID:", ",");
            String nidStr = BaseStationUtil.getAtCmdResult("NID:");
            String[] NIDlist = BaseStationUtil.getAtCmdResultArray(nidStr, "NID:", ",");
            String baseIdStr = BaseStationUtil.getAtCmdResult("Base ID:");
            String[] BaseIDlist = BaseStationUtil.getAtCmdResultArray(baseIdStr, "Base ID:", ",");
            // A missing label gives the placeholder, and an empty array throws on index 0 and
            // reaches the same result through the catch; otherwise e.g. MCC 460, SID 13824, NID 1
            // and Base ID 4321 give 460-13824-1-4321.
            if (MCClist == null || SIDlist == null || NIDlist == null || BaseIDlist == null) {
                return "000-000-000-000";
            }
            sb.append(MCClist[0] + "-" + SIDlist[0] + "-" + NIDlist[0] + "-" + BaseIDlist[0]);
            return sb.toString();

        } catch (Exception e) {
            logger.error("zhongxing_evdo get current basestation failed");
            return "000-000-000-000";
        }

    }


    @Override
    public List<String> getNeighborBsList() {
        List<String> neighbor = new ArrayList<String>();


        try {
            Map<String, String> tmpNeighbor = new HashMap<String, String>();
            // Ten samples with only the two 100 ms pauses each between them, about two seconds in
            // all plus command time.
            for (int j = 0; j < 10; j++) {
                BaseStationUtil.clearLogcat();
                Thread.sleep(100);
                BaseStationUtil.executeATCmd("+1XDEBUG?", ttyUsb);
                Thread.sleep(100);
                String mccStr = BaseStationUtil.getAtCmdResult("MCC:");
                String[] MCClist = BaseStationUtil.getAtCmdResultArray(mccStr, "MCC:", ",");
                String sidStr = BaseStationUtil.getAtCmdResult("SID:");
                String[] SIDlist = BaseStationUtil.getAtCmdResultArray(sidStr, "SID:", ",");
                String nidStr = BaseStationUtil.getAtCmdResult("NID:");
                String[] NIDlist = BaseStationUtil.getAtCmdResultArray(nidStr, "NID:", ",");
                String baseIdStr = BaseStationUtil.getAtCmdResult("Base ID:");
                String[] BaseIDlist = BaseStationUtil.getAtCmdResultArray(baseIdStr, "Base ID:", ",");
                // A missing label or an empty neighbor line in any sample discards earlier samples
                // and returns only the placeholder.
                if (MCClist == null || SIDlist == null || NIDlist == null || BaseIDlist == null) {
                    neighbor.add("000-000-000-000");
                    return neighbor;
                }
                StringBuffer sb = new StringBuffer();
                sb.append(MCClist[0] + "-" + SIDlist[0] + "-" + NIDlist[0] + "-");
                String neihbortmp = BaseStationUtil.getAtCmdResultNextLine("Neighbor Set:");
                // The line is parsed with the ": AT<" marker and a comma separator; element 0 is
                // skipped, and each later element adds its first space-separated token after this
                // sample's MCC-SID-NID prefix.
                String[] neighborlist = BaseStationUtil.getAtCmdResultArray(neihbortmp, ": AT<", ",");
                if (neighborlist == null || neighborlist.length < 1) {
                    neighbor.add("000-000-000-000");
                    return neighbor;
                }
                int neighborCount = neighborlist.length;
                // The cap limits each sample to elements 1 through 10, so 15 elements still yield
                // ten IDs and a single element yields none.
                if (neighborCount > 11) {
                    neighborCount = 11;
                }
                for (int i = 1; i < neighborCount; i++) {
                    String[] muiBaseIdStr = neighborlist[i].split(" ");
                    String muiBaseId = sb.toString() + muiBaseIdStr[0];
                    tmpNeighbor.put(muiBaseId, muiBaseId);
                }

            }

            // Copying only after sampling means an exception in any sample leaves the list empty,
            // so just the placeholder is returned.
            for (String value : tmpNeighbor.values()) {
                neighbor.add(value);
            }
        } catch (Exception e) {
            logger.error("zhongxing_evdo get neighbor baseStation info failed");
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
