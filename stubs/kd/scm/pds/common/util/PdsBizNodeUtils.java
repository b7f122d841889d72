// Replacement of the sourcing platform module's business node helpers: which nodes suppliers handle.
package kd.scm.pds.common.util;

public class PdsBizNodeUtils {

    /** Whether the bill is one a supplier handles: a bill of the tender application (tnd_...). */
    public static boolean isSupplierNode(String entityKey) {
        return entityKey != null && entityKey.startsWith("tnd_");
    }
}
