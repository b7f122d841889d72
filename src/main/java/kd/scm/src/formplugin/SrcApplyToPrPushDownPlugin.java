/*
 * Keeps rows whose isselloff value is 'A' out of the push-down to purchase requisitions. It gives
 * a message for the excluded rows and adds the same condition as both a text expression and a
 * QFilter.
 */
package kd.scm.src.formplugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.orm.query.QFilter;

public class SrcApplyToPrPushDownPlugin extends AbstractConvertPlugIn {


    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        e.setCustFilterDesc(ResManager.loadKDString("变卖需求不能下推采购申请单。","SrcApplyToPrPushDownPlugin_0","scm-src-formplugin",new Object[0]));
        e.setCustFilterExpression("isselloff != 'A' ");
        // The QFilter states the same condition as the expression on the line above, so changes
        // must be made to both.
        QFilter qFilter = new QFilter("isselloff", "!=", "A");
        e.getCustQFilters().add(qFilter);

    }

}
