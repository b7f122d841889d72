/*
 * Runs a bid-scoring assistant form whose grid "score_entry" holds one score row per task line,
 * loaded and saved through SrcScoreFacade via a shared SrcScoreContext. On open it sets the
 * caption and tabs from the "basetype" parameter, then either opens a query form (whose close
 * reloads the grid) or loads the rows for the given project or task ids at once. Edits to
 * isfitted, value and note go through propertyChanged, and the isChanging flag stops values the
 * plugin writes itself from re-running the input control. Every toolbar operation is cancelled and
 * handled here instead, with confirm and close callbacks finishing auto-scoring and queries.
 */
package kd.scm.src.formplugin;

import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.ExtParameterUtils;
import kd.scm.pds.common.util.OpenFormUtils;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.bidopen.SrcBidOpenFacade;
import kd.scm.src.common.score.SrcScoreContext;
import kd.scm.src.common.score.SrcScoreFacade;
import kd.scm.src.common.score.SrcScoreHelper;
import kd.scm.src.common.util.SrcAptitudeUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 评标助手表单插件
 */
public class SrcScoreAssist extends AbstractFormPlugin {
    // 是否执行修改中标志
    private boolean isChanging = false;

    /**
     * The caption is set before the form opens, from the "basetype" custom parameter: "4" gives
     * the pre-qualification assistant caption, "7" the post-qualification one, and any other or
     * missing value keeps the default caption.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter showParameter = (FormShowParameter)e.getSource();

        // 业务调用来源
        String baseType = PdsCommonUtils.object2String(showParameter.getCustomParams().get("basetype"), "");
        if ("4".equals(baseType)) {
            showParameter.setCaption(ResManager.loadKDString("资质预审助手", "SrcScoreAssist_8", "scm-src-formplugin", new Object[0]));
        } else if ("7".equals(baseType)) {
            showParameter.setCaption(ResManager.loadKDString("资质后审助手", "SrcScoreAssist_9", "scm-src-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 业务调用来源
        Map<String, Object> paramMap = getView().getFormShowParameter().getCustomParams();
        // Tab visibility by basetype: "4" hides only the quote analysis tab, "7" hides quote
        // analysis and both aptitude reply tabs, and every other value, including a missing one
        // read as "", hides only the aptitude reply tabs.
        String baseType = PdsCommonUtils.object2String(paramMap.get("basetype"), "");
        // 预审不能显示报价分析页签
        if ("4".equals(baseType)) {
            getView().setVisible(false, new String[] {"quoteanalyse"});
        } else {
            if ("7".equals(baseType)) {
                getView().setVisible(false, new String[] {"quoteanalyse"});
                getView().setVisible(false, new String[] {"aptitudereply", "aptitudereply_fj"});
            } else {
                getView().setVisible(false, new String[] {"aptitudereply", "aptitudereply_fj"});
            }
        }

        // When there is neither a positive project id nor any score task id (a null set counts as
        // empty), the query form opens non-modally with callback "query"; when it closes,
        // closedCallBack hands the returned context to scoreQuery(evt), which loads the grid.
        long projectId = getProjectId();
        Set<Long> scoreTaskIdSet = getScoreTaskIdSet();
        if (projectId <= 0 && (null == scoreTaskIdSet || scoreTaskIdSet.size() <= 0)) {
            // 查询条件录入
            String entityName = "src_evaluateassist".equals(this.getView().getEntityId()) ? "src_evaluatequery" : "src_scorequery";
            OpenFormUtils.openDynamicPage(this.getView(), entityName, ShowType.NonModal, paramMap, new CloseCallBack(this, "query"));
        } else {
            // 记录评分上下文信息
            SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
            context.setProjectId(projectId);
            context.setProjectSet(scoreTaskIdSet);
            paramMap.put("project", projectId);
            context.setParamMap(paramMap);
            this.getModel().setValue("projectid", projectId);
            refreshData(context);
        }
        // Supplier scoring starts if the project's flow config enables it or the "scorebysup"
        // parameter is true. It also runs after the query branch, where the grid is still empty,
        // so scoreBySup finds no item rows there.
        if (isScoreBySupplier(projectId)
            || (PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(this.getView(), "scorebysup")))) {
            this.scoreBySup();
        }
    }

    /**
     * 刷新数据，并根据项目设置字段是否显示
     * 
     * @param context
     */
    protected void refreshData(SrcScoreContext context) {
        // An empty or null parameter map in the context is replaced by the form's own parameters,
        // which covers contexts coming back from the query form or from autoScoreConfirm. The four
        // facade calls then run in sequence on that same context: fields, filter, query, load into
        // the grid.
        if (context.getParamMap() == null || context.getParamMap().size() == 0) {
            // 业务调用来源
            context.setParamMap(getView().getFormShowParameter().getCustomParams());
        }
        // 初始化界面
        SrcScoreFacade.getSelectFields(context);
        SrcScoreFacade.getQFilter(context);
        // 查询评分任务数据
        SrcScoreFacade.queryScoreData(context);
        // 加载评标数据
        SrcScoreFacade.loadScoreData(context);

        // 取第一行的项目
        DynamicObject projectObj = null;
        // Only the first row's project decides whether the item name column and the supplier reply
        // are shown; with an empty grid a null project is passed on.
        if (this.getModel().getEntryRowCount("score_entry") > 0) {
            DynamicObjectCollection rows = this.getModel().getEntryEntity("score_entry");
            projectObj = rows.get(0).getDynamicObject("project");
        }
        // 是否启用标的显示
        SrcBidOpenFacade.setPurlistFieldVisible(this.getView(), "score_entry", "purlistname", projectObj);
        // After this, the serialized score filter is stored in the page cache under "qfilter", so
        // the last query condition stays with the page.
        SrcAptitudeUtils.showOrHideSupplierReply(this.getView(), projectObj);
        // 查询条件保留
        getView().getPageCache().put("qfilter", context.getScoreQFilter().toSerializedString());
    }

