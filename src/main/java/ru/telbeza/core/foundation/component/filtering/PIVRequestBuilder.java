/*
 * Builds a project/ident/version path string and moves the ident and version out of the DB request
 * into that path. Each segment comes from its map when the map holds exactly one key, otherwise
 * from the request's Ident or Version property. A missing ident before a present version, or a
 * missing version after a present ident, becomes *.
 */
package ru.telbeza.core.foundation.component.filtering;

import java.util.Map;

import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.io.DBRequest;

/**
 * Утилита для формирования строки запроса вида
 * проект/идентификатор/версия на основании выбранных идентификаторов
 * и версий либо свойств запроса
 */
public class PIVRequestBuilder
{

    public static String getPIVRequest(
        String projectName,
        DBRequest request,
        Map<String, ElementModelI> versionMap,
        Map<String, ElementModelI> identMap)
    {

        StringBuffer pivRequest = new StringBuffer(projectName);

        boolean identSel = false;
        boolean versionSel = false;

        // A map with zero or several keys gives no single value, so the request property is tried
        // instead.
        if (identMap != null && identMap.size() == 1) {
            pivRequest.append("/" + identMap.keySet().iterator().next());
            identSel = true;
            request.removeProperty("Ident");
        } else {
            // The property, when present, must be an OperatorValue holding a String, or the casts
            // throw ClassCastException.
            OperatorValue opv = (OperatorValue) request.getProperty("Ident");

            if (opv != null) {
                String ident = (String) opv.getValue();

                if (ident != null && ident.length() > 0) {
                    pivRequest.append("/" + ident);
                    request.removeProperty("Ident");
                    identSel = true;
                }
            }
        }

        if (versionMap != null && versionMap.size() == 1) {
            if (identSel == false) {
                pivRequest.append("/*");
            }
            pivRequest.append("/" + versionMap.keySet().iterator().next());
            versionSel = true;
            request.removeProperty("Version");
        } else {
            OperatorValue opv = (OperatorValue) request.getProperty("Version");

            if (opv != null) {
                String version = (String) opv.getValue();

                if (version != null && version.length() > 0) {
                    if (identSel == false) {
                        pivRequest.append("/*");
                    }
                    pivRequest.append("/" + version);
                    request.removeProperty("Version");
                    versionSel = true;
                }
            }
        }

        if (identSel && !versionSel) {
            pivRequest.append("/*");
        }

        return pivRequest.toString();
    }

}
