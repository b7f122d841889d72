/*
 * Builds a list of pending items for a sourcing project and sends reminder messages for the ticked
 * ones. When new data is created, and again on the refresh operation, queryUrgeMessage looks up
 * the listening points for the "opkey" form parameter. It runs each point's query without sending
 * and fills entryentity with one row per point that passes verification. sendUrgeMessage later
 * reruns the same points, with sending switched on, for rows still marked isselect. Both methods
 * take the project from the "projectid" form parameter.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bizurge.SrcBizUrgeSetExtFieldValue;
import kd.scm.src.common.bizurge.SrcBizUrgeUtils;
import kd.scm.src.common.calc.analy.SrcAnalyFacade;

/**
 * 业务催办界面插件：查询项目的待处理事项并发送催办消息
 */
public class SrcBusinessUrgeEdit extends AbstractFormPlugin {

	@Override
    public void afterCreateNewData(EventObject e) {
		// 查询单据上的待处理信息
		queryUrgeMessage();
    }
	
	/**
	 * Rebuilds entryentity from scratch on each call, writing only points whose context passes
	 * verification, so index counts rows written rather than points visited. For example, with
	 * three points where the second fails, rows 0 and 1 hold the first and third points.
	 */
	public void queryUrgeMessage() {
		// 获取监听点
		DynamicObjectCollection srcIntferePoints = SrcBizUrgeUtils
				.getExtPluginNames(PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "opkey"), ""));

		// With no listening points the method returns before touching the grid, so the old rows
		// and the sendmsg visibility stay as they were.
		if (null == srcIntferePoints || srcIntferePoints.size() == 0) {
			return;
		}
		
        long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid")); 
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        getModel().setValue("project", projectId);
		
		//设置是否有待处理标识
		boolean isUnFinish=false;
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// The row delete and batch create run between beginInit and endInit, and updateView
		// afterwards pushes the rebuilt entry to the client.
		model.beginInit();
		model.deleteEntryData("entryentity");
		TableValueSetter ts = new TableValueSetter();
		int index = 0;
        for (int i = 0; i < srcIntferePoints.size(); i++) {
			// The final flag is false here and true in sendUrgeMessage, where the same call is
			// marked as sending the reminder.
			ExtPluginContext context = SrcBizUrgeUtils.bizUrgeQueryAndSend(projectObj,
					srcIntferePoints.get(i).getLong("id"), srcIntferePoints.get(i).getString("pluginname"), false);
			if (context.isVerifyOk()) {
				ts.set("name", srcIntferePoints.get(i).getString("name"), index);
				ts.set("pluginname", srcIntferePoints.get(i).getString("pluginname"), index);
				// The count is read from the "count" key of the map stored under "fieldid" in
				// paramMap2, and a missing count becomes 0. A positive count ticks the row and
				// keeps the context message; otherwise the row is unticked and gets a localized
				// placeholder message.
				int count = ((Map) context.getParamMap2().get("fieldid")).get("count") == null ? 0 : Integer.parseInt(((Map) context.getParamMap2().get("fieldid")).get("count").toString());
				ts.set("count", count, index);
				if(count>0) {
					ts.set("isselect", true, index);
					ts.set("message", context.getMessage(), index);//提醒消息
					isUnFinish=true;
				}else {
					ts.set("isselect", false, index);
					ts.set("message", ResManager.loadKDString("无", "SrcBusinessUrgeEdit_1", "scm-src-formplugin", new Object[0]), index);
				}

				// 调用插件，设置其他扩展字段的值
				setExtendFieldValue(context, ts, index);

                // index advances only for verified points, keeping the TableValueSetter rows
                // contiguous from 0.
                index++;
			}
		}
        model.batchCreateNewEntryRow("entryentity",ts);
        model.endInit();      
        this.getView().updateView("entryentity");  
        
        // The send button is shown only when at least one row had a positive count.
        if(isUnFinish) {
        	this.getView().setVisible(true,  "sendmsg");//发送消息
        }else {
        	this.getView().setVisible(false,  "sendmsg");//发送消息
        }
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		switch (operateKey) {
		case "refresh":
			queryUrgeMessage();//查询待处理消息
			break;
		case "sendmsg":
			sendUrgeMessage();
			break;
			
		case "itemanalyse":// 选项分析
            // Opens the project's plan item list in a new main tab, filtered to the current
            // project and using the analysis show parameters.
            long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid")); 
            QFilter projectFilter = new QFilter("project", "=", projectId); // 项目=当前项目
            OpenFormUtils.openListPage(this.getView(), "src_planitemf7", ShowType.MainNewTabPage, SrcAnalyFacade.getFormShowPara(projectId), projectFilter, null); // 打开项目物料清单列表
	        break;
		default:
			break;
		}
	}
	
	/**
	 * Loads the project with the entity name from the "entityname" parameter, which can differ
	 * from the fixed src_project used when querying. It then sends only for ticked rows, so rows
	 * the user unticks are skipped.
	 */
	public void sendUrgeMessage() {
        String entityName = PdsCommonUtils.object2String(
        		PdsCommonUtils.getCustomParamValue(this.getView(),
                "entityname"), "");
        long projectId = PdsCommonUtils.object2Long(PdsCommonUtils.getCustomParamValue(this.getView(), "projectid")); 
        DynamicObject projectObj = BusinessDataServiceHelper.loadSingle(projectId, entityName);
        DynamicObjectCollection srcIntferePoints = SrcBizUrgeUtils
				.getExtPluginNames(PdsCommonUtils.object2String(PdsCommonUtils.getCustomParamValue(this.getView(), "opkey"), ""));
        
        for (int index = 0; index < getModel().getEntryRowCount("entryentity"); index++) {
            DynamicObject row = getModel().getEntryRowEntity("entryentity", index);
            if(row.getBoolean("isselect")) {
            	// 发送催办消息
        		SrcBizUrgeUtils.bizUrgeQueryAndSend(projectObj, getPointId(srcIntferePoints, row), row.getString("pluginname"), true);
            }
        }
	}

	/**
	 * Returns the id of the first point whose pluginname matches the row's, or 0 when the point
	 * list is null or nothing matches.
	 */
	private long getPointId(DynamicObjectCollection points, DynamicObject row) {
		if (points != null) {
			for (DynamicObject point : points) {
				if (row.getString("pluginname").equals(point.getString("pluginname"))) {
					return point.getLong("id");
				}
			}
		}
		return 0L;
	}

	/**
     * 调用插件接口，设置扩展字段值
     *
     * @param context 插件上下文
     * @param ts      待赋值的实体列表
     * @param index   当前操作的实体行索引
     */
	public void setExtendFieldValue(ExtPluginContext context, TableValueSetter ts, int index) {
		// The setter and row index are placed on the context before the extension plugins run, so
		// they can add fields to the row just filled; the caller increments index only after this
		// returns.
		context.setTs(ts);
		context.setIndex(index);

		// 调用插件，设置其他扩展字段的值
		ExtPluginFactory.executeExtplugin(SrcBizUrgeSetExtFieldValue.class.getSimpleName(), context, true);
	}
	
}
