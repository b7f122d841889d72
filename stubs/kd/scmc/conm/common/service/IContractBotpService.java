// Replacement of the contract module's service that gives purchase contracts pushed from other bills
// their default values.
package kd.scmc.conm.common.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class IContractBotpService {

    /**
     * The bills with their defaults, in the same order: the org is the first party and the supplier
     * the second and the paying, invoicing and receiving supplier; the settlement currency is the
     * currency (rate 1); new statuses are "A"; rows get base quantity and unit, amounts with and
     * without tax from quantity and prices, and the header their totals.
     */
    public List<DynamicObject> batPurContractDefValue(List<DynamicObject> bills) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject bill : bills) {
            DynamicObject cont = new DynamicObject(bill.getDataEntityType());
            bill.getDataEntityType().getProperties().keySet().forEach(name -> cont.set(name, bill.get(name)));
            cont.set("party1st", bill.get("org"));
            cont.set("party2nd", bill.get("supplier"));
            for (String field : new String[] {"providersupplier", "invoicesupplier", "receivesupplier"}) {
                cont.set(field, bill.get("supplier"));
            }
            cont.set("settlecurrency", bill.get("settlecurrency") != null ? bill.get("settlecurrency") : bill.get("currency"));
            BigDecimal rate = bill.get("exchangerate") != null ? bill.getBigDecimal("exchangerate") : BigDecimal.ONE;
            cont.set("exchangerate", rate);
            for (String field : new String[] {"reviewstatus", "signstatus", "filingstatus"}) {
                cont.set(field, bill.get(field) != null ? bill.get(field) : "A");
            }
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal totalAll = BigDecimal.ZERO;
            for (DynamicObject row : cont.getDynamicObjectCollection("billentry")) {
                BigDecimal qty = row.getBigDecimal("qty");
                BigDecimal amount = qty.multiply(row.getBigDecimal("price")).setScale(2, RoundingMode.HALF_UP);
                BigDecimal amountAndTax = qty.multiply(row.getBigDecimal("priceandtax")).setScale(2, RoundingMode.HALF_UP);
                row.set("baseqty", qty);
                row.set("baseunit", row.get("unit"));
                row.set("amount", amount);
                row.set("amountandtax", amountAndTax);
                row.set("taxamount", amountAndTax.subtract(amount));
                row.set("curamount", amount.multiply(rate));
                row.set("curamountandtax", amountAndTax.multiply(rate));
                row.set("curtaxamount", amountAndTax.subtract(amount).multiply(rate));
                row.set("entrysettleorg", bill.get("org"));
                total = total.add(amount);
                totalAll = totalAll.add(amountAndTax);
            }
            cont.set("totalamount", total);
            cont.set("totalallamount", totalAll);
            cont.set("totaltaxamount", totalAll.subtract(total));
            result.add(cont);
        }
        return result;
    }
}
