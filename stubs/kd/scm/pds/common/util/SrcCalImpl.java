// Replacement of the sourcing platform module's row calculation: prices with and without tax by the
// tax rate (percent), amounts by the quantity.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.common.util.cal.ICal;

public class SrcCalImpl implements ICal {

    @Override
    public void proChanged(IDataModel model, String entryKey, String fieldKey) {
        int row = model.getEntryCurrentRowIndex(entryKey);
        DynamicObject rowObj = model.getEntryRowEntity(entryKey, row);
        if (rowObj != null) {
            calculate(rowObj, fieldKey).forEach((name, value) -> model.setValue(name, value, row));
        }
    }

    /**
     * The values of a row after its field changed: the price the change did not give is derived
     * from the other by the tax rate, then amount = qty x price and taxamount = qty x taxprice.
     */
    public static Map<String, Object> calculate(DynamicObject row, String fieldKey) {
        BigDecimal rate = BigDecimal.ONE.add(row.getBigDecimal("taxrate").movePointLeft(2));
        BigDecimal price = row.getBigDecimal("price");
        BigDecimal taxPrice = row.getBigDecimal("taxprice");
        Map<String, Object> values = new LinkedHashMap<>();
        if ("taxprice".equals(fieldKey) || price.signum() == 0 && !"price".equals(fieldKey) && taxPrice.signum() != 0) {
            price = taxPrice.divide(rate, 6, RoundingMode.HALF_UP);
            values.put("price", price);
        } else if ("price".equals(fieldKey) || "taxrate".equals(fieldKey) || taxPrice.signum() == 0 && price.signum() != 0) {
            taxPrice = price.multiply(rate).setScale(6, RoundingMode.HALF_UP);
            values.put("taxprice", taxPrice);
        }
        BigDecimal qty = row.getBigDecimal("qty");
        values.put("amount", qty.multiply(price).setScale(2, RoundingMode.HALF_UP));
        values.put("taxamount", qty.multiply(taxPrice).setScale(2, RoundingMode.HALF_UP));
        return values;
    }
}
