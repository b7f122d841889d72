/*
 * Drives a bill form that walks through a sourcing flow, node by node, and shows that flow as
 * steps in the "status_wizardap" wizard. After data binding it rebuilds the flow entries from the
 * sourcing type when needed, draws the wizard steps, and records this page's id in the "src" app
 * cache under the entity and primary key. Navigation operations and wizard step clicks resolve a
 * target node and pass it to showNode. showNode reuses a cached page for that node when one is
 * still open, and can close the current page. A page-cache flag set around the post-audit jump
 * silences the prompts in nextNode and showNode.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.StepsOption;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.util.BillFormUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsFlowConfigUtils;
import kd.scm.pds.common.util.PdsParameterUtils;
import kd.scm.pds.common.util.PdsReportUtils;
import kd.scm.pds.common.util.SrcTypeUtil;
import kd.scm.src.common.enums.SrcBizStatusEnum;
import kd.scm.src.common.util.PermissionUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidCompTplUtil;
import kd.scm.src.common.util.SrcProjectUtil;

/**
 * 描述：定义向导界面的 事件
 *
 */
public class SrcBidbillCompTplEdit extends AbstractBillPlugIn implements WizardStepsListener {

	/**
	 * Prefix of the page-cache keys that map a wizard step index to the entity number of its
	 * node's bill, e.g. "wizardap_step_2".
	 */
	public static final String WIZARDAP_STEP = "wizardap_step";

	/**
	 * 自动执行下一节点时，是否显示下一节点提示信息的 缓存key
	 */
	public static final String AUTONEXTNODE_ISSHOWMESSAGE = "autoNextNode_isShowMessage";

	/**
	 * Marker value stored in the page cache for the closing wizard step; update ignores steps
	 * whose value equals it.
	 */
	public static final String END_PAGE = "end_page";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		// The caption is set here, before the form opens, so the tab shows the current node's name
		// instead of the form's default title.
		BillShowParameter formShowParam = (BillShowParameter) e.getFormShowParameter();
		Object pkId = formShowParam.getPkId();
		String entityKey = formShowParam.getFormConfig().getEntityTypeId();

