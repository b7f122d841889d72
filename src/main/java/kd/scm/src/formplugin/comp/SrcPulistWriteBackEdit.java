/*
 * Runs after the save or submit operation of a bill whose parent view is a src_project or
 * src_purlist form. If any entryentity row has reqsource "5", it runs the save operation of
 * src_purlistcomptpl on the current bill's primary key. Any other operation or parent leads to no
 * further action.
 */
package kd.scm.src.formplugin.comp;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class SrcPulistWriteBackEdit extends AbstractBillPlugIn {
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        switch (operateKey) {
				case "submit":
				case "save":
					IFormView parentView = getView().getParentView();
					// With no parent view the method returns. An unmatched parent breaks out of
					// the switch, which has the same effect.
					if(null == parentView) {
						return;
					}
					String pentityKey = parentView.getEntityId();
					if(!"src_project".equals(pentityKey) && !"src_purlist".equals(pentityKey)) {
						break;
					}
					DynamicObjectCollection cols = this.getModel().getEntryEntity("entryentity");
					boolean isPssc = false;
					// The scan stops at the first row with reqsource "5". An empty entry grid
					// never triggers the extra save.
					for(DynamicObject col : cols) {
						String reqSource = col.getString("reqsource");
						if("5".equals(reqSource)) {
							isPssc = true;
							break;
						}
					}
					if(isPssc) {
						// 存在需求来源为5的分录时，对当前单据执行src_purlistcomptpl的保存操作
						OperationServiceHelper.executeOperate("save", "src_purlistcomptpl", new Object[]{this.getModel().getDataEntity().getPkValue()}, null);
					}
					break;

				default:
					break;
			}
    }
}
