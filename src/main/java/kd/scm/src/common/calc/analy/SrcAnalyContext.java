/*
 * Carries the scope of a price-comparison analysis: the project id, an optional extra filter, and
 * the sets of project, package, category and supplier ids and compare-item numbers taken from
 * comparison rows. The sets start empty and are filled in place through their getters.
 * SrcAnalyFacade serializes the whole object to JSON as a page parameter.
 */
package kd.scm.src.common.calc.analy;

import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 比价分析上下文：分析的项目（billId）、取数条件，以及据此汇总的项目、标段、品类、供应商和比价项
 */
public class SrcAnalyContext {

    private long billId;
    /**
     * Null means no condition beyond the current user's visibility filter.
     */
    private QFilter qfilter;
    /**
     * The id sets hold only ids above 0. Setting a new set through a setter drops whatever was
     * collected in the old one.
     */
    private Set<Long> projectSet = new HashSet<>();
    private Set<Long> packageSet = new HashSet<>();
    private Set<Long> categorySet = new HashSet<>();
    private Set<Long> supplierSet = new HashSet<>();
    /**
     * Holds compare-item numbers, not ids.
     */
    private Set<String> compkeySet = new HashSet<>();

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public QFilter getQfilter() {
        return qfilter;
    }

    public void setQfilter(QFilter qfilter) {
        this.qfilter = qfilter;
    }

    public Set<Long> getProjectSet() {
        return projectSet;
    }

    public void setProjectSet(Set<Long> projectSet) {
        this.projectSet = projectSet;
    }

    public Set<Long> getPackageSet() {
        return packageSet;
    }

    public void setPackageSet(Set<Long> packageSet) {
        this.packageSet = packageSet;
    }

    public Set<Long> getCategorySet() {
        return categorySet;
    }

    public void setCategorySet(Set<Long> categorySet) {
        this.categorySet = categorySet;
    }

    public Set<Long> getSupplierSet() {
        return supplierSet;
    }

    public void setSupplierSet(Set<Long> supplierSet) {
        this.supplierSet = supplierSet;
    }

    public Set<String> getCompkeySet() {
        return compkeySet;
    }

    public void setCompkeySet(Set<String> compkeySet) {
        this.compkeySet = compkeySet;
    }
}
