// Replacement of the sourcing platform module's supplier scheme kind: its simple name keys the
// supplier filters of a filter grid.
package kd.scm.pds.common.supplierscheme;

public interface ISupplierScheme {
}
