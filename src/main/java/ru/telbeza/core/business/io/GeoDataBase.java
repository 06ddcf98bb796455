/*
 * Database base class for geodata that adds two things to DataBase: a pre-save check that resolves
 * the output format and asks its writer whether the data can be dumped, and a builder for a
 * resource's displayable properties. The properties builder always stores the resource info under
 * General, then either puts reader metadata under Attributes info or, when no metadata is
 * available, copies individual info values into single-entry maps. Reader lookup and metadata
 * loading failures are logged and never thrown, so callers always receive a properties object.
 */
package ru.telbeza.core.business.io;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.model.GeoData;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.MetaData;
import ru.telbeza.core.foundation.io.NoReaderException;
import ru.telbeza.core.foundation.io.ResourceInfo;
import ru.telbeza.core.foundation.io.ResourcePropertiesI;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.utils.Translator;

/**
 * Абстрактная база данных с поддержкой протоколов и физического хранения
 * геоданных.
 * <br/>В дополнение к свойствам и возможностям, реализованным в базовом классе
 * DataBase, добавляется проверка возможности записи геоданных (dump)
 * и формирование свойств ресурсов.
 */
public abstract class GeoDataBase extends DataBase {

    private static final Logger LOGGER = Logger.getLogger(GeoDataBase.class);

    /**
     * Проверка на возможность записи данных
     * @param dataToSave Данные, которые хотим записать
     * @param uriConfig Конфигурация URI
     * @return Возможен дамп?
     */
    public Status canDumpData(GeoData dataToSave, URIConfig uriConfig) {
        // An explicit format in the URI configuration wins; only when it is absent is the protocol
        // asked for candidates.
        IOFormat outputFormat = uriConfig.getFormat();
        if (outputFormat == null) {
            IOFormat[] formats =
                getProtocol().getSuitableFormats(dataToSave.getType());
            if (formats == null) {
                return
                    Status.fromErrorType(
                        Translator.translate("NO_FORMAT_SPECIFIED_AND_DATA_HAS_NO_SUITABLE_FORMAT"),  //$NON-NLS-1$
                        Status.IO_ERROR);
            }

            // Exactly one candidate is required: an empty array and an array of two or more
            // formats both end here with an error status.
            if (formats.length != 1) {
                return
                    Status.fromErrorType(
                        Translator.translate("NO_FORMAT_SPECIFIED_AND_DATA_HAS_SEVERAL_SUITABLE_FORMATS"), //$NON-NLS-1$
                        Status.IO_ERROR);
            }

            outputFormat = formats[0];
        }

        String typeFormat = outputFormat.getBusinessType();
        // A format with no business type accepts any data; one with a type accepts only data of
        // exactly that type.
        if (typeFormat != null && !typeFormat.equals(dataToSave.getType())) {
            return
                Status.fromErrorType(
                    Translator.translate("DATA_TYPE_FORMAT_MISMATCH"), //$NON-NLS-1$
                    Status.IO_ERROR);
        }

        // Once a format is settled, the writer registered for it makes the final decision through
        // its own canDump.
        WriterI writer = IOBuilder.instance().getWriter(outputFormat);
        return writer != null ?
            writer.canDump(dataToSave, uriConfig) :
            Status.fromErrorType(
                Translator.translate(
                    "NO_WRITER_FOR_FORMAT") + " '" + outputFormat + "'", //$NON-NLS-1$ //$NON-NLS-2$
                Status.IO_ERROR);
    }

    @Override
    public String buildCommandArguments(URI[] inputURIs, int count, boolean isInCWD) {
        return null;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Ресурсы
    //
    

    @Override
    public ResourcePropertiesI getResourceProperties(
        URIConfig uriConfig) {
        
        // Without resource info the result is an empty properties object with no General entry.
        ResourcePropertiesI properties = new ResourceProperties();
        ResourceInfo info = getResourceInfo(uriConfig);
        if (info == null) {
            return properties;
        }
        ReaderI reader = null;
        // The configuration is encoded into a URI only to find a reader; a missing reader is
        // logged at debug level and an I/O failure at error level, both leaving reader null.
        URI uri = getEncoder().encode(uriConfig);
        try {
            reader = IOBuilder.instance().getReader(uri);
        } catch (NoReaderException e) {
            LOGGER.debug("No reader for this kind of resource: " + uri, e);
        } catch (IOException e) {
            LOGGER.error("Failed to get reader for " + uri, e);
        }
        
        Map<String, Object> metadataMap = null;
        // Only a GeoDataReader can supply metadata; a null result or a failed load leaves
        // metadataMap null and selects the fallback below.
        if (reader != null && reader instanceof GeoDataReader) {
            MetaData metadata = null;
            try {
                metadata = ((GeoDataReader)reader).loadMetaData();
                if (metadata != null) {
                	metadataMap = metadata.getMap();
                }
            } catch (IOException e) {
                LOGGER.error("Cannot load metadata for " + uri, e);
            }
        }
        properties.setResourceProperty(
            ResourceProperties.GENERAL_INFO_KEY,
            info);
        
        // Нужно получить хоть сколько-нибудь осмысленный набор свойств ресурса...
        if (metadataMap == null) { // ...тогда вытаскиваем все, что может быть из описания ресурса
            // Fallback: each section key other than General whose value in the info is non-null
            // gets a fresh one-entry map. For example, an info value h for "History info" becomes
            // the property "History info" mapped to {"History info": h}.
            String[] propertiesKey = ResourceProperties.getPropertiesArray();
            for (String propertyKey : propertiesKey) {
                if (!propertyKey.equals(ResourceProperties.GENERAL_INFO_KEY)) {
                    Object propertyValue = info.getProperty(propertyKey);
                    if (propertyValue != null) {
                        metadataMap = new HashMap<String, Object>();
                        metadataMap.put(propertyKey, propertyValue);
                        properties.setResourceProperty(propertyKey, metadataMap);
                    }
                }
            }
        } else { // ...тогда воспользуемся тем, что получилось из метаданных
            // With metadata, its whole map becomes the Attributes info section and no other
            // sections are added.
            properties.setResourceProperty(ResourceProperties.ATTRIBUTES_INFO_KEY, metadataMap);
        }
        return properties;
    }

}
