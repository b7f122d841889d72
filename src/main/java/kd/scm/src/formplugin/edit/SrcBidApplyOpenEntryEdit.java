/*
 * When a new record is created, fills in winner and bidder counts that are still zero from the
 * owning project's rule component, and registers the parent view in SrcAppCache under this page's
 * id. The project is found through the parent bill's project number. The rule entity and bidder
 * field depend on whether the project's sourcing type is VIE.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcAppCache;
import kd.scm.src.common.util.SrcBidChangeUtil;

public class SrcBidApplyOpenEntryEdit extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView parentView = SrcBidChangeUtil.getParentView(this.getView());
        if (parentView == null) {
            return;
        }

        // The parent view is cached under "src_winnumchg", keyed by this page's page id.
        SrcAppCache.put("src_winnumchg", this.getView().getPageId(), parentView);

        DynamicObject dataEntity = parentView.getModel().getDataEntity();

        int winer = this.getModel().getDataEntity().getInt("winerqty");
        int biderqty = this.getModel().getDataEntity().getInt("biderqty");

        String project = dataEntity.getString("project.billno");

        // If either count is zero, both are overwritten. Example: winerqty 3 and biderqty 0 both
        // get replaced by the rule values.
        if (winer == 0 || biderqty == 0) { // 如果没值，赋初始值
            // 添加默认值
            // 查询项目上面的数据
            DynamicObject srcProject = QueryServiceHelper.queryOne("src_project",
                    "id,billno,sourcetype.number,managetype", new QFilter[] { new QFilter("billno", "=", project) });

            // No project matching the bill number leaves the counts as they are.
            if (null == srcProject) {
                return;
            }

            String entityName = "src_project_rule";
            String fieldName = "biderqty";
            // VIE projects read "bidnumber" from src_vie_rule; all others read "biderqty" from
            // src_project_rule.
            if (srcProject.getString("sourcetype.number").equals(SourceTypeEnums.VIE.getValue())) {// 寻源方式为VIE时
                entityName = "src_vie_rule";
                fieldName = "bidnumber";
            }

            // 查询数据
            DynamicObject supObject = TemplateUtil.getComponentData(srcProject.getString("id"), entityName);
            // The winner count is read from "winerqty" under both rule types.
            int sup = supObject.getInt("winerqty");

            // 中标家数
            this.getModel().setValue("winerqty", sup);
            // Current and new fields start equal, so the page opens showing no change.
            this.getModel().setValue("newwinerqty", sup);
            // 参与投标家数
            int bidSup = supObject.getInt(fieldName);
            this.getModel().setValue("biderqty", bidSup);
            this.getModel().setValue("newbiderqty", bidSup);
        }
    }
}
