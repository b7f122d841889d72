/*
 * A new exchange-rate row in project 1 takes the rate table and local currency of the project org,
 * and saves with id 100002. In project 2 the new row gets no defaults.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class SrcPurListExchangeRateEditTest {

    @Test
    public void aNewRowTakesTheRateTableAndCurrencyOfTheProjectOrg() {
        List<String> out = Edit4Host.inProject(1, "src_purlist_exrate edit.SrcPurListExchangeRateEdit", "addrow entryentity",
                "set currency 2 entryentity 0", "op save", "show entryentity");
        // Only currency 2 was set by hand, so exratetable 801 and loccurr 1 came from the project
        // org.
        assertThat(out, hasItem("row: entryentity[0] exratetable=bd_exratetable#801, currency=bd_currency#2, loccurr=bd_currency#1, id=100002"));
        out = Edit4Host.inProject(2, "src_purlist_exrate edit.SrcPurListExchangeRateEdit", "addrow entryentity", "show entryentity");
        // The row line carries no fields, so project 2 supplied none.
        assertThat(out, hasItem("row: entryentity[0] "));
    }
}
