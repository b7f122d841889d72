/*
 * Sets up the bid-open settings form that runs inside a parent bill. Before binding it marks
 * "isaptitude" from the parent's entity and caches the parent view under this page id. After
 * binding it disables or hides the by-package switches, depending on the parent type and whether
 * packages have already been opened. On submit under a point-to-point comparison parent, it blocks
 * submission while any valid package row has not opened its business bid. Without a parent view,
 * all of this is skipped.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcPurListUtil;

public class SrcBidopen_openEdit extends AbstractBillPlugIn {

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView parentView = this.getView().getParentView();
		if (null != parentView) {
			if (Objects.equals(parentView.getEntityId(), "src_aptitudeaudit")) {
				this.getModel().setValue("isaptitude", true);
			} else {
				this.getModel().setValue("isaptitude", false);
			}
			// The cache entry is keyed by this form's page id under "src_bidopen_open", so other
			// code holding the page id can reach the parent view.
			SrcAppCache.put("src_bidopen_open", this.getView().getPageId(),
					parentView);
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = this.getView().getParentView();
		if (parentView == null) {
			return;
		}
		String entityId = parentView.getEntityId();
		if (Objects.equals(entityId, "src_aptitudeaudit")) {
			// This applies only while the parent is in saved status. If any bid-open package row
			// for the parent has its qualification already opened, the qualification by-package
			// switch is locked.
			if (parentView.getModel().getValue("billstatus").equals(BillStatusEnum.SAVE.getVal())) {
				QFilter filters = new QFilter("billid", "=", parentView.getModel().getDataEntity().getPkValue());
				filters.and(new QFilter("isaptopen", "=", "1"));
				if (QueryServiceHelper.exists("src_bidopenpackage", filters.toArray())) {
					this.getView().setEnable(Boolean.FALSE, new String[] { "isbypackage_apt" });
				}
			}
		} else if (Objects.equals(entityId, "src_bidassess") || Objects.equals(entityId, "src_compare")
				|| Objects.equals(entityId, "src_scorertask") || Objects.equals(entityId, "src_predecision")) {
			if (parentView.getModel().getValue("billstatus").equals(BillStatusEnum.SAVE.getVal())) {
				QFilter filters = new QFilter("billid", "=", parentView.getModel().getDataEntity().getPkValue());
				// The OR is built inside the AND, so the filter reads billid = pk AND (istecopen =
				// 1 OR isbizopen = 1). Once the technical or business bid of any package is open,
				// the by-package switch is locked.
				filters.and(new QFilter("istecopen", "=", "1").or("isbizopen", "=", "1"));
				if (QueryServiceHelper.exists("src_bidopenpackage", filters.toArray())) {
					this.getView().setEnable(Boolean.FALSE, new String[] { "isbypackage" });
				}
			}
		} else if (Objects.equals(entityId, "src_decision")) {
			// A decision parent hides the switch whatever its status.
			this.getView().setVisible(Boolean.FALSE, new String[] { "isbypackage" });
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		String operateKey = ((AbstractOperate) evt.getSource()).getOperateKey();
		// The parent view is the one that shows the submit error message.
		IFormView view = this.getView().getParentView();
		switch (operateKey) {
			case "submit":
				DynamicObjectCollection rows = this.getModel().getDataEntity(true)
						.getDynamicObjectCollection("entryentity");
				IFormView parentView = this.getView().getParentView();
				if (parentView == null) {
					return;
				}
				String parentEntityKey = parentView.getEntityId();
				// 点对点比价单
				if ("src_compare".equals(parentEntityKey)) {
					// 有效标包未开商务标时不允许提交
					Set<Long> validPkgIds = SrcPurListUtil
							.getValidPackageIds(SrmCommonUtil.getPkValue(this.getModel().getDataEntity()));

					for (DynamicObject row : rows) {
						// The row id is treated as a package id. The first valid row without
						// isbizopen cancels the submit, and the remaining rows are not checked.
						if (validPkgIds.contains(row.getLong("id")) && !row.getBoolean("isbizopen")) {
							view.showMessage(ResManager.loadKDString("未开标不允许提交。", "SrcBidopen_openEdit_0",
									"scm-src-formplugin", new Object[0]));
							evt.setCancel(true);
							return;
						}
					}
				}
				break;
			default:
				break;
		}
	}

}
