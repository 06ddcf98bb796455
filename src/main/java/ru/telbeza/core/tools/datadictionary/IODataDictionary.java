/*
 * Saves and loads the data dictionary as a single GBean file. dumpDataDictionary fetches each
 * section from XpsDatabaseAccess, stores it in one GBean under the DataDictionaryXmlKeys names,
 * and writes it with GBeanWriter. readDataDictionary loads such a GBean back from a URL through
 * GBeanReader. I/O failures in both are logged rather than thrown.
 */
package ru.telbeza.core.tools.datadictionary;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.core.foundation.io.config.GBeanWriter;

public class IODataDictionary {
    private final static Logger LOGGER =
        Logger.getLogger(IODataDictionary.class);
    
    public static void dumpDataDictionary(String filePath) {
        XpsDatabaseAccess databaseAccess = new XpsDatabaseAccess();

        List attributeList = databaseAccess.getAttributesList();
        List attributeSetList = databaseAccess.getAttributesSetList();
        List domainsList = databaseAccess.getDomainsList();
        
        List linkList = databaseAccess.getDataTypeDomainAttSetList();
        List tableNameList = databaseAccess.getTableNameList();

        GBean dataDictionary = new GBean();
        // Informations holds a nested GBean, while every other key holds a list.
        dataDictionary.setGBean(DataDictionaryXmlKeys.DICT_INFO, databaseAccess
            .getDictionaryInfos());
        dataDictionary.setList(DataDictionaryXmlKeys.ATTRIBUTES, attributeList);
        dataDictionary.setList(DataDictionaryXmlKeys.PARAMETERS, databaseAccess
            .getParametersList());
        dataDictionary.setList(DataDictionaryXmlKeys.ATTRIBUTES_SET, attributeSetList);
        dataDictionary.setList(DataDictionaryXmlKeys.DOMAINS, domainsList);
        dataDictionary.setList(DataDictionaryXmlKeys.DATATYPE_DOM_ATT, linkList);
        dataDictionary.setList(DataDictionaryXmlKeys.TABLE_NAME_LIST, tableNameList);

        GBeanWriter writer = new GBeanWriter();
        // init must receive the target path before dumpGBean is called.
        writer.init(filePath);

        try {
            writer.dumpGBean(dataDictionary);
        } catch(IOException e) {
            // The failure is only logged, and the method returns normally.
            LOGGER.error("Cannot dump the dictionary", e);
        }
    }

    public static GBeanI readDataDictionary(URL url) {
        GBeanReader reader = new GBeanReader();
        reader.init(url);
        try {
          return reader.loadGBean();
        } catch(IOException e) {
          LOGGER.error("Cannot read the dictionary", e);
          // Callers receive null on any read failure and must check for it.
          return null;
        }
    }
}
