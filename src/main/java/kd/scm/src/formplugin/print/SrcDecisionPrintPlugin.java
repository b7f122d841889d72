/*
 * Reorders the loaded rows of the src_bidassess_biz data source by their integer rank field before
 * printing; other data sources keep their loaded order.
 */
package kd.scm.src.formplugin.print;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;

/**
 * description: 评标结论与报价 打印插件
 */
public class SrcDecisionPrintPlugin extends AbstractPrintPlugin {

	@Override
	public void afterLoadData(AfterLoadDataEvent evt) {
		PrtDataSource dataSource = evt.getDataSource();
		if ("src_bidassess_biz".equalsIgnoreCase(dataSource.getDsName())) {
			List<DataRowSet> dataRowSets = evt.getDataRowSets();
			// 按排名升序
			Collections.sort(dataRowSets, new Comparator<DataRowSet>() {
				@Override
				public int compare(DataRowSet o1, DataRowSet o2) {
					return (Integer) o1.getField("rank").getValue() - (Integer) o2.getField("rank").getValue();
				}
			});
        }
    }
}
