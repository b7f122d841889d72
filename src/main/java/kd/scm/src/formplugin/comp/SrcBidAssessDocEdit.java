/*
 * Loads supplier documents into a bid-assessment helper page through extension plugins. The
 * project id comes from the "project" custom param, with the entity picked from basetype, or else
 * from the parent bill. The project is then set on projectf7, the close button is toggled and
 * supplier names are hidden. The allowed document-type filter decides whether anything loads. Bid
 * documents load first, then enroll, quote and aptitude-reply attachments as the filter permits.
 * The purchase-list tab is hidden when no linked attachments exist, and the dirty flag is cleared.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.BidDocTypeEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsBidDocUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.formplugin.compext.SrcBidDocParallelOpenVerify;
import kd.scm.src.formplugin.compext.SrcQuoteBillAttachHandler;
import kd.scm.src.formplugin.compext.SrcSupplierBidDocAttachHandler;
import kd.scm.src.formplugin.compext.SrcSupplierEnrollAttachHandler;

/**
 * 评标辅助页面下的资质文件组件插件
 *
 */
public class SrcBidAssessDocEdit extends AbstractBillPlugIn {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		
		IFormView view=this.getView();
		
		IFormView parentView;
		long projectId;
		String entityName = null;
		
		Map<String, Object> paramMap=this.getView().getFormShowParameter().getCustomParams();
		projectId=PdsCommonUtils.object2Long(paramMap.get("project"));
		
		// A zero id means no project was passed, so the parent bill supplies both the id and the
		// entity name.
		if(projectId==0l){
			parentView = view.getParentView();
			if(parentView==null){
				return;
			}
			
			projectId=SrmCommonUtil.getPkValue(parentView.getModel().getDataEntity());
			entityName=parentView.getModel().getDataEntity().getDataEntityType().getName();		
		}else{
			// basetype "4" and "7" map to the two aptitude-audit entities; any other value,
			// including a missing one defaulted to "", maps to src_scorertask.
			String baseType = PdsCommonUtils.object2String(paramMap.get("basetype"),"");
			if("4".equals(baseType)) {
				entityName = "src_aptitudeaudit";
			}else if("7".equals(baseType)) {
				entityName = "src_aptitudeaudit2";
			}else {
				entityName="src_scorertask";
			}			
		}
		
		// Later steps read projectf7 back from the data entity, so it must be set before the
		// filter lookup and the aptitude-reply load.
		this.getModel().setValue("projectf7", projectId);
		// The close button is visible only when the parent page is src_scoreassist.
		if("src_scoreassist".equals(this.getView().getParentView().getEntityId())){
			this.getView().setVisible(true,"close");
		}else{
			this.getView().setVisible(false,"close");
		}
		//按项目设置隐藏供应商名称
        SrcBidOpenFacade.hideSupplierName(this.getView(), projectId);

		DynamicObject extFilterObj = PdsBidDocUtils.getDocFilterObj(this.getView(), this.getModel().getDataEntity().getDynamicObject("projectf7"));
        Set<String> docTypeSet = PdsBidDocUtils.getAllowDocTypeSet(extFilterObj);
        // A null or empty set means no document-type filter, and every attachment kind below is
        // then loaded.
        boolean isDocFilter = null != docTypeSet && docTypeSet.size() > 0;

        // When there is no filter and the parallel-open check fails, the method returns before any
        // load. In that case the purchase-list visibility and the dirty-flag reset also never run.
        if (!isDocFilter && !isParallelOpenVerify()) {
            //无过滤条件，拆分审标不过滤
            return;
        }

        loadBidDocAttach(entityName, projectId, getExcFields(), extFilterObj, docTypeSet);
        //加载报名文件
        if ( !(isDocFilter && !docTypeSet.contains(BidDocTypeEnums.ENROLL_DOC.getValue()))) {
            loadEnrollAttach(projectId, getExcFields());
        }
        //加载报价单附件
        if (!isDocFilter || docTypeSet.contains(BidDocTypeEnums.QUOTE_DOC.getValue())) {
            loadQuoteBillAttach();
        }
        //加载资格响应文件
        if (!isDocFilter || docTypeSet.contains(BidDocTypeEnums.APT_DOC.getValue())) {
            loadAptitudeReplyAttach();
        }

        setPurlistFieldVisible();
        // Loading writes attachment rows into the model; clearing the flag keeps them from
        // counting as user edits.
        this.getModel().setDataChanged(false);

	}

	/**
     * 招标文件
     */
    private void loadBidDocAttach(String entityId, long projectId, Set<String> excludedFields, DynamicObject extFilterObj, Set<String> docTypeSet) {
        // The bid-doc handler gets the entity, project, excluded fields, allowed types and filter
        // object; the other loaders get only the subset they need.
        ExtPluginContext context = new ExtPluginContext();
        context.setEntityId(entityId);
        context.setView(this.getView());
        context.setProjectId(projectId);
        context.setExcludedFields(excludedFields);
        context.setCompKeys(docTypeSet);
        context.setExtFilterObj(extFilterObj);
        ExtPluginFactory.executeExtplugin(SrcSupplierBidDocAttachHandler.class.getSimpleName(), context, true);
    }

    private void loadEnrollAttach(long projectId, Set<String> excludedFields) {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setProjectId(projectId);
        context.setExcludedFields(excludedFields);
        ExtPluginFactory.executeExtplugin(SrcSupplierEnrollAttachHandler.class.getSimpleName(), context, true);
    }

    private void loadQuoteBillAttach() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(SrcQuoteBillAttachHandler.class.getSimpleName(), context, true);
    }

    /**
     * 将资格响应文件的附件添加的招标文件的页签中
     */
    private void loadAptitudeReplyAttach() {
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        context.setProjectObj(this.getModel().getDataEntity().getDynamicObject("projectf7"));
        ExtPluginFactory.executeExtplugin("SrcAptitudeReplyAttachHandler", context, true);
    }

    /**
     * 并行开标校验
     */
    private boolean isParallelOpenVerify() {
        // The handler reports its outcome on the context, which is read back after it runs.
        ExtPluginContext context = new ExtPluginContext();
        context.setView(this.getView());
        ExtPluginFactory.executeExtplugin(SrcBidDocParallelOpenVerify.class.getSimpleName(), context, true);
        return context.isVerifyOk();
    }

    /**
     * Builds a new set on each call holding "id" and "seq", passed to the bid-doc and enroll
     * loaders as excluded fields.
     */
    public Set<String> getExcFields() {
        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        return excFields;
    }

    private void setPurlistFieldVisible() {
        // Uses this component's parentid as the project id rather than the projectf7 value.
        long projectId = this.getModel().getDataEntity().getLong("parentid");
        // 1、查询清单页签是否存在关联附件
        QFilter qfilters = new QFilter("project", "=", projectId);
        qfilters.and("supplier", ">", 0L);
        qfilters.and("purlistentry_supfj.fbasedataid", ">", 0L);
        // An attachment on any supplier row of the purchase list keeps the tab; purlist is hidden
        // only when neither query finds one.
        if (QueryServiceHelper.exists("src_purlistf7", qfilters.toArray())) {
            return;
        }
        // 2、查询单据文件页签是否存在关联附件
        qfilters = new QFilter("project", "=", projectId);
        qfilters.and("purlist", ">", 0L);
        qfilters.and("bidattach.fbasedataid", ">", 0L);
        if (QueryServiceHelper.exists("src_biddoctplf7", qfilters.toArray())) {
            return;
        }
        getView().setVisible(false, "purlist");
    }

}
