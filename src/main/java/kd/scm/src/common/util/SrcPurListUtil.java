/*
 * Helpers for a source project's purchase list: invited suppliers, valid packages, checks on list
 * status, quantities and components, copying project values into list rows, and quick-building
 * list rows from src_purlistf7. Further helpers cover award checks, the two-way cfmqty/orderratio
 * calculation, bid-material filters, copying component rows and supplier lookup from
 * pm_sourcelist. The list and its project are looked up by the same primary key: src_purlist is
 * queried by the project id and src_project is loaded by the list's id. No state is kept between
 * calls.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * 采购清单公共方法
 */
public class SrcPurListUtil {

    /** The suppliers invited to the bill (src_supplierinvite rows of that billid), each once. */
    public static List<Long> getInviteSupplier(String billId) {
        // The id is converted to a long before it goes into the shared query.
        return getInviteSupplier(new QFilter("billid", "=", PdsCommonUtils.object2Long(billId)));
    }

    /** 项目某标段邀请的供应商（src_supplierinvite中该项目、该标段的行），每家一次 */
    public static List<Long> getInviteSupplier(Object projectId, Object packageId) {
        return getInviteSupplier(new QFilter("billid", "=", PdsCommonUtils.object2Long(projectId)).and("package", "=", packageId));
    }

    /**
     * Keeps the first-seen order, drops repeated suppliers, and skips rows whose supplier id is 0,
     * meaning no supplier.
     */
    private static List<Long> getInviteSupplier(QFilter filter) {
        List<Long> supplierIds = new ArrayList<>();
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
        // With no parent view, or any managetype other than "3", the field is hidden.
        boolean byMaterial = parentView != null && "3".equals(parentView.getModel().getDataEntity().getString("managetype"));
        view.setVisible(byMaterial, "bidmaterial");
    }

    /** Whether the purchase list of the project (src_purlist of the project's id: the model's bill or component) is in that status. */
    public static boolean checkPurlistStatus(kd.bos.entity.datamodel.IDataModel model, String billStatus) {
        // Matches on the model entity's own primary key, and the result is true only if a row also
        // has the given status.
        QFilter filter = new QFilter("id", "=", PdsCommonUtils.object2Long(model.getDataEntity().getPkValue())).and("billstatus", "=", billStatus);
        return QueryServiceHelper.exists("src_purlist", filter.toArray());
    }

    /** Whether a row of the project's purchase list (src_purlist of the bill's id) holds no quantity. */
    public static boolean purlistQtyIsZero(DynamicObject billObj) {
        DynamicObject purlist = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle("src_purlist", "entryentity",
                new QFilter("id", "=", PdsCommonUtils.object2Long(billObj.getPkValue())).toArray());
        // A list that cannot be loaded gives false; otherwise one zero-quantity row is enough for
        // true.
        return purlist != null && purlist.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(row -> row.getBigDecimal("qty").signum() == 0);
    }

    /** Whether the project's template holds a purchase list component (src_purlist...). */
    public static boolean isContainPurlistComp(IFormView view, kd.bos.entity.datamodel.IDataModel model) {
        // The prefix test also matches keys such as src_purlistf7, so any component whose key
        // starts with src_purlist counts.
        return kd.scm.pds.common.util.TemplateUtil.getCompKeyListByTplEntry(model.getDataEntity(true), true).stream()
                .anyMatch(key -> key.startsWith("src_purlist"));
    }

