/*
 * Builds one entry row per bill, supplier, package and purchase list from supplier material
 * attachments after the project has been opened. The rows come from the project's src_purlistf7
 * lines. Their parent bill ids are looked up in tender, quote and negotiate bills so that date,
 * turns and supplier IP can be copied. Values are staged in a TableValueSetter by row index and
 * written with a single batchCreateNewEntryRow call.
 */
package kd.scm.src.formplugin.compext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 报价单物料附件加载
 *
 */
public class SrcQuoteBillEntryAttachHandler implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        loadQuoteBillEntryAttach(context);
    }

    private void loadQuoteBillEntryAttach(ExtPluginContext context) {
    	// 获取projectf7的开标状态
        String openstatus = context.getView().getModel().getDataEntity().getString("projectf7.openstatus");
        if (StringUtils.isBlank(openstatus)) {
            return;
        }
        
        // The same gate as the bill attachment loader applies: unopened or negotiate-state
        // projects get no rows.
        if (openstatus.equals(BidOpenStatusEnums.NOOPEN.getValue())
                || openstatus.equals(BidOpenStatusEnums.NEGOTIATE.getValue())) {
            return;
        }
        QFilter qfilter = getQFilter(context);
        DynamicObject[] purlistRows = BusinessDataServiceHelper.load("src_purlistf7",
                "parentid,supplier,package,purlist,purlistentry_supfj", qfilter.toArray(), "supplier");
        if (purlistRows == null || purlistRows.length == 0) {
            return;
        }
        // A parentid may belong to any of the three bill types, so the same id set filters all
        // three queries.
        Set<Long> billIds = Arrays.asList(purlistRows).stream().map(e -> e.getLong("parentid")).collect(Collectors.toSet());
        QFilter qfilters = new QFilter("id", "in", billIds);
        // Tender rows get the constant '1' as turns, and negotiate rows use auditdate as billdate
        // with an empty supplier IP, so all three maps share the same column names.
        DynamicObjectCollection tenderRows = QueryServiceHelper.query("tnd_tenderbill", "id,billdate,'1' turns,supplierip",
                qfilters.toArray());
        // Each map keeps the first row for each id string.
        Map<String, DynamicObject> tenderMap = tenderRows.stream().collect(Collectors.groupingBy(e -> e.getString("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        DynamicObjectCollection quoteRows = QueryServiceHelper.query("tnd_quotebill", "id,billdate,turns,supplierip",
                qfilters.toArray());
        Map<String, DynamicObject> quoteMap = quoteRows.stream().collect(Collectors.groupingBy(e -> e.getString("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        DynamicObjectCollection negRows = QueryServiceHelper.query("src_negotiatebill", "id,auditdate billdate,turns,'' supplierip",
                qfilters.toArray());
        Map<String, DynamicObject> negMap = negRows.stream().collect(Collectors.groupingBy(e -> e.getString("id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        // Rows that share parentid, supplier, package and purchase list form one group; for
        // example bill 1001, supplier 55, package 9 and list 77 give the key "1001_55_9_77".
        // groupingBy returns a HashMap, so the row order does not follow the supplier sort of the
        // load.
        Map<String, List<DynamicObject>> supplierMap = Arrays.asList(purlistRows).stream().collect(Collectors.groupingBy(e -> e.getString("parentid") + '_' + e.getString("supplier.id") + '_' + e.getString("package.id") + '_' + e.getString("purlist.id")));
        AbstractFormDataModel model = (AbstractFormDataModel) context.getView().getModel();
        TableValueSetter ts = new TableValueSetter();
        int i = 0;
        for (Entry<String, List<DynamicObject>> entry : supplierMap.entrySet()) {
            DynamicObjectCollection attachRows = new DynamicObjectCollection();
            Set<Long> basedataidSet = new HashSet<>();
            for (DynamicObject row : entry.getValue()) {
                DynamicObjectCollection fjRows = row.getDynamicObjectCollection("purlistentry_supfj");
                for (DynamicObject fjRow : fjRows) {
                    // Attachments within a group are deduplicated by their fbasedataid id.
                    if (basedataidSet.add(fjRow.getLong("fbasedataid.id"))) {
                        attachRows.add(fjRow);
                    }
                }
            }
        	ts.set("suppliertype", "bd_supplier", i);
        	ts.set("supplier", entry.getValue().get(0).getLong("supplier.id"), i);
        	ts.set("package", entry.getValue().get(0).getLong("package.id"), i);
        	ts.set("purlist", entry.getValue().get(0).getLong("purlist.id"), i);
        	ts.set("packfiletype", "8", i);
        	ts.set("bidattach", attachRows, i);
            String fileName = AttachmentUtils.getAttachFileName(attachRows);
        	ts.set("packfilename", fileName, i);
        	// Date, turns and IP come from the tender bill first, then the quote bill, then the
        	// negotiate bill; if none is found, those columns stay empty.
        	DynamicObject billObj = tenderMap.get(entry.getValue().get(0).getString("parentid"));
        	if (null == billObj && quoteMap.size() > 0) {
        		billObj = quoteMap.get(entry.getValue().get(0).getString("parentid"));
        	}
        	if (null == billObj && negMap.size() > 0) {
        		billObj = negMap.get(entry.getValue().get(0).getString("parentid"));
        	}
            if (null != billObj) {
            	ts.set("billdate", billObj.get("billdate"), i);
            	ts.set("turns", billObj.get("turns"), i);
            	ts.set("supplierip", billObj.get("supplierip"), i);
            }
        	// i is the row index in the setter and goes up by one for each group.
        	i++;
        }
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    /**
     * Selects lines that have a supplier, any bill type except "3", and at least one attachment in
     * purlistentry_supfj.
     */
    private QFilter getQFilter(ExtPluginContext context) {
        long projectId = context.getView().getModel().getDataEntity().getLong("projectf7.id");
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("supplier", ">", 0L);
        qfilter.and("billtype", "!=", "3");
        qfilter.and("purlistentry_supfj.fbasedataid", ">", 0L);
        return qfilter;
    }
}
