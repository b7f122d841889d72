/*
 * Selects, in the entryentity grid, the rows whose srcentryid belongs to the lines matched by the
 * project's automatic negotiation filter scheme, and records the selected indexes on the context.
 * getPurlistIds resolves the filter through SrcNegotiateFacade and reports its own failures.
 * autoSelectData then maps those line ids to grid row indexes.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * <p>自动选中符合“自动议价筛选方案”的标的行</p>
 */
public class SrcNegotiateAutoSelectData implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        this.autoSelectData(context);
    }

    private void autoSelectData(ExtPluginContext context) {
        Set<Long> entryIds = getPurlistIds(context);
        // A null or empty set was already reported by getPurlistIds, so nothing more is added
        // here.
        if (null == entryIds || entryIds.size() == 0) {
            return;
        }
        // 找出符合条件的物料行
        DynamicObjectCollection rows = context.getView().getModel().getEntryEntity("entryentity");
        int index = 0;
        List<Integer> indexList = new ArrayList<>(entryIds.size());
        // index follows each row's position. For example, srcentryid values 11, 12, 13 with ids
        // {12, 13} give indexes [1, 2].
        for (DynamicObject row : rows) {
            if (entryIds.contains(row.getLong("srcentryid"))) {
                indexList.add(index);
            }
            index++;
        }
        if (indexList.size() == 0) {
            getUnSuccedResult(context,
                    ResManager.loadKDString("没有符合“自动议价筛选方案”的标的，无法自动发起议价。", "SrcNegotiateAutoSelectData_0",
                            "scm-src-formplugin"));
            return;
        }
        // 选中行
        int[] selectIndexs = indexList.stream().mapToInt(Integer::intValue).toArray();
        EntryGrid entryGrid = context.getView().getControl("entryentity");
        entryGrid.selectRows(selectIndexs, 0);
        // The same indexes are kept on the context alongside the grid selection.
        context.setSelectIndexs(selectIndexs);
    }

    protected Set<Long> getPurlistIds(ExtPluginContext context) {
        QFilter qfilter = SrcNegotiateFacade.getNegExtFilter(context.getProjectId());
        // A null filter means no usable scheme was found. The failure is reported here and null is
        // returned so the caller stops.
        if (null == qfilter) {
            // 未设置或未启用“自动议价筛选方案”，无法自动发起议价。
            getUnSuccedResult(context, ResManager.loadKDString("未设置或未启用“自动议价筛选方案”，无法自动发起议价。",
                    "SrcNegotiateAutoSelectData_3", "scm-src-formplugin"));
            return null;
        }
        Set<Long> purlistIds = SrcNegotiateFacade.getNegExtFilterPurlistIds(qfilter);
        if (null == purlistIds || purlistIds.size() == 0) {
            // 没有符合条件的标的，需先填写份额并进行综合计算。
            getUnSuccedResult(context, ResManager.loadKDString("没有符合“自动议价筛选方案”的标的，请先填写份额并进行综合计算。",
                    "SrcNegotiateAutoSelectData_2", "scm-src-formplugin"));
            return null;
        }
        return purlistIds;
    }

}
