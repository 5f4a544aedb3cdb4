/*
 * Picks one enabled corporate culture record at random and returns its context text, optionally
 * wrapped in quotation marks. The no-argument form always asks for the wrapped text.
 */
package kd.hrmp.hrobs.business.domain.service.corporateculture.impl;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;

public class CorporateCultureServiceImpl implements ICorporateCultureService {

    private static final Log LOGGER = LogFactory.getLog(CorporateCultureServiceImpl.class);

    private static final String CONTEXT = "context";


    @Override
    public String getCorporateCulture(Map<String, Object> paramsMap) {
        // Only an explicit Boolean TRUE turns wrapping on; a null map, a missing key or the string
        // "true" all give the bare text.
        boolean isSuround = paramsMap != null && Boolean.TRUE.equals(paramsMap.get("isSuround"));
        String selectProperties = String.join(",", CONTEXT);
        QFilter userFilter = new QFilter("enable", "=", "1");
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("hrobs_corporateculture", selectProperties, new QFilter[]{userFilter});

        if (dynamicObjects.length > 0) {
            // Stays 0 if the random generator cannot be created, so the first loaded record is
            // returned instead of failing.
            int random = 0;
            try {
                // nextInt(n) yields 0 to n-1; for example, with three enabled records the index is
                // 0, 1 or 2.
                random = SecureRandom.getInstance("SHA1PRNG").nextInt(dynamicObjects.length);
            } catch (NoSuchAlgorithmException e) {
                LOGGER.error("No Such Algorithm!", e);
            }
            if (isSuround) {
                return String.format("“ %s ”", dynamicObjects[random].getString(CONTEXT));
            }
            return dynamicObjects[random].getString(CONTEXT);
        }
        // Null, not an empty string, when no record is enabled.
        return null;
    }

    @Override
    public String getCorporateCulture() {
        Map<String, Object> paramsMap = new HashMap<>(4);
        paramsMap.put("isSuround", Boolean.TRUE);
        return this.getCorporateCulture(paramsMap);
    }
}
