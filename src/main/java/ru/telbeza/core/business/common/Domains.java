/*
 * Defines the domain code strings as interface constants, and DOMAINS_ARRAY collects all sixteen
 * of them in one array for iteration.
 */
package ru.telbeza.core.business.common;

public interface Domains {

    public final static String DOMAIN_2D  = "2D";
    public final static String DOMAIN_3D  = "3D";
    public final static String DOMAIN_SRC = "SRC";
    public final static String DOMAIN_RCV = "RCV";
    public final static String DOMAIN_F2D = "F2D";
    public final static String DOMAIN_F3D = "F3D";
    public final static String DOMAIN_LN  = "LN";
    public final static String DOMAIN_CHN = "CHN";
    public final static String DOMAIN_TRA = "TRA";
    public final static String DOMAIN_WELL = "WELL";
    public final static String DOMAIN_L2D = "L2D";
    public final static String DOMAIN_RCS = "RCS";
    /**
     * The undefined domain uses "ANY", the same string as the ident of BusinessTypes.OTHERS.
     */
    public final static String DOMAIN_UNDEF = "ANY";
    public final static String DOMAIN_SR64 = "SR64";
    public final static String DOMAIN_RC64 = "RC64";
    public final static String DOMAIN_TR64 = "TR64";

    /**
     * Lists each constant once: the first thirteen are sorted by constant name rather than value,
     * so DOMAIN_UNDEF ("ANY") sits between TRA and WELL, and the three 64 variants follow at the
     * end.
     */
    public final static String[] DOMAINS_ARRAY = new String[]{
        Domains.DOMAIN_2D,
        Domains.DOMAIN_3D,
        Domains.DOMAIN_CHN,
        Domains.DOMAIN_F2D,
        Domains.DOMAIN_F3D,
        Domains.DOMAIN_L2D,
        Domains.DOMAIN_LN,
        Domains.DOMAIN_RCS,
        Domains.DOMAIN_RCV,
        Domains.DOMAIN_SRC,
        Domains.DOMAIN_TRA,
        Domains.DOMAIN_UNDEF,
        Domains.DOMAIN_WELL,
        Domains.DOMAIN_SR64,
        Domains.DOMAIN_RC64,
        Domains.DOMAIN_TR64,
    };

}
