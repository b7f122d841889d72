/*
 * Flattens the pds_noticesupplier print data so that each letter entry becomes its own row holding
 * only its portal content, then binds the widget keyed portalcontent_entry_text to that column.
 * afterLoadData runs first and swaps the header rows for the copied entry rows. beforeOutputWidget
 * then points the matching widget at the new column, so each row prints one entry's text.
 */
package kd.scm.src.formplugin.print;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.logging.BizLog;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

public class SrcDecisionNoticeSupPrintPlugin extends AbstractPrintPlugin {

    /**
     * 函件内容字段
     */
    public static final String PORTALCONTENT_ENTRY_TEXT = "portalcontent_entry_text";

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        PrtDataSource dataSource = evt.getDataSource();
        // Rows of other data sources pass through unchanged; only pds_noticesupplier is reshaped.
        if ("pds_noticesupplier".equalsIgnoreCase(dataSource.getDsName())) {
            List<DataRowSet> rowSets = evt.getDataRowSets();
            List<DataRowSet> newRows = new ArrayList<>();
            Iterator<DataRowSet> rowSetIt = rowSets.iterator();
            // Each header row adds one new row per lettersentry entry, so two headers with 3 and 2
            // entries give 5 rows, and a header with no entries adds none.
            while(rowSetIt.hasNext()) {
                DataRowSet rowSet = rowSetIt.next();
                // 获取函件录入分录数据
                List<DataRowSet> entries = rowSet.getCollectionField("lettersentry").getValue();
                // 将分录数据复制为新行
                entries.forEach(entry -> {
                    DataRowSet copyRow = new DataRowSet();
                    copyRow.put(PORTALCONTENT_ENTRY_TEXT, entry.getField("portalcontent"));
                    newRows.add(copyRow);
                });
                // 移除主表数据
                rowSetIt.remove();
            }
            // 添加分录数据
            BizLog.log("###SrcDecisionNoticeSupPrintPlugin addRows size:" + newRows.size());
            // The loop has already removed every original row, so the data source ends up holding
            // only the copied entry rows.
            evt.setDataRowSets(newRows);
        }
    }

    @Override
    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
        super.beforeOutputWidget(evt);
        BizLog.log("###SrcDecisionNoticeSupPrintPlugin beforeOutputWidget1:" + evt.getWidgetKey());
        if (PORTALCONTENT_ENTRY_TEXT.equals(evt.getWidgetKey())) {
            BizLog.log("###SrcDecisionNoticeSupPrintPlugin beforeOutputWidget:" + evt.getWidgetKey());
            // The bound column name is the same constant written into each copied row in
            // afterLoadData, so the two places must stay in step.
            evt.bindField("pds_noticesupplier", PORTALCONTENT_ENTRY_TEXT);
        }
    }
}
