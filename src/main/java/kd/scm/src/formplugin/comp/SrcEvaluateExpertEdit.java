/*
 * Builds the list of experts to be evaluated for a parent supplier-evaluation bill. While binding
 * it caches the parent view and sets a default expert filter scheme, and the scheme picker is
 * filtered by the parent bill. The "selectexpert" operation validates the parent's project or
 * period fields and the scheme, then replaces the entry with one row per expert the scheme
 * returns. Rows already pushed for evaluation cannot be deleted.
 */
package kd.scm.src.formplugin.comp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.enums.EvaluatePeriodEnums;
import kd.scm.pds.common.expertfilter.expertfilter.ExpertFilterUtils;
import kd.scm.pds.common.extfilter.SchemeFilterUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.util.SrcAppCache;

/**
 * 供应商评价对应的推荐专家插件，提供过滤方案并根据过滤方案生成评价专家分录
 */
public class SrcEvaluateExpertEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }

        SrcAppCache.put(getView().getEntityId(), getView().getPageId(), parentView);
        // The default scheme is set only after a parent is confirmed, because setDefaultScheme
        // reads the parent's data entity.
        setDefaultScheme();
    }

    public void setDefaultScheme() {
        // 设置专家过滤方案默认值
        if (null == getModel().getValue("scheme")) {
            DynamicObject billObj = getView().getParentView().getModel().getDataEntity();
            SchemeFilterUtils.setSchemeDefaultValue(getView(), billObj, "src_expert_scheme",
                    "scheme", null);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (!PdsCommonUtils.isValidBillType(getView().getParentView())) {
            return;
        }

        String objectName = evt.getProperty().getName();

        switch (objectName) {
            case "scheme":
                DynamicObject billObj = getView().getParentView().getModel().getDataEntity();
                SchemeFilterUtils.setSchemeF7Filter(evt, billObj, "src_expert_scheme", null);
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        String key = ((AbstractOperate) args.getSource()).getOperateKey();

        switch (key) {
        case "selectexpert":
            createExpertEntry();
            break;
        }
    }

    /**
     * 检验数据，数据校验通过的前提：
     * 项目必填或者考评期间从、至两项必填
     * <p>
     * 专家过滤方案必填
     */
    public boolean verifyData() {
        // 检验项目信息
        DynamicObject billObj = getView().getParentView().getModel().getDataEntity();
        // A period equal to the PROJECT id requires a project; any other period requires both
        // datefrom and dateto. Checks stop at the first missing field, and the scheme is checked
        // last.
        if (EvaluatePeriodEnums.PROJECT.getId() == billObj.getLong("period.id")) {
            // 项目
            if (null == billObj.get("project")) {
                getView().showTipNotification(ResManager.loadKDString("寻源项目 不能为空。", "SrcEvaluateExpertEdit_0",
                        "scm-src-formplugin", new Object[0]));
                return false;
            }
        } else {
            // 考评
            if (null == billObj.get("datefrom")) {
                getView().showTipNotification(ResManager.loadKDString("考评期间从 不能为空。", "SrcEvaluateExpertEdit_1",
                        "scm-src-formplugin", new Object[0]));
                return false;
            }
            if (null == billObj.get("dateto")) {
                getView().showTipNotification(ResManager.loadKDString("考评期间至 不能为空。", "SrcEvaluateExpertEdit_2",
                        "scm-src-formplugin", new Object[0]));
                return false;
            }
        }

        // 校验专家方案
        DynamicObject schemeObj = getModel().getDataEntity().getDynamicObject("scheme");
        if (null == schemeObj) {
            getView().showTipNotification(ResManager.loadKDString("待考评专家过滤方案 不能为空。", "SrcEvaluateExpertEdit_3",
                    "scm-src-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 选择专家
     * <p>
     * 清空分录后按方案重新生成
     */
    public void createExpertEntry() {
        if (!verifyData()) {
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        Map<String, Object> paramMap = new HashMap<>(1);
        // The scheme number is passed both as an argument and in the parameter map under "number".
        paramMap.put("number", getView().getModel().getDataEntity().getString("scheme.number"));

        List<Long> expertIds = ExpertFilterUtils.getAllExpertIds(getView().getParentView().getModel().getDataEntity(),
                getModel().getDataEntity().getString("scheme.number"), paramMap);

        // With a null or empty result the existing rows are kept and the tip names the scheme.
        if (null == expertIds || expertIds.size() == 0) {
            this.getView().showTipNotification(String.format(
                    ResManager.loadKDString("无符合条件的记录，请检查：%1$s。", "SrcEvaluateExpertEdit_4", "scm-src-formplugin", new Object[0]),
                    getModel().getDataEntity().getString("scheme.name")));
            return;
        }

        // Old rows are deleted only once experts are found; rows are then batch-created inside
        // beginInit/endInit, one per expert, e.g. three ids give rows 0 to 2 with each expert id
        // set on the supplier field.
        model.deleteEntryData("entryentity");
        model.beginInit();
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        for (long expertId : expertIds) {
            ts.set("supplier", expertId, index);
            index++;
        }
        model.batchCreateNewEntryRow("entryentity", ts);
        model.endInit();
        // The view is refreshed explicitly so the rebuilt entry appears on screen.
        getView().updateView("entryentity");

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Unlike the other pickers, this control is not null-checked, so the scheme field must be
        // on the layout.
        BasedataEdit schemeEdit = getControl("scheme");
        schemeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs evt) {
        super.beforeDeleteRow(evt);
        if (StringUtils.equals("entryentity", evt.getEntryProp().getName())) {
            // Any selected row with isevaluatepush true cancels the whole deletion, even when
            // other selected rows are unpushed.
            for (int index : evt.getRowIndexs()) {
                boolean isEvaluatePush = PdsCommonUtils
                        .object2Boolean(getModel().getValue("isevaluatepush", index));

                if (isEvaluatePush) {
                    this.getView().showMessage(ResManager.loadKDString("只有未下达的分录才能被删除。", "SrcEvaluateExpertEdit_5",
                            "scm-src-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }

            }
        }
    }
}
