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
}
