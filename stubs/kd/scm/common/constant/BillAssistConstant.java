// Replacement of the supplier-relationship common module's constants of bill assistants.
package kd.scm.common.constant;

public class BillAssistConstant {

    /** The id of the standard supplier grouping that supplier lists group by. */
    public static final long GROUP_STANDARD_ID = 1L;
}
