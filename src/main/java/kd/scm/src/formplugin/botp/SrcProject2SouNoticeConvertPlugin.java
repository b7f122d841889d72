/*
 * During field mapping from a sourcing project into supplier notices, reloads each notice's source
 * bill and renders the template chosen on the notice against it through a template-plugin factory.
 * It then writes the rendered content, plus the source bill number and id, onto the notice. The
 * source bill type is read once from the first notice and used to load the source of every notice.
 */
package kd.scm.src.formplugin.botp;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.noticetpl.IPdsNoticeInterface;
import kd.scm.pds.common.noticetpl.PdsNoticeTplContext;
import kd.scm.pds.common.noticetpl.PdsNoticeTplFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 寻源项目下推供应商通知单 插件
 */
public class SrcProject2SouNoticeConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        afterFieldMappByTemplate(e);
    }

    /**
     * 根据供应商通知单模板解析通知内容 
     */
    private void afterFieldMappByTemplate(AfterFieldMappingEventArgs e) {
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        ExtendedDataEntity[] entityRows = entitySet.FindByEntityKey("sou_notice");
        // Nothing happens when there are no sou_notice targets or when the first one has a blank
        // source bill type.
        if (entityRows.length > 0) {
            String srcType = (String) entityRows[0].getValue("srcbilltype");
            if (StringUtils.isBlank(srcType)) {
                return;
            }
            for (ExtendedDataEntity entityRow : entityRows) {
                // 通知单单据
                DynamicObject targetRow = entityRow.getDataEntity();
                // 项目单据
                List<DynamicObject> dynamicObjectList = (List<DynamicObject>) entityRow.getValue("ConvertSource");
                if (CollectionUtils.isEmpty(dynamicObjectList)) {
                    return;
                }
                DynamicObject obj = dynamicObjectList.get(0);
                // The bill is loaded by id and type, so the template context receives the full
                // stored bill rather than the conversion's source row.
                DynamicObject srcBillObj = BusinessDataServiceHelper.loadSingle(obj.getLong("id"), srcType);
                // 模版单据
                DynamicObject noticeTpl = targetRow.getDynamicObject("noticetpl");
                // A notice with no template keeps its mapped content and gets no source number or
                // id set here.
                if (Objects.isNull(noticeTpl)) {
                    continue;
                }
                PdsNoticeTplContext noticeContext = new PdsNoticeTplContext(noticeTpl, srcBillObj);
                IPdsNoticeInterface pdsNoticePlugin = PdsNoticeTplFactory.getPdsNoticePluginInstance(noticeContext);
                String contents = pdsNoticePlugin.decorateContent(noticeContext);
                targetRow.set("content", contents);
                targetRow.set("srcbillno", srcBillObj.getString("billno"));
                targetRow.set("srcbillid", obj.getLong("id"));
            }
        }
    }

}
