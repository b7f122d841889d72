/*
 * Static helpers behind the bargaining buttons on project and negotiation bills. A status context
 * is filled from the current bill and then evaluated by an ISrcVieOperateStatus extension, or by
 * SrcVieOperateStatusStand when none is registered. The resulting flags drive button visibility
 * and the click handler. The click handler validates the project, evaluates the same status, and
 * then opens the second-bargaining dialog, bid-start dialog, bargaining hall tab or analysis list,
 * or shows the status message. Other helpers join bid-start verifier results, build the
 * negotiation-type combo and fire the extension point run before opening the hall.
 */
package kd.scm.src.formplugin.vie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.entity.PdsObjectPools;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.enums.SrcNegotiatetypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsMetadataUtil;
import kd.scm.pds.common.util.SrcCompeteUtils;
import kd.scm.pds.common.vie.PdsVieHelper;
import kd.scm.src.common.vie.SrcVieRestoftimeOutOpenVieHall;

/**
 * @Description 议价帮助类
 */
public class SrcVieUtils {
		
	/**
	 * 获取上下文实例
	 */
	public static SrcVieOperateStatusContext getContextInstance() {
		// The context object is created through the extension factory from its simple and full
		// class names, so an extension can supply its own subclass.
		return (SrcVieOperateStatusContext) ExtPluginFactory.getInstance().getExtPluginInstance(SrcVieOperateStatusContext.class.getSimpleName(), SrcVieOperateStatusContext.class.getName());
	}	
	
	/**
	 * 列表议价操作状态
	 */
	public static void getListVieOperateStatus(SrcVieOperateStatusContext context) {
		ISrcVieOperateStatus vieStatus = (ISrcVieOperateStatus) ExtPluginFactory.getInstance()
				.getExtPluginInstance(ISrcVieOperateStatus.class.getSimpleName());
		// When no extension is registered, the standard status implementation is used.
		if (null == vieStatus) {
			vieStatus = new SrcVieOperateStatusStand();
		}
		vieStatus.getListVieOperateStatus(context);
	}
	
	/**
	 * 编辑界面议价操作状态
	 */
	public static void getEditVieOperateStatus(SrcVieOperateStatusContext context) {
		ISrcVieOperateStatus vieStatus = (ISrcVieOperateStatus) ExtPluginFactory.getInstance()
				.getExtPluginInstance(ISrcVieOperateStatus.class.getSimpleName());
		if (null == vieStatus) {
			vieStatus = new SrcVieOperateStatusStand();
		}
		// Uses the same fallback as the list case but evaluates the edit-form rules.
		vieStatus.getEditVieOperateStatus(context);
	}	
	
	/**
	 * 设置议价相关按钮可见
	 */
	public static void setVieOperateVisible(IFormView view) {
		SrcVieOperateStatusContext context = getContextInstance();
		context.setView(view);
		// The context must be filled from the bill before evaluation, because the flags read below
		// depend on those fields.
		setVieOperateStatusContext(context);
		getEditVieOperateStatus(context);
		view.setVisible(context.isVieAgain(), "bar_vieagain");
		view.setVisible(context.isBidStart(), "bar_bidstart");
		view.setVisible(context.isVieHall(), "bar_viehall");
      }

