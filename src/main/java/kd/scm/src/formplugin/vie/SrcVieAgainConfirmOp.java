/*
 * Runs the registered ISrcVieAgainConfirmHandler extensions against each bill of the operation
 * inside its transaction. onPreparePropertys asks for the fields the handlers read.
 * beginOperationTransaction passes each bill to process, which loads the handler instances and
 * calls them in list order.
 */
package kd.scm.src.formplugin.vie;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * description: 竞价再次确认单-操作插件类
 */
public class SrcVieAgainConfirmOp extends AbstractOperationServicePlugIn {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Requests the entry, turn and project fields on the operation's bills so that handlers
		// can read them.
		e.getFieldKeys().add("entryid");
		e.getFieldKeys().add("vieturns");
		e.getFieldKeys().add("turnsopendate");
		e.getFieldKeys().add("turnsbidtime");
		e.getFieldKeys().add("turnsbidstatus");
		e.getFieldKeys().add("project");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);

		DynamicObject[] billObjs = args.getDataEntities();
		// 逐单执行扩展处理
        for (DynamicObject billObj : billObjs) {
            process(billObj);
        }
    }

    private void process(DynamicObject billObj) {
        // Handlers are looked up by the interface's simple name once per bill, so each bill is
        // processed by every instance the factory returns at that moment.
        List<ISrcVieAgainConfirmHandler> handlers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcVieAgainConfirmHandler.class.getSimpleName(), null);
        for(ISrcVieAgainConfirmHandler handler : handlers) {
            handler.process(billObj);
        }
    }

}
