/*
 * Builds the bidding-range entry grid for a rebid and sets its column headers before data binding.
 * It first gathers the distinct purchase-list ids from src_purlistf7 rows of the project's current
 * turns that have a supplier. For each id it fills one bound from the best value among opened or
 * closed entries and carries the opposite bound over from a stored row of the same turns.
 * PdsVieHelper chooses which value field is read and which bound is filled, using the project's
 * pattern, vie type and tax type. Every query uses the project on the data entity, so that
 * reference must be set before binding.
 */
package kd.scm.src.formplugin.vie;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.vie.PdsVieHelper;

/**
<p>
 * 再次竞价区间插件类
 */
public class SrcVieAgainRegionPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.createEntryEntity();
        this.setVieRegionTitle();
    }

    /**
     * 生成竞价区间录入分录
     */
    private void createEntryEntity() {
        // 1.获取采购清单过滤条件
        QFilter qfilter = getQFilter();

        // 2.获取采购清单信息
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "purlist.id", qfilter.toArray(), "purlist.id");
        // With no rows for this turns value it returns before the delete below, so any rows
        // already in the grid stay as they are.
        if (rows.size() == 0) {
            return;
        }
        // The query returns one row per supplier entry, so ids are made distinct; their order
        // follows the query's sort on purlist.id.
        List<Long> purlistIds = rows.stream().map(e -> e.getLong("purlist.id")).distinct().collect(Collectors.toList());

        // 3.生成采购清单分录
        String valueField = PdsVieHelper.getVieValueField(this.getViePattern(), this.getTaxType());
        // A result of "viefrom" means the lower bound is filled from the quotes; any other result
        // is treated as the upper-bound column.
        String regionField = PdsVieHelper.getVieRegionField(this.getViePattern(), this.getVieType());
        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        // Existing rows are cleared first so that a repeated bind rebuilds the grid instead of
        // appending to it.
        model.deleteEntryData("entryentity");
        Map<Long, List<DynamicObject>> purlistMap = getOptimalValue();
        Map<Long, DynamicObject> previousMap = getPreviousValue();
        TableValueSetter ts = new TableValueSetter();
        // index is the row position in the setter; it advances for every purchase list, so a list
        // with no quotes still gets a row with only purlist set.
        int index = 0;
        for (long purlistId : purlistIds) {
            ts.set("purlist", purlistId, index);
            List<DynamicObject> list = purlistMap.get(purlistId);
            DynamicObject previousObj = previousMap.get(purlistId);
            if (Objects.nonNull(list) && !list.isEmpty()) {
                // Each list is sorted ascending by value, so "viefrom" takes the lowest quote and
                // keeps the stored vieto. The other field takes the highest quote and keeps the
                // stored viefrom. For quotes 90, 95 and 100, viefrom becomes 90 in the first case
                // and the field becomes 100 in the second.
                if ("viefrom".equals(regionField)) {
                    ts.set(regionField, list.get(0).get(valueField), index);
                    if (null != previousObj) {
                        ts.set("vieto", previousObj.get("vieto"), index);
                    }
                } else {
                    ts.set(regionField, list.get(list.size() - 1).get(valueField), index);
                    if (null != previousObj) {
                        ts.set("viefrom", previousObj.get("viefrom"), index);
                    }
                }
            }
            index++;
        }
        // All rows built above are created in one batch call.
        model.batchCreateNewEntryRow("entryentity", ts);
    }

    /**
     * 设置竞价区间标题
     */
    private void setVieRegionTitle() {
        // As in getViePattern, a blank pattern is defaulted to "1".
        String viePattern = this.getViePattern();
        // The tax type is read through the "project.taxtype" path rather than through getTaxType.
        String taxType = this.getModel().getDataEntity().getString("project.taxtype");
        Map<String, String> viePatternTitleMap = PdsVieHelper.getViePatternTitle(viePattern, taxType);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        Map<String, Object> map = new HashMap<>();
        // Only the zh_CN header text is set, and each column gets its own map.
        map.put("zh_CN", viePatternTitleMap.get("viefrom"));
        entryGrid.setColumnProperty("viefrom", "header", map);
        map = new HashMap<>();
        map.put("zh_CN", viePatternTitleMap.get("vieto"));
        entryGrid.setColumnProperty("vieto", "header", map);
    }

    /**
     * 获取最优值信息
     *
     * @return 最优值信息
     */
    private Map<Long, List<DynamicObject>> getOptimalValue() {
        // 采购清单过滤条件
        QFilter qfilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project")));
        // Only opened or closed entries count as quotes, and no turns filter is applied here.
        List<String> statusList = Arrays.asList(ProjectStatusEnums.OPENED.getValue(), ProjectStatusEnums.CLOSED.getValue());
        qfilter.and("entrystatus", "in", statusList);
        // supplier > 0 keeps only rows that have a supplier.
        qfilter.and("supplier", ">", 0L);

        // 采购清单分录信息
        String selectFields = "id,suppliertype,supplier,purlist.id,price,taxprice,vieratio,viediffer";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }

        // 按采购清单分组
        String valueField = PdsVieHelper.getVieValueField(this.getViePattern(), this.getTaxType());
        // Rows are sorted by purchase list and then by value ascending. groupingBy keeps that
        // encounter order inside each list, so index 0 holds the lowest value and the last index
        // holds the highest.
        Map<Long, List<DynamicObject>> purlistMap = rows.stream().
                sorted(Comparator.comparing((DynamicObject e) -> e.getLong("purlist.id")).thenComparing((DynamicObject e) -> e.getBigDecimal(valueField))).
                collect(Collectors.groupingBy(e -> e.getLong("purlist.id")));
        return purlistMap;
    }

    /**
     * 获取前一轮次值信息
     *
     * @return 前一轮次值信息
     */
    private Map<Long, DynamicObject> getPreviousValue() {
        // 采购清单过滤条件
        QFilter qfilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project")));
        qfilter.and("turns", "=", this.getModel().getDataEntity().getString("turns"));
        qfilter.and("supplier", ">", 0L);

        // 采购清单分录信息
        String selectFields = "id,purlist.id,vieratio,viediffer,viefrom,vieto";
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", selectFields, qfilter.toArray());
        if (rows.size() == 0) {
            return Collections.emptyMap();
        }

        // 按采购清单分组
        Map<Long, DynamicObject> purlistMap = rows.stream().collect(Collectors.groupingBy(e -> e.getLong("purlist.id"),
                Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
        return purlistMap;
    }

    /**
     * 获取竞价模式，为空时默认为1
     *
     * @return 竞价模式
     */
    private String getViePattern() {
        // The project reference must be set, since getString is called on it directly.
        DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("project");
        String viePattern = projectObj.getString("viepattern");
        if (StringUtils.isBlank(viePattern)) {
            viePattern = "1";
        }
        return viePattern;
    }

    /**
     * 获取竞价类型
     *
     * @return 竞价类型
     */
    private String getVieType() {
        DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("project");
        String vieType = projectObj.getString("vietype");
        return vieType;
    }
    
    /**
     * 获取税别
     *
     * @return 税别
     */
    private String getTaxType() {
        DynamicObject projectObj = this.getModel().getDataEntity().getDynamicObject("project");
        String taxType = projectObj.getString("taxtype");
        return taxType;
    }

    /**
     * 获取采购清单过滤信息
     *
     * @return 采购清单过滤信息
     */
    private QFilter getQFilter() {
        // The conditions match getPreviousValue: same project, same turns value and a supplier id
        // above 0.
        QFilter qfilter = new QFilter("project", "=", SrmCommonUtil.getPkValue(this.getModel().getDataEntity().getDynamicObject("project")));
        qfilter.and("turns", "=", this.getModel().getDataEntity().getString("turns"));
        qfilter.and("supplier", ">", 0L);
        return qfilter;
    }
}
