package com.dralero.smartpos.sys.impl;

import com.dralero.smartpos.bean.Log4jConfigBean;
import com.dralero.smartpos.sys.ILog4jConfig;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * back implement for log4j log config
 */
class Log4jConfigImpl implements ILog4jConfig {
    private static Logger logger = Logger.getLogger(Log4jConfigImpl.class);

    @Override
    public boolean configLog4j(Log4jConfigBean log4jConfigBean) throws Exception {

        // A null bean is reported by returning false, not by throwing.
        if (log4jConfigBean == null) {
            logger.debug("Log4j config fail:Log4jConfigBean is null...");
            return false;
        }

        final LogConfigurator logConfigurator = new LogConfigurator();

        Level rootLev = log4jConfigBean.getRootLev();
        Level lev = log4jConfigBean.getLev();
        String filePath = log4jConfigBean.getFilePath();
        boolean isUseFile = log4jConfigBean.isUseFile();

        // A file path is required only when file output is on. Otherwise a null path is still
        // handed to setFileName.
        if (filePath == null && log4jConfigBean.isUseFile()) {
            logger.debug("Log4j config fail:filePath is null...");
            return false;
        }

        logConfigurator.setRootLevel(rootLev);
        logConfigurator.setUseFileAppender(isUseFile);
        logConfigurator.setFileName(filePath);
        // configure must come after all the setters, or the values set above are not applied.
        logConfigurator.configure();
        // lev applies only to loggers under org.apache. Every other logger follows rootLev.
        // setLevel applies at once, and configure resets every logger's level, so it comes last.
        logConfigurator.setLevel("org.apache", lev);

        logger.debug("Log4j config success");

        return true;
    }
}
