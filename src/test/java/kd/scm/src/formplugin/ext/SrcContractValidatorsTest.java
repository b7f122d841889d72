/*
 * Runs each push-down validator on a contract that passes and on one that breaks its rules, and
 * checks the errors or tips printed and whether the operation is cancelled.
 */
package kd.scm.src.formplugin.ext;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

/** The push-down validators of a contract: contract 1001 passes, contract 1002 breaks each rule. */
public class SrcContractValidatorsTest {

    /**
     * XK is the target system returned when nothing fails; contract 1002 gets one error listing a
     * potential supplier and a quantity beyond the decided quantity on row 1, a second error
     * asking for a formal supplier, and a cancel.
     */
    @Test
    public void toOrderReturnsTheConfiguredSystemOrCancelsOnAPotentialSupplierAndQuantity() {
        List<String> out = ExtHost.run(1001, "ext SrcContractToOrderValidator validate toorder");
        assertThat(out, hasItem("result: SrcContractToOrderValidator.validate = XK"));
        assertThat(out, not(hasItem("cancel: toorder")));
        out = ExtHost.run(1002, "ext SrcContractToOrderValidator validate toorder");
        assertThat(out, hasItem("error: 第1行供应商为潜在供应商。\r\n第1行,数量不符合下推规则，请确保下推后关联订单数量小于等于定标数量。\r\n"));
        assertThat(out, hasItem("error: 先维护正式供应商数据后再关联生成采购订单。"));
        assertThat(out, hasItem("cancel: toorder"));
    }

    /**
     * When a row lacks a formal supplier the validator returns an empty string instead of XK.
     */
    @Test
    public void toContractStopsAtARowWithoutAFiledSupplier() {
        assertThat(ExtHost.run(1001, "ext SrcContractToContractValidator validate tocontract"),
                hasItem("result: SrcContractToContractValidator.validate = XK"));
        List<String> out = ExtHost.run(1002, "ext SrcContractToContractValidator validate tocontract");
        assertThat(out, hasItem("error: 先维护正式供应商数据后再关联生成合同。"));
        assertThat(out, hasItem("result: SrcContractToContractValidator.validate = "));
    }

    @Test
    public void easMaterialNeedsPurchaseInfoUnlessTheFirstRowComesFromSource2() {
        assertThat(ExtHost.run(1001, "ext SrcContractToEasMaterialValidator validate toeasorder"), not(hasItem("cancel: toeasorder")));
        List<String> out = ExtHost.run(1002, "ext SrcContractToEasMaterialValidator validate toeasorder");
        assertThat(out, hasItem("tip: 第1行分录物料不存在物料采购信息，请先维护物料采购信息。"));
        assertThat(out, hasItem("cancel: toeasorder"));
    }

    /**
     * Without a row selection, contract 1002 is refused for mixed upstream sources; with row 0
     * selected, each fault of that row is listed with the quantity fault first, and passing true
     * leaves the quantity fault out.
     */
    @Test
    public void xhOrderRefusesMixedSourcesThenListsEachFaultButQuantityForFajb() {
        assertThat(ExtHost.run(1001, "ext SrcContractToXhOrderValidator validate toxhorder false"), not(hasItem("cancel: toxhorder")));
        assertThat(ExtHost.run(1002, "ext SrcContractToXhOrderValidator validate toxhorder false"),
                hasItem("tip: 上游源单不一致，无法下推采购订单。"));
        // This validator ends each fault with a newline, while the order validator separates its
        // faults with a carriage return and newline.
        String faults = "第1行分录汇率为空，不允许下推采购订单。\n第1行分录物料不存在物料采购信息，请先维护物料采购信息。\n"
                + "第1行分录供应商为潜在供应商，不允许下推采购订单。\n";
        assertThat(ExtHost.run(1002, "row entryentity 0", "ext SrcContractToXhOrderValidator validate toxhorder false"),
                hasItem("tip: 第1行关联订单数量大于等于数量，无法下推采购订单。\n" + faults));
        assertThat(ExtHost.run(1002, "row entryentity 0", "ext SrcContractToXhOrderValidator validate toxhorder true"),
                hasItem("tip: " + faults));
    }

    @Test
    public void protocolRefusesPotentialSuppliers() {
        assertThat(ExtHost.run(1001, "ext SrcContractToProtocolValidator validate toprotocol"), not(hasItem("cancel: toprotocol")));
        assertThat(ExtHost.run(1002, "ext SrcContractToProtocolValidator validate toprotocol"),
                hasItem("tip: 第1行分录供应商为潜在供应商，不允许下推协议签订。\n"));
    }
}
