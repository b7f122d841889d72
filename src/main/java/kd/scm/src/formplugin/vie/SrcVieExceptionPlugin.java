/*
 * Handles the confirm operation of the bidding exception form. It checks that a result and an
 * opinion are given, and that result "F" has a delay above 0. If any check fails it shows one
 * combined error and cancels the operation. Otherwise it builds a PdsVieContext from the form's
 * custom parameters and fields, passes it to SrcVieFacade.vieHandle and shows any message that
 * call leaves in the context.
 */
package kd.scm.src.formplugin.vie;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieContext;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.vie.SrcVieFacade;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 竞价异常处理插件类
 */
public class SrcVieExceptionPlugin extends AbstractFormPlugin {

	private static Log log = LogFactory.getLog(SrcVieExceptionPlugin.class);

	/**
	 * 单据操作前事件处理
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		// Only "confirm" is handled; other operations pass through unchanged.
		switch (operateKey) {
		case "confirm":// 确定
			confirm(evt);
			break;
		default:
			break;
		}
	}

	/**
	 * 确定
	 *
	 * @param evt 操作事件
	 */
	private void confirm(BeforeDoOperationEventArgs evt) {
		// verifyData cancels the event itself on failure, so nothing else happens here in that
		// case.
		if (verifyData(evt)) {
			PdsVieContext context = createVieContext();
			SrcVieFacade.vieHandle(context);

			if (!StringUtils.isBlank(context.getMessage())) {
				context.getView().showMessage(context.getMessage());
			}
		}
	}

	/**
	 * 数据校验
	 *
	 * @param evt 操作事件
	 * @return true-校验通过,false-校验不通过
	 */
	private boolean verifyData(BeforeDoOperationEventArgs evt) {
		DynamicObject obj = this.getModel().getDataEntity();
		// Messages are appended together so the user sees every failed check in one notification.
		StringBuilder sb = new StringBuilder();

		String result = obj.getString("result");
		if (StringUtils.isBlank(result)) {
			sb.append(ResManager.loadKDString("处理结果不能为空。", "SrcVieExceptionPlugin_0", "scm-src-formplugin", new Object[0]));
		}

		String opinion = obj.getString("opinion");
		if (StringUtils.isBlank(opinion)) {
			sb.append(ResManager.loadKDString("处理意见不能为空。", "SrcVieExceptionPlugin_1", "scm-src-formplugin", new Object[0]));
		}

		// A delay is required only for result "F", and a delay of 0 or less is rejected.
		if ("F".equals(result) && obj.getInt("delaytime") <= 0) {
			sb.append(ResManager.loadKDString("延长时间(分钟)必须大于0。", "SrcVieExceptionPlugin_2", "scm-src-formplugin", new Object[0]));
		}

		if (sb.length() > 0) {
			this.getView().showErrorNotification(sb.toString());
			evt.setCancel(true);
			// The Boolean constants are unboxed to the primitive return type.
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	/**
	 * 创建竞价服务上下文信息
	 * 
	 * @return 竞价服务上下文信息
	 */
	private PdsVieContext createVieContext() {
		PdsVieContext context = new PdsVieContext();
		context.setView(this.getView());

		// billid, turns, vieturns and bidtime all come from the form's custom parameters.
		Map<String, Object> paraMap = context.getView().getFormShowParameter().getCustomParams();
		context.setProjectId(PdsCommonUtils.object2Long(paraMap.get("billid")));
		DynamicObject viebillObj = PdsVieHelper.getVieBillObj(context.getProjectId());
		context.setVieBillObj(viebillObj);
		// The bid bill must exist for the project, since its bidstatus is read directly.
		context.setBidStatus(viebillObj.getString("bidstatus"));
		context.setTurns(PdsCommonUtils.object2String(paraMap.get("turns"), "1"));
		context.setVieturns(PdsCommonUtils.object2String(paraMap.get("vieturns"), "1"));
		// bidtime is applied only when present and must be an Integer in minutes; 5 becomes 300
		// seconds.
		if (null != paraMap.get("bidtime")) {
			// 分钟转换为秒
			context.setBidtimes(((Integer) paraMap.get("bidtime")).intValue() * 60);
		}

		context.setHandleType(this.getModel().getDataEntity().getString("result"));
		// verifyData has already ensured the opinion is not blank, so toString has a value to
		// convert.
		context.setOpinion(this.getModel().getValue("opinion").toString());
		context.setDelayTimes(this.getModel().getDataEntity().getInt("delaytime"));

		return context;
	}

}
