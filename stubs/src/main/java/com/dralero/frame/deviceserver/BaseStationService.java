package com.dralero.frame.deviceserver;

import android.content.Context;

import com.dralero.basestation.dao.BaseStationDao;
import com.dralero.basestation.impl.BaseStationFactory;
import com.dralero.frame.aidl.IBaseStationService;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device service's base-station lookup (key 1032): the repository's own
 * basestation package does the work for the module that ct.3g.product names; without a SIM or a
 * known module every answer is the default ID.
 */
class BaseStationService extends IBaseStationService.Stub {
    private final Context context;

    BaseStationService(Context context) {
        this.context = context;
    }

    @Override
    public String getCurrentBaseStation() {
        BaseStationDao dao = BaseStationFactory.getBaseStationInstance(context);
        return dao == null ? BaseStationFactory.getCurrDefaultBs() : dao.getCurrBs();
    }

    @Override
    public List<String> getNearbyBaseStations() {
        BaseStationDao dao = BaseStationFactory.getBaseStationInstance(context);
        return dao == null ? Collections.singletonList(BaseStationFactory.getCurrDefaultBs()) : dao.getNeighborBsList();
    }

    @Override
    public String getCurrentDefaultBaseStation() {
        BaseStationDao dao = BaseStationFactory.getBaseStationInstance(context);
        return dao == null ? BaseStationFactory.getCurrDefaultBs() : dao.getCurrDefaultBs();
    }
}
