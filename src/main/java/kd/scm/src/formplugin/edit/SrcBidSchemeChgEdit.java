/*
 * Fills the entry grid of a scheme-indicator change form from the project's component
 * configuration, and filters the F7 lookups on its rows. It works only under a parent change bill,
 * whose "project" and "template" values pick the source: template number SYS099, SYS100 or SYS101
 * selects one of three configuration entities. createEntryEntity runs on new data, and again at
 * bind time whenever the "schtemplate" value it stored differs from the parent's current template
 * number, so the rows follow a template switch. The class registers itself as the before-F7
 * listener for the index type, new scheme and new scorer fields.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.util.SrcBidChangeUtil;
import kd.scm.src.common.util.SrcSchemeChgUtils;

/**
 * 说明：资格审查、开标评标方案指标变更
 */
public class SrcBidSchemeChgEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 创建新增数据包
        createEntryEntity();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取变更单父界面
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (null == parentView) {
            return;
        }
        // Compares the parent's current template number with the one saved in "schtemplate" when
        // the rows were last built; a mismatch reruns createEntryEntity.
        Object templateObj = getView().getParentView().getModel().getValue("template");
        String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
        String schtemplateNumber = this.getModel().getDataEntity().getString("schtemplate");
        if (!templateNumber.equals(schtemplateNumber)) {
            createEntryEntity();
        }
    }

    /*
     * 创建新增数据包
     */
    private void createEntryEntity() {
        // 获取变更单父界面
        IFormView parentView = SrcBidChangeUtil.getParentView(getView());
        if (null == parentView) {
            return;
        }
        DynamicObject projectObj = parentView.getModel().getDataEntity().getDynamicObject("project");
        // Without a project there is no configuration to read, so the grid is left untouched.
        if (null == projectObj) {
            return;
        }
        DynamicObject schemeConfigObj = null;
        Object templateObj = parentView.getModel().getValue("template");
        String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
        // 记录当前单据模板编号
        this.getModel().setValue("schtemplate", templateNumber);
        // Maps the template number to a configuration entity: SYS099 and SYS100 map to the two
        // aptitude configurations and SYS101 maps to the bid-open configuration; any other number
        // leaves config null.
        String config = null;
        if ("SYS099".equals(templateNumber)) {
            config = "src_aptitudeconfig";
        }
        if ("SYS100".equals(templateNumber)) {
            config = "src_aptitudeconfig2";
        }
        if ("SYS101".equals(templateNumber)) {
            config = "src_bidopen_config";
        }
        // 从组件方案取得评价方案数据包
        schemeConfigObj = TemplateUtil.getComponentData(String.valueOf(projectObj.getLong("id")), config);
        // When the project has no component data for that configuration, the method returns before
        // the grid is cleared, so the existing rows stay.
        if (null == schemeConfigObj) {
            return;
        }
        String isBizScore = null;
        // The "isbizscore" flag is read only for the SYS101 template; for the other templates it
        // stays null and no row is filtered out.
        if ("SYS101".equals(templateNumber)) {
            isBizScore = schemeConfigObj.getString("isbizscore");
        }

        DynamicObjectCollection entryentity = schemeConfigObj.getDynamicObjectCollection("entryentity");
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Existing rows are deleted first, so the rebuild replaces the grid rather than appending
        // to it.
        model.deleteEntryData("entryentity");
        // 批量填充
        int i = 0;
        TableValueSetter ts = new TableValueSetter();
        for (DynamicObject entry : entryentity) {
            Object entrystatus = entry.get("entrystatus"); // 评标状态
            Object indexType = entry.get("indextype.number"); // 指标类型

            // A source row is skipped only when its "entrystatus" is B, "isbizscore" is the string
            // "false" and its index type number is SYS002; every other row is kept.
            boolean flag = true;
            if ("B".equals(entrystatus) && Objects.nonNull(isBizScore) && "false".equals(isBizScore)) {
                flag = !"SYS002".equals(indexType);
            }

            if (flag) {
                ts.set("package", entry.get("package.id"), i);
                ts.set("indextype", entry.get("indextype.id"), i);
                ts.set("weight", entry.get("weight"), i);
                ts.set("scheme", entry.get("scheme.id"), i);
                // srcentryid keeps the id of the configuration row that each new row was built
                // from.
                ts.set("srcentryid", entry.get("id"), i);

                ts.set("scorer", PdsCommonUtils.cloneCols(entry, "scorer"), i);

                // i counts kept rows only, so row indexes and seq stay contiguous: with three
                // source rows where the second is skipped, the kept rows land at indexes 0 and 1
                // with seq 1 and 2.
                ts.set("seq", i + 1, i);
                i++;
            }
        }
        // All kept rows are created in one batch call after the loop.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    @Override
    public void registerListener(EventObject e) {
        // Each control is looked up by key and hooked only when present, so a layout that lacks
        // one of the three fields does not fail here.
        BasedataEdit indexType = (BasedataEdit) this.getView().getControl("indextype");
        if (null != indexType) {
            indexType.addBeforeF7SelectListener(this);
        }

        BasedataEdit newScheme = (BasedataEdit) this.getView().getControl("newscheme");
        if (null != newScheme) {
            newScheme.addBeforeF7SelectListener(this);
        }

        BasedataEdit scorer = (BasedataEdit) this.getView().getControl("newscorer");
        if (scorer != null) {
            scorer.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Uses the direct parent view, and returns with the lookup unfiltered when there is no
        // parent or when the parent bill has no project.
        IFormView parentView = this.getView().getParentView();
        if (null == parentView) {
            return;
        }
        String key = evt.getProperty().getName();

        // 获取当前的行号
        int currIndex = getModel().getEntryCurrentRowIndex("entryentity");

        DynamicObject chgObj = parentView.getModel().getDataEntity();
        DynamicObject project = chgObj.getDynamicObject("project");
        if (null == project) {
            return;
        }

        switch (key) {
            // 专家
            case "newscorer":
                // The scorer filter is applied only when inviteExpertType returns a type. Its key
                // is built as "src_scorertask_" plus that type plus "_filter", "ismustinput" is
                // passed as true, and the project comes from this form's own "projectf7" value.
                String expertType = ExpertFilterUtils.inviteExpertType();
                if (null != expertType) {
                    Map<String, Object> paramMap2 = new HashMap<>(1);
                    paramMap2.put("ismustinput", true);
                    ExpertFilterUtils.setExpertF7Filter(evt, this.getModel().getDataEntity().getDynamicObject("projectf7"),
                            new StringBuilder().append("src_scorertask_").append(expertType).append('_').append("filter").toString(), paramMap2);
                }
                break;
            case "newscheme":
                Map<String, Object> paramMap = new HashMap<String, Object>(1);
                Object templateObj = parentView.getModel().getValue("template");
                String templateNumber = SrcSchemeChgUtils.getTemplateNumber(templateObj);
                String config = null;
                String schemeType = null;
                // Scheme type "2" goes with the two aptitude configurations and "1" goes with
                // bid-open; for other template numbers both schemeType and config stay null.
                if ("SYS099".equals(templateNumber)) {
                    schemeType = "2";
                    config = "src_aptitudeconfig";
                }
                if ("SYS100".equals(templateNumber)) {
                    schemeType = "2";
                    config = "src_aptitudeconfig2";
                }
                if ("SYS101".equals(templateNumber)) {
                    schemeType = "1";
                    config = "src_bidopen_config";
                    // 获取评标配置方案
                    DynamicObject bidopenConfigObj = TemplateUtil.getComponentData(String.valueOf(project.getLong("id")),
                            "src_bidopen_config");
                    // Score type and score method from the project's bid-open configuration are
                    // added to the filter parameters only when that configuration exists.
                    if (null != bidopenConfigObj) {
                        // 获取评标配置方法分数类型
                        paramMap.put("scoretype", bidopenConfigObj.getString("scoretype"));
                        // 获取评标配置方案的评标方式
                        paramMap.put("scoremethod", bidopenConfigObj.getString("scoremethod"));
                    }
                }
                // The current row's index type id goes into the parameters passed to
                // SchemeFilterUtils along with the scheme type.
                long indexTypeId = getModel().getEntryRowEntity("entryentity", currIndex).getLong("indextype.id");
                paramMap.put("indextypeid", indexTypeId);

                long schemeId = getModel().getEntryRowEntity("entryentity", currIndex).getLong("scheme.id");
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                // Excluding the current row's scheme id means the list offers only schemes other
                // than the one the row already has.
                QFilter qFilter = new QFilter("id", "not in", schemeId);
                showParameter.getListFilterParameter().setFilter(qFilter);

                // 设置当前方案类型
                paramMap.put("schemetype", schemeType);
                // 变更界面，新的方案过滤
                SchemeFilterUtils.setSchemeF7Filter(evt, project, config, paramMap);
                break;
            default:
                break;
        }
    }
}
