/*
 * Child form of a bid change bill that loads selectable decision list rows into entryentity.
 * Picking packages or decision lists builds a src_purlistf7 filter and clears the other field, so
 * only one kind of selection drives the load. Both F7 lookups are limited to ids found in
 * src_purlistf7 rows for the parent bill's project that are opened, ranked above zero and not yet
 * decided. The package fields show only when the parent's project is multi-package. The filter
 * methods read the parent view's model, so they need a parent view.
 */
package kd.scm.src.formplugin.bidchange;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.enums.ProjectStatusEnums;
import kd.scm.pds.common.util.MultiBasedataUtils;
import kd.scm.pds.common.util.TemplateUtil;

/**
 * @desc ： 按所选包件或定标清单加载可选的定标清单数据
 */
public class SrcDecisionPurlistEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Set while one selection field is cleared from inside propertyChanged; if that clear raises
     * propertyChanged for the other field, the check sees true and skips, so neither field reloads
     * or clears the one just picked.
     */
    private boolean isChanging = false;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setPackageVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        QFilter qfilter = null;
        String proName = e.getProperty().getName();
        switch (proName) {
            case "package" :
                if (!isChanging) {
                    Set<Long> packageIds = MultiBasedataUtils.getBasedataIdSet(this.getModel().getDataEntity(), "package");
                    // Selected package ids narrow the valid-row filter; picking packages A and B
                    // loads only valid rows whose package is A or B.
                    qfilter = getValidPurlistFilter().and("package", "in", packageIds);
                    // 清空定标清单值
                    isChanging = true;
                    this.getModel().setValue("purlist", null);
                    isChanging = false;
                }
                break;
            case "purlist" :
                if (!isChanging) {
                    Set<Long> purlistIds = MultiBasedataUtils.getBasedataIdSet(this.getModel().getDataEntity(), "purlist");
                    qfilter = getValidPurlistFilter().and("purlist", "in", purlistIds);
                    // 清空包件值
                    isChanging = true;
                    this.getModel().setValue("package", null);
                    isChanging = false;
                }
                break;
        }
        // A filter exists only when a package or purlist change was handled outside a reentrant
        // clear; other properties load nothing.
        if (null != qfilter) {
            String orderBy = "packagename,materialnane,rank,turns";
            TemplateUtil.loadCompEntryData(this.getView(), "src_purlistf7", qfilter, getExcFields(), "entryentity", orderBy, false);
        }
    }

    /**
     * Builds 23 names: id, seq, packagename and property01 to property20, zero-padded below ten,
     * e.g. i=5 gives property05 and i=12 gives property12.
     */
    private Set<String> getExcFields() {
        Set<String> excFields = new HashSet<>();
        excFields.add("id");
        excFields.add("seq");
        excFields.add("packagename");
        for (int i = 1; i <= 20; i++) {
            if (i < 10) {
                excFields.add("property0" + i);
            } else {
                excFields.add("property" + i);
            }
        }
        return excFields;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit packageControl = this.getView().getControl("package");
        if (null != packageControl) {
            packageControl.addBeforeF7SelectListener(this);
        }

        BasedataEdit purlistControl = this.getView().getControl("purlist");
        if (null != purlistControl) {
            purlistControl.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        switch (propertyName) {
            case "package" :
                // Package lookup ids come from the same valid rows as the entry load, so only
                // packages with at least one open, ranked, undecided row appear.
                QFilter packageFilter = new QFilter("id", "in", getValidPackageIds());
                evt.getCustomQFilters().add(packageFilter);
                break;
            case "purlist" :
                QFilter purlistFilter = new QFilter("id", "in", getValidPurlistIds());
                evt.getCustomQFilters().add(purlistFilter);
                break;
        }
    }


    /**
     * 根据父单据项目是否多包件控制包件字段可见性
     */
    private void setPackageVisible() {
        // Without a parent view isMultipackage returns false, so the package fields are hidden.
        if (isMultipackage()) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"package", "packagename"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"package", "packagename"});
        }
    }


    /**
     * 是否多包件
     */
    private boolean isMultipackage() {
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return false;
        }
        // 父单据上项目是否多包件
        DynamicObject bidChangeObj = parentView.getModel().getDataEntity();
        if (bidChangeObj.getBoolean("project.ismultipackage")) {
            return true;
        }
        return false;
    }

    /**
     * 获得可选定标清单过滤条件
     */
    private QFilter getValidPurlistFilter() {
        // Unlike isMultipackage there is no null check on the parent view, so every caller needs
        // the form opened from a parent.
        DynamicObject bidChangeObj = this.getView().getParentView().getModel().getDataEntity();
        QFilter qfilter = new QFilter("project", "=", bidChangeObj.getLong("project.id"));
        qfilter.and("entrystatus", "=", ProjectStatusEnums.OPENED.getValue());
        // Rows must be ranked (rank above 0), opened and have isdecision "0" to count as
        // selectable.
        qfilter.and("rank", ">", 0);
        qfilter.and("isdecision", "=", "0");
        return qfilter;
    }

    /**
     * 获得有效定标清单ID集合
     */
    private Set<Long> getValidPurlistIds() {
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "purlist.id",
                getValidPurlistFilter().toArray());
        // No valid rows yields an empty set, which the caller puts straight into its id IN filter.
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        // Several rows can share one decision list, so collecting into a set removes duplicate
        // ids.
        return rows.stream().map(e -> e.getLong("purlist.id")).collect(Collectors.toSet());
    }


    /**
     * 获得有效包件ID集合
     */
    private Set<Long> getValidPackageIds() {
        DynamicObjectCollection rows = QueryServiceHelper.query("src_purlistf7", "package.id",
                getValidPurlistFilter().toArray());
        if (rows.size() == 0) {
            return Collections.emptySet();
        }
        // Same as the decision-list ids but taken from the package column; rows that share a
        // package give one id.
        return rows.stream().map(e -> e.getLong("package.id")).collect(Collectors.toSet());
    }
}
