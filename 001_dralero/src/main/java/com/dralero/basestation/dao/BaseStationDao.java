package com.dralero.basestation.dao;

import java.util.List;

/** 基站基础统计操作接口
 */
public interface BaseStationDao {


    /**
     * 获取当前基站信息
     *
     * @return 基站信息    格式（MCC-MNC-LAC-CELLID）   示例：981-33-435-23151
     */
    String getCurrBs();


    /**
     * 获取周边基站信息
     *
     * @return 基站信息列表    格式（MCC-MNC-LAC-CELLID）   示例：981-33-435-23151
     */
    List<String> getNeighborBsList();


    /**
     * 获取默认基站ID
     *
     * @return 基站信息    格式（MCC-MNC-LAC-CELLID）   示例：000-000-000-000
     */
    String getCurrDefaultBs();
}