    /**
     * Only the first entry of the change set is read, so its row index is taken as the edited row
     * for every branch below.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String propertyName = evt.getProperty().getName();
        Object newValue = evt.getChangeSet()[0].getNewValue();
        // 修改行号
        int rowIndex = evt.getChangeSet()[0].getRowIndex();
        switch (propertyName) {
            case "isfitted":
                // 根据是否合格设置备注和评分
                setVualeByIsFitted(newValue, rowIndex);
                inputControl(rowIndex);
                break;
            // An empty value does nothing. A value that is not a number is cleared and handling
            // stops. A numeric value has no break and falls through into the "note" case, so it
            // runs the same input control as a note edit.
            case "value":
                if (StringUtils.isEmpty(String.valueOf(newValue))) {
                    break;
                }
                if (!SrcScoreHelper.isNumberValue(String.valueOf(newValue))) {
                    // 当输入的值不是数字时，将分值清空
                    getModel().setValue("value", null, rowIndex);
                    break;
                }
            // When isChanging is set, the change came from the plugin's own setValue calls (in
            // setVualeByIsFitted or inputControl), so the method returns to avoid re-entering the
            // control.
            case "note":
                if (isChanging) {
                    return;
                }
                inputControl(rowIndex);
                break;
            default:
                break;
        }
    }

    /**
     * @Descripiton 设置备注和评分的值，根据是否合格
     * @param newValue 是否合格的值类型
     * @param rowIndex 当前行
     */
    private void setVualeByIsFitted(Object newValue, int rowIndex) {
        // isChanging stays true while this method writes note, value and scorerscored, so those
        // writes skip inputControl in propertyChanged. Each return path resets it, and any new
        // early return must do the same or later edits on the form would be ignored. A null choice
        // clears note and value and marks the row as not scored with "0".
        isChanging = true;
        if (newValue == null) {
            getModel().setValue("note", null, rowIndex);
            getModel().setValue("value", null, rowIndex);
            getModel().setValue("scorerscored", "0", rowIndex);
            isChanging = false;
            return;
        }
        // 所有行
        DynamicObjectCollection cols = getModel().getEntryEntity("score_entry");
        setIsFittedValue(cols);
        // 当前行
        DynamicObject index = cols.get(rowIndex).getDynamicObject("index");
        if (Objects.isNull(index)) {
            isChanging = false;
            return;
        }
        // 不存在可以点是否合格的时候，就不需要进入下面代码取值了
        if (!index.getBoolean("isfitted")) {
            isChanging = false;
            return;
        }
        // True sets the note to qualified and the value to the full mark. Scoring method "1"
        // stores "100", any other method stores the index's own score. False sets the note to
        // unqualified and the value to "0".
        if ((Boolean)newValue) {
            getModel().setValue("note", ResManager.loadKDString("合格", "SrcScoreAssist_5", "scm-src-formplugin", new Object[0]), rowIndex);
            // 打分方式为1时，直接赋值为100
            if ("1".equals(index.getString("scoremethod"))) {
                getModel().setValue("value", "100", rowIndex);
            } else {
                // 先转换再赋值
                Object value = index.getBigDecimal("score").setScale(2, RoundingMode.HALF_UP);
                getModel().setValue("value", value, rowIndex);
            }
        } else {
            getModel().setValue("note", ResManager.loadKDString("不合格", "SrcScoreAssist_6", "scm-src-formplugin", new Object[0]), rowIndex);
            getModel().setValue("value", "0", rowIndex);
        }
        // Only rows that reach a true or false result are marked as scored with "1"; isValidate
        // checks the value only on rows marked this way.
        getModel().setValue("scorerscored", "1", rowIndex);
        isChanging = false;
    }

