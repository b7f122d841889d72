/*
 * For each context row with a material, finds the decided quote lines of that material and sets
 * the row's referprice from the newest one. Unit and currency narrow the query only when they are
 * known.
 */
package kd.scm.src.common.bizquery;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 参考价：每行取其物料（同计量单位、同币别，行上或参数中有时）最近一次定标（src_purlistf7 中 isdecision 为 1 的最大 id 行）的含税单价（referprice），
 * 没有定标记录的行不变
 */
public class SrcReferPriceHandler implements ISrcReferPriceHandler {

    @Override
    public void process(ExtPluginContext context) {
        // When the currency parameter is 0, each row may use its own field named currency instead.
        long currencyId = PdsCommonUtils.object2Long(context.getParamMap().get("currency"));
        String materialField = (String) context.getParamMap().get("fieldnamematerial");
        String unitField = (String) context.getParamMap().get("fieldnameunit");
        for (DynamicObject row : context.getRows()) {
            long materialId = row.getLong(materialField);
            if (materialId == 0L) {
                continue;
            }
            QFilter filter = new QFilter("material", "=", materialId).and("isdecision", "=", "1");
            // A row without a unit is matched against decided lines of any unit.
            if (row.getLong(unitField) != 0L) {
                filter.and("unit", "=", row.getLong(unitField));
            }
            // Example: with parameter currency 0 and a row currency of 3, the filter is currency
            // 3; with parameter currency 8, every row is filtered on currency 8.
            long rowCurrencyId = currencyId == 0L && row.getDynamicObjectType().getProperties().containsKey("currency")
                    ? row.getLong("currency") : currencyId;
            if (rowCurrencyId != 0L) {
                filter.and("currency", "=", rowCurrencyId);
            }
            // Sorting by id descending and taking the first result gives the decided line with the
            // highest id. When nothing matches, referprice is left untouched.
            QueryServiceHelper.query("src_purlistf7", "id,taxprice", filter.toArray(), "id desc").stream().findFirst()
                    .ifPresent(decided -> row.set("referprice", decided.getBigDecimal("taxprice")));
        }
    }
}
