/*
 * When offline centralised scoring finishes, writes the scores entered in this form back to the
 * project's scorer detail rows, score tasks and bid-open packages. setScorerDetailValue(view,
 * args) does nothing unless the offline validator plugin says the form is in offline scoring mode.
 * It then reads the entry grid once into a map keyed by score-task id, with extra keys suffixed
 * "_isaptitude" and "_grade". Scorer details and score tasks are updated from that shared map. The
 * aptitude flags on bid-open packages are set last, and only outside evaluate mode. Whether the
 * parent view is src_aptitudeaudit, src_aptitudeaudit2 or another form decides which index base
 * type ("4", "7" or neither) each query selects.
 */
package kd.scm.src.formplugin.compext;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.extplugin.IExtendPlugin;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.src.common.score.SrcScoreFacade;

/**
 * 集中评标根据不同的评审权重，在给列表赋值之前需要先根据占比进行分数计算后进行赋值
 * 
 * 实现在集中评标评分结束时，更新供应商应标清单人员评分结果
 *
 */
public class SrcBidassessTecsumSetDetailValue implements IExtendPlugin {
    private static final long serialVersionUID = 1L;

    public void setScorerDetailValue(IFormView view, AfterDoOperationEventArgs args) {
        if (!isOfflineScore(view)) {
            return;
        }
        boolean isEvaluate = SrcScoreFacade.isEvaluateScore(view.getEntityId());

        // The map is built once and passed to both update steps, so details and tasks get the same
        // scores.
        Map<String, Object> scoretaskMap = getScoretaskMap(view);
        setScorerDetailValue(view, scoretaskMap, isEvaluate); // 本次权重应标清单人员评分结果

        setScoreTaskStatus(view, scoretaskMap, isEvaluate); // 设置评分任务状态及得分信息

        setBidOpenStatus(view, isEvaluate); // 更新供应商的资审/符合通过信息
    }

    /**
     * 资审结果/符合性审查结果(src_bidopenpackage.isaptassess/aptassessdate)
     * 
     * @param view
     * @param isEvaluate
     */
    protected void setBidOpenStatus(IFormView view, boolean isEvaluate) {
        if (isEvaluate) {
            return;
        }
        // Packages are matched by billid equal to this form's own primary key, not the project id
        // used by the other two steps.
        QFilter qfilters = new QFilter("billid", "=", SrmCommonUtil.getPkValue(view.getModel().getDataEntity()));
        String selectFields = DynamicObjectUtil.getSelectfields("src_bidopenpackage", false);
        DynamicObject[] objs = BusinessDataServiceHelper.load("src_bidopenpackage", selectFields, qfilters.toArray());
        for (DynamicObject obj : objs) {
            // Any other parent entity leaves the loaded packages unchanged, but they are still
            // saved.
            if (view.getParentView().getEntityId().equals("src_aptitudeaudit")) {
                obj.set("isaptassess", true);
                obj.set("aptassessdate", TimeServiceHelper.now());
            } else if (view.getParentView().getEntityId().equals("src_aptitudeaudit2")) {
                obj.set("isaptassess2", true);
                obj.set("aptassessdate2", TimeServiceHelper.now());
            }
        }
        SaveServiceHelper.save(objs);
    }

