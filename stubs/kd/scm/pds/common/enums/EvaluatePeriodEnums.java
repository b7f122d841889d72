// Replacement of the sourcing platform module's kinds of evaluation period (ids of the period base data).
package kd.scm.pds.common.enums;

public enum EvaluatePeriodEnums {

    PROJECT(1L),
    DATE(2L);

    private final long id;

    EvaluatePeriodEnums(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
