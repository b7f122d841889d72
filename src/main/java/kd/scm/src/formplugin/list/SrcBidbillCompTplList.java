/*
 * Adds a list filter from SrcBidCompTplUtil and turns clicks on the current-node column into
 * opening the bill behind that node. On such a click the selected row is reloaded with its
 * currentnode and org. The node's bizobject number names the form to open, and
 * PermissionUtils.hasPermission decides between edit mode, view mode or a tip. showForm reuses a
 * page id cached in the "src" app cache when that page is still open in the same app.
 * afterCreateNewData shows any "message" custom parameter as a success notification.
 */
package kd.scm.src.formplugin.list;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.BillFormUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.PermissionUtils;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidCompTplUtil;

import org.apache.commons.lang.StringUtils;

/**
 *<p>招标公告中的竞争要求列表 <br/> 
 *
 *
 */
public class SrcBidbillCompTplList extends AbstractListPlugin {

	/* (non-Javadoc)
	 * @see kd.bos.list.plugin.AbstractListPlugin#setFilter(kd.bos.form.events.SetFilterEvent)
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		BillList billList = (BillList) e.getSource();
		String entityKey = billList.getBillFormId();
		// The filter depends on the bill form id of the list that raised the event.
		QFilter filter = SrcBidCompTplUtil.getBillListFilter(entityKey);
		e.getCustomQFilters().add(filter);
	}

	/* (non-Javadoc)
	 * @see kd.bos.list.plugin.AbstractListPlugin#billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs)
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs hyperClick) {
		super.billListHyperLinkClick(hyperClick);
		String fieldName = hyperClick.getFieldName();
		// Both spellings of the node-name field are handled; any other hyperlink field keeps only
		// the default behaviour from super.
		if("currentnodename".equals(fieldName) || "currentnode_name".equals(fieldName)) {
			IFormView view = getView();
			BillList list = (BillList)getView().getControl("billlistap");
			Object primaryKey = list.getCurrentSelectedRowInfo().getPrimaryKeyValue();
			// Only id, currentnode and org are loaded, so other fields of obj cannot be read
			// further down.
			DynamicObject obj = BusinessDataServiceHelper.loadSingle(primaryKey, list.getEntityId(), "id,currentnode,org");
			DynamicObject currentNode = obj.getDynamicObject("currentnode");
			if(null != currentNode) {
				DynamicObject bizObject = currentNode.getDynamicObject("bizobject");
				// A node without a business object has no form to open, so the click is left
				// uncancelled and the default handling stands.
				if(null == bizObject) {
					return;
				}
				String entityKey = bizObject.getString("number");
				// An empty result means no permission; a non-empty one selects the mode the bill
				// opens in.
				String hasPermission = PermissionUtils.hasPermission(entityKey, obj);
				if(StringUtils.isNotEmpty(hasPermission)) {
					// Only this exact code opens the bill for editing; any other non-empty code
					// opens it read-only.
					if(Objects.equals(hasPermission, "4715a0df000000ac")) {
						showForm(entityKey, obj, primaryKey, OperationStatus.EDIT, view);
					} else {
						showForm(entityKey, obj, primaryKey, OperationStatus.VIEW, view);
					}
				} else {
					view.showTipNotification(ResManager.loadKDString("当前节点没有操作权限。", "SrcBidbillCompTplList_0",
							"scm-src-formplugin", new Object[0]));
				}
				// Reached only when a node with a business object exists; the default hyperlink
				// action is then suppressed whether a form opened or a tip showed.
				hyperClick.setCancel(true);
			}
		}
	}

	/**
	 * Builds show parameters for a main new tab page, with the primary key converted to long, then
	 * hands them to the given view.
	 */
	private void showForm(String entityKey, DynamicObject obj, Object primaryKey, OperationStatus status,
			IFormView view) {
		BillShowParameter param = BillFormUtil.assembleShowBillFormParam(entityKey, ShowType.MainNewTabPage, status,
				PdsCommonUtils.object2Long(primaryKey), null, null);
		String pageId = getCachedPageId(entityKey, obj.getPkValue());
		if(StringUtils.isNotEmpty(pageId)) {
			IFormView openedView = getView().getViewNoPlugin(pageId);
			if(null != openedView) {
				String appId = openedView.getFormShowParameter().getAppId();
				String currAppId = view.getFormShowParameter().getAppId();
				// The cached page id is applied only when that open page belongs to the same app
				// as this list; otherwise the parameter keeps its own page id.
				if(appId.equals(currAppId)) {
					param.setPageId(pageId);
				}
			}
		}
		view.showForm(param);
	}

	/**
	 * Returns null when there is no main view, so showForm keeps a fresh page; otherwise it looks
	 * up a key built from the view, entity and primary key in the "src" app cache.
	 */
	private String getCachedPageId(String entityKey, Object pkVal) {
		IFormView mainView = getView().getMainView();
		if(null == mainView) {
			return null;
		}
		IAppCache appCache = AppCache.get("src");
		return appCache.get(SrcAppCache.getCacheOpenedPageIdKey(getView(), entityKey, pkVal), String.class);
	}

	/* (non-Javadoc)
	 * @see kd.bos.list.plugin.AbstractListPlugin#afterCreateNewData(java.util.EventObject)
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter showParameter = getView().getFormShowParameter();
		// A blank or missing message is ignored; a non-blank one is shown for 5000 ms.
		String message = (String)showParameter.getCustomParam("message");
		if(StringUtils.isNotBlank(message)) {
			getView().showSuccessNotification(message, 5000);
		}
	}

}
