/*
 * During field mapping into notices, adds one supplier-entry row to each notice for every distinct
 * supplier of the project named by the notice's srcbillid, with the contact name, phone and email.
 * Bid-opening suppliers are used first. Only when there are none does it fall back to
 * purchase-list suppliers with a nonzero supplier id. A notice with neither source gets no rows
 * here.
 */
package kd.scm.src.formplugin.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.suplinkman.PdsLinkManFacade;

public class SrcSupplier2SouNoticeConvertPlugin extends AbstractConvertPlugIn
{
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs evt) {
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] targetDataEntitys = evt.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity targetDataEntity : targetDataEntitys) {
            DynamicObjectCollection targetSupObjs = targetDataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
            long projectId = targetDataEntity.getDataEntity().getLong("srcbillid");
            // 取投标供应商
            DynamicObject[] sourceSupObjs = BusinessDataServiceHelper.load("src_bidopensupplier", "supplier",
                    new QFilter[] { new QFilter("billid", "=", projectId) });
            // 取邀标供应商
            if (sourceSupObjs.length == 0) {
                QFilter qfilter = new QFilter("project", "=", projectId);
                // Rows with an empty supplier reference are filtered out, so the fallback never
                // yields supplier id 0.
                qfilter.and("supplier.id", ">", 0L);
                sourceSupObjs = BusinessDataServiceHelper.load("src_purlistf7", "supplier", qfilter.toArray());
            }
            if (sourceSupObjs.length == 0)
                continue;
            // 根据供应商id去重
            Set<Long> supplierIds = Arrays.stream(sourceSupObjs).map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
            for (long supplierId : supplierIds) {
                DynamicObject targetSupObj = targetSupObjs.addNew();
                targetSupObj.set("supplier_id", supplierId);
                // 取联系人
                DynamicObject loadSup = BusinessDataServiceHelper.loadSingle(supplierId,
                        sourceSupObjs[0].getDynamicObject("supplier").getDynamicObjectType().getName());
                HashMap<String, String> supMap = PdsLinkManFacade.getSupplierLinkMan(loadSup);
                targetSupObj.set("supcontacter", supMap.get("linkman"));
                targetSupObj.set("supphone", supMap.get("phone"));
                targetSupObj.set("supemail", supMap.get("email"));
            }
        }
    }
}
