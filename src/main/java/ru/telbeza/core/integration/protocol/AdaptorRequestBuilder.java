/*
 * Builds a space-separated request string made of the project name and one token for each URI key
 * that has an element map. A key whose map holds exactly one element contributes that element's
 * key. Otherwise it contributes the request's non-empty OperatorValue, or "*" if there is none.
 * Each key that becomes a real token is removed from the passed DBRequest, so the caller's request
 * is changed.
 */
package ru.telbeza.core.integration.protocol;

import java.util.List;
import java.util.Map;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.io.DBRequest;

public class AdaptorRequestBuilder {


    /**
     * Tokens follow the order of urikeys, and keys with no entry in elementmaps add nothing, not
     * even a space. Example: project "P", keys [Data Type, Domain], a Data Type map with the
     * single key "SEIS" and no Domain OperatorValue give "P type=SEIS* *".
     */
    public static String getRequest(String projectName, DBRequest request, List<String> urikeys, Map<String, Map<String, ElementModelI>> elementmaps) {
        StringBuffer pivRequest = new StringBuffer(projectName);

        for (String key : urikeys) {
            Map<String, ElementModelI> elementmap = elementmaps.get(key);
            if (elementmap != null) {
                OperatorValue opv = (OperatorValue) request.getProperty(key);
                pivRequest.append(" ");
                if (elementmap != null && elementmap.size() == 1) {
                    String e = null;
                    // The map holds exactly one entry here, so the first key is its only key.
                    for (String key1 : elementmap.keySet()) {
                        e = key1;
                        break;
                    }
                    String item = buildRequestItemFromKey(key, e);
                    pivRequest.append(item);
                    request.removeProperty(key);
                } else if (opv != null) {
                    String property = (String) opv.getValue();
                    if (property != null && property.length() > 0) {
                        String item = buildRequestItemFromKey(key, property);
                        pivRequest.append(item);
                        request.removeProperty(key);
                    } else {
                        pivRequest.append("*");
                    }
                } else {
                    pivRequest.append("*");

                }
            }
        }
        String pivSpec = pivRequest.toString();
        System.out.println(pivSpec);
        return pivSpec;
    }


    /**
     * A "Data Type" of "TYPE_ALL", or its label, becomes a bare "*". Any other Data Type becomes
     * "type=<value>*", and values of other keys pass through unchanged.
     */
    private static String buildRequestItemFromKey(String key, String property) {
        StringBuffer itemBuf = new StringBuffer("");
        if (key.equals("Data Type")) {
            if (property.equals("TYPE_ALL") || property.equals(BusinessTypes.getLabel("TYPE_ALL"))) {
                itemBuf.append("*");
            } else {
                itemBuf.append("type=");
                itemBuf.append(property);
                itemBuf.append("*");
            }
        } else {
            itemBuf.append(property);
        }
        return itemBuf.toString();
    }
}
