/*
 * Fills attachment data on demand bills produced by a conversion. Header attachments are cloned
 * from the source src_apply bills named in the entries' srcbillid values. Each entry's
 * purlistentry_fj attachment field is copied from the src_detail row whose id equals that entry's
 * srcentryid. Those src_detail rows are loaded in a single query before the entries are visited.
 */
package kd.scm.src.formplugin;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @功能描述：通过“附件克隆”方式给需求单附件赋值
 */
public class SrcToDemandPushDownPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterConvert(AfterConvertEventArgs evt) {
        ExtendedDataEntitySet entitySet = evt.getTargetExtDataEntitySet();
        // Only target entities keyed src_demand are processed; any other target entities in the
        // set are left as converted.
        ExtendedDataEntity[] entitys = entitySet.FindByEntityKey("src_demand");
        for (int i = 0; i < entitys.length; i++) {
            ExtendedDataEntity entity = entitys[i];
            DynamicObject demandObj = entity.getDataEntity();
            setPushDefaultValue(demandObj);
        }
    }

    /**
     * 补充填充需求单附件数据
     *
     * @param demandObj 需求单
     */
    public void setPushDefaultValue(DynamicObject demandObj) {
        DynamicObjectCollection rows = demandObj.getDynamicObjectCollection("entryentity");
        // A demand with no entries returns here, so it gets neither the src_detail query nor the
        // header attachment clone below.
        if (null == rows || rows.size() == 0) {
            return;
        }
        Set<String> srcBillIds = rows.stream().map(e -> e.getString("srcbillid")).collect(Collectors.toSet());
        // Entry ids are collected as Long for the IN filter, while the later lookup uses getString
        // on both sides, so map keys and lookups compare as the same string form.
        Set<Long> srcEntryIds = rows.stream().map(e -> e.getLong("srcentryid")).collect(Collectors.toSet());
        String selectFields = DynamicObjectUtil.getSelectfields("src_detail", false);
        DynamicObject[] applyRows = BusinessDataServiceHelper.load("src_detail",
                selectFields, new QFilter[]{new QFilter("id", "in", srcEntryIds)});
        // Rows are grouped by id as a string; only the first element of each group is used below.
        Map<String, List<DynamicObject>> applyMap = Arrays.asList(applyRows).stream()
                .collect(Collectors.groupingBy(e -> e.getString("id")));
        // Header attachments from every distinct source apply bill are cloned onto this demand
        // once, before the per-entry attachment copy.
        AttachmentUtils.cloneAttachments("src_apply", srcBillIds, "src_demand", demandObj, null);
        for (DynamicObject row : rows) {
            String srcentryId = row.getString("srcentryid");
            List<DynamicObject> applyObjs = applyMap.get(srcentryId);
            // Entries whose source row was not loaded keep their current purlistentry_fj value.
            if (null != applyObjs && applyObjs.size() > 0) {
                row.set("purlistentry_fj", PdsCommonUtils.cloneAttachment(applyObjs.get(0), "purlistentry_fj"));
            }
        }
    }
}
