/*
 * Plain holder of the options setup reads. The timeout is a boxed Long, and null means unset.
 * deviceName has no setter and stays null. setup applies the log level only when it is non-null.
 */
package com.apptimize;

public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    private String deviceName;
    private Long updateMetaDataTimeout;
    private LogLevel logLevel;

    public String getDeviceName() {
        return deviceName;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public void setUpdateMetaDataTimeout(Long updateMetaDataTimeout) {
        this.updateMetaDataTimeout = updateMetaDataTimeout;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
