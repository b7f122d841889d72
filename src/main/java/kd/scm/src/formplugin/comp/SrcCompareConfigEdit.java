/*
 * Drives a comparison configuration form opened from a parent sourcing bill. Before binding, it
 * caches the parent view, hides the non-price fields for sell-off sourcing, fills in defaults and
 * either sets a fixed scheme or stores a serialized scheme filter in the page cache. The scheme
 * lookups read that cached string later, so beforeBindData must run before any lookup opens. One
 * listener serves four lookup fields. Whether topsupplier is required depends on negotiaterule,
 * and that rule is applied in three places: at binding, when negotiaterule changes, and at submit.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.pds.common.enums.SourceTypeEnums;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TemplateUtil;
import kd.scm.src.common.patternfilter.PatternFilterUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * @Description 要素配置表单编辑插件
 */
public class SrcCompareConfigEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 判断其他因素权重是否显示
        PdsCommonUtils.isEnableOthRatio(this.getView(), "ratio_oth");

        // afterBindData runs after beforeBindData, so the defaults written there are marked as
        // unchanged here and do not count as unsaved edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(final EventObject eventobject) {
        super.beforeBindData(eventobject);

        // 没有父页面或从列表打开时不处理
        final IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        // A list parent has no single bill to read sourcetype from, so no defaults or filters are
        // prepared.
        if ("bos_list".equals(parentView.getEntityId())) {
            return;
        }

        // Stores the parent view under this page's id so it can be looked up by page id.
        SrcAppCache.put("src_compare_config", getView().getPageId(), parentView);
        setRatioVisable();
        String sourceType = parentView.getModel().getDataEntity().getString("sourcetype.number");
        Set<String> sourceTypeSet = PdsCommonUtils.buildSet(new String[] { SourceTypeEnums.NEGOTIATE_SOLE.getValue(),
                SourceTypeEnums.NEGOTIATE_SOLE2.getValue() });
        // A blank source type or either sole-negotiation type gets a fixed scheme instead of a
        // filter, so no filter string is written for these cases.
        if (StringUtils.isBlank(sourceType) || sourceTypeSet.contains(sourceType)) {
            if (getModel().getValue("scheme") == null) {
                // Set only when empty, so a scheme that was already saved is kept.
                getModel().setValue("scheme", 899232366998897664L);
            }
        } else {
            QFilter qFilter = PatternFilterUtils.getSchemeFilter(getView());
            if (qFilter == null) {
                // beforeF7Select applies a filter only when the cached string is non-null, so a
                // null filter here leaves the scheme lookups unfiltered.
                getPageCache().put("query_qfilter", null);
            } else {
                // The page cache holds strings, so the filter is serialized here and rebuilt with
                // fromSerializedString when a lookup opens.
                getPageCache().put("query_qfilter", qFilter.toSerializedString());
            }
        }

        // This runs before negotiaterule gets its default. A blank rule and the default "3" both
        // leave topsupplier optional.
        setMustInput();

        String negotiaterule = getModel().getDataEntity(true).getString("negotiaterule");
        if (negotiaterule == null || negotiaterule.length() == 0) {
            getModel().setValue("negotiaterule", "3");
        }

        // getInt gives 0 for an empty value. For example, a new record reads 0 here and is set to
        // 1.
        int obj = getModel().getDataEntity(true).getInt("topsupplier");
        if (0 == obj) {
            getModel().setValue("topsupplier", 1);
        }

        PatternFilterUtils.setSchemeDefaultValue(getView());
    }

    /**
     * 寻源方式为SELL_OFF时，不维护非价格因素权重。
     */
    private void setRatioVisable() {
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        if ("bos_list".equals(parentView.getEntityId())) {
            return;
        }
        String sourceType = parentView.getModel().getDataEntity().getString("sourcetype.number");
        // A null source type skips the check. Only SELL_OFF hides the six controls.
        if (sourceType != null && SourceTypeEnums.SELL_OFF.getValue().equals(sourceType)) {
            getView().setVisible(Boolean.FALSE, // 把非价格因素隐藏掉
                    new String[] { "ratio_tec", "ratio_biz", "ratio_oth", "ratio_syn", "ruleassess", "solereason" });
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit schemeEdit = (BasedataEdit) this.getControl("scheme");
        // Each registered field calls beforeF7Select, which tells the fields apart by property
        // name.
        schemeEdit.addBeforeF7SelectListener(this);
        BasedataEdit pkgSchemeEdit = (BasedataEdit) this.getControl("pkgscheme");
        pkgSchemeEdit.addBeforeF7SelectListener(this);

        BasedataEdit packageEdit = (BasedataEdit) this.getControl("package");
        packageEdit.addBeforeF7SelectListener(this);

        // 注册谈判配置多方案过滤事件
        BasedataEdit negSchemeEdit = (BasedataEdit) getView().getControl("negscheme");
        negSchemeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        QFilter qFilter = null;
        String objectName = evt.getProperty().getName();
        switch (objectName) {
            case "scheme":
            case "pkgscheme":
                String queryFilter = getPageCache().get("query_qfilter");
                if (null != queryFilter) {
                    qFilter = QFilter.fromSerializedString(queryFilter);
                    showParameter.getListFilterParameter().setFilter(qFilter);
                    // Matches on matchfield come first, highest first, then priority ascending,
                    // then the most recently modified.
                    final String orderBy = "matchfield desc,priority,modifytime desc";
                    showParameter.getListFilterParameter().setOrderBy(orderBy); // 设置评分表排序规则
                }
                break;
            case "package": // 分包
                // Limits the package lookup to packages whose project id equals this form's
                // parentid, converted to a long.
                qFilter = new QFilter("project.id", "=", PdsCommonUtils.object2Long(getModel().getValue("parentid")));
                showParameter.getListFilterParameter().setFilter(qFilter);
                break;
            case "negscheme": // 谈判配置多方案
                // The negotiation scheme lookup is filtered by the project in projectf7, under the
                // src_negscheme_filter key.
                SchemeFilterUtils.setSchemeF7Filter(evt, getModel().getDataEntity().getDynamicObject("projectf7"), "src_negscheme_filter", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        String opKey = ((AbstractOperate) evt.getSource()).getOperateKey();
        String negotiaterule;
        DynamicObject data = getModel().getDataEntity(true);
        switch (opKey) {
            case "calculate":
                // Calculate first triggers a save of the form.
                getView().invokeOperation("save");
                break;
            case "submit":
                negotiaterule = data.getString("negotiaterule");
                // Mirrors setMustInput. For example, with rule "2" and topsupplier 0, a tip is
                // shown and the submit is cancelled. Any other rule submits without this check.
                if (StringUtils.equals("2", negotiaterule)) {
                    int obj = data.getInt("topsupplier");
                    if (0 == obj) {
                        getView().showTipNotification(ResManager.loadKDString("前几名供应商不允许为空。", "SrcCompareConfigEdit_0", "scm-src-formplugin", new Object[0]));
                        evt.setCancel(true);
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String propertyName = e.getProperty().getName();
        if (StringUtils.equals("negotiaterule", propertyName)) { // 谈判结果必录校验
            setMustInput();
        }
    }

    private void setMustInput() {
        DynamicObject data = getModel().getDataEntity(true);
        DecimalEdit control = (DecimalEdit) getView().getControl("topsupplier");
        String negotiaterule = data.getString("negotiaterule");

        // topsupplier is required only while the rule is "2". Every other value, blank included,
        // makes it optional.
        if (StringUtils.equals("2", negotiaterule)) {
            control.setMustInput(true);
        } else {
            control.setMustInput(false);
        }

        // 模板含开标配置组件时，隐藏人工评分和商务评分两个勾选框
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        // Reads the component keys from the parent's template entries. This step is skipped when
        // there is no parent view.
        List<String> compKey = TemplateUtil.getCompKeyListByTplEntry(parentView.getModel().getDataEntity(true), false);
        // When the template has the bid-opening configuration component, the manual-score and
        // business-score checkboxes have their field key cleared and are hidden.
        if (compKey.contains("src_bidopen_config")) {
            FieldEdit ismanualscore = (FieldEdit) getView().getControl("ismanualscore");
            ismanualscore.setFieldKey(null);
            ismanualscore.setVisible("visible", false);
            FieldEdit isbizscore = (FieldEdit) getView().getControl("isbizscore");
            isbizscore.setFieldKey(null);
            isbizscore.setVisible("visible", false);
        }
    }
}
