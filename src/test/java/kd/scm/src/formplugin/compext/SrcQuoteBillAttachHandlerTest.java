/*
 * Opens the project 1 documents page and checks the type-8 row built from an audited quote bill's
 * panel files, along with the attachment store.
 */
package kd.scm.src.formplugin.compext;

import static kd.scm.src.formplugin.compext.CompextHost.printed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class SrcQuoteBillAttachHandlerTest {

    @Test
    public void anAuditedQuoteBillsPanelFilesBecomeOneRowAndMissingRecordsAreCreated() {
        List<String> out = CompextHost.run("src_project 1", CompextHost.DOCS, "show entryentity", "store bd_attachment");
        // The row keeps the panel order. 904 already existed, while price.txt got the new record
        // 100001, and the file names follow the "bill attachment" label.
        assertTrue(printed(out, "supplier=bd_supplier#201(S1), packfiletype=8, packfilename=单据附件:quote.txt,price.txt, "
                + "bidattach=[bd_attachment#904(quote.txt),bd_attachment#100001(price.txt)], billdate=2026-11-05 00:00:00, turns=1"));
        // The created record keeps the uid q2 and the file name.
        assertTrue(printed(out, "id=100001, uid=q2, name=price.txt"));
        // draft.txt must appear neither in the rows nor in the store.
        assertFalse(printed(out, "draft.txt"));
    }
}
