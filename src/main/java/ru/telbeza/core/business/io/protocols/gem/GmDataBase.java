/*
 * Holds the type, name and parent directory of one database, and joins the directory and name into
 * a full file-system path.
 */
package ru.telbeza.core.business.io.protocols.gem;

import java.io.File;

/**
 * Object representation of a given gemma database
 */
public class GmDataBase {

    private String type_;
    private String name_;
    private String path_;

    public GmDataBase(String dbType, String dbName, String dbPath) {
        type_ = dbType;
        name_ = dbName;
        path_ = dbPath;
    }

    public String getType() {
        return type_;
    }

    public String getName() {
        return name_;
    }

    public String getCompletePath() {
        // The platform separator is added only when the directory lacks a trailing one. So "/data"
        // and "/data/" with name "db" both give "/data/db" where the separator is '/'. An empty
        // directory makes charAt(-1) throw.
        StringBuffer str = new StringBuffer(path_);
        if (str.charAt(str.length() - 1) != File.separatorChar)
            str.append(File.separatorChar);
        str.append(name_);
        return str.toString();
    }

}
