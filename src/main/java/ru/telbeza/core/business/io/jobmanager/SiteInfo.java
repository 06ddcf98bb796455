/*
 * Holds one site's name, hostname and logger settings, turning empty strings into null in the
 * constructor so that hasHub is true only when a non-empty remote logger was given.
 */
package ru.telbeza.core.business.io.jobmanager;

public class SiteInfo {
    public String siteName, localLogger, remoteLogger, remoteHostname;

    public SiteInfo( String localLogger, String remoteHostname, String remoteLogger, String siteName)
    {
        this.localLogger =  NullifyIfEmpty(localLogger);
        this.remoteHostname =  NullifyIfEmpty(remoteHostname);
        this.remoteLogger =  NullifyIfEmpty(remoteLogger);
        this.siteName =  NullifyIfEmpty(siteName);
    }

    public boolean hasHub()
    {
        return remoteLogger != null;
    }

    private static String NullifyIfEmpty( String s)
    {
        return (s == null || s.length() !=  0) ? s : null;
    }
}
