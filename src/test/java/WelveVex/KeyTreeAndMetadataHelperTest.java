package WelveVex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyTreeAndMetadataHelperTest {

    @Test
    public void keysPromotedAndCompletedAsTheyRepeat() throws Exception {
        TreeNode4 tree = new TreeNode4(true);
        assertEquals(-1, tree.countOf("a"));
        tree.pushEntry("a", "<a>");
        assertEquals(TreeNode4.STATE_NONE, tree.countOf("a"));
        // a child under the open entry promotes it to partial
        tree.pushEntry("a/b", "<b>");
        assertEquals(TreeNode4.STATE_PARTIAL, tree.countOf("a"));
        assertEquals(TreeNode4.STATE_NONE, tree.countOf("a/b"));
        tree.popEntry("a/b", "</b>");
        tree.popEntry("a", "</a>");
        // the same key again at top level is complete and gets an entry of its own
        tree.pushEntry("a", "<a>");
        assertEquals(TreeNode4.STATE_COMPLETE, tree.countOf("a"));
        assertEquals(2, tree.getEntryCount());
        assertEquals("a", tree.getEntry(1).getName());
        // reset keeps the shared counts, clearAll drops them
        tree.reset();
        assertEquals(0, tree.getEntryCount());
        assertEquals(TreeNode4.STATE_COMPLETE, tree.countOf("a"));
        tree.clearAll();
        assertEquals(-1, tree.countOf("a"));
    }

    @Test
    public void datesTakeTheDateOrDateTimeFormat() throws Exception {
        MetadataTable info = RowFactory.create();
        info.setRaw("DateStringFormat", "yyyy/MM/dd");
        info.setRaw("DateTimeStringFormat", "dd.MM.yyyy HH:mm");
        assertEquals("2024/03/05", MetadataHelper.formatDateString(info, "2024-03-05 00:00:00"));
        assertEquals("05.03.2024 10:20", MetadataHelper.formatDateString(info, "2024-03-05 10:20:30"));
        // no separator: not a date, kept as it is
        assertEquals("abc", MetadataHelper.formatDateString(info, "abc"));
    }
}
