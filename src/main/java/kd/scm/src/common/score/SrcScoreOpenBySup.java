/*
 * Collects the suppliers and fitted-type indexes found in the score entry and opens
 * src_scorebysupplier as a modal page with them, the project id and a score type derived from the
 * basetype parameter of the current form.
 */
package kd.scm.src.common.score;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 评标助手“按供应商评分”（ISrcScoreOpenBySup）：以评分分录中的供应商为列（按行序），打开按供应商评分页面；
 * 资质预审、后审（basetype 4、7）按是否合格评分（scoretype 1），其余按评估值（scoretype 2），符合项指标记入 isfitted
 */
public class SrcScoreOpenBySup implements IExtPluginHandler {

    @Override
    public void process(ExtPluginContext context) {
        IFormView view = context.getView();
        // LinkedHashMap keeps suppliers in first-seen row order; a supplier repeated on later rows
        // keeps its first position, and its name is taken from the last such row.
        LinkedHashMap<String, String> suppliers = new LinkedHashMap<>();
        // Holds only indexes that are fitted-type, each mapped to TRUE.
        Map<String, Object> fitted = new HashMap<>();
        for (DynamicObject row : view.getModel().getEntryEntity("score_entry")) {
            suppliers.put(row.getString("supplier.id"), row.getString("supplier.name"));
            if (row.getBoolean("index.isfitted")) {
                fitted.put(row.getString("index.id"), Boolean.TRUE);
            }
        }
        String baseType = PdsCommonUtils.object2String(view.getFormShowParameter().getCustomParam("basetype"), "");
        Map<String, Object> params = new HashMap<>();
        params.put("supplier", suppliers);
        params.put("supplierList", new ArrayList<>(suppliers.keySet()));
        params.put("isfitted", fitted);
        params.put("projectid", view.getModel().getValue("projectid"));
        // Example: basetype "7" gives scoretype "1"; a missing basetype becomes "" and gives "2".
        params.put("scoretype", "4".equals(baseType) || "7".equals(baseType) ? "1" : "2");
        OpenFormUtils.openDynamicPage(view, "src_scorebysupplier", ShowType.Modal, params, null);
    }
}
