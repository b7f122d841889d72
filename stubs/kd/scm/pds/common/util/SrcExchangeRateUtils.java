// Replacement of the sourcing platform module's exchange rate helpers.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SrcExchangeRateUtils {

    /** The exchange rate table of the org ("exratetable" of bos_org), 0 for none. */
    public static long getRateTableIdByOrg(long orgId) {
        DynamicObject org = QueryServiceHelper.queryOne("bos_org", "exratetable", new QFilter("id", "=", orgId).toArray());
        return org == null ? 0L : org.getLong("exratetable");
    }

    /**
     * Sets the row's exchange rate ("exrate") from its currency to its local currency ("loccurr") in
     * its rate table (rows of bd_exrate: exratetable, orgcur, cur, excval); 1 for the same currency.
     * Rates found are kept in the cache; a currency without a rate is named once in the message.
     */
    public static void getExchangeRate(DynamicObject row, StringBuilder currMsgSb, Map<String, Object> cacheMap) {
        long currency = row.getLong("currency.id");
        long locCurrency = row.getLong("loccurr.id");
        if (currency == 0 || locCurrency == 0) {
            return;
        }
        if (currency == locCurrency) {
            row.set("exrate", BigDecimal.ONE);
            return;
        }
        String key = row.getLong("exratetable.id") + "|" + currency + "|" + locCurrency;
        Object rate = cacheMap.get(key);
        if (rate == null) {
            QFilter filter = new QFilter("exratetable", "=", row.getLong("exratetable.id")).and("orgcur", "=", currency)
                    .and("cur", "=", locCurrency);
            DynamicObject found = QueryServiceHelper.queryOne("bd_exrate", "excval", filter.toArray());
            rate = found == null ? null : found.getBigDecimal("excval");
        }
        if (rate == null) {
            String name = row.getString("currency.name");
            if (currMsgSb.indexOf(name) < 0) {
                currMsgSb.append(currMsgSb.length() == 0 ? "" : ",").append(name);
            }
            return;
        }
        cacheMap.put(key, rate);
        row.set("exrate", rate);
    }
}
