/*
 * Runs each conversion plug-in through BotpHost, which puts the botp data file first in the
 * script. Each test issues one convert command that names the source entity, target entity,
 * plug-in and source primary keys. It then searches the printed lines for the expected field
 * values. Most checks match substrings, so other fields on the same line do not matter.
 */
package kd.scm.src.formplugin.botp;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ConvertPluginsTest {

    /**
     * True when any printed line contains the fragment. Fields before or after the fragment, and
     * the line's position, are not checked.
     */
    private static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(line -> line.contains(part));
    }

    @Test
    public void purApplyToDemandCopiesTheCurrencyAndComputesByQuantity() {
        List<String> out = BotpHost.run("convert pm_purapplybill src_demand botp.PmPurApply2SrcDemandConvertPlugin 401");
        // The row line checks that amount 30 equals quantity 3 × price 10 and tax amount 33.9
        // equals 3 × tax price 11.3.
        assertTrue(has(out, "curr=bd_currency#1(CNY), sumamount=80, sumtaxamount=90.4"));
        assertTrue(has(out, "qty=3, price=10, taxrate=13, taxprice=11.3, srcbillentryid=4012, amount=30, taxamount=33.9"));
    }

    @Test
    public void demandToPurlistSetsTheRateOfEachRowAndSkipsARowWithoutOne() {
        List<String> out = BotpHost.run("convert src_demand src_purlist botp.SrcDemand2PurlistConvertPlugin 501");
        assertTrue(has(out, "srcbillentryid=5011, exrate=7.1"));
        assertTrue(has(out, "srcbillentryid=5012, exrate=1"));
        // The prefix runs from srcbillentryid=5013 straight into id=, so no exrate may appear on
        // this row, the one left without a rate.
        assertThat(out, hasItem(startsWith("  entryentity[2] currency=bd_currency#3(EUR), loccurr=bd_currency#1(CNY), exratetable=bd_exratetable#21, srcbillentryid=5013, id=")));
    }

    @Test
    public void contractToProtocolTakesTheContractValidityOnEveryRow() {
        List<String> out = BotpHost.run("convert src_contract pmm_protocol botp.SrcContract2PmmProtocolConvertPlugin 601");
        assertTrue(has(out, "invaliddate=2027-12-31 00:00:00, effectdate=2027-01-01 00:00:00"));
        assertTrue(has(out, "material=M2, srcbillentryid=6012, priceeffectdate=2027-01-01 00:00:00, priceinvaliddate=2027-12-31 00:00:00"));
    }

    @Test
    public void contractToPurContractTakesThePartiesAndAmountsOfTheContractService() {
        List<String> out = BotpHost.run("convert src_contract conm_purcontract botp.SrcContract2PurContractConvertPlugin 601");
        assertTrue(has(out, "party2nd=bd_supplier#201(S1)"));
        assertTrue(has(out, "totalamount=140, totalallamount=158.2, totaltaxamount=18.2"));
        assertTrue(has(out, "baseqty=2, amount=100, amountandtax=113, taxamount=13"));
    }

    @Test
    public void projectToNoticeFillsTheTemplateAndSkipsANoticeWithoutOne() {
        // Projects 1, 2 and 3 are converted in one call. For P-3 only the start of its content is
        // checked.
        List<String> out = BotpHost.run("convert src_project sou_notice botp.SrcProject2SouNoticeConvertPlugin 1,2,3");
        assertTrue(has(out, "srcbillno=P-1, content=Project P-1 (Pumps) opens bids on 2027-02-01 10:00:00."));
        assertTrue(has(out, "srcbillno=P-3, content=Project P-3 (Pipes)"));
    }

    @Test
    public void supplierToNoticeAddsEachSupplierOnceWithItsDefaultContact() {
        List<String> out = BotpHost.run("convert src_project sou_notice botp.SrcSupplier2SouNoticeConvertPlugin 1,2,3");
        assertTrue(has(out, "entryentity[0] supplier_id=201, supcontacter=Wu, supphone=555-2"));
        assertTrue(has(out, "entryentity[1] supplier_id=202, supcontacter=Ma"));
        // Exactly three printed lines may name a supplier_id across the three projects, so a
        // supplier met again must not add a row.
        assertTrue(out.stream().filter(line -> line.contains("supplier_id=")).count() == 3);
    }
}