	/**
	 * 设置议价操作上下文信息
	 */
	private static SrcVieOperateStatusContext setVieOperateStatusContext(SrcVieOperateStatusContext context) {
		// A negotiation bill reads project data through "project." paths and takes its negotiate
		// type from the bill. Any other entity is treated as the project itself, so bill id and
		// project id are both its primary key and the type is forced to online bargaining.
		if ("src_negotiatebill".equals(context.getView().getEntityId())) {
			context.setBillId(SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity()));
			context.setProjectId(SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity().getDynamicObject("project")));
			context.setBillStatus(context.getView().getModel().getDataEntity().getString("billstatus"));
			context.setBizStatus(context.getView().getModel().getDataEntity().getString("bizstatus"));
			context.setBidStatus(context.getView().getModel().getDataEntity().getString("project.bidstatus"));
			context.setSourceType(context.getView().getModel().getDataEntity().getString("project.sourcetype.number"));
			context.setSrctypeId(context.getView().getModel().getDataEntity().getLong("project.srctype.id"));
			context.setNegotiateType(context.getView().getModel().getDataEntity().getString("negotiatetype")); 
		} else {
			context.setBillId(SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity()));
			context.setProjectId(SrmCommonUtil.getPkValue(context.getView().getModel().getDataEntity()));
			context.setBillStatus(context.getView().getModel().getDataEntity().getString("billstatus"));
			context.setBizStatus(context.getView().getModel().getDataEntity().getString("bizstatus"));
			context.setBidStatus(context.getView().getModel().getDataEntity().getString("bidstatus"));
			context.setSourceType(context.getView().getModel().getDataEntity().getString("sourcetype.number"));
			context.setSrctypeId(context.getView().getModel().getDataEntity().getLong("srctype.id"));
			context.setNegotiateType(SrcNegotiatetypeEnums.ONLINE_VIE.getValue()); 
		}
		return context;
	}
	
	/**
	 * 议价相关操作事件处理
	 */
	public static void vieOperateHandle(IFormView view, BeforeItemClickEvent evt, long billId, CloseCallBack closeCallBack) {
		String opkey = evt.getItemKey();
		List<String> opkeys = new ArrayList<>(6);
		opkeys.add("tblvieagain");
		opkeys.add("tblbidstart");
		opkeys.add("tblviehall");
		opkeys.add("bar_vieagain");
		opkeys.add("bar_bidstart");
		opkeys.add("bar_viehall");
		opkeys.add("tblvieanalyse");//添加线下议价分析按钮
		opkeys.add("bar_vieanalyse");
		// Only these item keys are handled, and any other click returns without touching the
		// event.
		if (!opkeys.contains(opkey)) {
			return;
		}
		// The project id defaults to the bill id and is replaced by the linked project's key only
		// on negotiation bills.
		long projectId = billId;
		if ("src_negotiatebill".equals(view.getEntityId())) {
			 projectId =  SrmCommonUtil.getPkValue(view.getModel().getDataEntity().getDynamicObject("project"));
		}
		Map<String, Object> paraMap = SrcCompeteUtils.getValidProjectId(projectId);
		// An invalid project shows the validator's message and cancels the click, so no page
		// opens.
		if (!(boolean) paraMap.get("succed")) {
			view.showTipNotification(paraMap.get("message").toString());
			evt.setCancel(true);
			return;
		}
		// The originating bill id is added to the validator's map, which becomes the parameters of
		// whatever page opens.
		paraMap.put("srcbillid", billId);
		SrcVieOperateStatusContext context = getContextInstance();
		context.setView(view);
		context.setOpKey(evt.getItemKey());
		context.setBillId(billId);
		context.setProjectId(projectId);
		// On a list view only the ids and operation key set above are in the context, so the list
		// rules are used instead of reading a data entity.
		if("bos_list".equals(view.getEntityId())) {
			getListVieOperateStatus(context);
		} else {
			setVieOperateStatusContext(context);
			getEditVieOperateStatus(context);
		}
		switch (opkey) {
		case "tblvieagain":
		case "bar_vieagain":
			if (context.isVieAgain()) {
			 // 二次议价的分流点  
			 if (isRegionControl(context)) {
				 OpenFormUtils.openDynamicPage(view, "src_vie_again_region", ShowType.Modal, paraMap,
						 closeCallBack); 
				 } else {
					 OpenFormUtils.openDynamicPage(view, "src_vie_again", ShowType.Modal, paraMap,
							 closeCallBack); 
				}
			} else {
				view.showTipNotification(context.getVieAgainMsg());
			}
			break;
		case "tblbidstart":
		case "bar_bidstart":
			if (context.isBidStart()) {

				OpenFormUtils.openDynamicPage(view, "src_vie_start", ShowType.Modal, paraMap,
						closeCallBack);
			} else {
				view.showTipNotification(context.getBidStartMsg());
			}
			break;
		case "tblviehall":
		case "bar_viehall":
			if (context.isVieHall()) {
				// The latest bargaining round is passed to the hall and also keys the page pool.
				// For example, project 1001 with round "2" looks up "1001_2", and the pooled page
				// id, or "" when none exists, is the target page id.
				String vieturns = PdsVieHelper.getLastVieTurns(projectId, null);
				paraMap.put("vieturns", vieturns);
                String targetPageId = PdsCommonUtils.object2String(PdsObjectPools.getInstance(
                        PdsCommonUtils.getPageIdKey(view, "src_compete", PdsCommonUtils.object2String(projectId, "") + '_' + vieturns)), "");
				OpenFormUtils.openDynamicPage(view, "src_vie_online",ShowType.MainNewTabPage,
						paraMap, closeCallBack, targetPageId);
			} else {
				view.showTipNotification(context.getVieHallMsg());
			}
			break;
		case "tblvieanalyse":
		case "bar_vieanalyse":
			//线下议价分析表 大厅的按钮跳转到列表
			QFilter qfilter = new QFilter("project","=",context.getProjectId());
			OpenFormUtils.openListPage(view, "src_vieanalyze", ShowType.MainNewTabPage, null, qfilter, null);
			break;
		default:
			break;
		}
	}

	// 二议的分流点方法 
	private static boolean isRegionControl(SrcVieOperateStatusContext context) {
		
		// The rule row is looked up by an id equal to the project id. With no row the result is
		// false, and only "1" counts as region control.
		DynamicObject vieBillObj = QueryServiceHelper.
				queryOne("src_vie_rule", "isregioncontrol", new QFilter[] {  new QFilter("id", "=", context.getProjectId()) });
		if (null == vieBillObj) {
			return false;
		}
		if (vieBillObj.getString("isregioncontrol").equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证议价开标
	 */
	public static String verifyBidStart(long projectId) {
		List<ISrcBidStartVerifier> verifiers = ExtPluginFactory.getInstance().getExtPluginInstancesSingle(ISrcBidStartVerifier.class.getSimpleName(), null);
		// With no verifiers registered, bid start passes.
		if (null == verifiers || verifiers.size() == 0) {
			return "succed";
		}
		StringBuilder sb = new StringBuilder();
		// Results other than "succed" are joined with newlines, so two failing verifiers returning
		// "A" and "B" give "A\nB".
		for (ISrcBidStartVerifier verifier : verifiers) {
			String result = verifier.verify(projectId);
			if ("succed".equals(result)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('\n').append(result);
			} else {
				sb.append(result);
			}
		}
		// When every verifier returned "succed", the builder is empty and success is reported.
		if (null == sb || sb.length() == 0) {
			return "succed";
		}
		return sb.toString();
	}

	/**
	 * Drops one trailing semicolon, turning "a;b;" into "a;b".
	 */
	private static String getString(StringBuilder sb) {
		String str = sb.toString();
		if (str.endsWith(";")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}
	
	/**
     * 议价方式
     */
    public static void setNegotiatetypeCombList(IFormView view) {
    	Map<String, String> combListMap = new HashMap<>(4);
		// Keys "1" and "2" are always offered, and "4" is added only under the condition below.
		combListMap.put("1",
				ResManager.loadKDString("线上议价", "SrcVieUtils_0", "scm-src-formplugin"));
		combListMap.put("2",
				ResManager.loadKDString("线下议价(标的)", "SrcVieUtils_1", "scm-src-formplugin"));
		// 寻源单没有发布标准字段，需要关联项目取是否发布标准，发布标准为是或项目类型为竞价时可以选择电子竞价
        boolean isViePublish = view.getModel().getDataEntity().getBoolean("project.isviepublish");
        String sourceType = view.getModel().getDataEntity().getString("project.sourcetype.number");
        if (isViePublish || SourceTypeEnums.VIE.getValue().equals(sourceType)
                || SourceTypeEnums.ELECTRONIC_AUCTION.getValue().equals(sourceType)) {
            combListMap.put("4",
                    ResManager.loadKDString("电子竞价", "SrcVieUtils_3", "scm-src-formplugin"));
        }
		List<ComboItem> combList = PdsMetadataUtil.buildPropComboItems(combListMap);
		// An empty item list leaves the control's existing items unchanged.
		if (null == combList || combList.size() == 0) {
			return;
		}
        ComboEdit fieldsCombo = view.getControl("negotiatetype");
        // The combo is filled only when the form has a "negotiatetype" control.
        if (null != fieldsCombo) {
        	fieldsCombo.setComboItems(combList);
        }
    }
    
	/**
	 * 打开大厅前处理扩展点
	 * @param view 视图
	 * @param entityId 打开单据唯一标识
	 * @param pluginName 源单标识
	 */
	public static void openVieHallIfRestoftimeOut(IFormView view, String entityId, String pluginName) {
		ExtPluginContext context = new ExtPluginContext();
		// The current entity's "id" is passed as the project id, so this expects a project-keyed
		// view.
		context.setProjectId(view.getModel().getDataEntity().getLong("id"));
		context.setView(view);
		context.setEntityId(entityId);
		context.setSourceBill(pluginName);
		// Runs the extension point named after SrcVieRestoftimeOutOpenVieHall with the filled
		// context before the hall opens.
		ExtPluginFactory.executeExtplugin(SrcVieRestoftimeOutOpenVieHall.class.getSimpleName(), context, true);
	}
}
