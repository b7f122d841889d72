/*
 * Fills each supplier's business-list entry rows with that supplier's most recent earlier reply to
 * the same business item. process stores the grid rows in the ExtPluginContext and then runs three
 * steps that pass state through the context. getHistoryFilter builds the query filter,
 * getHistoryDataMap stores the newest matching history row per supplier and item in objMap3, and
 * setHistoryDataValue copies reply, reply value and attachments into the matching grid rows. Each
 * later step returns early if the earlier one left its context field empty. Because of this, a
 * grid with no supplier-and-item rows changes nothing.
 */
package kd.scm.src.formplugin.compext;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 商务清单复制供应商历史应答信息
 *
 */
public class SrcBitItemCopyHistory implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
        context.setSourceObjs(rows);

        getHistoryFilter(context);
        getHistoryDataMap(context);
        setHistoryDataValue(context);
    }

    /**
     * 获得历史数据过滤条件
     * 
     * @param context
     */
    public void getHistoryFilter(ExtPluginContext context) {
        // Item ids come only from rows that have both a positive supplier id and a positive
        // bizitem id.
        Set<Long> bizitemIds = (Set<Long>) context.getSourceObjs().stream()
                .filter(e -> (e.getLong("supplier.id") > 0 && e.getLong("bizitem.id") > 0))
                .map(e -> e.getLong("bizitem.id")).collect(Collectors.toSet());
        if (null == bizitemIds || bizitemIds.size() == 0) {
            return;
        }

        // Supplier ids come from any row with a supplier, including rows with no item. The item
        // filter below still limits the matches.
        Set<Long> supplierIds = (Set<Long>) context.getSourceObjs().stream().filter(e -> (e.getLong("supplier.id") > 0))
                .map(e -> e.getLong("supplier.id")).collect(Collectors.toSet());
        if (null == supplierIds || supplierIds.size() == 0) {
            return;
        }

        // The date from SrcDateUtils is the earliest quote date the history query accepts.
        Date historyDate = SrcDateUtils.getQueryHistoryDate(context);

        QFilter qfilters = new QFilter("supplier", "in", supplierIds);
        qfilters.and("isbizitem", "=", "1"); // 商务清单
        qfilters.and("entrystatus", ">=", ProjectStatusEnums.QUOTED.getValue()); // 已报价
        qfilters.and("quotedate", ">=", historyDate); // 报价时间
        qfilters.and("bizitem", "in", bizitemIds); // 同一描述
        // History rows whose reply value is a single space are excluded.
        qfilters.and("replyvalue", "!=", " "); // 供应商答复非空

        context.setQfilters(qfilters);
    }

    /**
     * 得到历史数据集合
     * 
     * @param context
     */
    public void getHistoryDataMap(ExtPluginContext context) {
        if (null == context.getQfilters()) {
            return;
        }

        String selectFields = "suppliertype,supplier,bizitem,reply,replyvalue,purlistentry_supfj";
        // Sorting by quotedate descending within each item puts the newest quote first. The
        // groupingBy downstream keeps encounter order and takes element 0, so each key maps to its
        // latest history row.
        String orderby = "bizitem,quotedate desc";
        DynamicObject[] rows = BusinessDataServiceHelper.load("src_purlistbizitemf7", selectFields,
                context.getQfilters().toArray(), orderby);
        // Keys have the form supplierId_bizitemId, for example "1001_2002". This matches the key
        // built from each grid row when the values are copied back.
        context.setObjMap3(Arrays.asList(rows).stream()
                .collect(Collectors.groupingBy(e -> e.getString("supplier.id") + '_' + e.getString("bizitem.id"),
                        Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0)))));
    }

    /**
     * 将历史应答信息回填到分录
     * 
     * @param context
     */
    public void setHistoryDataValue(ExtPluginContext context) {
        if (null == context.getObjMap3() || context.getObjMap3().size() == 0) {
            return;
        }

        IDataModel model = context.getView().getModel();
        int count = model.getEntryEntity("entryentity").getRowCount();
        // Row values are set directly between beginInit and endInit, and then updateView redraws
        // the entry grid so the copied values appear.
        model.beginInit();
        for (int index = 0; index < count; index++) {
            DynamicObject row = model.getEntryRowEntity("entryentity", index);
            String key = row.getString("supplier.id") + '_' + row.getString("bizitem.id");
            // Rows with no history for their supplier and item pair keep their current values.
            DynamicObject itemObj = (DynamicObject) context.getObjMap3().get(key);
            if (null != itemObj) {
                row.set("reply", itemObj.getString("reply"));
                row.set("replyvalue", itemObj.getString("replyvalue"));
                // The attachment field is filled through PdsCommonUtils.cloneAttachment rather
                // than by assigning the history row's field directly.
                row.set("purlistentry_supfj", PdsCommonUtils.cloneAttachment(itemObj, "purlistentry_supfj"));
            }
        }
        model.endInit();
        context.getView().updateView("entryentity");
    }

}
