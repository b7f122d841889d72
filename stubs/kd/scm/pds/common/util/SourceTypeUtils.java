// Replacement of the sourcing platform module's source type helpers: each source type is also an
// operation of a demand, keyed by its name in lower case.
package kd.scm.pds.common.util;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.scm.pds.common.enums.SourceTypeEnums;

public class SourceTypeUtils {

    /** The operation keys of all source types (bid, vie, direct_pur, ...). */
    public static Set<String> getAllSourceTypeKey() {
        return Arrays.stream(SourceTypeEnums.values()).map(type -> type.name().toLowerCase()).collect(Collectors.toSet());
    }
}
