package de.valvono.utils;

public class DSLogUtils
{

    /**
     * Created once when the class loads; every method below logs through this one instance.
     */
    private static org.a.b LOG = getLogger();

    public static org.a.b getLogger()
    {
        return org.a.c.a("SmartCapture-Android");
    }

    public static void logInfo(String s)
    {
        LOG.c(s);
    }

    public static void logDebug(String s)
    {
        LOG.b(s);
    }

    public static void logWarn(String s)
    {
        LOG.d(s);
    }

    public static void logVerbose(String s)
    {
        LOG.a(s);
    }

    public static void logError(String s)
    {
        LOG.e(s);
    }


    /**
     * The message text is fixed, so the throwable alone tells where the failure came from.
     */
    public static void logException(Throwable throwable)
    {
        LOG.a("Exception in cpp", throwable);
    }
}
