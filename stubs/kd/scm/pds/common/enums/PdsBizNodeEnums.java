// Replacement of the sourcing platform module's business nodes of a source flow (their numbers).
package kd.scm.pds.common.enums;

public enum PdsBizNodeEnums {

    COMPETE("src_compete"),
    COMPARE("src_compare"),
    BATCHDECISION("src_batchdecision"),
    PREPROJECT("src_preproject"),
    APTITUDEAUDIT("src_aptitudeaudit"),
    APTITUDEAUDIT2("src_aptitudeaudit2"),
    SRCAPPLY("src_apply"),
    DEMAND("src_demand"),
    BIDCHANGE("src_bidchange"),
    BIDDOC("src_biddoc"),
    NOTIFY("src_notifysupplier"),
    WINNOTIFY("src_winnotify"),
    PLACEONFILE("src_placeonfile"),
    COMPARE_NET("src_comparenet"),
    DIRECTPUR("src_directpur"),
    EVALUATE("src_expertevaluate"),
    INVITESUPPLIER("src_invitesupplier"),
    SCORERTASK("src_scorertask"),
    SELECTSUPPLIER("src_selectsupplier"),
    BIDPUBLISH("src_bidpublish");

    private final String value;

    PdsBizNodeEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The id of the stored business node (pds_biznode) of this number, 0 where none is stored. */
    public long getId() {
        return kd.scm.pds.common.util.PdsCommonUtils.getBasedataIdByNumber("pds_biznode", value);
    }
}