    /** The purchase list's rows take the saved project's currency, tax type and decision type; the list is saved. */
    public static void updatePurListEntry(DynamicObject purlistObj) {
        if (purlistObj == null) {
            return;
        }
        // The project is loaded by the list's own primary key.
        DynamicObject project = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(purlistObj.getPkValue(), "src_project");
        for (DynamicObject row : purlistObj.getDynamicObjectCollection("entryentity")) {
            // Each of the three fields is overwritten with the project's value, whatever the row
            // held before.
            for (String field : new String[] {"currency", "taxtype", "decisiontype"}) {
                row.set(field, project.get(field));
            }
        }
        // The list is saved even when it has no rows.
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {purlistObj});
    }

    /** 快速构建采购清单页面：分录为空时，载入单据（parentid）的采购清单行（src_purlistf7），行的id、序号不带入 */
    public static void quickBuildPurListData(IFormView view) {
        // Existing rows are never reloaded, so entries the user already has are kept.
        if (view.getModel().getEntryRowCount("entryentity") > 0) {
            return;
        }
        QFilter filter = new QFilter("project", "=", view.getModel().getDataEntity().getLong("parentid"));
        // id and seq are excluded so the loaded rows get ids and sequence numbers of their own.
        TemplateUtil.loadCompEntryData(view, "src_purlistf7", filter, PdsCommonUtils.buildSet("id", "seq"), "entryentity", "", false);
    }

    /** 定标校验：物料名称（materialnane）与供应商都相同的分录行只能有一行，否则抛出业务异常 */
    public static void validatorMaterialNaneSupplier(DynamicObjectCollection rows) {
        Set<String> keys = new HashSet<>();
        for (DynamicObject row : rows) {
            long supplierId = row.getLong("supplier.id");
            String key = row.getString("materialnane") + "|" + supplierId;
            // Rows without a supplier (id 0) are not checked. For example, two rows keyed
            // "Steel|1001" make the second row throw.
            if (supplierId != 0L && !keys.add(key)) {
                throw new KDBizException(String.format(ResManager.loadKDString("物料%1$s的供应商%2$s重复，请合并为一行。",
                        "SrcPurListUtil_0", "scm-src-common"), row.getString("materialnane"), row.getString("supplier.name")));
            }
        }
    }

    /** 定标时确认数量（cfmqty）与订单比例（orderratio，%）按行数量（qty）互算；数量为0时不算 */
    public static void purlistEntryEditHandle(IFormView view, int row, String fieldKey, PropertyChangedArgs args) {
        IDataModel model = view.getModel();
        DynamicObject rowObj = model.getEntryRowEntity("entryentity", row);
        BigDecimal qty = rowObj.getBigDecimal("qty");
        // A zero quantity leaves both fields as they are, which avoids dividing by zero.
        if (qty.signum() == 0) {
            return;
        }
        // Both values are set in init mode so that writing one field is not handled as a fresh
        // edit of it; updateView then refreshes the row.
        model.beginInit();
        if ("cfmqty".equals(fieldKey)) {
            // For example, qty 200 and cfmqty 50 give 50 × 100 / 200 = 25.00, at scale 2 with
            // half-up rounding.
            model.setValue("orderratio", rowObj.getBigDecimal("cfmqty").multiply(new BigDecimal("100")).divide(qty, 2, RoundingMode.HALF_UP), row);
        } else {
            // Any field other than cfmqty leads here. For example, qty 200 (scale 0) and ratio 25
            // give 200 × 25 / 100 = 50.00, at the quantity's scale plus 2.
            model.setValue("cfmqty", qty.multiply(rowObj.getBigDecimal("orderratio")).divide(new BigDecimal("100"), qty.scale() + 2, RoundingMode.HALF_UP), row);
        }
        model.endInit();
        view.updateView("entryentity", row);
    }

    /** 采购清单可选的物料分类：清单上所选的分类（多选category） */
    public static Set<Object> getCategoryIds(DynamicObject purlistObj) {
        Set<Object> ids = new HashSet<>();
        // The set drops categories that are selected more than once.
        purlistObj.getDynamicObjectCollection("category").forEach(row -> ids.add(row.getDynamicObject("fbasedataid").getPkValue()));
        return ids;
    }

    /** 标的（bidmaterial）可选范围：采购清单所属项目的标的；packageId不为空时仅该标段的 */
    public static QFilter getBidMaterialFilter(DynamicObject purlistObj, Object packageId) {
        long projectId = purlistObj.getLong("project.id");
        // When the list has no project (id 0), its own primary key is used as the project id.
        QFilter filter = new QFilter("project", "=", projectId == 0L ? PdsCommonUtils.object2Long(purlistObj.getPkValue()) : projectId);
        return packageId == null ? filter : filter.and("package", "=", packageId);
    }

    /**
     * 组件行数据写入第index行：各字段取该行的值（基础资料取主键；子分录不在此带入），来源行id（srcentryid）取键
     */
    public static void setCompData(TableValueSetter ts, Map.Entry<String, DynamicObject> entry, List<String> properties, int index) {
        DynamicObject row = entry.getValue();
        for (String property : properties) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty prop = row.getDataEntityType().getProperty(property);
            // Skips unknown properties, id and seq, and collection properties whose item type has
            // no fbasedataid (sub-entries). Multi-select base data, whose items carry fbasedataid,
            // is still copied.
            if (prop == null || "id".equals(property) || "seq".equals(property)
                    || prop.getItemType() != null && prop.getItemType().getProperty("fbasedataid") == null) {
                continue;
            }
            Object value = row.get(property);
            // A single base-data value is written as its primary key; every other value,
            // collections included, is written as it is.
            ts.set(property, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value, index);
        }
        // The map key becomes the source row id of the written row.
        ts.set("srcentryid", entry.getKey(), index);
    }

    /**
     * 按货源清单取供应商：单据组织的货源清单（pm_sourcelist：org、material、supplier）中各物料的供应商；
     * 每个物料一项（materialId，有货源时supplierId），没有任何货源时为空列表
     */
    public static List<Map<String, Long>> getPmSourceListData(DynamicObject billObj, Set<Long> materialIds) {
        QFilter filter = new QFilter("material", "in", materialIds).and("org", "=", billObj.getLong("org.id"));
        Map<Long, Long> suppliers = new HashMap<>();
        QueryServiceHelper.query("pm_sourcelist", "material,supplier", filter.toArray())
                .forEach(row -> suppliers.putIfAbsent(row.getLong("material"), row.getLong("supplier")));
        List<Map<String, Long>> dataList = new ArrayList<>();
        // If no material has any source-list row, the result is empty even though materials were
        // asked for.
        if (suppliers.isEmpty()) {
            return dataList;
        }
        // Otherwise every requested material gets an entry, and materials with no source simply
        // lack supplierId.
        for (Long materialId : materialIds) {
            Map<String, Long> data = new HashMap<>();
            data.put("materialId", materialId);
            if (suppliers.containsKey(materialId)) {
                data.put("supplierId", suppliers.get(materialId));
            }
            dataList.add(data);
        }
        return dataList;
    }
}
