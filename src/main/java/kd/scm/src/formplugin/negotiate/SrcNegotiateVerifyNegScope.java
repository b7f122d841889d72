/*
 * Confirms that every selected entry row falls within the project's negotiation scope, taken as
 * the set of ids from the negotiation filter that SrcNegotiateFacade derives for the project. When
 * that set is null or empty, any selection is allowed.
 */
package kd.scm.src.formplugin.negotiate;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 验证议价范围
 */
public class SrcNegotiateVerifyNegScope implements IExtPluginHandler{

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {
        verifyNegScope(context);
    }

    protected void verifyNegScope(ExtPluginContext context) {
        Set<Long> purlistIds = SrcNegotiateFacade.getNegExtFilterPurlistIds(SrcNegotiateFacade.getNegExtFilter(context.getProjectId()));
        if (null == purlistIds || purlistIds.size() == 0) {
            return;
        }

        EntryGrid entryGrid = context.getView().getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();

        DynamicObjectCollection entryentity = context.getView().getModel().getEntryEntity("entryentity");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectRows.length; i++) {

            // Selected grid indexes are used directly on the model's entry collection, so both
            // must share one row order; a row passes when its entryid is in the allowed set.
            DynamicObject entryrollData = entryentity.get(selectRows[i]);
            if (!purlistIds.contains(entryrollData.getLong("entryid"))) {
                sb.append(String.format(ResManager.loadKDString("%1$s行不符合议价要求，请查看“比价设置>议价规则(范围)”：预中标供应商/前几名供应商/投标供应商, 是否与当前选中的标的匹配。", "SrcNegotiateVerifyNegScope_2", "scm-src-formplugin", new Object[0]), selectRows[i] + 1)).append("\n");
            }
        }
        // All failing rows are gathered, each with its one-based number, and reported together in
        // a single message.
        if (sb.length() > 0) {
            context.setSucced(false);
            context.setMessage(sb.toString());
        }
    }
}
