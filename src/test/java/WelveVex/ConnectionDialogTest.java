package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.table.TableCellEditor;

import org.junit.Test;

/**
 * The connection dialog: its properties read from the shipped resources/jdbc.json by the dialog's
 * own parser, the connection strings built from them, and the property table that shows them.
 */
public class ConnectionDialogTest {

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    private static Object find(List<?> list, String propertyName) throws Exception {
        for (Object p : list) {
            if (propertyName.equals(get(p, "propertyName"))) return p;
        }
        throw new AssertionError("no property " + propertyName);
    }

    @Test
    public void tabsHoldTheDriverPropertyTableAndBuildTheUrl() throws Exception {
        ConnectionDialog2 dialog = new ConnectionDialog2("en");
        List<?> basic = (List<?>) get(dialog, "hierarchyProperties");
        List<?> advanced = (List<?>) get(dialog, "advancedProperties");
        basic.clear();
        advanced.clear();
        call(dialog, "loadHierarchy");

        PropertyMetadataList table = DriverConstants.getPropertyMetadata();
        assertEquals(table.size(), advanced.size());
        for (int i = 0; i < table.size(); i++) {
            Object p = find(advanced, table.getPropertyNameAt(i));
            assertEquals(table.getNameAt(i), get(p, "displayName"));
            assertEquals(table.getDefaultAt(i), get(p, "defaultValue"));
            assertEquals(table.getCategoryAt(i), get(p, "group"));
        }
        // Basic: the RequiredBasic roots, and under AuthScheme=Password its User and Password.
        List<String> roots = new ArrayList<>();
        List<String> underPassword = new ArrayList<>();
        Object scheme = find(basic, "AuthScheme");
        for (Object p : basic) {
            if ((Integer) get(p, "level") == 1) roots.add((String) get(p, "propertyName"));
            else if (get(scheme, "uuid").equals(get(p, "parentName")) && "Password".equals(get(p, "parentValue")))
                underPassword.add((String) get(p, "propertyName"));
        }
        assertEquals("[AuthScheme, Server, Port]", roots.toString());
        assertEquals("[User, Password]", underPassword.toString());
        assertTrue((Boolean) get(scheme, "hasChildren"));

        ((ConnectionDialog2.ConnectionProperty) find(advanced, "Server")).setValue("db.local");
        ((ConnectionDialog2.ConnectionProperty) find(advanced, "Password")).setValue("s3cret");
        assertEquals("jdbc:mysql:Server=db.local;Password=******", call(dialog, "buildMaskedConnectionString"));
        assertEquals("jdbc:mysql:Server=db.local;Password=s3cret", call(dialog, "buildConnectionUrl"));
    }

    @Test
    public void tableRowsFollowTheTreeAndEditsReportThePropertyName() throws Exception {
        PropertyModel model = new PropertyModel();
        model.addProperty("A", "Display One", "One", "1", "1", false, false);
        model.addProperty("A", "Display Two", "Two", "2", "2", false, true);
        model.addProperty("B", "Display Three", "Three", "3", "3", false, false);
        DualViewTable table = new DualViewTable();
        table.setDataModel(model);
        table.initialize();
        final List<String> edits = new ArrayList<>();
        table.setHeaderModel((k, v) -> edits.add(k + "=" + v));

        assertEquals(5, table.getRowCount());
        assertEquals("*", table.getValueAt(2, 1));
        assertEquals(4, model.indexOf("Three"));
        JTree tree = (JTree) table.getDefaultRenderer(PropertyTreeModel.class);
        tree.collapseRow(0);
        assertEquals(3, table.getRowCount());
        assertEquals("B", table.getRowLabel(1).toString());
        assertEquals("3", table.getValueAt(2, 1));
        tree.expandRow(0);
        assertEquals(5, table.getRowCount());

        assertTrue(table.editCellAt(1, 1));
        TableCellEditor editor = table.getCellEditor();
        ((javax.swing.JTextField) table.getEditorComponent()).setText("9");
        editor.stopCellEditing();
        assertEquals("[One=9]", edits.toString());
        assertEquals("9", table.getValueAt(1, 1));
    }
}
