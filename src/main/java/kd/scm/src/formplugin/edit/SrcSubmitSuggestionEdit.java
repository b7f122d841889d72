/*
 * A judge uses this form plugin to review their own scoring results for each scoring dimension of
 * a project and to submit a validity flag, an optional grade, a suggestion and an attachment for
 * each one. On new data it fills project and basetype, then createEntry builds one entry row per
 * dimension from the user's scorer detail rows and any saved suggestion records, both queried with
 * the filter from getQFilter. A basetype of "8" switches most entity names to the
 * expert-evaluation variants. After a successful submit it saves the suggestion records, uploads
 * the panel attachments, logs the action and closes; beforeClosed stops closing while a required
 * submission is still pending.
 */
package kd.scm.src.formplugin.edit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.pds.common.attach.AttachmentUtils;
import kd.scm.pds.common.bizop.PdsBizOperateLogUtils;
import kd.scm.pds.common.util.ComboEditUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcBidAssessUtils;

/**
 * 评委评标界面插件
 */
public class SrcSubmitSuggestionEdit extends AbstractFormPlugin implements UploadListener {

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // setDefaultValue must run first, because createEntry and setEnable both read project and
        // basetype back from the model.
        setDefaultValue();
        createEntry();
        setEnable();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Binds only the attachments that the current user created to the attachment panel.
        setBillAttachment();
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        //无评分任务直接关闭，不做其他提示
        if (!isExistsScoringTask()) {
            return;
        }
        if ("0".equals(PdsCommonUtils.object2String(getPageCache().get("operationsubmit"), // 未提交
                "0")) && SrcScoreHelper.isNeedSuggestion(getView(), getModel().getDataEntity().getLong("project.id"))) {
            getView().showTipNotification(ResManager.loadKDString("当前项目需要提交评审意见，请点“提交”按钮。", "SrcSubmitSuggestionEdit_3", "scm-src-formplugin", new Object[]{}));
            evt.setCancel(true);
        }
    }

    /**
     * 设置默认值
     */
    private void setDefaultValue() {
        // Sets nothing when PdsCommonUtils.isValidBillType rejects the parent view.
        IFormView parentView = getView().getParentView();
        if (!PdsCommonUtils.isValidBillType(parentView)) {
            return;
        }
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        String baseType = getBaseType(paramMap);
        Object project = paramMap.get("project");
        // A project passed in the custom params locks the project and basetype fields. Otherwise
        // the project is taken from the bidbillid of the parent's first score_entry row. If that
        // entry is empty, project stays null and getQFilter later returns null, so the entry stays
        // empty.
        if (null != project) {
            getView().setEnable(false, new String[]{"project", "basetype"});
        } else {
            DynamicObjectCollection rows = parentView.getModel().getEntryEntity("score_entry");
            if (rows.size() > 0) {
                project = rows.get(0).get("bidbillid");
            }
        }
        this.getModel().setValue("project", project);
        this.getModel().setValue("basetype", baseType);
    }

    private String getBaseType(Map<String, Object> paramMap) {
        // The codes are checked in the order 4, 7, 8 and the first match wins. A null or unmatched
        // parameter gives "1".
        Object baseTypeObj = paramMap.get("basetype");
        String baseType = null;
        if (PdsCommonUtils.isEqualOrContain(baseTypeObj, "4")) {
            baseType = "4";
        } else if (PdsCommonUtils.isEqualOrContain(baseTypeObj, "7")) {
            baseType = "7";
        } else if (PdsCommonUtils.isEqualOrContain(baseTypeObj, "8")) {
            baseType = "8";
        } else {
            baseType = "1";
        }
        return baseType;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        switch (propertyName) {
            case "project":
            // createEntry deletes every entryentity row before rebuilding, so edits not yet
            // submitted are lost when either field changes.
            case "basetype":
                createEntry();
                setEnable();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult result = args.getOperationResult();
        // Only a successful "submit" does anything here. The suggestions are saved before the
        // attachments, which are uploaded under the same bill id.
        if (null != result && result.isSuccess()) {
            if ("submit".equals(args.getOperateKey())) { // 提交
                submitSuggestion();
                commitBillAttachment();
                recordBizOpLog(); // 记录业务操作日志
                // The flag must be set before close(), because closing fires beforeClosed, which
                // would otherwise block the close again.
                getPageCache().put("operationsubmit", "1");
                PdsCommonUtils.refreshParentView(getView()); // 刷新父页面
                getView().close();
            }
        }
    }

    /**
     * 提交评审意见
     */
    private void submitSuggestion() {
        QFilter qfilters = getQFilter();//构建过滤条件
        // A null filter means no project is set, so nothing is saved.
        if (null == qfilters) {
            return;
        }
        boolean isEvaluate = isEvaluate();//是否专家评价
        String entityName = isEvaluate ? "src_evaluateopinionf7" : "src_scoresuggestionf7";
        //根据评分任务维度获取对应得所有评委得评分明细分有组
        Map<Long, List<DynamicObject>> scorerMap = getScorerMap(qfilters);
        Map<Long, DynamicObject> suggestionMap = getSuggestionMap(qfilters);
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        List<DynamicObject> suggestionList = new ArrayList<>(rows.size());
        List<DynamicObject> newSuggestionList = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            long billId = row.getLong("billid.id");
            // Each entry row is matched to a saved suggestion by its dimension id. If none exists,
            // a new record is created, and its scorer and agent are copied from the first scorer
            // detail row of that dimension.
            DynamicObject suggestionObj = suggestionMap.get(billId);
            List<DynamicObject> scorerList = scorerMap.get(billId);
            if (null == suggestionObj) {
                suggestionObj = BusinessDataServiceHelper.newDynamicObject(entityName);
                suggestionObj.set("scorer", scorerList.get(0).getLong("scorer.id"));
                suggestionObj.set("agent", scorerList.get(0).getLong("agent.id"));
                suggestionObj.set("billid", billId);
                newSuggestionList.add(suggestionObj);
            } else {
                suggestionList.add(suggestionObj);
            }
            // Both new and existing records are overwritten with the row's current values. The
            // grade is written only in expert-evaluation mode.
            suggestionObj.set("scorerscore", row.get("scorerscore"));
            suggestionObj.set("isvalid", row.get("isvalid"));
            if (isEvaluate) {//专家评价需要评级
                suggestionObj.set("grade", row.get("grade"));
            }
            suggestionObj.set("suggestion", row.get("suggestion"));
            suggestionObj.set("attachment", row.get("attachment"));
        }
        // Existing records and new records are saved in two separate calls.
        PdsCommonUtils.saveDynamicObjects(suggestionList);
        PdsCommonUtils.saveDynamicObjects(newSuggestionList);
    }

    /**
     * 创建分录
     */
    private void createEntry() {
        AbstractFormDataModel model = (AbstractFormDataModel) getView().getModel();
        // The entry is cleared first so that this method can be called again after project or
        // basetype changes. When the filter is null the entry is left empty.
        model.deleteEntryData("entryentity");
        QFilter qfilters = getQFilter();
        if (null == qfilters) {
            return;
        }
        Map<Long, List<DynamicObject>> scorerMap = getScorerMap(qfilters);
        Map<Long, DynamicObject> suggestionMap = getSuggestionMap(qfilters);
        boolean isEvaluate = isEvaluate();//是否专家评价
        TableValueSetter ts = new TableValueSetter();
        int index = 0;
        // scorerMap comes from groupingBy on a HashMap, so the row order follows hash order of the
        // dimension ids, not the query order.
        for (Map.Entry<Long, List<DynamicObject>> entry : scorerMap.entrySet()) {
            // For example, two detail rows scoring 30 and 25.5 give 55.5.
            BigDecimal scorerScore = getSumScore(entry);
            // The minimum is read from the first detail row. All rows in a group share the same
            // billid, so they share its minvalue.
            BigDecimal minScore = entry.getValue().get(0).getBigDecimal("billid.minvalue");
            ts.set("billid", entry.getKey(), index);//评分维度
            ts.set("scorerscore", scorerScore, index);
            DynamicObject suggestionObj = suggestionMap.get(entry.getKey());
            if (null != suggestionObj) {
                ts.set("isvalid", suggestionObj.get("isvalid"), index);//得分是否有效
                ts.set("suggestion", suggestionObj.get("suggestion"), index);//评审意见
                ts.set("attachment", suggestionObj.get("attachment"), index);//附件
            }
            // isvalid counts as "0" when there is no saved suggestion or its flag is empty, and
            // only then is a default derived. A sum at or above the minimum gives "1"; for
            // example, a sum of 55.5 against a minimum of 60 gives "2". A saved flag of "1" or "2"
            // is kept.
            String isValid = PdsCommonUtils.object2String(ts.get("isvalid", index), "0");
            if ("0".equals(isValid)) { //第一次默认分数是否有效（最低分）
                if (scorerScore.compareTo(minScore) >= 0) {
                    ts.set("isvalid", "1", index);
                } else {
                    ts.set("isvalid", "2", index);
                }
            }
            // The grade is shown only in expert-evaluation mode and only when a saved suggestion
            // exists.
            if (isEvaluate && null != suggestionObj) {//专家评价需要评级
                ts.set("grade", suggestionObj.get("grade.id"), index);
            }
            index++;
        }
        // All rows are created in one batch from the values collected in ts.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    /**
     * 设置相关控件的可用
     */
    private void setEnable() {
        // Row index -1 is passed for every column. When there is no scoring task, the submit
        // button is hidden and the editable columns are locked.
        if (!isExistsScoringTask()) {//没有评分任务
            getView().setVisible(false, new String[]{"submit"});
            getView().setEnable(false, -1, new String[]{"isvalid"});
            getView().setEnable(false, -1, new String[]{"grade"});
            getView().setEnable(false, -1, new String[]{"suggestion"});
            getView().setEnable(false, -1, new String[]{"attachment"});
        } else {
            getView().setVisible(true, new String[]{"submit"});
            getView().setEnable(true, -1, new String[]{"isvalid"});
            getView().setEnable(true, -1, new String[]{"grade"});
            getView().setEnable(true, -1, new String[]{"suggestion"});
            getView().setEnable(true, -1, new String[]{"attachment"});
        }
    }

    /**
     * 获取评审任务过滤条件
     */
    private QFilter getScoringTaskFilter() {
        // A missing project gives 0, and then there is no filter.
        long projectId = PdsCommonUtils.object2Long(getModel().getValue("project_id"));
        if (projectId == 0) {
            return null;
        }
        // Matches a record whose id equals the project id and whose billstatus is "A".
        QFilter qfilters = new QFilter("id", QCP.equals, projectId);
        qfilters.and("billstatus", QCP.equals, "A");
        return qfilters;
    }

    /**
     * 是否存在评审任务
     */
    private boolean isExistsScoringTask() {
        QFilter qfilters = getScoringTaskFilter();
        // Without a project there is never a scoring task.
        if (qfilters == null) {//没有项目id
            return false;
        }
        String entityName = null;
        // The entity checked is taken from the grandparent view. When there is no grandparent, or
        // it is a list, the app home, the message center or the form designer, the entity is
        // chosen by basetype instead.
        IFormView parentView = getView().getParentView();
        if (null != parentView) {
            IFormView pparentView = parentView.getParentView();
            if (null != pparentView) {
                entityName = pparentView.getEntityId();
            }
        }
        if (null == entityName || Objects.equals(entityName, "bos_list") || Objects.equals(entityName, "src_apphome")
                || Objects.equals(entityName, "wf_msg_center") || Objects.equals(entityName, "ide_formdesigner")) {
            String baseType = PdsCommonUtils.object2String(getModel().getValue("basetype"), "1");
            switch (baseType) {
                case "4":
                    entityName = "src_aptitudeaudit"; // 资格审查
                    break;
                case "7":
                    entityName = "src_aptitudeaudit2"; // 资格审查
                    break;
                case "8":
                    entityName = "src_expertevaluate"; // 评审阶段专家评价
                    break;
                default:
                    entityName = "src_scorertask";
                    break;
            }
        }
        // Returns whether at least one record of the chosen entity matches the project id and
        // billstatus "A".
        return QueryServiceHelper.exists(entityName, qfilters.toArray());
    }

    /**
     * 计算评分明细中的总分
     */
    private BigDecimal getSumScore(Map.Entry<Long, List<DynamicObject>> entry) {
        // Adds scorerscore across every detail row in the group, starting from zero.
        BigDecimal sumScore = BigDecimal.ZERO;
        for (DynamicObject obj : entry.getValue()) {
            sumScore = sumScore.add(obj.getBigDecimal("scorerscore"));
        }
        return sumScore;
    }

    /**
     * 获取评委评分明细
     */
    private Map<Long, List<DynamicObject>> getScorerMap(QFilter qfilters) {
        // In expert-evaluation mode the detail rows come from the evaluation task entity;
        // otherwise they come from the score task entity.
        String entityName = isEvaluate() ? "src_evaluatetask_scorerf7" : "src_scoretask_scorerf7";
        Map<Long, List<DynamicObject>> scorerMap = new HashMap<>();
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName,
                "billid.id,billid.minvalue,scorerscore,scorer.id,agent.id", qfilters.toArray());
        // An empty result leaves an empty map, so createEntry builds no rows.
        if (rows.size() > 0) {//根据评分维度分组
            scorerMap = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("billid.id")));
        }
        return scorerMap;
    }

    /**
     * 获取评分意见
     */
    private Map<Long, DynamicObject> getSuggestionMap(QFilter qfilters) {
        String entityName = isEvaluate() ? "src_evaluateopinionf7" : "src_scoresuggestionf7";
        Map<Long, DynamicObject> suggestionMap = new HashMap<>();
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);//获取业务单据字段
        DynamicObject[] rows = BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        if (rows.length > 0) {//根据评分维度分组
            // If one dimension has several suggestion records, only the first loaded one is kept.
            suggestionMap = Arrays.asList(rows).stream().collect(Collectors.groupingBy(e -> e.getLong("billid.id"),
                    Collectors.collectingAndThen(Collectors.toList(), value -> {
                        return value.get(0);
                    })));
        }
        return suggestionMap;
    }

    /**
     * 获取过滤条件
     */
    private QFilter getQFilter() {
        AbstractFormDataModel model = (AbstractFormDataModel) getView().getModel();
        Object project = model.getValue("project");
        // A blank basetype is treated as "1", which is ordinary bid evaluation.
        Object baseType = PdsCommonUtils.object2String(model.getValue("basetype"), "1");
        if (project == null) {
            return null;
        }
        Set<Long> scoreTaskIds = null;
        if (null != PdsCommonUtils.getCustomParamValue(getView(), "scoretask")) {
            scoreTaskIds = PdsCommonUtils.object2Set(PdsCommonUtils.getCustomParamValue(getView(), "scoretask"));
        }
        // The base filter matches the project, excludes dimensions whose bizstatus is "E", and
        // keeps only rows where the current user is the scorer or the agent.
        QFilter qfilters = new QFilter("billid.project", QCP.equals, ((DynamicObject) project).getLong("id"));
        qfilters.and("billid.bizstatus", QCP.not_equals, "E");// 过滤已废标的项目
        qfilters.and(
                new QFilter("scorer", QCP.equals, RequestContext.get().getCurrUserId())
                        .or("agent", QCP.equals, RequestContext.get().getCurrUserId()));
        // "7" keeps only re-qualification dimensions. "4" keeps qualification dimensions that are
        // not re-qualification. "8" adds no qualification condition. Any other value keeps neither
        // kind.
        if (baseType.equals("7")) { // 重新资格审查报名
            qfilters.and("billid.isaptitude2", QCP.equals, "1");
        } else if (baseType.equals("4")) { // 资格审查
            qfilters.and("billid.isaptitude", QCP.equals, "1");
            qfilters.and("billid.isaptitude2", QCP.equals, "0");
        } else if (!baseType.equals("8")) { // 评标
            qfilters.and("billid.isaptitude", QCP.equals, "0");
            qfilters.and("billid.isaptitude2", QCP.equals, "0");
            // 过滤非业务评标的项目的商务、技术指标
            if (SrcBidAssessUtils.isNeedExcludeBizIndex(getModel().getDataEntity().getDynamicObject("project"))) {
                qfilters.and("billid.indextype.basetype", QCP.not_equals, "2");
            }
        }
        // The optional "scoretask" custom parameter narrows the filter to those dimension ids. A
        // missing or empty set adds no condition.
        if (null != scoreTaskIds && scoreTaskIds.size() > 0) {
            qfilters.and("billid", QCP.in, scoreTaskIds);
        }
        return qfilters;
    }

    /**
     * 设置单据附件
     */
    private void setBillAttachment() {
        String entityName = isEvaluate() ? "src_evaluateopinion" : "src_scoresuggestion";
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(entityName,
                SrcScoreHelper.getBillId(getView()), "attachmentpanel", false);
        if (null == attachments || attachments.size() == 0) {
            return;
        }
        List<Map<String, Object>> allAttachments = new ArrayList<>(attachments.size());//当前操作人得附件
        // Attachments are matched by comparing the creator field with the current user's name, not
        // the user id.
        for (Map<String, Object> attachment : attachments) {
            String creator = PdsCommonUtils.object2String(attachment.get("creator"), "");
            if (creator.equals(RequestContext.get().getUserName())) {
                allAttachments.add(attachment);
            }
        }
        // The panel is bound only when at least one attachment belongs to the current user.
        if (null != allAttachments && allAttachments.size() > 0) {
            AttachmentPanel attachmentPanel = getView().getControl("attachmentpanel");
            attachmentPanel.bindData(allAttachments);
        }
    }

    /**
     * 单据上传附件提交
     */
    protected void commitBillAttachment() {
        String entityName = isEvaluate() ? "src_evaluateopinion" : "src_scoresuggestion";
        AttachmentPanel attachmentPanel = getView().getControl("attachmentpanel");
        List<Map<String, Object>> attachments = attachmentPanel.getAttachmentData();
        if (null == attachments || attachments.size() == 0) {
            return;
        }
        // Temporary uploads are converted before being stored under the bill id that
        // SrcScoreHelper.getBillId returns.
        AttachmentUtils.convertTempAttachments(attachments);
        AttachmentServiceHelper.upload(entityName, SrcScoreHelper.getBillId(getView()), "attachmentpanel",
                attachments);
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        String entityName = isEvaluate() ? "src_evaluateopinion" : "src_scoresuggestion";
        List<String> fileNames = new ArrayList<>(8);
        // Each removed item is a map whose "name" entry gives the file name.
        for (Object url : evt.getUrls()) {
            fileNames.add((String) ((Map) url).get("name"));
        }
        // Deletes the bos_attachment records for this bill, panel and bill type whose names are
        // among the removed ones. Matching is by file name only.
        QFilter qfilters = new QFilter("finterid", QCP.equals, SrcScoreHelper.getBillId(getView())); //单据ID
        qfilters.and("fattachmentpanel", QCP.equals, "attachmentpanel"); //附件面板标识
        qfilters.and("fbilltype", QCP.equals, entityName); //单据标识
        qfilters.and("fattachmentname", QCP.in, fileNames); //附件名称
        DeleteServiceHelper.delete("bos_attachment", qfilters.toArray());
    }

    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
        // Registering here is what lets afterRemove receive removals from the panel.
        attachmentPanel.addUploadListener(this);
    }

    /**
     * 记录业务操作日志
     */
    public void recordBizOpLog() {
        Map<String, Object> paramMap = new HashMap<>(16);
        // The project id is used as both the project and the bill id of the log entry, and the
        // basetype code is used as the operation key.
        long projectId = getModel().getDataEntity().getLong("project.id");
        paramMap.put("project", projectId);
        paramMap.put("billid", projectId);
        paramMap.put("entitykey", getView().getEntityId());
        String basetType = getModel().getDataEntity().getString("basetype");
        paramMap.put("opkey", basetType);
        // The operation type is built as "提交" plus the combo text returned for the basetype value
        // plus "意见".
        String opName = ComboEditUtils.getComboKeyByValue(getModel().getDataEntity(), "basetype", basetType);
        StringBuilder sb = new StringBuilder(
                ResManager.loadKDString("提交", "SrcSubmitSuggestionEdit_0", "scm-src-formplugin", new Object[]{}));
        sb.append(opName)
                .append(
                        ResManager.loadKDString("意见", "SrcSubmitSuggestionEdit_1", "scm-src-formplugin", new Object[]{}));
        paramMap.put("optype", sb.toString());
        String description = ResManager.loadKDString("评委提交评标/资审意见。", "SrcSubmitSuggestionEdit_2", "scm-src-formplugin",
                new Object[]{});
        paramMap.put("reason", description);
        PdsBizOperateLogUtils.recordBizOpLog(paramMap);
    }

    /**
     * 是否专家评价
     *
     * @return true:是
     */
    public boolean isEvaluate() {
        // basetype "8" means expert evaluation, which switches entity names and enables grading.
        return "8".equals(getModel().getDataEntity().getString("basetype"));
    }
}
