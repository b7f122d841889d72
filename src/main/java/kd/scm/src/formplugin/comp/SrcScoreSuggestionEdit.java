/*
 * Loads the scoring-suggestion rows for the parent form's project into entryentity, choosing rows
 * by which review form the parent is and by how the parent's bids were opened. afterBindData
 * builds the filter with getQFilter, loads rows with loadEntryData, then binds attachments found
 * under the key from getBillId. The parent view's entity id drives three choices that must stay in
 * step: the qualification flags in the filter, the attachment key suffix and the sort
 * configuration.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.PdsOrderByUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 评标建议
 */
public class SrcScoreSuggestionEdit extends AbstractBillPlugIn {
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		//父界面
		IFormView view = this.getView();
		IFormView parentView = view.getParentView();

		// No parent form means no project, so nothing is loaded.
		if (null == parentView) {
			return;
		}
		//构建过滤条件
		QFilter qfilters = this.getQFilter(parentView);

		this.loadEntryData(qfilters);

		//加载附件
		this.setBillAttachment();
		// 加载附件后数据被改变，需要setdatachage(false)，否则单据关闭时会弹出确认框。
		this.getModel().setDataChanged(false);
		
		// 设置供应商名称隐藏
		SrcBidOpenFacade.hideSupplierName(getView(),PdsCommonUtils.object2Long(this.getModel().getValue("parentid")));
		// Both visibility calls run after the rows are loaded and read the parentid field and the
		// parent bill.
		SrcBidOpenFacade.setPurlistFieldVisible(getView(), "entryentity", "purlist",this.getView().getParentView().getModel().getDataEntity());
	}

	private QFilter getQFilter(IFormView parentView) {
		//过滤条件
		QFilter qfilters = new QFilter("billid.project", "=", SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity()));
		//当前界面资审一、资审二、经商、技商 
		if (parentView.getEntityId().equals("src_aptitudeaudit2")) {
			//资审二评标建议界面
			qfilters.and("billid.isaptitude2", "=", "1");
		} else if (parentView.getEntityId().equals("src_aptitudeaudit")) {
			//资审一评标建议界面
			qfilters.and("billid.isaptitude", "=", "1");
			qfilters.and("billid.isaptitude2", "=", "0");
		} else {
			//经商、技商评标建议界面
			qfilters.and("billid.isaptitude", "=", "0");
			qfilters.and("billid.isaptitude2", "=", "0");
		}
		
		DynamicObject billObj = parentView.getModel().getDataEntity();
		// The checks run in order and the first match wins; if none applies, no base type
		// condition is added and rows of every index base type are kept.
		if(SrcBidAssessUtils.isParallelOpenTec(billObj)){
			//技商一体化并行开标商务标允许指定用户评分 技商评审信息不应该展示
			qfilters.and("billid.indextype.basetype", "!=", "2");
		} else if(SrcBidAssessUtils.isParallelOpenBiz(billObj)){
			//技商一体化并行开标技术标允许指定用户评分 商务评审信息不仅要展示，而且还要参评、
			qfilters.and("billid.indextype.basetype", "=", "2");
		}else if(SrcBidAssessUtils.isNeedIndexTypeControl(billObj)){
			//技商顺序开标 技术标与商务标展示，地方不一样控制而已
			if("src_bidassess".equals(billObj.getDataEntityType().getName())) {
				//技术评审
				qfilters.and("billid.indextype.basetype", "!=", "2");
			} else if("src_compare".equals(billObj.getDataEntityType().getName())) {
				//商务评审
				qfilters.and("billid.indextype.basetype", "=", "2");
			}
		}
		return qfilters;
	}

	private void loadEntryData(QFilter qfilters) {
		Set<String> excFields = new HashSet<>();
		excFields.add("id");
		excFields.add("seq");
		excFields.add("project");
		excFields.add("package");
		excFields.add("supplier");
		excFields.add("basetype");
		excFields.add("minvalue");

		// The sort comes from the order key that getOrderBy picks for the parent form.
		String orderBy = PdsOrderByUtils.getOrderByString(this.getOrderBy());

		TemplateUtil.loadCompEntryData(this.getView(), "src_scoresuggestionf7", qfilters, excFields, "entryentity",
				orderBy, false);
	}

	/**
	 * 获取综合意见的附件，并绑定到附件面板
	 */
	@SuppressWarnings("unchecked")
	private void setBillAttachment() {
		List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("src_scoresuggestion",
				this.getBillId(), "attachmentpanel", false);

		// A null or empty result leaves the attachment panel unbound.
		if (null == attachments || attachments.size() == 0) {
			return;
		}
		AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
		attachmentPanel.bindData(attachments);
	}

	/**
	 * 主单数据主键+评审类型构成标识，用于附件上传与获取数据进行关联
	 */
	private String getBillId() {
		// For example, a bill with primary key 1001 gives 1001_4 under src_aptitudeaudit, 1001_7
		// under src_aptitudeaudit2, and 1001_1 under any other parent.
		long billId = PdsCommonUtils.object2Long(this.getModel().getDataEntity().getPkValue());
		String basetype = "1";
		if (this.getView().getParentView().getEntityId().equals("src_aptitudeaudit")) {
			basetype = "4";
		} else if (this.getView().getParentView().getEntityId().equals("src_aptitudeaudit2")) {
			basetype = "7";
		}
		return String.valueOf(billId) + '_' + basetype;
	}

	private String getOrderBy() {
		IFormView parentView = this.getView().getParentView();
		// Like getBillId and getQFilter, this switches on the parent's entity id, so a new review
		// form type has to be handled in all three methods.
		if (parentView.getEntityId().equals("src_aptitudeaudit")) {
			return "orderby008";
		} else if (parentView.getEntityId().equals("src_aptitudeaudit2")) {
			return "orderby009";
		}
		return "orderby010";
	}
}
