/*
 * Helpers for a sourcing demand form: reference prices for its rows, opening the projects pushed
 * from it, and material-category and amount figures over its rows and over the items chosen in
 * purchase scenes. The methods share no state. Each works only on the collection, view or map
 * passed in, and afterPushOperation is the only one that queries stored projects.
 */
package kd.scm.src.common.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.src.common.bizquery.SrcReferPriceHandler;

/**
 * 寻源需求公共方法
 */
public class SrcDemandUtils {

    /** 参考价：需求的各行按物料（material1）取参考价，规则同寻源申请、采购清单（SrcReferPriceHandler） */
    public static void updateReferPrice(DynamicObject demand) {
        // The rows reach the shared price handler through an extension context; the two parameters
        // name the fields that hold each row's material and unit ids.
        ExtPluginContext context = new ExtPluginContext();
        // The array holds the same row objects, so any value the handler sets on them lands on the
        // demand's rows.
        context.setRows(demand.getDynamicObjectCollection("entryentity").toArray(new DynamicObject[0]));
        context.getParamMap().put("fieldnamematerial", "material1.id");
        context.getParamMap().put("fieldnameunit", "unit.id");
        new SrcReferPriceHandler().process(context);
    }

    /** 按寻源方式下推后：打开由本需求生成的寻源项目（srcbillid 为需求 ID）；一个都没有时提示 */
    public static void afterPushOperation(AfterDoOperationEventArgs args, IFormView view) {
        Object demandId = view.getModel().getDataEntity().getPkValue();
        QFilter filter = new QFilter("srcbillid", "=", demandId);
        // The count is used only to choose between a tip and the list page.
        int count = QueryServiceHelper.query("src_project", "id", filter.toArray()).size();
        if (count == 0) {
            view.showTipNotification(ResManager.loadKDString("没有由该需求生成的寻源项目。", "SrcDemandUtils_0", "scm-src-common"));
            return;
        }
        // The list is opened with the same filter, so it shows exactly the counted projects.
        OpenFormUtils.openListPage(view, "src_project", ShowType.MainNewTabPage, null, filter, null);
    }

    /** 删除这些标的行后不再有标的使用的物料分类（category2）的ID */
    public static Set<Object> getDeleteCategoryIdSet(DynamicObjectCollection rows, int[] rowIndexs) {
        Set<Object> deleted = new HashSet<>();
        Set<Object> kept = new HashSet<>();
        Set<Integer> indexes = Arrays.stream(rowIndexs).boxed().collect(Collectors.toSet());
        for (int i = 0; i < rows.size(); i++) {
            long categoryId = rows.get(i).getLong("category2.id");
            // Rows without a category (id 0) count toward neither set.
            if (categoryId != 0L) {
                (indexes.contains(i) ? deleted : kept).add(categoryId);
            }
        }
        // A category is returned only if no remaining row uses it: categories 5, 5 and 8 with rows
        // 0 and 2 deleted give deleted {5, 8} and kept {5}, so the result is {8}.
        deleted.removeAll(kept);
        return deleted;
    }

    /** 采购场景可选的物料分类：标的行（entryentity）的物料分类 */
    public static QFilter getCategoryFilter(DynamicObjectCollection rows) {
        Set<Long> ids = new HashSet<>();
        // A row without a category adds 0 to the set.
        rows.forEach(row -> ids.add(row.getLong("category2.id")));
        return new QFilter("id", "in", ids);
    }

    /** 所选标的（多选基础资料行）的物料分类ID */
    public static Object[] getCategoryIds(DynamicObjectCollection items) {
        // The category is read through each row's chosen base-data item; 0 is dropped and
        // duplicates collapse.
        return items.stream().map(item -> item.getLong("fbasedataid.category2.id")).filter(id -> id != 0L).distinct().toArray();
    }

    /** 所选标的的金额字段（amount 或 taxamount）之和 */
    public static BigDecimal sumSceneAmount(DynamicObjectCollection items, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject item : items) {
            DynamicObject material = item.getDynamicObject("fbasedataid");
            // A row with no chosen item adds zero; otherwise the item's value of that field is
            // added.
            sum = sum.add(material == null ? BigDecimal.ZERO : material.getBigDecimal(field));
        }
        return sum;
    }

    /** 采购场景行所选标的按库中金额（materialMap：标的ID到其金额行）求和 */
    public static BigDecimal sumSceneAmountByDb(DynamicObject sceneRow, String field, Map<Long, DynamicObject> materialMap) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject item : sceneRow.getDynamicObjectCollection("decisionitem")) {
            // Items missing from the map add zero.
            DynamicObject stored = materialMap.get(item.getLong("fbasedataid.id"));
            sum = sum.add(stored == null ? BigDecimal.ZERO : stored.getBigDecimal(field));
        }
        return sum;
    }
}
