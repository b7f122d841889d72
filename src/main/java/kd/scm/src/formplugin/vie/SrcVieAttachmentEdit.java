/*
 * Fills the attachment displays of a bid quote form. On new data it loads purchase-list rows that
 * carry supplier attachments into the entry grid. After binding it fills the attachment panel from
 * the quote bills. Both steps take the project id from the "billid" custom parameter and limit
 * data to the last negotiation turns that PdsVieHelper resolves.
 */
package kd.scm.src.formplugin.vie;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
<p>
 * 竞价报价附件插件类
 */
public class SrcVieAttachmentEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        // Entry data is loaded once, when the form creates new data, while the bill panel is
        // refreshed on every bind.
        setEntryAttachment();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setBillAttachment();
    }

    /**
     * 单据分录附件面板赋值
     */
    private void setEntryAttachment() {
        // 排除字段
        Set<String> excFields = new HashSet<>();
        // 获取采购清单过滤条件
        QFilter qfilter = getPurlistFilter();
        // 设置单据分录附件面板
        PdsVieHelper.loadVieEntryData(null, getView(), "src_purlistf7", qfilter, excFields, "entryentity");
    }

    /**
     * 设置报价单附件面板
     */
    private void setBillAttachment() {
        // 1.获取项目参数信息
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // 2.获取项目ID
        long projectId = PdsCommonUtils.object2Long(params.get("billid"));
        // 3.获取最后议价轮次
        String turns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(projectId));
        // 4.报价单过滤条件
        QFilter qfilter = new QFilter("project", "=", projectId);
        // Quote bills are matched on the project and the last negotiation turns only.
        qfilter.and("turns", "=", turns);
        // 5.加载单据附件面板信息
        AttachmentUtils.setQuoteBillAttachment(this.getView(), qfilter, "attachmentpanel", "attachmentpanel");
    }

    /**
     * Repeats the billid and last-turns lookup done in setBillAttachment.
     */
    private QFilter getPurlistFilter() {
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        long projectId = PdsCommonUtils.object2Long(params.get("billid"));
        String turns = PdsVieHelper.getLastNegTurns(PdsVieHelper.getLastNegTurnsObj(projectId));
        QFilter qfilter = new QFilter("project", "=", projectId);
        qfilter.and("turns", "=", turns);
        // Keeps only billtype "2" rows that have at least one supplier attachment id.
        qfilter.and("billtype", "=", "2");
        qfilter.and("purlistentry_supfj.fbasedataid", ">", 0L);
        return qfilter;
    }
}
