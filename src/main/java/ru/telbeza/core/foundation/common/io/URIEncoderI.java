/*
 * Declares conversion in both directions between data URIs and URIConfig objects, plus getters
 * that each extract one part of a URI, such as database type and name, data format, version, ID or
 * name.
 */
package ru.telbeza.core.foundation.common.io;

import java.net.URI;
import java.util.ArrayList;

import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.URIConfig;

public interface URIEncoderI {

    public static final String DEFAULT_VERSION = "Default";

    public static final String DEFAULT_IDENT = "Undefined";

    public static final String[] listAvailablefields = { "Project", "Ident", "Version", "Data name", "Storage" };;

    URIConfig decode ( URI uri ) ;

    URI encode ( URIConfig config ) ;

    String getDBType ( URI uri ) ;

    String getDBName ( URI uri ) ;

    IOFormat getDataFormat ( URI uri ) ;

    String getDataFormatID ( URI uri ) ;

    String getDataType ( URI uri ) ;

    /**
     * parts is a raw ArrayList whose element type and use are left to each implementation.
     */
    String getDataPath ( URI uri, ArrayList parts ) ;

    String getDataVersion ( URI uri ) ;

    String getDataID ( URI uri ) ;

    String getDataName ( URI uri ) ;

    String getDataInfo ( URI uri ) ;
}
