/*
 * After a sourcing contract is pushed down into purchase contracts, sends all target bills in one
 * batch to a remote contract service that returns default-filled contract objects. It then copies
 * header fields and entry-row quantities, prices and amounts from each returned object onto its
 * target bill. Results are matched to bills only by list position, so the service has to return
 * them in the same order as the bills sent. The target bills are changed; the returned objects are
 * only read.
 */
package kd.scm.src.formplugin.botp;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * @description 寻源合同下推采购合同转单插件
 */
public class SrcContract2PurContractConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        BillEntityType tgtMainType = getTgtMainType();
        ExtendedDataEntitySet tgt = e.getTargetExtDataEntitySet();
        ExtendedDataEntity[] entitys = tgt.FindByEntityKey(tgtMainType.toString());
        mserviceDeal(entitys);
    }

    private void mserviceDeal(ExtendedDataEntity[] entities) {
        if (entities == null || entities.length == 0) {
            return;
        }
        // This list keeps the order of the entity array, which is what lets index i below pair
        // each result with its bill.
        List<DynamicObject> bills = Arrays.stream(entities)
                .map(s -> s.getDataEntity())
                .collect(Collectors.toList());
        List<DynamicObject> contBills = (List<DynamicObject>) DispatchServiceHelper.invokeBizService("scmc", "conm",
                "IContractBotpService", "batPurContractDefValue", new Object[] { bills });
        int billSize = entities.length;
        // Bounding by both sizes means a shorter result list leaves trailing bills untouched and a
        // longer one has its extras ignored; for example, 3 bills and 2 results update bills 0 and
        // 1 only.
        for (int i = 0; i < contBills.size() && i < billSize; i++) {
            DynamicObject contBill = contBills.get(i);
            DynamicObject bill = entities[i].getDataEntity();
            // A null at either position skips only that pair; the other bills are still processed.
            if (contBill != null && bill != null) {
                // 部门
                bill.set("dept", contBill.get("dept"));
                // 合同类型
                bill.set("category", contBill.get("category"));
                // 合同性质从合同上带出来
                bill.set("conmprop", contBill.get("conmprop"));
                // 评审状态从合同上带出来
                bill.set("reviewstatus", contBill.get("reviewstatus"));
                // 签署状态从合同上带出来
                bill.set("signstatus", contBill.get("signstatus"));
                // 归档状态从合同上带出来
                bill.set("filingstatus", contBill.get("filingstatus"));
                //合作分类信息
                bill.set("contparties", contBill.get("contparties"));
                //值给甲方
                bill.set("party1st", contBill.get("party1st"));
                bill.set("contactperson1st", contBill.get("contactperson1st"));
                bill.set("phone1st", contBill.get("phone1st"));
                //乙方
                bill.set("party2nd", contBill.get("party2nd"));
                bill.set("contactperson2nd", contBill.get("contactperson2nd"));
                bill.set("phone2nd", contBill.get("phone2nd"));
                //供应商从合同带出  
                bill.set("providersupplier", contBill.get("providersupplier"));
                bill.set("invoicesupplier", contBill.get("invoicesupplier"));
                //付款信息
                bill.set("receivesupplier", contBill.get("receivesupplier"));
                bill.set("settletype", contBill.get("settletype"));
                //币别类型
                bill.set("currency", contBill.get("currency"));
                bill.set("settlecurrency", contBill.get("settlecurrency"));
                bill.set("exratedate", contBill.get("exratedate"));
                bill.set("exchangerate", contBill.get("exchangerate"));
                bill.set("exratetable", contBill.get("exratetable"));
                bill.set("exchangetype", contBill.get("exchangetype"));
                //其他信息
                bill.set("totalallamount", contBill.get("totalallamount"));
                bill.set("totalamount", contBill.get("totalamount"));
                bill.set("totaltaxamount", contBill.get("totaltaxamount"));
                bill.set("providerlinkman", contBill.get("providerlinkman"));
                bill.set("provideraddress", contBill.get("provideraddress"));
                bill.set("operator", contBill.get("operator"));
                bill.set("operatorgroup", contBill.get("operatorgroup"));
                //物料信息分录
                DynamicObjectCollection billEntry = bill.getDynamicObjectCollection("billentry");
                DynamicObjectCollection contEntry = contBill.getDynamicObjectCollection("billentry");
                // An empty or absent target entry skips row copying, while the header values set
                // above remain.
                if (billEntry != null && billEntry.size() > 0) {
                    for (int j = 0; j < billEntry.size(); j++) {
                        DynamicObject contRow = contEntry.get(j);
                        DynamicObject row = billEntry.get(j);
                        // Base and auxiliary quantities are copied together with their units, so
                        // each quantity stays paired with its unit.
                        row.set("baseqty", contRow.get("baseqty"));
                        row.set("baseunit", contRow.get("baseunit"));
                        row.set("auxqty", contRow.get("auxqty"));
                        row.set("auxunit", contRow.get("auxunit"));
                        row.set("price", contRow.get("price"));
                        row.set("priceandtax", contRow.get("priceandtax"));
                        row.set("discountamount", contRow.get("discountamount"));
                        row.set("amount", contRow.get("amount"));
                        row.set("taxamount", contRow.get("taxamount"));
                        row.set("amountandtax", contRow.get("amountandtax"));
                        row.set("curamount", contRow.get("curamount"));
                        row.set("curtaxamount", contRow.get("curtaxamount"));
                        row.set("curamountandtax", contRow.get("curamountandtax"));
                        // The settlement organisation is the only organisation field copied per
                        // row.
                        row.set("entrysettleorg", contRow.get("entrysettleorg"));
                    }
                }

            }
        }
    }
}
