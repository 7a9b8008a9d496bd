/*
 * Routes app logging to one slf4j logger named "SmartCapture-Android", created once when the class
 * loads.
 */
package de.valvono.utils;

public class DSLogUtils
{

    private static org.slf4j.Logger LOG = getLogger();

    public static org.slf4j.Logger getLogger()
    {
        return org.slf4j.LoggerFactory.getLogger("SmartCapture-Android");
    }

    public static void logInfo(String s)
    {
        LOG.info(s);
    }

    public static void logDebug(String s)
    {
        LOG.debug(s);
    }

    public static void logWarn(String s)
    {
        LOG.warn(s);
    }

    /**
     * Verbose maps to the slf4j trace level.
     */
    public static void logVerbose(String s)
    {
        LOG.trace(s);
    }

    public static void logError(String s)
    {
        LOG.error(s);
    }


    public static void logException(Throwable throwable)
    {
        // Logs at error level with a fixed message plus the throwable's stack trace.
        LOG.error("Exception in cpp", throwable);
    }
}
