package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 采购清单公共方法
 */
public class SrcPurListUtil {

    /** The suppliers invited to the bill (src_supplierinvite rows of that billid), each once. */
    public static List<Long> getInviteSupplier(String billId) {
        List<Long> supplierIds = new ArrayList<>();
        QFilter filter = new QFilter("billid", "=", PdsCommonUtils.object2Long(billId));
        for (DynamicObject row : QueryServiceHelper.query("src_supplierinvite", "supplier.id", filter.toArray())) {
            long supplierId = row.getLong("supplier.id");
            if (supplierId != 0L && !supplierIds.contains(supplierId)) {
                supplierIds.add(supplierId);
            }
        }
        return supplierIds;
    }

    /** 有效标包：项目采购清单中未关闭、未作废的行所在的标包 */
    public static Set<Long> getValidPackageIds(long projectId) {
        QFilter filter = new QFilter("project", "=", projectId).and("entrystatus", "not in", PdsCommonUtils.buildSet(new String[] {"G", "I"}));
        Set<Long> packageIds = new HashSet<>();
        QueryServiceHelper.query("src_purlistf7", "package.id", filter.toArray()).forEach(row -> packageIds.add(row.getLong("package.id")));
        return packageIds;
    }

    /** 父物料（bidmaterial）仅在上级单据按标的管理（管理方式 3）时显示 */
    public static void setBidMaterialDisplay(IFormView view) {
        IFormView parentView = view.getParentView();
        boolean byMaterial = parentView != null && "3".equals(parentView.getModel().getDataEntity().getString("managetype"));
        view.setVisible(byMaterial, "bidmaterial");
    }

    /** Whether the purchase list of the project (src_purlist of the project's id: the model's bill or component) is in that status. */
    public static boolean checkPurlistStatus(kd.bos.entity.datamodel.IDataModel model, String billStatus) {
        QFilter filter = new QFilter("id", "=", PdsCommonUtils.object2Long(model.getDataEntity().getPkValue())).and("billstatus", "=", billStatus);
        return QueryServiceHelper.exists("src_purlist", filter.toArray());
    }

    /** Whether a row of the project's purchase list (src_purlist of the bill's id) holds no quantity. */
    public static boolean purlistQtyIsZero(DynamicObject billObj) {
        DynamicObject purlist = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle("src_purlist", "entryentity",
                new QFilter("id", "=", PdsCommonUtils.object2Long(billObj.getPkValue())).toArray());
        return purlist != null && purlist.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> row.getBigDecimal("qty").signum() == 0);
    }

    /** Whether the project's template holds a purchase list component (src_purlist...). */
    public static boolean isContainPurlistComp(IFormView view, kd.bos.entity.datamodel.IDataModel model) {
        return kd.scm.pds.common.util.TemplateUtil.getCompKeyListByTplEntry(model.getDataEntity(true), true).stream()
                .anyMatch(key -> key.startsWith("src_purlist"));
    }

    /** The purchase list's rows take the saved project's currency, tax type and decision type; the list is saved. */
    public static void updatePurListEntry(DynamicObject purlistObj) {
        if (purlistObj == null) {
            return;
        }
        DynamicObject project = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(purlistObj.getPkValue(), "src_project");
        for (DynamicObject row : purlistObj.getDynamicObjectCollection("entryentity")) {
            for (String field : new String[] {"currency", "taxtype", "decisiontype"}) {
                row.set(field, project.get(field));
            }
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {purlistObj});
    }
}
