/*
 * Carries the inputs and outputs of one scoring run through SrcScoreFacade. The view and query
 * conditions are set first, then getSelectFields and getQFilter fill selectFields and
 * scoreQFilter. queryScoreData stores the loaded tasks in scoreTasks for loadScoreData. The save
 * and submit steps read showMessage and write commitSucced and commitMessage. Every member is a
 * plain getter or setter with no logic of its own.
 */
package kd.scm.src.common.score;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 评分上下文：评分助手查询、加载、保存和提交评分任务时的条件与结果
 */
public class SrcScoreContext {

    /**
     * This form's model owns the score_entry rows that are loaded and written. Its entity id
     * decides whether src_scoretask or src_evaluatetask is used.
     */
    private IFormView view;
    /**
     * In getQFilter, a value of 0 or less adds no project condition. autoScoreForProject uses the
     * value directly as its project filter.
     */
    private long projectId;
    /** 评分任务ID集合 */
    private Set<Long> projectSet;
    private Map<String, Object> paramMap;
    /**
     * dateFrom and dateTo bound createtime inclusively; a null date adds no bound.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * For packageId, supplierId and purOrgId, 0 or less adds no condition. supplierId matches a
     * task when any of its detail rows has that supplier.
     */
    private long packageId;
    private long supplierId;
    private long purOrgId;
    /** 0 待评分，1 已评分，其它 全部 */
    private String scoreStatus;
    /**
     * Matched as a trimmed substring with like; a null or blank value adds no condition.
     */
    private String billNo;
    /** 评分任务创建于最近几个月内，0 不限 */
    private int monthnum;
    private String opKey;
    /**
     * Success notifications in save, submit and auto-score appear only when this is true. Submit
     * switches it off around its internal save, so only one notification shows.
     */
    private boolean showMessage;
    /**
     * Written by submitScoreData: true when none of the loaded unscored tasks had an unscored
     * detail.
     */
    private boolean commitSucced;
    /**
     * Lists the failed bill numbers joined by "、". It is left unchanged when the submit succeeds.
     */
    private String commitMessage;
    private String selectFields;
    /**
     * Built by getQFilter, which must run before queryScoreData because that method calls toArray
     * on it.
     */
    private QFilter scoreQFilter;
    /**
     * Starts as an empty array, so loadScoreData can run before any query and simply clear the
     * entry.
     */
    private DynamicObject[] scoreTasks = new DynamicObject[0];

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public Set<Long> getProjectSet() {
        return projectSet;
    }

    public void setProjectSet(Set<Long> projectSet) {
        this.projectSet = projectSet;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(long purOrgId) {
        this.purOrgId = purOrgId;
    }

    public String getScoreStatus() {
        return scoreStatus;
    }

    public void setScoreStatus(String scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public int getMonthnum() {
        return monthnum;
    }

    public void setMonthnum(int monthnum) {
        this.monthnum = monthnum;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public boolean isCommitSucced() {
        return commitSucced;
    }

    public void setCommitSucced(boolean commitSucced) {
        this.commitSucced = commitSucced;
    }

    public String getCommitMessage() {
        return commitMessage;
    }

    public void setCommitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public void setSelectFields(String selectFields) {
        this.selectFields = selectFields;
    }

    public QFilter getScoreQFilter() {
        return scoreQFilter;
    }

    public void setScoreQFilter(QFilter scoreQFilter) {
        this.scoreQFilter = scoreQFilter;
    }

    public DynamicObject[] getScoreTasks() {
        return scoreTasks;
    }

    public void setScoreTasks(DynamicObject[] scoreTasks) {
        this.scoreTasks = scoreTasks;
    }
}