    /**
     * @Description 指标不支持是否合格的行，将是否合格置为否
     * @param cols
     */
    private void setIsFittedValue(DynamicObjectCollection cols) {
        // The for-each loop gives no position, so i counts rows by hand and is increased on both
        // the skip path and the normal path; missing one increment would reset isfitted on the
        // wrong row.
        int i = 0;
        for (DynamicObject col : cols) {
            DynamicObject index = col.getDynamicObject("index");
            if (Objects.isNull(index)) {
                // A row with no index is skipped. Rows after it are still processed.
                i++;
                continue;
            }
            // The reset is wrapped in the model's beginInit and endInit pair, so it is written as
            // initialization rather than as a normal user edit.
            if (!index.getBoolean("isfitted")) {
                this.getModel().beginInit();
                this.getModel().setValue("isfitted", false, i);
                this.getModel().endInit();
            }
            i++;
        }
    }

    /**
     * 控制行分值输入
     * 
     * @param rowIndex
     */
    protected void inputControl(int rowIndex) {
        // The flag guards against re-entry: values SrcScoreFacade.inputControl writes fire
        // propertyChanged again, which then returns at the isChanging check.
        if (isChanging) {
            return;
        }
        isChanging = true;
        SrcScoreFacade.inputControl(this.getView(), rowIndex);
        isChanging = false;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((AbstractOperate)args.getSource()).getOperateKey();
        // Every operation is cancelled before dispatch, so the platform never runs its own save or
        // submit. The plugin methods below do the work, and unknown keys are only cancelled.
        args.setCancel(true);
        switch (opKey) {
            case "query":
                scoreQuery();
                break;
            case "autoscore":
                // 系统自动评标
                autoScore();
                break;
            case "save":
                saveScoreData();
                break;
            case "submit":
                submitScoreData("scoresubmit");
                break;
            case "suggestion":
                submitSuggestion();
                break;
            case "analyse":
                openAnalyse();
                break;
            case "quoteanalyse":
                openQuoteAnalyse();
                break;
            case "purlist":
                openSupplierList();
                break;
            case "answer":
                openAnswer();
                break;
            case "biddoc":
                openBiddoc("src_bidassess_doc");
                break;
            case "biddoctpl":
                openBiddoc("src_biddoc_src");
                break;
            case "scorebysup":
                this.scoreBySup();
                break;
            case "logquery":
                openReturnQuery();
                break;
            // The parent view is refreshed before the form closes, so it shows any scores saved
            // here.
            case "close":
                PdsCommonUtils.refreshParentView(this.getView());
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * If any row has an item with id above zero, tasks were issued per item and supplier scoring
     * is refused with a tip. An empty grid passes this check.
     */
    private void scoreBySup() {
        DynamicObjectCollection rows = this.getModel().getEntryEntity("score_entry");
        boolean isByPurlist = false;
        if (rows.size() > 0) {
            isByPurlist = rows.stream().anyMatch(e -> e.getLong("purlistname.id") > 0);
        }
        if (isByPurlist) {
            this.getView().showTipNotification(ResManager.loadKDString("本项目是按标的下达评标任务，暂不支持按供应商评分。", "SrcScoreAssist_12",
                "scm-src-formplugin", new Object[0]));
            return;
        }
        // The supplier view comes from an extension registered as "ISrcScoreOpenBySup"; if no
        // handler is registered, nothing happens and no message is shown.
        IExtPluginHandler openScoreBySupHandle =
            (IExtPluginHandler)ExtPluginFactory.getInstance().getExtPluginInstance("ISrcScoreOpenBySup");
        if (null != openScoreBySupHandle) {
            ExtPluginContext context = new ExtPluginContext();
            context.setView(this.getView());
            openScoreBySupHandle.process(context);
        }
    }

    /**
     * 查询条件录入
     */
    private void scoreQuery() {
        // Reopens the same query form chosen in afterCreateNewData, but with no parameters; its
        // close also goes through the "query" callback.
        String entityName = "src_evaluateassist".equals(this.getView().getEntityId()) ? "src_evaluatequery" : "src_scorequery";
        OpenFormUtils.openDynamicPage(this.getView(), entityName, ShowType.NonModal, null, new CloseCallBack(this, "query"));
    }

    /**
     * 系统自动评标
     */
    private void autoScore() {
        // 一、判断当前没有待评分项目直接弹出Tip提示，若有则走二
        DynamicObjectCollection rows = ((AbstractFormDataModel)this.getModel()).getEntryEntity("score_entry");
        // An empty grid stops with a tip. Otherwise the header project's bid name fills %1$s in
        // the confirm text, and scoring only happens later in confirmCallBack under id
        // "autoscore".
        if (rows == null || rows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有待评标的项目。", "SrcScoreAssist_0", "scm-src-formplugin", new Object[0]));
            return;
        }
        // 二、弹出 %1$ 将自动评分，请先保存当前评分结果，是否继续？
        String bidName = ((DynamicObject)this.getModel().getValue("project")).getString("bidname");
        this.getView()
            .showConfirm(
                String.format(
                    ResManager.loadKDString("%1$s 将自动评分，请先保存当前评分结果，是否继续？", "SrcScoreAssist_1", "scm-src-formplugin", new Object[0]),
                    bidName),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("autoscore"));
    }

    /**
     * 打开评标分析表单
     */
    private void openAnalyse() {
        // Project ids from all rows are collected into a set, so duplicates collapse.
        // Collectors.toSet never returns null, so only the size check decides. Evaluate views open
        // the evaluate analysis list, the others the score analysis list.
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        DynamicObjectCollection rows = ((AbstractFormDataModel)this.getModel()).getEntryEntity("score_entry");
        Set<Long> projectSet = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        if (projectSet != null && projectSet.size() > 0) {
            QFilter qFilter = new QFilter("project", "in", projectSet);
            String entityName = SrcScoreFacade.isEvaluateScore(this.getView().getEntityId()) ? "src_evaluateanalyse" : "src_scoreanalyse";
            OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, paramMap, qFilter, null);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择寻源项目。", "SrcScoreAssist_7", "scm-src-formplugin", new Object[0]));
        }
    }

    /**
     * 待修改的评标任务单查询
     */
    private void openReturnQuery() {
        // Same project set as openAnalyse, but the list is limited to tasks whose scorer or agent
        // is the current user. The two conditions are joined with or, then combined with the
        // project filter.
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        DynamicObjectCollection rows = ((AbstractFormDataModel)this.getModel()).getEntryEntity("score_entry");
        Set<Long> projectSet = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        if (projectSet != null && projectSet.size() > 0) {
            QFilter qFilter = new QFilter("project", "in", projectSet);
            // The resulting condition reads: project in the set and (scorer is the current user or
            // agent is the current user).
            qFilter.and(new QFilter("scorer", "=", RequestContext.get().getCurrUserId())
                .or("agent", "=", RequestContext.get().getCurrUserId()));
            String entityName = SrcScoreFacade.isEvaluateScore(this.getView().getEntityId()) ? "src_evaluatereturn" : "src_scorereturn";
            OpenFormUtils.openListPage(this.getView(), entityName, ShowType.MainNewTabPage, paramMap, qFilter, null);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择寻源项目。", "SrcScoreAssist_7", "scm-src-formplugin", new Object[0]));
        }
    }

    /**
     * 打开报价分析表单
     */
    private void openQuoteAnalyse() {
        // Opens the quote analysis list for the distinct projects in the grid, or shows a tip when
        // there are none.
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        DynamicObjectCollection rows = ((AbstractFormDataModel)this.getModel()).getEntryEntity("score_entry");
        Set<Long> projectSet = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        if (projectSet != null && projectSet.size() > 0) {
            QFilter qFilter = new QFilter("project", "in", projectSet);
            OpenFormUtils.openListPage(this.getView(), "src_analysetool", ShowType.MainNewTabPage, paramMap, qFilter, null);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择寻源项目。", "SrcScoreAssist_7", "scm-src-formplugin", new Object[0]));
        }
    }

    /**
     * 供应商名单页面
     */
    private void openSupplierList() {
        // Unlike the other list openers, an empty project set shows no message here.
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        DynamicObjectCollection rows = ((AbstractFormDataModel)this.getModel()).getEntryEntity("score_entry");
        Set<Long> projectSet = rows.stream().map(e -> e.getLong("project.id")).collect(Collectors.toSet());
        if (projectSet != null && projectSet.size() > 0) {
            // Only rows with a supplier and an entry status above the to-quote status are listed.
            QFilter qFilter = new QFilter("project", "in", projectSet);
            // 供应商不为空
            qFilter.and("supplier", ">", 0);
            // 状态在待报价之后
            qFilter.and("entrystatus", ">", ProjectStatusEnums.TOQUOTE.getValue());
            OpenFormUtils.openListPage(this.getView(), "src_supplierpurlist", ShowType.MainNewTabPage, paramMap, qFilter, null);
        }
    }

    /**
     * 回答问题表单
     */
    private void openAnswer() {
        // The project comes only from the current grid row. Without one, the question list opens
        // with no parameters and no filter.
        int entryIndex = this.getModel().getEntryCurrentRowIndex("score_entry");
        DynamicObject row = this.getModel().getEntryRowEntity("score_entry", entryIndex);
        long projectId = 0;
        if (row != null) {
            projectId = row.getLong("project.id");
        }
        if (projectId != 0) {
            Map<String, Object> customParams = new HashMap<>(1);
            customParams.put("project", projectId);
            QFilter qFilter = new QFilter("project", "=", projectId);
            // Questions of type "2" are hidden only when a basetype parameter exists and neither
            // equals nor contains "2"; a missing basetype shows every type.
            Object baseTypeObj = PdsCommonUtils.getCustomParamValue(this.getView(), "basetype");
            // 业务类型不包含2时，不显示类型为2的问题
            if (null != baseTypeObj && !PdsCommonUtils.isEqualOrContain(baseTypeObj, "2")) {
                qFilter.and("questype", "!=", "2");
            }
            OpenFormUtils.openListPage(this.getView(), "src_question", ShowType.MainNewTabPage, customParams, qFilter, null);
        } else {
            OpenFormUtils.openListPage(this.getView(), "src_question", ShowType.MainNewTabPage, null, null, null);
        }
    }

    // 其它方法处理（保存和打分及意见提交）
    /**
     * 保存评标结果
     */
    private void saveScoreData() {
        // Saves the grid's scores with the result message on.
        SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
        context.setShowMessage(true);
        // 保存评分单据
        SrcScoreFacade.saveScoreData(context);
    }

    /**
     * Validation runs first; a single bad scored value stops the submit before any data is
     * touched.
     */
    private void submitScoreData(String opKey) {
        if (!isValidate()) {
            return;
        }
        // 1.1 获取当前评标任务数据
        DynamicObjectCollection rows = this.getModel().getEntryEntity("score_entry");
        // Task ids come from each row's "billid"; they are passed to the suggestion form only when
        // the project needs a suggestion.
        Set<Long> scoreTaskIds = rows.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
        // 记录评分上下文
        SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
        context.setOpKey(opKey);
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        long projectId = this.getProjectId();
        // Without a project parameter, the project comes from the first selected row, else the
        // first row with a project, and it is written back into the parameter map.
        if (projectId == 0) {
            // 从分录中取项目
            projectId = this.getUniqueProjectIdByEntry();
            paramMap.put("project", projectId);
        }
        context.setParamMap(paramMap);
        context.setProjectId(projectId);
        // When a suggestion is required, the facade's success message is suppressed because the
        // suggestion form opens next.
        boolean isNeedSuggestion = SrcScoreHelper.isNeedSuggestion(this.getView(), projectId);
        // 若项目配置了需要提交意见，这里设置不弹出提示信息
        if (isNeedSuggestion) {
            context.setShowMessage(false);
        } else {
            context.setShowMessage(true);
        }
        // 如果提交失败，提示未成功的评标任务

        SrcScoreFacade.submitScoreData(context);
        // On failure the facade's commit message is shown and nothing else happens.
        if (!context.isCommitSucced()) {
            this.getView().showMessage(context.getCommitMessage());
            return;
        }
        // 结果处理
        if (isNeedSuggestion) {
            // 提交意见
            paramMap.put("scoretask", scoreTaskIds);
            // The suggestion form opens modally with callback "suggestion"; closedCallBack only
            // acts on "query", so its close triggers no reload here.
            OpenFormUtils.openDynamicPage(this.getView(), "src_submitsuggestion", ShowType.Modal, paramMap,
                new CloseCallBack(this, "suggestion"));
        } else {
            if (context.isCommitSucced()) {
            } else {
            }
        }
    }
 
    /**
     * Only rows marked as scored are checked. i is the 1-based row number used in the message,
     * e.g. a scored third row holding "abc" adds the line for row 3. All errors are joined with
     * CRLF into one message, and any error returns false.
     */
    private boolean isValidate() {
        int i = 1;
        boolean isValidate = true;
        StringBuilder msgBuilder = new StringBuilder();
        DynamicObjectCollection cols = this.getModel().getEntryEntity("score_entry");
        for (DynamicObject col : cols) {
            boolean scoreed = col.getBoolean("scorerscored");
            if (scoreed) {
                String value = col.getString("value");
                if (!SrcScoreHelper.isNumberValue(String.valueOf(value))) {
                    msgBuilder.append(String.format(ResManager.loadKDString("第%s行输入的值不合法。", "SrcScoreAssist_10", "scm-src-formplugin", new Object[0]), i));
                    msgBuilder.append("\r\n");
                }
            }
            i++;
        }
        if (msgBuilder.length() > 0) {
            this.getView().showMessage(ResManager.loadKDString("提交失败", "SrcScoreAssist_11", "scm-src-formplugin", new Object[0]), msgBuilder.toString(),
                MessageTypes.Commit);
            isValidate = false;
        }
        return isValidate;
    }

    /**
     * 提交意见，评标评分最后，需要评价
     */
    private void submitSuggestion() {
        // Evaluate views open the opinion form and force basetype "8"; the others open the
        // suggestion form with the existing basetype.
        String entityName = SrcScoreFacade.isEvaluateScore(this.getView().getEntityId()) ? "src_submitopinion" : "src_submitsuggestion";
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        long projectId = this.getProjectId();
        if (projectId == 0) {
            projectId = this.getUniqueProjectIdByEntry();
            paramMap.put("project", projectId);
        }
        // 1.1 获取当前评标任务数据
        DynamicObjectCollection rows = this.getModel().getEntryEntity("score_entry");
        Set<Long> scoreTaskIds = rows.stream().map(e -> e.getLong("billid")).collect(Collectors.toSet());
        paramMap.put("scoretask", scoreTaskIds);
        if (SrcScoreFacade.isEvaluateScore(this.getView().getEntityId())) {
            paramMap.put("basetype", "8");
        }
        // 保存评标单据开始
        SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
        // 是否显示提交成功提交信息
        context.setShowMessage(false);
        // The current scores are saved without a message before the form opens modally.
        SrcScoreFacade.saveScoreData(context);
        OpenFormUtils.openDynamicPage(this.getView(), entityName, ShowType.Modal, paramMap, new CloseCallBack(this, "suggestion"));
    }

    /**
     * The project comes from the "project" parameter, else from the current grid row; zero or
     * below stops with a tip.
     */
    private void openBiddoc(String entityName) {
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        // 项目ID
        long projectId = PdsCommonUtils.object2Long(paramMap.get("project"));
        if (projectId == 0) {
            int entryIndex = this.getModel().getEntryCurrentRowIndex("score_entry");
            DynamicObject row = this.getModel().getEntryRowEntity("score_entry", entryIndex);
            if (row != null) {
                projectId = row.getLong("project.id");
            }
        }
        if (projectId <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择寻源项目。", "SrcScoreAssist_7", "scm-src-formplugin", new Object[0]));
            return;
        }
        paramMap.put("project", projectId);
        // 分录中的业务类型集合
        DynamicObjectCollection rows = this.getModel().getEntryEntity("score_entry");
        // The basetype parameter is replaced by the set of distinct basetypes found in the grid
        // rows.
        Set<String> baseTypeSet = rows.stream().map(e -> e.getString("basetype")).collect(Collectors.toSet());
        paramMap.put("basetype", baseTypeSet);

        // 采购方招标文件按parentid（项目ID）查询
        if ("src_biddoc_src".equals(entityName)) {
            // The buyer's bid document is found by parentid equal to the project id as a string;
            // with no match a tip is shown instead.
            QFilter qfilter = new QFilter("parentid", "=", String.valueOf(projectId));
            DynamicObject docObj = QueryServiceHelper.queryOne(entityName, "id", qfilter.toArray());
            if (null != docObj) {
                OpenFormUtils.openBillPage(this.getView(), entityName, docObj.get("id"), BillOperationStatus.VIEW,
                    ShowType.MainNewTabPage, paramMap, null);
            } else {
                this.getView().showTipNotification(
                    ResManager.loadKDString("该寻源项目无采购方招标文件。", "SrcScoreAssist_13", "scm-src-formplugin", new Object[0]));
            }
        } else {
            // Other document forms are opened in view mode with the project id itself as the bill
            // key.
            OpenFormUtils.openBillPage(this.getView(), entityName, projectId, BillOperationStatus.VIEW, ShowType.MainNewTabPage, paramMap,
                null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Only the "query" close is handled; other callback ids, such as "suggestion", pass
        // through without effect.
        switch (actionId) {
            case "query":
                scoreQuery(evt);
                break;
        }
    }

    /**
     * 条件录入查询后界面处理
     * 
     * @param evt
     */
    private void scoreQuery(ClosedCallBackEvent evt) {
        // A returned SrcScoreContext sets or clears "projectid" (zero clears it) and reloads the
        // grid from that context. Any other return, including a form closed without a query, only
        // clears the field and leaves the rows as they are.
        Object returnData = evt.getReturnData();
        if (returnData instanceof SrcScoreContext) {
            long projectId = ((SrcScoreContext)returnData).getProjectId();
            if (projectId == 0) {
                getModel().setValue("projectid", null);
            } else {
                getModel().setValue("projectid", projectId);
            }
            // 加载评标单据
            refreshData((SrcScoreContext)returnData);
        } else {
            // 未返回查询结果，直接将对应查询条件置空
            getModel().setValue("projectid", null);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Only a Yes result continues; any other result drops the callback.
        if (evt.getResult() != MessageBoxResult.Yes) {
            return;
        }
        if (evt.getCallBackId().equals("autoscore")) {
            autoScoreConfirm();
        }

    }

    /**
     * 自动评标
     */
    private void autoScoreConfirm() {
        // 系统自动评标
        long projectId = SrmCommonUtil.getPkValue((DynamicObject)this.getModel().getValue("project"));
        // Auto-scoring uses the header project's key. The same context is then passed to
        // refreshData, and since its parameter map is unset, refreshData fills it from the form's
        // parameters.
        SrcScoreContext context = SrcScoreFacade.createScoreContext(this.getView());
        // 是否显示提交成功提交信息
        context.setShowMessage(true);
        context.setProjectId(projectId);
        SrcScoreFacade.autoScoreForProject(context);
        // 重新加载评标单据，刷新评标单据
        refreshData(context);
    }

    /**
     * 获取寻源项目ID
     * 
     * @return
     */
    private long getProjectId() {
        // 业务调用来源
        Map<String, Object> paramMap = this.getView().getFormShowParameter().getCustomParams();
        // A null parameter map gives 0.
        if (null == paramMap) {
            return 0;
        }
        // A positive "project" parameter wins; otherwise "pkId" is returned as is, e.g. no project
        // and pkId 123 gives 123, and neither present gives 0.
        long projectId = PdsCommonUtils.object2Long(paramMap.get("project"));
        if (projectId > 0) {
            return projectId;
        }
        long pkId = PdsCommonUtils.object2Long(paramMap.get("pkId"));
        return pkId;
    }

    /**
     * 获取评标任务ID集合
     * 
     * @return
     */
    private Set<Long> getScoreTaskIdSet() {
        // Returns null when the "scoretask" parameter is missing; afterCreateNewData treats null
        // and empty the same.
        Object scoreTaskIdSet = PdsCommonUtils.getCustomParamValue(this.getView(), "scoretask");
        if (null == scoreTaskIdSet) {
            return null;
        }
        return PdsCommonUtils.object2Set(scoreTaskIdSet);
    }

    /**
     * @Description 取选中行的项目ID，无选中行时取分录中第一个有项目的行
     */
    private long getUniqueProjectIdByEntry() {
        // An empty grid gives 0 at once.
        long projectId = 0;
        if (this.getModel().getEntryRowCount("score_entry") == 0) {
            return projectId;
        }

        // Among selected rows only the first is used, e.g. selection [2, 0] reads row 2. If that
        // row has no project, the scan below over all rows is used.
        EntryGrid entryGrid = this.getView().getControl("score_entry");
        int[] selectIndexs = entryGrid.getSelectRows();
        if (selectIndexs.length > 0) {
            DynamicObject project = this.getModel().getEntryRowEntity("score_entry", selectIndexs[0]).getDynamicObject("project");
            if (null != project) {
                return project.getLong("id");
            }
        }

        // The first row with a project is used; if none has one, 0 is returned.
        DynamicObjectCollection cols = this.getModel().getEntryEntity("score_entry");
        for (DynamicObject col : cols) {
            DynamicObject project = col.getDynamicObject("project");
            if (null != project) {
                return project.getLong("id");
            }
        }
        return projectId;
    }

    /**
     * 是否按供应商进行评标
     * 
     * @param projectId 项目Id
     */
    public boolean isScoreBySupplier(long projectId) {
        // A zero project id gives false without a query.
        if (projectId == 0) {
            return false;
        }
        // The project's source type id is read; a project that is not found gives false.
        DynamicObject projectObj = QueryServiceHelper.queryOne("src_project", "srctype.id", new QFilter[] {new QFilter("id", "=", projectId)});
        if (null == projectObj) {
            return false;
        }
        // The answer is the "isScoreBySupplier" extension parameter of that flow config entry,
        // false by default, with the project id also passed to the lookup.
        long sourceFlowId = projectObj.getLong("srctype.id");
        return ExtParameterUtils.convertToBoolen(
            ExtParameterUtils.getExtParameterValueById("pds_flowconfig", sourceFlowId, "isScoreBySupplier", false, projectId));
    }

}
