/*
 * Copies each re-negotiation entry row's price range (viefrom, vieto) onto the matching supplier
 * rows of the project's purchase list for the same quote turn, then saves those rows. The
 * confirmed bill's entries are indexed by purchase-list id, the matching rows are loaded in one
 * query, updated in memory and saved together.
 */
package kd.scm.src.formplugin.vie;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * @Description 确认启动再议价，多区域平台，更新报价单物料上的再议价
 */
public class SrcVieAgainConfirmRegionHandler implements ISrcVieAgainConfirmHandler {
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public void process(DynamicObject billObj) {
        updatePurlistVieRegion(billObj);
    }
    
    private void updatePurlistVieRegion(DynamicObject billObj) {
        DynamicObjectCollection rows = billObj.getDynamicObjectCollection("entryentity");
        if (null == rows || rows.size() == 0) {
            return;
        }
        // Rows are grouped by purchase-list id and only the first row of each group is kept, so if
        // two entries both point at purchase list 7, the first entry's viefrom and vieto win.
        Map<Object, DynamicObject> valueMap =
            (Map) rows.stream().collect(Collectors.groupingBy(e -> e.getLong("purlist.id"), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        long projectId = billObj.getLong("project.id");
        String turns = billObj.getString("turns");
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("turns", "=", turns);
        qfilter.and("purlist", "in", valueMap.keySet());
        // Rows without a supplier (id 0) are left out, so only supplier-specific purchase-list
        // rows get the range.
        qfilter.and("supplier", ">", 0L);
        DynamicObject[] purlistObjs =
            BusinessDataServiceHelper.load("src_purlistf7", "purlist.id,viefrom,vieto", qfilter.toArray());
        // Nothing matched, so nothing is saved.
        if (purlistObjs.length == 0) {
            return;
        }
        for (DynamicObject purlistObj : purlistObjs) {
            long purlistId = purlistObj.getLong("purlist.id");
            DynamicObject valueObj = valueMap.get(purlistId);
            // A loaded row whose id has no entry is left as it was but is still saved with the
            // rest.
            if (null != valueObj) {
                purlistObj.set("viefrom", valueObj.get("viefrom"));
                purlistObj.set("vieto", valueObj.get("vieto"));
            }
        }
        // 需要保存数据
        PdsCommonUtils.saveDynamicObjects(purlistObjs);
    }
    
}
