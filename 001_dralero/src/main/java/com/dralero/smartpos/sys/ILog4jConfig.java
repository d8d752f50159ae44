package com.dralero.smartpos.sys;

import com.dralero.smartpos.bean.Log4jConfigBean;

/**
 * method and param for config log4j.
 */
public interface ILog4jConfig {

    /**
     * config for log4j param.should set root level and level in ,should set filePath if sava log in file
     *
     * @param log4jConfigBean
     * @return
     */
    public boolean configLog4j(Log4jConfigBean log4jConfigBean) throws Exception;

}