		String nodeName = getTitle(pkId, entityKey);
		if (StringUtils.isNotEmpty(nodeName)) {
			formShowParam.setCaption(nodeName);
		}
	}

	/**
	 * Works out the node name used as the form caption. With a primary key it loads the bill and
	 * reads the current node's own name, falling back to its business node's name. Without one (a
	 * new bill) it takes the name of a pds_biznode that is enabled and bound to this entity. An
	 * empty string means no name was found.
	 */
	public String getTitle(Object pkId, String entityKey) {
		String nodeName = "";
		if (Objects.nonNull(pkId)) {
			DynamicObject dataObj = BusinessDataServiceHelper.loadSingle(pkId, entityKey);
			DynamicObject currNodeCol = SrcBidCompTplUtil.getCurrNode(dataObj, false);
			if (null == currNodeCol) {
				return nodeName;
			}

			DynamicObject bizNode = null;
			// Current nodes come from either the main flow entry or its sub-entry, and each uses
			// its own field names; the entity type tells which one this row is.
			if (currNodeCol.getDataEntityType() instanceof SubEntryType) {
				// 子分录下 subbiznode
				bizNode = currNodeCol.getDynamicObject("subbiznode");
				nodeName = currNodeCol.getString("subnodename");
			} else {
				// 主分录下 biznode
				bizNode = currNodeCol.getDynamicObject("biznode");
				nodeName = currNodeCol.getString("nodename");
			}

			if (null == bizNode) {
				return nodeName;
			}

			if (StringUtils.isEmpty(nodeName)) {
				nodeName = bizNode.getString("name");
			}
		} else {
			// New bill: there is no flow row yet, so the name comes straight from the business
			// node configured for this entity.
			QFilter bizNodefilter = new QFilter("enable", "=", "1");
			if (null != entityKey) {
				bizNodefilter.and("bizobject", "=", entityKey);
			}
			DynamicObject bizNode = BusinessDataServiceHelper.loadSingle("pds_biznode", "id,name",
					bizNodefilter.toArray());
			if (null != bizNode) {
				nodeName = bizNode.getString("name");
			}
		}

		return nodeName;
	}

	/**
	 * Same name lookup as the loaded-bill branch of getTitle, run on the data already in the
	 * model. propertyChanged uses it after the flow entries have been rebuilt.
	 */
	private String getCurrNodeName(DynamicObject dataObj) {
		DynamicObject currNodeCol = SrcBidCompTplUtil.getCurrNode(dataObj, false);
		if (null == currNodeCol) {
			return "";
		}
		DynamicObject bizNode;
		String nodeName;
		if (currNodeCol.getDataEntityType() instanceof SubEntryType) {
			bizNode = currNodeCol.getDynamicObject("subbiznode");
			nodeName = currNodeCol.getString("subnodename");
		} else {
			bizNode = currNodeCol.getDynamicObject("biznode");
			nodeName = currNodeCol.getString("nodename");
		}
		if (StringUtils.isEmpty(nodeName) && null != bizNode) {
			nodeName = bizNode.getString("name");
		}
		return nodeName;
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// The wizard must be registered as a step listener here, or clicks on its steps never
		// reach update.
		Wizard wizard = this.getControl("status_wizardap");
		wizard.addClickListener(this);
		wizard.addItemClickListener(this);
		wizard.addWizardStepsListener(this);
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);

		// Navigation runs in the before-operation phase and does not depend on the operation's own
		// result. "refresh" is only listed so that it falls through without action.
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (operateKey) {
		case "nextnode":
			nextNode();
			break;
		case "previousnode":
			previousNode();
			break;
		case "processingnode":
			processingNode();
			break;
		case "createpdf":
			PdsReportUtils.openCreatePdf(this.getView(), false, null);
			break;
		case "refresh":
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the flow node after the current one and closes this page if its business node is set
	 * to auto-close. The "no next node" prompt is skipped while the auto-next flag is in the page
	 * cache.
	 */
	protected void nextNode() {
		DynamicObject obj = this.getModel().getDataEntity(true);

		DynamicObject nextNode = PdsFlowConfigUtils.getChildrenNode(obj, false);
		if (null == nextNode) {
			boolean isShowMessage = isShowMessage();
			if (isShowMessage) {
				this.getView().showMessage(
						ResManager.loadKDString("没有下一个节点。", "SrcBidbillCompTplEdit_0", "scm-src-formplugin", new Object[0]));
			}
			return;
		}

		this.showNode(nextNode, true);
	}

	/**
	 * Unlike nextNode, the prompts here and in processingNode always show, since nothing sets the
	 * silence flag around these calls.
	 */
	protected void previousNode() {
		DynamicObject obj = this.getModel().getDataEntity(true);

		DynamicObject parentNode = SrcBidCompTplUtil.getParentNode(obj, false);
		if (null == parentNode) {
			this.getView().showMessage(
					ResManager.loadKDString("没有上一个节点。", "SrcBidbillCompTplEdit_1", "scm-src-formplugin", new Object[0]));
			return;
		}

		this.showNode(parentNode, true);
	}

	/**
	 * Jumps to the node that SrcBidCompTplUtil reports as needing processing.
	 */
	protected void processingNode() {
		DynamicObject obj = this.getModel().getDataEntity(true);

		DynamicObject processingNode = SrcBidCompTplUtil.getProcessingNode(obj);
		if (null == processingNode) {
			this.getView().showMessage(
					ResManager.loadKDString("没有需要处理的节点。", "SrcBidbillCompTplEdit_2", "scm-src-formplugin", new Object[0]));
			return;
		}

		this.showNode(processingNode, true);
	}

	/**
	 * @param node
	 * @param isCloseCurrPage
	 *            是否关闭当前页
	 * 
	 */
	private void showNode(DynamicObject node, boolean isCloseCurrPage) {
		if (Objects.isNull(node)) {
			return;
		}

		String nextNode_objectKey = null;// 下一个节点的单据标识，下一个节点的单据类型
		String nodeName = "";
		if (node.getDataEntityType() instanceof SubEntryType) {
			// 子分录下 subbiznode
			nextNode_objectKey = node.getString("subbizobject");
			nodeName = node.getDynamicObject("subbiznode").getString("name");
		} else {
			// 主分录下 biznode
			nextNode_objectKey = node.getString("bizobject");
			nodeName = node.getDynamicObject("biznode").getString("name");
		}

		DynamicObject obj = this.getModel().getDataEntity();
		// The bill is reloaded so that the permission and status checks see the stored state, not
		// unsaved edits in this view.
		obj = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDynamicObjectType());

		boolean isShowMessage = this.isShowMessage();
		String hasPermission = PermissionUtils.hasPermission(nextNode_objectKey, obj);
		// An empty permission result stops the navigation. It only shows a tip when prompts are
		// on.
		if (StringUtils.isEmpty(hasPermission)) {
			if (isShowMessage) {
				this.getView().showTipNotification(ResManager.loadKDString("当前节点没有操作权限。", "SrcBidbillCompTplEdit_3",
						"scm-src-formplugin", new Object[0]));
			}
			return;
		}

		if (this.verifyNode(nextNode_objectKey, obj, isShowMessage)) {
			IFormView view = this.getView();

			OperationStatus operationStatus;
			// A result equal to this fixed permission value opens the target for editing. Any
			// other non-empty result opens it read-only.
			if (Objects.equals(hasPermission, "4715a0df000000ac")) {
				operationStatus = OperationStatus.EDIT;
			} else {
				operationStatus = OperationStatus.VIEW;
			}

			BillShowParameter param = BillFormUtil.assembleShowBillFormParam(nextNode_objectKey, ShowType.MainNewTabPage,
					operationStatus, PdsCommonUtils.object2Long(obj.getPkValue()), null, null);
			param.setCaption(nodeName);

			// 显示当前打开过的页面，减少页面的创建和打开
			String pageId = getCachedPageId(nextNode_objectKey, obj.getPkValue());// 节点标识，单据pk
			if (StringUtils.isNotEmpty(pageId)) {
				// 是否已经关闭页面,view null 表示已经关闭了
				IFormView openedView = this.getView().getViewNoPlugin(pageId);
				if (null != openedView) {
					String appId = openedView.getFormShowParameter().getAppId();
					String currAppId = view.getFormShowParameter().getAppId();
					// Pages are reused only within the same app, so a page opened under another
					// app is not taken over.
					if (appId.equals(currAppId)) {
						param.setPageId(pageId);
					}
				}
			}

			view.showForm(param);

			if (isCloseCurrPage) {// 是否关闭当前打开的页
				// The current page is closed only when the business node bound to this page's
				// entity has isautoclose set. With no such node the page stays open.
				DynamicObject bizNodeObj = this.getBizNodeObj();
				// 自动关闭的情况
				if (null != bizNodeObj && bizNodeObj.getBoolean("isautoclose")) {
					view.close();
				}
			}
		}
	}

	/**
	 * 缓存当前页面的ID，便于相同业务单据加载指定的页面，而不是每次都创建新页面
	 * 
	 * @param entityKey
	 * @param pkVal
	 * @param pageId
	 */
	private void cachePageId(String entityKey, Object pkVal, String pageId) {
		IFormView mainView = this.getView().getMainView();
		if (null == mainView) {
			return;
		}

		IAppCache appCache = AppCache.get("src");
		appCache.put(SrcAppCache.getCacheOpenedPageIdKey(this.getView(), entityKey, pkVal), pageId);
	}

	/**
	 * 获取当前页面的ID
	 * 
	 * @param entityKey
	 * @param pkVal
	 * @return
	 */
	private String getCachedPageId(String entityKey, Object pkVal) {
		IFormView mainView = this.getView().getMainView();
		if (null == mainView) {
			return null;
		}

		IAppCache appCache = AppCache.get("src");
		return appCache.get(SrcAppCache.getCacheOpenedPageIdKey(this.getView(), entityKey, pkVal),
				String.class);
	}

	/**
	 * nodeName here is an entity key, not a display name. It fails when the flow has no node for
	 * that entity, or when the node's status is null, blank or NOTSTART; it returns true for any
	 * other status.
	 */
	private boolean verifyNode(String nodeName, DynamicObject obj, boolean isShowMessage) {
		// 校验下一个节点是否存在和下一个节点是否启动了
		DynamicObject crrNode = SrcBidCompTplUtil.getCurrNode(obj, nodeName, false);
		if (null == crrNode) {
			if (isShowMessage) {
				this.getView().showTipNotification(ResManager.loadKDString("当前流程没有此节点，不能执行下一步。", "SrcBidbillCompTplEdit_4",
						"scm-src-formplugin", new Object[0]));
			}
			return false;
		}

		// 校验下一个节点是否启动
		String bizStatus = null;
		String bizStatusKey = null;
		// Sub-entry rows keep their status in subflowbizstatus and main rows in flowbizstatus.
		if (crrNode.getDataEntityType() instanceof SubEntryType) {
			bizStatusKey = "subflowbizstatus";
		} else {
			bizStatusKey = "flowbizstatus";
		}
		bizStatus = crrNode.getString(bizStatusKey);

		if (bizStatus == null || SrcBizStatusEnum.NOTSTART.getVal().equals(bizStatus)
				|| bizStatus.trim().length() == 0) {
			if (isShowMessage) {
				this.getView().showTipNotification(
						ResManager.loadKDString("当前节点未开始，不能执行下一步。", "SrcBidbillCompTplEdit_5", "scm-src-formplugin", new Object[0]));
			}

			return false;
		}

		return true;
	}

	/**
	 * 是否显示节点的提示信息
	 * 
	 * @return
	 */
	private boolean isShowMessage() {
		IPageCache cache = this.getPageCache();
		String isShowMessage = cache.get(SrcBidbillCompTplEdit.AUTONEXTNODE_ISSHOWMESSAGE);
		// Prompts are on by default. They are off only while the cache holds the exact text
		// "false", which afterDoOperation writes around the automatic jump to the next node.
		if (null != isShowMessage && Boolean.FALSE.toString().equals(isShowMessage)) {
			return false;
		}
		return true;
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);

		String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult result = afterDoOperationEventArgs.getOperationResult();
		switch (operateKey) {
		case "audit":
			if (null != result && result.isSuccess() && this.isAutoShowNextNode()) {
				// 是否跳到下一个节点
				IPageCache cache = this.getPageCache();
				cache.put(SrcBidbillCompTplEdit.AUTONEXTNODE_ISSHOWMESSAGE, Boolean.FALSE.toString());// 关闭下一节点的消息提示
				this.nextNode();
				cache.remove(SrcBidbillCompTplEdit.AUTONEXTNODE_ISSHOWMESSAGE);// 移除
			}

			// The refresh runs after every audit, successful or not, so the wizard redraws with
			// the new statuses.
			this.getView().invokeOperation("refresh");

			break;
		case "unaudit":
			// 关闭下一节点的页面
			if (null != result && result.isSuccess()) {
				// After a successful unaudit, the page that was opened for the next node is closed
				// if it is still open.
				this.closeNextNode();
			}

			// 刷新界面显示进度
			this.getView().invokeOperation("refresh");
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭下一节点打开的页面
	 */
	private void closeNextNode() {
		DynamicObject obj = this.getModel().getDataEntity(true);
		DynamicObject nextNode = PdsFlowConfigUtils.getChildrenNode(obj, false);
		if (null == nextNode) {
			return;
		}

		String nextNode_objectKey = null;// 下一个节点的单据标识
		if (nextNode.getDataEntityType() instanceof SubEntryType) {
			// 子分录下 subbiznode
			nextNode_objectKey = nextNode.getString("subbizobject");
		} else {
			// 主分录下 biznode
			nextNode_objectKey = nextNode.getString("bizobject");
		}

		String pageId = getCachedPageId(nextNode_objectKey, obj.getPkValue());
		if (StringUtils.isNotEmpty(pageId)) {
			IFormView openedView = this.getView().getView(pageId);
			if (null != openedView) {
				openedView.close();
				this.getView().sendFormAction(openedView);// 刷新视图及控件状态
			}
		}
	}

	/**
	 * Decides whether a successful audit opens the next node. Purchase lists never do, and neither
	 * do bills for which PdsParameterUtils.isInviteByParam is true. Otherwise the business node's
	 * isautonextnode flag decides, and the default is true when no business node is bound to this
	 * entity.
	 */
	protected boolean isAutoShowNextNode() {
		IDataModel model = this.getModel();
		String entityName = model.getDataEntityType().getName();
		boolean isShowNextNode = true;
		switch (entityName) {
		case "src_purlist":// 采购清单
			isShowNextNode = false;// 采购清单，审批通过后不执行下一节点
			break;
		case "src_decision":// 采购决策单
		default:
			break;
		}

		if (isShowNextNode) {
			isShowNextNode = !PdsParameterUtils.isInviteByParam(model);
		}

		// 根据业务节点的设置，判断是否需要显示下一节点
		if (isShowNextNode) {
			DynamicObject bizNodeObj = this.getBizNodeObj();
			if (null != bizNodeObj) {
				isShowNextNode = bizNodeObj.getBoolean("isautonextnode");
			}
		}

		return isShowNextNode;
	}

	private DynamicObject getBizNodeObj() {
		// Loads one pds_biznode whose bizobject equals this form's entity. It returns null when
		// none exists, and callers treat null as "keep the default".
		String entityName = this.getView().getEntityId();
		QFilter nodeFilter = new QFilter("bizobject", "=", entityName);
		DynamicObject bizNodeObj = BusinessDataServiceHelper.loadSingle("pds_biznode",
				"id,bizobject,isautonextnode,isautoclose", nodeFilter.toArray());
		return bizNodeObj;
	}

	@Override
	public void afterBindData(EventObject e) {
		// Order matters: setTemplate may rebuild the flow entries, which createTabStatusPage and
		// setVisiable then read. Caching the page id last lets later showNode calls reuse this
		// page.
		super.afterBindData(e);

		// 设置模板信息
		this.setTemplate();

		this.createTabStatusPage();

		this.setVisiable();

		this.setSourceTypeEnable();

		// 自动缓存页面
		IFormView view = this.getView();
		Object pkId = this.getModel().getDataEntity().getPkValue();
		this.cachePageId(view.getEntityId(), pkId, view.getPageId());
	}

	/**
	 * 来源是界面打开时来源类型不可编辑
	 */
	private void setSourceTypeEnable() {
		// Runs only when the parent page is still reachable. Any custom parameter value from it,
		// even an empty string, locks the sourcetype field.
		IFormView parentView = this.getView()
				.getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if (Objects.nonNull(parentView)) {
			String sourceType = PdsCommonUtils.getCustomParams(parentView);
			// 存在页面信息来源类型不可编辑
			if (Objects.nonNull(sourceType)) {
				this.getView().setEnable(Boolean.FALSE, "sourcetype");
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		String fieldKey = e.getProperty().getName();
		switch (fieldKey) {
		// A new sourcing type rebuilds the main and sub flow entries, the template field and the
		// template entries, then redraws the wizard and the title. Clearing the type only empties
		// the three entries and leaves the template field and wizard as they are.
		case "srctype":
			// 采购类型有变化时，重新生成流程
			IDataModel model = this.getModel();
			DynamicObject srcTypeObj = model.getDataEntity().getDynamicObject("srctype");
			if (null == srcTypeObj) {
				model.deleteEntryData("entrysubflow");
				model.deleteEntryData("entrymainflow");
				model.deleteEntryData("tplentry");
				break;
			}

			// 重新加载采购类型
			srcTypeObj = SrcTypeUtil.getSrcTypeObjById(srcTypeObj.getPkValue());

			// 分录数据
			createEntryData(srcTypeObj);

			// 模板
			DynamicObject template = getCurrNodeTemplate(srcTypeObj);
			if (null != template) {
				// 注意：要先设置成空才能刷新值，否则值没变不会刷新
				this.getModel().setValue("template", null);
				this.getModel().setValue("template", template.getPkValue());
			} else {
				this.getModel().setValue("template", null);
			}

			// 模板分录数据
			this.createTplentryBySrcType(srcTypeObj);

			// 设置不同的值后，需要重新绑定
			this.createTabStatusPage();

			// 加载新节点的提示标题
			DynamicObject dataObj = this.getModel().getDataEntity(true);
			String nodeName = this.getCurrNodeName(dataObj);
			this.getView().setFormTitle(new LocaleString(nodeName));

			break;
		default:
			break;
		}
	}

	/**
	 * 创建节点分录信息
	 * 
	 * @param srcTypeObj
	 */
	private void createEntryData(DynamicObject srcTypeObj) {
		// Rebuilds entrymainflow with one row per entrynode of the sourcing type, in the same
		// order. If the grid control is missing, the rows are deleted and none are created.
		DynamicObjectCollection entryNodeCols = srcTypeObj.getDynamicObjectCollection("entrynode");
		int entryNodeSize = entryNodeCols.size();

		IDataModel model = this.getModel();
		model.deleteEntryData("entrymainflow");

		EntryGrid entryGrid = this.getControl("entrymainflow");
		if (null == entryGrid) {
			return;
		}

		for (int i = 0; i < entryNodeSize; i++) {
			DynamicObject entryNodeCol = entryNodeCols.get(i);
			model.createNewEntryRow("entrymainflow");

			// The new row is selected before its values and sub-entry rows are written, since the
			// sub-entry calls that follow name no parent row.
			entryGrid.selectRows(i);

			// 生成主分录信息
			this.setEntryVal(entryNodeCol, i);

			// 模板明细信息
			DynamicObjectCollection subEntryCols = entryNodeCol.getDynamicObjectCollection("subentrynode");
			this.createSubEntryData(subEntryCols);// 生成子分录明细
		}
	}

	/**
	 * Copies one sourcing-type node into main flow row rowIndex. The business node and template
	 * are set only when present, so a missing reference leaves the new row's field at its default.
	 * The type's template field maps to comptemplate.
	 */
	private void setEntryVal(DynamicObject col, int rowIndex) {
		IDataModel model = this.getModel();

		DynamicObject bizNodeObj = col.getDynamicObject("biznode");
		if (null != bizNodeObj) {
			model.setValue("biznode", bizNodeObj.getPkValue(), rowIndex);
		}

		DynamicObject template = col.getDynamicObject("template");
		if (null != template) {
			model.setValue("comptemplate", col.getDynamicObject("template").getPkValue(), rowIndex);
		}

		model.setValue("isflowchart", col.get("isflowchart"), rowIndex);

		model.setValue("bizobject", col.get("bizobject"), rowIndex);
		model.setValue("extobject", col.get("extobject"), rowIndex);
		model.setValue("nodename", col.get("nodename"), rowIndex);

	}

	/**
	 * Replaces the sub flow rows with one row per source row, built in a TableValueSetter and
	 * written in one batch. The counter i is the row index, so source row 0 becomes sub row 0.
	 */
	private void createSubEntryData(DynamicObjectCollection cols) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("entrysubflow");

		int i = 0;
		TableValueSetter ts = new TableValueSetter();
		for (DynamicObject col : cols) {
			DynamicObject bizNodeObj = col.getDynamicObject("subbiznode");
			if (null != bizNodeObj) {
				ts.set("subbiznode", bizNodeObj.getPkValue(), i);
			}

			DynamicObject template = col.getDynamicObject("subtemplate");
			if (null != template) {
				ts.set("subcomptemplate", template.getPkValue(), i);
			}

			ts.set("subisaudit", col.get("subisaudit"), i);
			ts.set("subisflowchart", col.get("subisflowchart"), i);// 是否流程图节点

			ts.set("subbizobject", col.get("subbizobject"), i);// 单据标识
			ts.set("subextobject", col.get("subextobject"), i);
			ts.set("subnodename", col.get("subnodename"), i);

			i++;
		}

		model.batchCreateNewEntryRow("entrysubflow", ts);
	}

	/**
	 * 设置模板明细信息
	 * 
	 * @param srcTypeObj
	 */
	private void createTplentryBySrcType(DynamicObject srcTypeObj) {
		// Rebuilds tplentry with one row for each compentry row of every template that
		// SrcProjectUtil returns for the type. For example, two templates with 3 and 2 component
		// rows give rows 0 to 4. Rows 0 to 2 carry the first template's id and rows 3 and 4 the
		// second's.
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		int i = 0;
		TableValueSetter ts = new TableValueSetter();

		model.deleteEntryData("tplentry");

		List<Object> templateIDList = SrcProjectUtil.getTemplateIDBySrcType(srcTypeObj);

		// The empty object is created only to get the pds_tplconfig entity type that the batch
		// load needs.
		DynamicObject tplObj = BusinessDataServiceHelper.newDynamicObject("pds_tplconfig");
		Object[] objs = BusinessDataServiceHelper.load(templateIDList.toArray(new Object[0]),
				tplObj.getDataEntityType());
		for (Object obj : objs) {
			DynamicObject compTpl = (DynamicObject) obj;
			DynamicObjectCollection compEntryCols = compTpl.getDynamicObjectCollection("compentry");
			for (DynamicObject col : compEntryCols) {
				ts.set("tmp_template", compTpl.getPkValue(), i);

				String bizObj = col.getString("bizobject");
				if (null != bizObj) {
					ts.set("tmp_bizobject", bizObj, i);
				}

				DynamicObject component = col.getDynamicObject("component");
				if (null != component) {
					ts.set("tmp_component", component.getPkValue(), i);
				}

				i++;
			}
		}

		model.batchCreateNewEntryRow("tplentry", ts);
	}

	/**
	 * Returns the template of the first node whose business node's bizobject number equals this
	 * form's entity and which has a template. It returns null when no node qualifies.
	 */
	private DynamicObject getCurrNodeTemplate(DynamicObject srcTypeObj) {
		DynamicObjectCollection entryNodeCols = srcTypeObj.getDynamicObjectCollection("entrynode");
		int entryNodeSize = entryNodeCols.size();

		DynamicObject template = null;
		String entityKey = this.getView().getEntityId();
		for (int i = 0; i < entryNodeSize; i++) {
			DynamicObject entryNodeCol = entryNodeCols.get(i);

			DynamicObject bizNode = entryNodeCol.getDynamicObject("biznode");
			if (null == bizNode) {
				continue;
			}
			DynamicObject bizObject = bizNode.getDynamicObject("bizobject");
			if (null != bizObject) {
				String bizObjNum = bizObject.getString("number");
				if (entityKey.equals(bizObjNum)) {
					template = entryNodeCol.getDynamicObject("template");
					if (null != template) {
						return template;
					}
				}
			}
		}

		return template;
	}

	/**
	 * Fills the flow and template data only for src_project bills that have a sourcing type but no
	 * template yet, such as a project opened from a page that preset the type. Bills that already
	 * have a template keep their entries.
	 */
	private void setTemplate() {
		// 采购信息中的表单
		DynamicObject srcTypeObj = this.getModel().getDataEntity().getDynamicObject("srctype");
		DynamicObject temObj = this.getModel().getDataEntity().getDynamicObject("template");

		String entityKey = this.getView().getEntityId();
		if (srcTypeObj != null && temObj == null && "src_project".equals(entityKey)) {
			// 重新加载采购类型
			srcTypeObj = SrcTypeUtil.getSrcTypeObjById(srcTypeObj.getPkValue());

			// 主分录数据
			this.createEntryData(srcTypeObj);

			// 模板
			DynamicObject template = this.getCurrNodeTemplate(srcTypeObj);
			if (null != template) {
				this.getModel().setValue("template", template.getPkValue());
			} else {
				this.getModel().setValue("template", null);
			}

			// 模板明细信息
			this.createTplentryBySrcType(srcTypeObj);
		}
	}

	/**
	 * 描述：状态分页控制。主要用来控制状态分页是否可见。 登记 status_wizard控件的向导步骤的点击事件
	 * 
	 */
	private void createTabStatusPage() {
		Wizard wizard = this.getControl("status_wizardap");
		List<StepsOption> stepsOptions = wizard.getStepsOptions();
		stepsOptions.clear();

		// 采购信息中的表单
		IDataModel model = this.getModel();
		Object srcTypeObj = model.getValue("srctype");
		if (null == srcTypeObj) {
			return;
		}

		DynamicObject obj = model.getDataEntity(true);

		// isHandle records that some main node is already HANDLED or ENDED. isEnd records that the
		// whole bill is ended, discarded or judged finished by SrcProjectUtil.
		boolean isHandle = false;// 所有流程是否已执行到末尾
		boolean isEnd = false;// 是否突然终止了
		String bizStatus = obj.getString("bizstatus");
		if (SrcBizStatusEnum.ENDED.getVal().equals(bizStatus) || SrcBizStatusEnum.DISCARD.getVal().equals(bizStatus)
				|| SrcProjectUtil.isEnded(obj)) {
			// 作废、已终止、已完成都是采购项目终止的状态
			isEnd = true;
		}

		IPageCache cache = this.getPageCache();
		// pageIdMap serves two lookups: business node id to step index, which makes a business
		// node that appears twice yield one step, and step key to entity number.
		Map<String, String> pageIdMap = new HashMap<>(8);

		DynamicObjectCollection nodeCols = obj.getDynamicObjectCollection("entrymainflow");

		String processingNodeIndex = null;// 设置进行中的节点
		String cacheNodeIndex = null;
		int nodeIndex = 0;
		DynamicObject currNode = obj.getDynamicObject("currentnode");// 当前页面的节点
		for (DynamicObject nodeCol : nodeCols) {
			String bizObject = null;
			DynamicObject bizNode = null;

			// 构造主分录的步骤选项
			bizNode = nodeCol.getDynamicObject("biznode");
			if (null == bizNode) {
				// 无业务节点则不显示
				continue;
			}

			// A business node that already has a step is not added again, but its status still
			// counts when choosing the highlighted step.
			String bizNodeId = bizNode.getPkValue().toString();
			cacheNodeIndex = pageIdMap.get(bizNodeId);
			if (null == cacheNodeIndex) {
				// 否则，已存在该步骤选项
				if (null != pageIdMap.get(bizNodeId)) {
					continue;
				}

				StepsOption stepOpiton = this.createStepOption(nodeCol);
				if (null == stepOpiton) {
					continue;
				}

				stepsOptions.add(stepOpiton);

				// step设置不同，但page是同一个
				DynamicObject bizObj = bizNode.getDynamicObject("bizobject");
				bizObject = null == bizObj ? null : bizObj.getString("number");

				// 每个步骤对应的页面的主键id的缓存：step-》pageid
				pageIdMap.put(getStepCacheKey(nodeIndex), bizObject);
				pageIdMap.put(bizNodeId, String.valueOf(nodeIndex));
				nodeIndex++;
			}

			// 根据单据起始状态获取单据进行到哪个节点
			bizStatus = nodeCol.getString("flowbizstatus");
			if (SrcBizStatusEnum.PROCESSING.getVal().equals(bizStatus)) {
				// 当前进入中的节点
				if (null == processingNodeIndex) {
					// nodeIndex has already moved past this node's step, so the stored value is
					// one-based; for example, the first step gives "1", and the later "currentStep
					// - 1" turns it back into index 0.
					processingNodeIndex = String.valueOf(nodeIndex);
				}
			} else if (SrcBizStatusEnum.HANDLED.getVal().equals(bizStatus)
					|| SrcBizStatusEnum.ENDED.getVal().equals(bizStatus)) {
				// 已处理的最后节点
				isHandle = true;
			} else {
				// When this page's own node is neither processing nor handled, that node's step is
				// highlighted. bizObject is set only when the step was created in this iteration.
				if (null != currNode && currNode.getDynamicObject("bizobject").getString("number").equals(bizObject)) {
					// 页面打开节点
					processingNodeIndex = String.valueOf(nodeIndex);
				}
			}

			// 构造子分录的步骤选项
			DynamicObjectCollection subEntryCols = nodeCol.getDynamicObjectCollection("entrysubflow");
			for (DynamicObject subEntryCol : subEntryCols) {
				bizNode = subEntryCol.getDynamicObject("subbiznode");
				if (null == bizNode) {
					// 没业务节点，不设置
					continue;
				}

				bizNodeId = bizNode.getPkValue().toString();
				cacheNodeIndex = pageIdMap.get(bizNodeId);
				if (null == cacheNodeIndex) {
					// 否则，已存在该步骤选项
					if (null != pageIdMap.get(bizNodeId)) {
						continue;
					}

					StepsOption stepOpiton = this.createStepOption(subEntryCol);
					if (null == stepOpiton) {
						continue;
					}

					stepsOptions.add(stepOpiton);

					DynamicObject bizObj = bizNode.getDynamicObject("bizobject");
					bizObject = null == bizObj ? null : bizObj.getString("number");

					// 每个步骤对应的页面的主键id的缓存
					pageIdMap.put(getStepCacheKey(nodeIndex), bizObject);
					pageIdMap.put(bizNodeId, String.valueOf(nodeIndex));
					nodeIndex++;
				}

				// Sub nodes can set the highlighted step only when no step has been chosen yet,
				// and only through an audit sub node that is processing.
				if (null == processingNodeIndex) {
					// 子节点暂不支持审批节点的非审批页面
					String subBizStatus = subEntryCol.getString("subflowbizstatus");
					boolean isAudit = subEntryCol.getBoolean("subisaudit");
					if (isAudit) {
						if (SrcBizStatusEnum.PROCESSING.getVal().equals(subBizStatus)) {
							// 当前进入中的节点
							processingNodeIndex = String.valueOf(nodeIndex);
						}
					}
				}
			}
		}

		// 已终止/已完成
		StepsOption endOption = this.getEndStep();
		// 设置结束节点的pageId和step的缓存信息,供点击事件使用
		pageIdMap.put(String.valueOf(nodeIndex), SrcBidbillCompTplEdit.END_PAGE);
		// 是否显示终止节点
		Object isshowfinished = ParamUtil.getParamObj("0DUM2+6E41IA", "isshowfinished");
		boolean isShowEnd = true;// 参数值为false时不显示end节点，终止时仍显示
		// The parameter hides the closing step only when it is explicitly false; an ended bill
		// shows the closing step regardless.
		if (null != isshowfinished && !(boolean) isshowfinished) {
			isShowEnd = false;
		}

		if (isEnd || isShowEnd) {
			stepsOptions.add(endOption);// 终止或需要显示时添加
		}
		if (pageIdMap.size() > 0) {
			cache.put(pageIdMap);
		}

		Map<String, Object> currentStepMap = new HashMap<String, Object>(2);
		int currentStep = 0;
		// finish:绿色，windowsOut小灰色；error:红色
		String currentStatus = "process";// 浅蓝色
		// The highlighted step is chosen in order: ended, then a processing node, then handled,
		// then no current node at all. For example, three node steps plus the closing step give
		// size 4, and ended or finished bills highlight index 3, the closing step. If no case
		// applies, currentStep stays 0.
		if (isEnd) {
			currentStep = stepsOptions.size();
			currentStatus = "error";
			endOption.setTitle(
					new LocaleString(ResManager.loadKDString("已终止", "SrcBidbillCompTplEdit_7", "scm-src-formplugin", new Object[0])));
		} else if (null != processingNodeIndex) {
			currentStep = Integer.parseInt(processingNodeIndex);
		} else if (isHandle) {
			currentStep = stepsOptions.size();
			currentStatus = "finish";
		} else if (null == SrcBidCompTplUtil.getCurrNode(obj, false)) {
			// 当前节点不存在时，则说明已全部完成
			currentStep = stepsOptions.size();
		}

		wizard.setWizardStepsOptions(stepsOptions);
		// 红色:{"currentStep":2,"currentStatus":"error"}

		// 浅蓝色: {"currentStep":2,"currentStatus":"process"}
		// 深蓝色：{"currentStep":3,"currentStatus":"finish"}
		currentStepMap.put("currentStep", currentStep - 1);
		currentStepMap.put("currentStatus", currentStatus);
		wizard.setWizardCurrentStep(currentStepMap);
	}

	/**
	 * The closing step shows "已完成" by default; createTabStatusPage renames it to "已终止" when the
	 * bill has ended.
	 */
	public StepsOption getEndStep() {
		StepsOption endOption = new StepsOption();

		endOption.setTitle(new LocaleString(
				ResManager.loadKDString("已完成", "SrcBidbillCompTplEdit_6", "scm-src-formplugin", new Object[0])));

		endOption.setDescription(new LocaleString(""));
		endOption.setStatus("finish");

		return endOption;
	}

	/**
	 * 构造步骤参数
	 * 
	 * @param nodeCol
	 * @return
	 */
	public StepsOption createStepOption(DynamicObject nodeCol) {
		DynamicObject bizNode = null;
		boolean isFlowChart = true;
		String nodeName = "";

		if (nodeCol.getDataEntityType() instanceof SubEntryType) {
			// 子分录下 subbiznode
			bizNode = nodeCol.getDynamicObject("subbiznode");
			isFlowChart = nodeCol.getBoolean("subisflowchart");
			nodeName = nodeCol.getString("subnodename");
		} else {
			// 主分录下 biznode
			bizNode = nodeCol.getDynamicObject("biznode");
			isFlowChart = nodeCol.getBoolean("isflowchart");
			nodeName = nodeCol.getString("nodename");
		}

		if (!isFlowChart) {
			// 非流程图节点，则不需要在向导里显示
			return null;
		}

		// 无业务节点则不显示
		if (null == bizNode) {
			return null;
		}

		if (StringUtils.isEmpty(nodeName)) {
			nodeName = bizNode.getString("name");
		}

		StepsOption option = new StepsOption();
		option.setTitle(new LocaleString(nodeName));
		option.setDescription(new LocaleString(""));

		String entityKey = this.getView().getEntityId();
		DynamicObject bizObj = bizNode.getDynamicObject("bizobject");
		if (null != bizObj && bizObj.getString("number").equals(entityKey)) {
			// 当前页
			nodeName = String.format(
					ResManager.loadKDString("%1$s(当前页)", "SrcBidbillCompTplEdit_8", "scm-src-formplugin", new Object[0]),
					nodeName);
			option.setStatus("finish");
			option.setTitle(new LocaleString(nodeName));
		} else {
			// finish:绿色，windowsOut小灰色；
			option.setStatus("finish");
		}

		option.setStatus("finish");
		return option;
	}

	/**
	 * Runs only when the form has the fs_flowinfo control, and then shows the nextnode button only
	 * if a next node exists.
	 */
	private void setVisiable() {
		IFormView view = this.getView();
		Control fs_flowinfo = view.getControl("fs_flowinfo");
		if (null != fs_flowinfo) {
			DynamicObject nextNode = PdsFlowConfigUtils.getChildrenNode(this.getModel().getDataEntity(true), false);
			if (null == nextNode) {
				// 下一节点不显示
				view.setVisible(Boolean.FALSE, "nextnode");
			} else {
				view.setVisible(Boolean.TRUE, "nextnode");
			}
		}
	}

	@Override
	public void update(StepEvent setpEvent) {
		int stepVal = setpEvent.getValue();

		IPageCache cache = this.getPageCache();

		// 根据step-》pkid和单据标识，进行页面的切换或打开
		String entityKey = cache.get(this.getStepCacheKey(stepVal));
		if (null == entityKey) {
			// 可能使用相同的view,不做处理
			return;
		}

		// 是否使用当前view，相同不处理
		String currEntityKey = this.getView().getEntityId();
		if (entityKey.equals(currEntityKey)) {
			return;
		}

		if (!SrcBidbillCompTplEdit.END_PAGE.equals(entityKey)) {
			// 非结束节点时，加载查找新页面
			DynamicObject obj = this.getModel().getDataEntity(true);
			DynamicObject currNode = SrcBidCompTplUtil.getCurrNode(obj, entityKey, false);
			this.showNode(currNode, false);
		}
	}

	/**
	 * Builds the page-cache key for a step. For example, step 2 gives "wizardap_step_2".
	 */
	private String getStepCacheKey(int stepVal) {
		return WIZARDAP_STEP + "_" + stepVal;
	}
}
