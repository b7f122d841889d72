/*
 * Tests the price fetch of purchase list 401 opened under quote 301. getprice opens a strategy
 * dialog for the project and cancels the operation. The dialog returns the number of the chosen
 * strategy, and the close callback carrying that number writes library prices into the entry rows
 * and refreshes them. The run helper puts the OPEN lines before every script so each test starts
 * from the same list.
 */
package kd.scm.src.formplugin.pricecfm;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** A purchase list under a quote of supplier S1 fetches its prices through the strategy dialog. */
public class PriceFetchTest {

    /**
     * Quote 301 is made parent before the purchase list opens, so the list sees its quote.
     */
    private static final String[] OPEN = {"open src_quote kd.bos.form.plugin.AbstractFormPlugin 301", "parent",
        "open src_purlist_pricecfm pricecfm.SrcPurlistPriceCfmEdit 401"};

    /**
     * Copies OPEN first and the given lines after it; the order matters because the list must be
     * open before any step runs.
     */
    private static List<String> run(String... lines) {
        String[] script = new String[OPEN.length + lines.length];
        System.arraycopy(OPEN, 0, script, 0, OPEN.length);
        System.arraycopy(lines, 0, script, OPEN.length, lines.length);
        return PricecfmHost.run(script);
    }

    @Test
    public void getPriceOpensTheStrategyDialogForTheProjectInsteadOfRunning() {
        List<String> out = run("op getprice");
        // The dialog gets project 2, and the operation itself is cancelled, so nothing is fetched
        // yet.
        assertThat(out, hasItem("showForm: src_purlist_getprice {project=src_project#2}"));
        assertThat(out, hasItem("cancel: getprice"));
    }

    @Test
    public void dialogNeedsAStrategyAndReturnsItsNumber() {
        // The first confirm runs without extplugin and yields the tip; after extplugin 951 is set,
        // confirm returns the strategy number.
        List<String> out = run("param project 2", "parent", "open src_purlist_getprice pricecfm.SrcPurlistGetPriceEdit", "op confirm",
                "set extplugin 951", "op confirm");
        assertThat(out, hasItem("changed: project = src_project#2"));
        assertThat(out, hasItem("tip: \u53d6\u4ef7\u7b56\u7565\u4e0d\u80fd\u4e3a\u7a7a\u3002"));
        assertThat(out, hasItem("returnData: {number=SrcPriceConfirmGetFromLib}"));
    }

    @Test
    public void libraryPricesOfTheSupplierNewestFirstAreWrittenBackAndRecalculated() {
        // The first close carries the number as JSON. The second close has no data, and the last
        // assertion shows that it prints nothing beyond its own echo.
        List<String> out = run("closed getprice {\"number\":\"SrcPriceConfirmGetFromLib\"}", "show entryentity", "closed getprice");
        assertTrue(out.contains("message: \u6709 2 \u884c\u7269\u6599\u53d6\u4ef7\u6210\u529f, 1 \u884c\u7269\u6599\u672a\u53d6\u5230\u4ef7\u683c\u3002"));
        // amount = qty × price = 10 × 80 = 800, taxprice = 80 × 1.13 = 90.4, and taxamount = 10 ×
        // 90.4 = 904.
        assertThat(out, hasItem("row: entryentity[0] id=4011, org=bos_org#11(Org A), material=bd_material#51(Pump), currency=bd_currency#1(CNY), qty=10, amount=800, taxamount=904, price=80, taxprice=90.4, taxitem=bd_taxrate#41(VAT13), taxrate=13"));
        // 4 × 20 = 80 and 4 × 22.6 = 90.4 with the same 13 tax rate.
        assertThat(out, hasItem("row: entryentity[1] id=4012, material=bd_material#52(Valve), currency=bd_currency#1(CNY), qty=4, amount=80, taxamount=90.4, price=20, taxprice=22.6, taxitem=bd_taxrate#41(VAT13), taxrate=13"));
        assertThat(out, hasItem("updateView: src_purlist_pricecfm.entryentity"));
        assertThat(out.get(out.size() - 1), org.hamcrest.CoreMatchers.is("> closed getprice"));
    }
}
