// Replacement of the sourcing platform module's calculation helpers: quantities rounded to a unit's precision.
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

public class PdsCalculateUtils {

    /** The quantity rounded half up to the decimals of the measure unit (bd_measureunits.precision). */
    public static BigDecimal setScaleByUnit(DynamicObject unit, BigDecimal qty) {
        return qty.setScale(unit.getInt("precision"), RoundingMode.HALF_UP);
    }
}
