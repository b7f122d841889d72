/*
 * Runs the bid-opening operations on a bill form. Before an open operation it saves data, collects
 * the selected packages (and the suppliers, when opening by supplier), puts the package set in a
 * shared object pool and runs open-control validation, which can cancel the operation. After a
 * successful operation it runs the matching open handling and refreshes the open buttons. For
 * publish and push operations it saves qualification data and then pushes, re-pushes or deletes
 * score tasks. A "confirmActionId" confirmation answered Yes is passed to the facade's confirm
 * handler.
 */
package kd.scm.src.formplugin.edit;

import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.opencontrol.PdsOpenControlContext;
import kd.scm.pds.common.opencontrol.PdsOpenControlFacade;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.bidopen.SrcBidOpenUtils;
import kd.scm.src.common.util.SrcAptitudeUtils;

public class SrcBidopenComm extends AbstractBillPlugIn {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 初始化开标页面
		SrcBidOpenFacade.initBidOpenPage(this.getView());
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// The cast assumes the operation source is an AbstractOperate. Keys not listed below pass
		// through untouched.
		String opKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (opKey) {
		case "aptopen":
			// Qualification opening saves the qualification model data, while the other three open
			// keys save supplier open records. Both then go through the same pre-check.
			SrcAptitudeUtils.saveModelData(this.getView());
			this.bidOpenBeforeHandle(args, opKey);
			break;
		case "tecopen":
		case "bizopen":
		case "allopen":
			// 保存供应商开标关联记录数据
			SrcBidOpenFacade.saveSupOpenData(this.getView());
			this.bidOpenBeforeHandle(args, opKey);
			break;
		default:
			break;
		}
	}

	private void bidOpenBeforeHandle(BeforeDoOperationEventArgs args, String opKey) {
		// getSelectPackageIds can cancel the args itself, for example when nothing usable is
		// selected. The check right after it keeps the pool write and the validation from running
		// on a cancelled operation.
		Set<Long> openPakcageIds = SrcBidOpenUtils.getSelectPackageIds(this.getView(), args, opKey);
		if (args.isCancel()) {
			return;
		}
		// 放入对象池，传递业务数据
		final String paramKey = new StringBuilder().append(PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue())).append('_')
				.append(this.getView().getEntityId()).append('_').append("packageid").toString();
		// The key has the form "<billPk>_<entityId>_packageid", so for bill 1001 it begins
		// "1001_". Any reader of the pool must build the key the same way to get this package set.
		PdsObjectPools.putInstance(paramKey, openPakcageIds);
		this.bidOpenControl(args, opKey, openPakcageIds);
	}

	// 开标控制
	private void bidOpenControl(BeforeDoOperationEventArgs args, String opKey, Set<Long> openPakcageIds) {
		// This stays null unless the bill opens by supplier, and null is then passed to the
		// validation as the supplier set.
		Set<Long> openSupplierIds = null;
		if (PdsCommonUtils.isOpenBySupplier(this.getModel().getDataEntity())) {
			// 获取开标供应商
			openSupplierIds = SrcBidOpenUtils.getSelectSupplierIds(this.getView(), args, opKey);
			if (args.isCancel()) {
				return;
			}
		}
		PdsOpenControlContext context = PdsOpenControlFacade.openControlValidate(this.getModel().getDataEntity(), opKey, openPakcageIds, openSupplierIds, null);
		// When validation fails, the user sees the summary together with the detailed context
		// message, and the open operation is cancelled.
		if (!context.isSucced()) {
			this.getView().showMessage(ResManager.loadKDString("开标管控校验未通过，请到“我的任务”进行处理。", "SrcBidopenComm_0", "scm-src-formplugin"), context.getMessage().toString(),
					MessageTypes.Default);
			// 控制不开标
			args.setCancel(true);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		// A null result counts as success here; only a result that reports failure skips the
		// follow-up steps.
		if (null != result && !result.isSuccess()) {
			return;
		}
		switch (operateKey) {
		// Opening everything also refreshes the qualification open button, because it covers that
		// stage too.
		case "allopen":
			// 开标处理
			SrcBidOpenFacade.bidOpenHandle(this.getView(), operateKey);
			SrcBidOpenFacade.setOpenButtonVisible(this.getView(), "bar_allopen");
			SrcBidOpenFacade.setAptOpenButtonVisible(this.getView());
			break;
		case "tecopen":
			SrcBidOpenFacade.bidOpenHandle(this.getView(), operateKey);
			SrcBidOpenFacade.setOpenButtonVisible(this.getView(), "bar_tecopen");
			break;
		case "bizopen":
			SrcBidOpenFacade.bidOpenHandle(this.getView(), operateKey);
			SrcBidOpenFacade.setOpenButtonVisible(this.getView(), "bar_bizopen");
			break;
		case "aptopen":
			SrcBidOpenFacade.bidOpenHandle(this.getView(), operateKey);
			SrcBidOpenFacade.setAptOpenButtonVisible(this.getView());
			break;
		case "publish":
			// 保存资格审查上的数据
			SrcAptitudeUtils.saveModelData(this.getView());
			// Publish passes its operate key to pushScoreTask, while pushaptitude uses the
			// overload without it. Both refresh the view afterwards so the new score state shows.
			SrcAptitudeUtils.pushScoreTask(this.getView(), operateKey, Collections.emptyList());
			this.getView().invokeOperation("refresh");
			break;
		case "pushaptitude":
			// 保存资格审查上的数据
			SrcAptitudeUtils.saveModelData(this.getView());
			SrcAptitudeUtils.pushScoreTask(this.getView(), Collections.emptyList());
			this.getView().invokeOperation("refresh");
			break;
		case "pushscore":
			// 评分推送
			SrcBidOpenFacade.pushScoreTask(this.getView(), operateKey, Collections.emptyList());
			break;
		// Republish and repushscore share the same re-push path.
		case "republish":
		case "repushscore":
			// 重新推送生成评分队列
			SrcBidOpenFacade.rePushScoreTask(this.getView());
			break;
		case "repushaptitude":
			// 保存资格审查上的数据
			SrcAptitudeUtils.saveModelData(this.getView());
			SrcAptitudeUtils.rePushScoreTask(this.getView());
			this.getView().invokeOperation("refresh");
			break;
		case "unpublish":
			// 删除资格审查的评分队列
			SrcAptitudeUtils.deleteScoreTask(this.getView());
			this.getView().invokeOperation("refresh");
			break;
		default:
			break;
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		String callBackId = evt.getCallBackId();
		// compareTo returning 0 means the user chose Yes. Other callback ids and answers are
		// ignored.
		if ("confirmActionId".equals(callBackId) && evt.getResult().compareTo(MessageBoxResult.Yes) == 0) {
			SrcBidOpenFacade.confirmHandle(this.getView());
		}
	}

}