    /**
     * 计算应标清单人员评分结果本次权重的得分
     * 
     * @param view
     * @param scoretaskMap
     */
    protected void setScorerDetailValue(IFormView view, Map<String, Object> scoretaskMap, boolean isEvaluate) {
        // In evaluate mode the project is the parent view's record. Otherwise it is this form's
        // own record.
        long projectId = isEvaluate ? SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity())
                : SrmCommonUtil.getPkValue(view.getModel().getDataEntity());
        QFilter qfilters = new QFilter("project", "=", projectId); // 当前项目
        qfilters.and("billid.bizstatus", "!=", "E"); // 当前单据非终止
        String entityName = "src_scoretask_scorerf7";
        // Evaluate mode switches to the evaluate-task detail entity and adds no base-type filter.
        // Other modes keep the score-task entity and narrow it by index base type.
        if (isEvaluate) {
            entityName = "src_evaluatetask_scorerf7";
        } else if (view.getParentView().getEntityId().equals("src_aptitudeaudit")) {
            qfilters.and("billid.indextype.basetype", "=", "4"); // 资审结果
        } else if (view.getParentView().getEntityId().equals("src_aptitudeaudit2")) {
            qfilters.and("billid.indextype.basetype", "=", "7"); // 符合性审查结果
        } else {
            qfilters.and("billid.indextype.basetype", "!=", "4"); // 非资审
            qfilters.and("billid.indextype.basetype", "!=", "7"); // 非符合
        }

        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        for (DynamicObject obj : objs) {
            // Each detail row is rescored from the map. Rows whose task is absent from the map get
            // a value of zero.
            setScorerDetailValue(obj, scoretaskMap);
        }
        SaveServiceHelper.save(objs);
    }

    /**
     * 设置评分任务状态及得分信息
     * 
     * @param view
     * @param scoretaskMap
     */
    protected void setScoreTaskStatus(IFormView view, Map<String, Object> scoretaskMap, boolean isEvaluate) {
        long projectId = isEvaluate ? SrmCommonUtil.getPkValue(view.getParentView().getModel().getDataEntity())
                : SrmCommonUtil.getPkValue(view.getModel().getDataEntity());

        QFilter qfilters = new QFilter("project", "=", projectId); // 当前项目
        String entityName = "src_scoretask";
        if (isEvaluate) {
            entityName = "src_evaluatetask";
        } else if (view.getParentView().getEntityId().equals("src_aptitudeaudit")) {
            qfilters.and("indextype.basetype", "=", "4"); // 资审结果
        } else if (view.getParentView().getEntityId().equals("src_aptitudeaudit2")) {
            qfilters.and("indextype.basetype", "=", "7"); // 符合性审查结果
        } else {
            qfilters.and("indextype.basetype", "!=", "4"); // 非资审
            qfilters.and("indextype.basetype", "!=", "7"); // 非符合
        }
        String selectFields = DynamicObjectUtil.getSelectfields(entityName, false);
        DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, selectFields, qfilters.toArray());
        for (DynamicObject obj : objs) {
            // Every task the query matches is marked scored, even if the form had no row for it.
            // Such tasks get null for inputscore and sumscore.
            obj.set("bizstatus", SrmScoreStatusEnum.SCORED.getValue()); // 评分完结状态
            obj.set("finishdate", TimeServiceHelper.now()); // 完成时间
            Object valueObj = scoretaskMap.get(obj.getString("id"));
            obj.set("inputscore", valueObj); // 录入分值
            obj.set("sumscore", valueObj); // 总得分

            Object isaptitudeObj = scoretaskMap.get(obj.getString("id") + '_' + "isaptitude");
            // "1" is the fallback for a missing isaptitude, so tasks without that key count as
            // valid. Any other value, such as "0", marks the task invalid.
            String isaptitude = PdsCommonUtils.object2String(isaptitudeObj, "1");
            if ("1".equals(isaptitude)) {
                obj.set("isvalid", true); // 有效标
            } else {
                obj.set("isvalid", false);
            }
            // The grade entry holds the Long grade id read from the form row. It is written only
            // in evaluate mode.
            if (isEvaluate) {
                obj.set("grade",
                        scoretaskMap.get(obj.getString("id") + '_' + "grade")); // 等级
            }
        }
        SaveServiceHelper.save(objs);
    }

    /**
     * 获得集中评分的填写任务及分数
     * 
     * @param view
     * @return
     */
    private Map<String, Object> getScoretaskMap(IFormView view) {
        Map<String, Object> scoretaskMap = new HashMap<String, Object>();
        // Rows without a scoretask are skipped. If two rows share a task id, the later row's
        // values overwrite the earlier ones in the map.
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        for (DynamicObject row : rows) {
            if (row.getDynamicObject("scoretask") != null) {
                String taskId = row.getDynamicObject("scoretask").getString("id");
                scoretaskMap.put(taskId, row.getBigDecimal("inputscore"));
                // isaptitude is recorded only for the two aptitude-result forms and the
                // evaluate-result form. Grade is recorded only for the evaluate-result form.
                if ("src_aptituderesult".equals(view.getEntityId())
                        || "src_aptituderesult2".equals(view.getEntityId())) {
                    scoretaskMap.put(taskId + '_' + "isaptitude", row.getString("isaptitude"));
                } else if ("src_evaluateresult".equals(view.getEntityId())) {
                    scoretaskMap.put(taskId + '_' + "isaptitude", row.getString("isaptitude")); // 补充isaptitude
                    scoretaskMap.put(taskId + '_' + "grade", row.getLong("grade.id")); // 补充grade
                }
            }
        }
        return scoretaskMap;
    }

    /**
     * 根据权重本次占比计算得分
     * 
     * @param obj
     * @param scoretaskMap
     */

    private void setScorerDetailValue(DynamicObject obj, Map<String, Object> scoretaskMap) {
        BigDecimal value = BigDecimal.ZERO; // 值
        // The detail's billid is the score task, so its id is the key into the map filled from the
        // form rows.
        Object valueObj = scoretaskMap.get(obj.getDynamicObject("billid").getString("id"));
        if (null != valueObj) {
            value = (BigDecimal) valueObj;
        }

        // Worked example: value 8, indexscore 50 and weight 40 give factors 0.5 and 0.4. The
        // reference score is 4. With no score-validator plugin registered, scorerscore is 8 × 0.5
        // × 0.4 = 1.6. With one or more registered, it stays 4.
        BigDecimal indexscore = getPercentValue(obj, "indexscore");
        BigDecimal weight = getPercentValue(obj, "entryid.weight");
        obj.set("value", value); // 值
        obj.set("score", value.multiply(indexscore)); // 参考分值
        List<SrcBidassessTecsumScoreValidator> validators = ExtPluginFactory.getInstance()
                .getExtPluginInstancesSingle(SrcBidassessTecsumScoreValidator.class.getSimpleName(), null);
        if (validators.size() == 0) {
            obj.set("scorerscore", value.multiply(indexscore).multiply(weight)); // 本次权重得分
        } else {
            // 存在得分校验插件时，不再乘以权重占比
            obj.set("scorerscore", value.multiply(indexscore));
        }
        obj.set("scorerscored", Boolean.TRUE); // 已评分
    }

    /**
     * Positive percentages become fractions, so 50 becomes 0.5. Dividing by 100 always ends, so
     * the exact divide cannot throw. A null, zero or negative value returns 1, which leaves the
     * score unscaled.
     */
    private BigDecimal getPercentValue(DynamicObject obj, String fieldName) {
        BigDecimal value = obj.getBigDecimal(fieldName);
        if (null != value && value.compareTo(BigDecimal.ZERO) > 0) {
            return value.divide(BigDecimal.TEN.multiply(BigDecimal.TEN));
        }
        return BigDecimal.ONE;
    }

    private boolean isOfflineScore(IFormView view) {
        SrcBidassessTecsumOfflineValidator validator = (SrcBidassessTecsumOfflineValidator) ExtPluginFactory
                .getInstance().getExtPluginInstanceSingle(SrcBidassessTecsumOfflineValidator.class.getSimpleName(),
                        null);
        return validator.isOfflineScore(view);
    }
}
