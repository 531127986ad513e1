/*
 * Builds a Swing window that lets a user assemble and test a JDBC connection URL from property
 * definitions read as JSON from a classpath resource. The constructor parses that JSON into two
 * lists. The first is a hierarchy list, shown on a Basic tab whose child rows depend on their
 * parent's value. The second is a flat advanced list, shown on an Advanced tab; when
 * DriverConstants.flagEnabled is set, only the Advanced tab is built. Table edits come back
 * through accept, which writes the value into the matching advanced property, mirrors it into the
 * other tab and rebuilds the Basic tab when the edited property has children. The advanced list
 * alone feeds the masked preview, the copied URL and the test connection, and the constructor must
 * run before show.
 */
package WelveVex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConnectionDialog2 implements KeyValueConsumer, StatusListener6, ActionListener, ChangeListener {

  /**
   * Every property parsed from the JSON basic array at any depth, children included; each carries
   * its level, its parent's uuid and the parent value that makes it visible.
   */
  private final List<ConnectionProperty> hierarchyProperties = new ArrayList<>();
  /**
   * Properties from the JSON advanced groups; every connection string and the test URL are built
   * from this list alone, so a basic edit only reaches a URL through the matching entry here.
   */
  private final List<ConnectionProperty> advancedProperties = new ArrayList<>();
  private final List<List<Object>> valueRows = new ArrayList<>();
  /**
   * Rows currently shown on the Basic tab in display order; replaced with a new list, not cleared,
   * each time loadBasicProperties rebuilds it.
   */
  private List<ConnectionProperty> basicProperties = new ArrayList<>();
  private JFrame frame;
  private DualViewTable basicTable;
  private DualViewTable advancedTable;
  private JTabbedPane tabs;
  private PropertyModel basicModel;
  private PropertyModel advancedModel;
  private JScrollPane basicScrollPane;
  private JButton testButton;
  private JButton copyButton;
  private JButton closeButton;
  private JButton helpButton;
  private JLabel titleLabel;
  private ReadOnlyTextArea descriptionArea;
  private JTextArea connectionStringArea;
  private Color backgroundColor = new Color(240, 240, 240);
  private String initialUrl;
  /**
   * Set only after a successful test; while set, Copy puts this URL, persisted session values
   * included, on the clipboard instead of a freshly built one.
   */
  private String connectionUrl;

  /**
   * Delegates with no starting URL.
   */
  public ConnectionDialog2(String locale) {
    this(locale, null);
  }

  public ConnectionDialog2(String locale, String url) {
    // On a headless machine no frame is built; only the message is printed.
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println(Messages.getMessage(Messages.HEADLESS_MESSAGE));
      return;
    }
    this.initialUrl = url;
    try {
      // Only en and jp are accepted, compared without case; any other value falls back to en
      // before the message language is set.
      if (!StringUtil2.equalsIgnoreCase("en", locale) && !StringUtil2.equalsIgnoreCase("jp", locale)) {
        locale = "en";
      }
      // Set before buildUi, since every label text is resolved through Messages while the UI is
      // built.
      MessageBundle.setLanguage(locale);
      buildUi();
    } catch (Exception e) {
      // A failure while building is shown in a message box rather than thrown, so frame may still
      // be null when the constructor returns.
      JOptionPane.showMessageDialog(
          (frame != null) ? frame : null, buildMessageHtml(Messages.getMessage(Messages.OPEN_DIALOG_FAILED, StringUtil2.getErrorMessage(e))));
    }
  }

  /**
   * Switches to the platform look and feel, restyles the already built components, centres the
   * frame by its preferred size and makes it visible.
   */
  public void show() {
    try {
      // A look-and-feel failure is only printed; the window still opens with the current look and
      // feel.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      System.out.println(StringUtil2.getErrorMessage(e));
    }
    try {
      // Needed because the components were created under the previous look and feel; this also
      // re-runs updateUI on the read-only fields so they keep their label styling.
      SwingUtilities.updateComponentTreeUI(frame);
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = frame.getPreferredSize();
      // Centres on the preferred 450x550 size; on a 1920x1080 screen the top-left corner lands at
      // (735, 265).
      frame.setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);
      frame.pack();
      frame.setVisible(true);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.OPEN_DIALOG_FAILED, StringUtil2.getErrorMessage(e))));
    }
  }

  /**
   * Dispatches the four buttons by identity, since this object is the listener for all of them.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == testButton) {
      testConnection();
    } else if (event.getSource() == copyButton) {
      copyConnectionString();
    } else if (event.getSource() == helpButton) {
      openHelp();
    } else if (event.getSource() == closeButton) {
      closeDialog();
    }
  }

  /**
   * Receives an edited key and value from a table. The advanced property is updated first, so it
   * holds the value used to build URLs. On the two-tab layout, the basic row and the other tab's
   * model are then brought in line. When the edited property has children, the Basic tab is
   * rebuilt for the new value. The masked preview is refreshed last.
   */
  @Override
  public void accept(String key, String value) {
    storeValue(key, value);
    // Only the two-tab layout has a basic list and model to keep in step.
    if (!DriverConstants.flagEnabled) {
      ConnectionProperty p = findBasicProperty(key);
      if (p != null) {
        // An unchanged basic value returns here, before any rebuild and before the preview is
        // refreshed; the advanced value was already stored above.
        if (StringUtil2.isEqual(p.getValue().toString(), value)) {
          return;
        }
        p.setValue(value);
        int index = basicModel.indexOf(key);
        if (index > -1) {
          basicTable.setDataAt(index, value);
        }
      }
      // store to the other model
      if (tabs.getSelectedIndex() == 0) {
        // The Basic tab is showing, so the hidden Advanced model gets the value; the else branch
        // does the reverse.
        int i1 = advancedModel.indexOf(key);
        if (i1 > -1) {
          advancedModel.updateValue(i1, value);
        }
      } else {
        int i2 = basicModel.indexOf(key);
        if (i2 > -1) {
          basicModel.updateValue(i2, value);
        }
      }
      if (p != null) {
        if (p.hasChildren) {
          // Rebuilds the rows so the children listed under this parent are those filed under the
          // new value; for example, a parent switched to B now shows the level-2 entries whose
          // rule key is B.
          loadBasicProperties(p.displayName, value);
          // Swaps a fresh table into the existing scroll pane, since the row count may have
          // changed.
          setBasicModel(basicModel);
          // Newly shown children carry values of their own, so each one is written back into its
          // advanced counterpart to keep the URL in step.
          for (ConnectionProperty bp : basicProperties) {
            storeValue(bp.propertyName, bp.getValue());
          }
        }
      }
    }
    // Sensitive values are masked here; the copied URL is built separately with the real values.
    connectionStringArea.setText(buildMaskedConnectionString());
  }

  /**
   * Called with a row name to show in the title and description area. With clear set, the text is
   * shown as is and the description is emptied. Otherwise the name is looked up among the advanced
   * properties by property name, and an unknown name is shown with an empty description.
   */
  @Override
  public void report(boolean clear, String value) {
    if (clear) {
      titleLabel.setText(value);
      descriptionArea.setText("");
    } else {
      ConnectionProperty p = findAdvancedProperty(value);
      String title = (p != null) ? p.propertyName : value;
      String desc = (p != null) ? p.description : "";
      titleLabel.setText(title);
      descriptionArea.setText(desc);
    }
  }

  /**
   * On a tab switch, reselects the row for the property named in the title label, so both tabs
   * point at the same property.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    // Index 1 is the Advanced tab; this listener is only added on the two-tab layout.
    if (tabs.getSelectedIndex() == 1) {
      String key = titleLabel.getText();
      int i = advancedModel.indexOf(key);
      if (i > -1) {
        advancedTable.selectRow(i);
      }
    } else {
      if (basicProperties.size() > 0) {
        String key = titleLabel.getText();
        // The title names a property that is not on the Basic tab, so the first basic property's
        // name and description are shown instead.
        if (findBasicProperty(key) == null) {
          basicTable.selectRow(1);
          titleLabel.setText(basicProperties.get(0).propertyName);
          descriptionArea.setText(basicProperties.get(0).description);
        } else {
          int i = basicModel.indexOf(key);
          if (i > -1) {
            basicTable.selectRow(i);
          }
        }
      }
    }
  }

  /**
   * Writes a value into the advanced property with that name, matched without case, and into its
   * Advanced table cell; a key with no advanced property is ignored.
   */
  private void storeValue(String key, Object value) {
    ConnectionProperty p = findAdvancedProperty(key);
    if (p != null) {
      p.setValue(value);
      int i = advancedModel.indexOf(key);
      if (i > -1) {
        advancedTable.setDataAt(i, value);
      }
    }
  }

  /**
   * Returns the hierarchy entries at the given level whose parent link equals name and whose
   * parent value equals value, in parse order; callers pass a parent's uuid as name, so only that
   * parent's own children match.
   */
  private List<ConnectionProperty> findProperties(String name, String value, int level) {
    List<ConnectionProperty> s = new ArrayList<>();
    for (ConnectionProperty p : hierarchyProperties) {
      if (p.level == level) {
        if (StringUtil2.isEqual(p.parentName, name)) {
          if (StringUtil2.isEqual(p.parentValue, value)) {
            s.add(p);
          }
        }
      }
    }
    return s;
  }

  /**
   * Builds the whole frame. This covers the property tabs with a title and description area under
   * them, the masked connection string, the four buttons and an About tab. The JSON is loaded
   * before the tabs because both tabs are filled from it.
   */
  private void buildUi() {
    JPanel connectionPanel = new JPanel(new BorderLayout());
    connectionPanel.setBackground(backgroundColor);
    connectionPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage(Messages.DIALOG_DESCRIPTION)));

    JLabel desc = new JLabel(Messages.getMessage(Messages.TEST_CONNECTION_HINT));
    desc.setBorder(new EmptyBorder(4, 4, 4, 4));
    connectionPanel.add(desc, BorderLayout.NORTH);

    JPanel propertiesPanel = new JPanel(new BorderLayout());
    propertiesPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage(Messages.CONNECTION_PROPERTIES)));
    propertiesPanel.setBackground(backgroundColor);

    tabs = new JTabbedPane();
    // Must run before the tabs are added, since addBasicTab and addAdvancedTab read the lists it
    // fills.
    loadHierarchy();
    if (!DriverConstants.flagEnabled) {
      addBasicTab();
      addAdvancedTab();
      tabs.addChangeListener(this);
    } else {
      addAdvancedTab();
    }
    propertiesPanel.add(tabs);

    JPanel bottomPanel = new JPanel(new BorderLayout());
    String title = "";
    String desc1 = "";
    // The title and description start on the first advanced property; with no advanced properties
    // they start empty.
    if (advancedProperties.size() > 0) {
      ConnectionProperty p = advancedProperties.get(0);
      title = p.displayName;
      desc1 = p.description;
    }

    titleLabel = new JLabel();
    // Derived from a plain label's font, so the bold title follows the current default label font.
    Font font = new JLabel().getFont();
    titleLabel.setFont(font.deriveFont(font.getStyle() | Font.BOLD));
    titleLabel.setText(title);
    bottomPanel.setBorder(new EmptyBorder(4, 2, 4, 2));
    bottomPanel.add(titleLabel, BorderLayout.NORTH);

    descriptionArea = new ReadOnlyTextArea("");
    descriptionArea.setText(desc1);
    bottomPanel.add(descriptionArea);

    propertiesPanel.add(bottomPanel, BorderLayout.SOUTH);

    JPanel connectionStringPanel = new JPanel(new BorderLayout());
    connectionStringPanel.setBorder(BorderFactory.createTitledBorder(Messages.getMessage(Messages.CONNECTION_STRING)));
    connectionStringPanel.setBackground(backgroundColor);

    connectionStringArea = new JTextArea();
    connectionStringArea.setRows(3);
    connectionStringArea.setLineWrap(true);
    connectionStringArea.setEditable(false);
    // Starts as the bare prefix; accept later replaces it with the prefix plus the changed
    // properties.
    connectionStringArea.setText(DriverConstants.urlPrefix);
    connectionStringArea.setFont(connectionStringArea.getFont().deriveFont(11.0f));
    JScrollPane scrollPane = new JScrollPane(connectionStringArea);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

    connectionStringPanel.add(scrollPane, BorderLayout.NORTH);

    final JPanel contentPanel = new JPanel(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(10, 6, 0, 6));
    contentPanel.add(connectionPanel, BorderLayout.NORTH);
    contentPanel.add(propertiesPanel);

    String top = "<html>\n  <body>\n    <table>\n      <tr><td>%s</td></tr>\n      <tr><td>Version %s</td></tr>\n      <tr><td>%s - %s</td"
        + "></tr>\n      <tr><td>%s</td></tr>\n    </table>\n  </body>\n</html>";
    JLabel label = new JLabel();
    label.setText(String.format(top, DriverConstants.getDriverInfo("Product"), DriverConstants.getDriverInfo("Version"),
        DriverConstants.copyrightHolder, DriverConstants.websiteUrl, DriverConstants.copyrightNotice));

    JPanel fileNameLabelPanel = new JPanel(new BorderLayout());
    JLabel l1 = new JLabel("  Name:");
    l1.setPreferredSize(new Dimension(80, 20));
    fileNameLabelPanel.add(l1, BorderLayout.WEST);
    JTextField p1 = new ReadOnlyField(DriverConstants.jarFileName);
    fileNameLabelPanel.add(p1, BorderLayout.CENTER);

    JPanel fileNamePanel = new JPanel(new BorderLayout());
    fileNamePanel.add(new JLabel(" "), BorderLayout.NORTH);
    fileNamePanel.add(fileNameLabelPanel, BorderLayout.CENTER);

    JPanel locationLabelPanel = new JPanel(new BorderLayout());
    JLabel l2 = new JLabel("  Location:");
    l2.setPreferredSize(new Dimension(80, 20));
    locationLabelPanel.add(l2, BorderLayout.WEST);
    // A missing location is shown as an empty field.
    JTextField p2 = new ReadOnlyField(StringUtil2.valueOrDefault(DriverConstants.getDriverInfo("Location"), ""));
    locationLabelPanel.add(p2, BorderLayout.CENTER);

    JPanel javaVersionLabelPanel = new JPanel(new BorderLayout());
    JLabel l3 = new JLabel("  Java Version:");
    l3.setPreferredSize(new Dimension(80, 20));
    javaVersionLabelPanel.add(l3, BorderLayout.WEST);
    JTextField p3 = new ReadOnlyField(DriverConstants.getDriverInfo("Environment"));
    javaVersionLabelPanel.add(p3, BorderLayout.CENTER);

    JPanel javaVersionPanel = new JPanel(new BorderLayout());
    javaVersionPanel.add(new JLabel(" "), BorderLayout.NORTH);
    javaVersionPanel.add(javaVersionLabelPanel, BorderLayout.CENTER);

    JPanel p4 = new JPanel(new BorderLayout());
    p4.add(fileNamePanel, BorderLayout.NORTH);
    p4.add(locationLabelPanel, BorderLayout.CENTER);
    p4.add(javaVersionPanel, BorderLayout.SOUTH);

    JPanel p5 = new JPanel(new BorderLayout());
    p5.add(p4, BorderLayout.NORTH);
    JPanel aboutPanel = new JPanel(new BorderLayout());
    aboutPanel.add(label, BorderLayout.NORTH);
    aboutPanel.add(p5, BorderLayout.CENTER);
    JPanel p6 = new JPanel(new BorderLayout());
    p6.setBorder(new EmptyBorder(16, 16, 0, 16));
    p6.add(aboutPanel, 0);
    JTabbedPane helpPanel = new JTabbedPane();
    // Sets the tabbed-pane focus colour key to a fully transparent colour (alpha 0).
    UIManager.put("TabbedPane.focus", new Color(0, 0, 0, 0));
    helpPanel.addTab(Messages.getMessage(Messages.CONNECTION_TAB), null, contentPanel);
    helpPanel.addTab(Messages.ABOUT_TAB, null, p6);
    JPanel rightBottomPanel = new JPanel();
    closeButton = new JButton(Messages.getMessage(Messages.CLOSE_BUTTON));
    closeButton.addActionListener(this);
    closeButton.setPreferredSize(new Dimension(75, 25));
    rightBottomPanel.add(closeButton);
    helpButton = new JButton(Messages.getMessage(Messages.HELP_BUTTON));
    helpButton.addActionListener(this);
    helpButton.setPreferredSize(new Dimension(75, 25));
    rightBottomPanel.add(helpButton);
    JPanel leftBottomPanel = new JPanel();
    testButton = new JButton(Messages.getMessage(Messages.TEST_CONNECTION_BUTTON));
    testButton.addActionListener(this);
    testButton.setPreferredSize(new Dimension(120, 25));
    leftBottomPanel.add(testButton);
    copyButton = new JButton(Messages.getMessage(Messages.COPY_BUTTON));
    copyButton.addActionListener(this);
    copyButton.setPreferredSize(new Dimension(120, 25));
    leftBottomPanel.add(copyButton);
    JPanel bottomButtonsPanel = new JPanel(new BorderLayout());
    bottomButtonsPanel.setBackground(backgroundColor);
    bottomButtonsPanel.add(connectionStringPanel, BorderLayout.NORTH);
    bottomButtonsPanel.add(leftBottomPanel, BorderLayout.WEST);
    bottomButtonsPanel.add(rightBottomPanel, BorderLayout.EAST);
    contentPanel.add(bottomButtonsPanel, BorderLayout.SOUTH);
    frame = new JFrame();
    frame.setPreferredSize(new Dimension(450, 550));
    frame.setTitle(DriverConstants.getDriverInfo("Product"));
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(helpPanel);
    // Closing the window ends the whole JVM, as the Close button does.
    frame.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent evt) {
        System.exit(0);
      }
    });
  }

  /**
   * Fills basicModel from the hierarchy with no filter, so every parent shows the children that
   * match its own default or stored value.
   */
  private void addBasicTab() {
    initBasicProperties();
    setBasicModel(basicModel);
    tabs.addTab(Messages.getMessage(Messages.BASIC_TAB), null, basicScrollPane);
  }

  /**
   * Creates a new table for the given model on every call. The first call builds the scroll pane
   * that becomes the Basic tab. Later calls keep that pane and only swap the new table into its
   * viewport, so the tab itself is never replaced.
   */
  private void setBasicModel(PropertyModel model) {
    basicTable = new DualViewTable();
    basicTable.setDataModel(model);
    basicTable.initialize();
    basicTable.setRowFilter(this);
    basicTable.setHeaderModel(this);
    if (basicScrollPane == null) {
      basicScrollPane = new JScrollPane(basicTable);
      basicScrollPane.setAutoscrolls(true);
      basicScrollPane.getViewport().setBackground(new Color(255, 255, 255));
      basicScrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    } else {
      // This table is created after show has restyled the tree, so it is brought to the current
      // look and feel by hand.
      basicTable.updateUI();
      basicScrollPane.setViewportView(basicTable);
    }
  }

  /**
   * Builds the Advanced tab with one row per advanced property in parse order; a row gets the
   * choice array when the property has more than one enum value, otherwise its default.
   */
  private void addAdvancedTab() {
    advancedTable = new DualViewTable();
    advancedModel = new PropertyModel();
    for (ConnectionProperty p : advancedProperties) {
      advancedModel.addProperty(p.group, p.displayName, p.propertyName, p.getValue(), p.getChoicesOrDefault(), p.hasChoices, p.sensitive);
    }
    advancedTable.setDataModel(advancedModel);
    advancedTable.initialize();
    advancedTable.setRowFilter(this);
    advancedTable.setHeaderModel(this);
    JScrollPane advancedPane = new JScrollPane(advancedTable);
    advancedPane.setAutoscrolls(true);
    advancedPane.setBorder(new EmptyBorder(0, 0, 0, 0));
    tabs.addTab(Messages.getMessage(Messages.ADVANCED_TAB), null, advancedPane);
  }

  private void initBasicProperties() {
    loadBasicProperties(null, null);
  }

  /**
   * Rebuilds basicModel and basicProperties from the level-1 hierarchy entries, placing each
   * parent's visible children right after it, depth first. The filter pair lets one parent be
   * expanded for a new value before that value is stored on it. Null for both means every parent
   * uses its own value.
   */
  private void loadBasicProperties(String filterName, String filterValue) {
    basicModel = new PropertyModel();
    basicProperties = new ArrayList<>();
    for (ConnectionProperty p : hierarchyProperties) {
      if (p.level == 1) {
        // A RequiredBasic display hint adds " *" to the shown name; the property name used as the
        // row key is unchanged.
        basicModel.addProperty(p.group,
            StringUtil2.isEqual(p.displayHint, ("RequiredBasic")) ? p.displayName + " *" : p.displayName, p.propertyName, p.getValue(),
            p.getChoicesOrDefault(), p.hasChoices, p.sensitive);
        basicProperties.add(p);
        if (p.hasChildren) {
          addChildProperties(p, filterName, filterValue);
        }
      }
    }
  }

  /**
   * Appends the children of parent that match its value, then recurses into any child that has
   * children of its own.
   */
  private void addChildProperties(ConnectionProperty parent, String filterName, String filterValue) {
    int level = parent.level;
    List<ConnectionProperty> children;
    // The parent being edited is matched by display name and uses the incoming value; other
    // parents use their stored value, so a never-edited parent with default A shows the children
    // filed under A.
    if (StringUtil2.isEqual(parent.displayName, filterName)) {
      children = findProperties(parent.uuid, filterValue, level + 1);
    } else {
      children = findProperties(parent.uuid, parent.getValue().toString(), level + 1);
    }
    // Two spaces per parent level: children of a level-1 parent get two spaces, grandchildren
    // four.
    StringBuilder indent = new StringBuilder();
    for (int k = 0; k < level; k++) {
      indent.append("  ");
    }
    for (ConnectionProperty p : children) {
      String name = indent + p.displayName;
      Object value;
      ConnectionProperty advancedProperty = findAdvancedProperty(p.propertyName);
      // A value already changed on the Advanced tab wins over the child's own value and is copied
      // into it, so both tabs show the same value.
      if (advancedProperty != null && advancedProperty.modified) {
        value = advancedProperty.getValue();
        p.setValue(value);
      } else {
        value = p.getValue();
      }
      basicProperties.add(p);
      basicModel.addProperty(p.group, StringUtil2.isEqual(p.displayHint, ("RequiredBasic")) ? name + " *" : name, p.propertyName, value,
          p.getChoicesOrDefault(), p.hasChoices, p.sensitive);
      if (p.hasChildren) {
        // Grandchildren are chosen by this child's current value; passing the child's display name
        // as the filter makes it match itself on the next call.
        addChildProperties(p, p.displayName, value.toString());
      }
    }
  }

  /**
   * Connects using every advanced property, default or changed. On success, it builds the
   * shareable URL from the changed properties plus any _persist_ values the connection reports,
   * then stores that URL and copies it to the clipboard. Any exception along the way is shown in a
   * message box.
   */
  private void testConnection() {
    try {
      String url = buildTestUrl();
      CDataConnection settings = (CDataConnection) PooledSessionFactory.getInstance().connect("JDBC", url);
      settings.connect();
      connectionUrl = buildConnectionUrl();
      // A separator is added only when properties follow the prefix and the text does not already
      // end in a semicolon; built text ending in User=a gets a semicolon, while a bare prefix is
      // left alone.
      connectionUrl += (connectionUrl.length() > (DriverConstants.urlPrefix.length()) && connectionUrl.charAt(connectionUrl.length() - 1) != ';')
          ? ";" : ("");
      connectionUrl += buildSessionParams(settings);
      copyToClipboard(connectionUrl);
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.TEST_SUCCESSFUL)));
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.TEST_FAILED, StringUtil2.getErrorMessage(e))));
    }
  }

  /**
   * Prefers the URL from the last successful test; before any test, it copies the unmasked URL of
   * the changed properties.
   */
  private void copyConnectionString() {
    copyToClipboard(StringUtil2.isNullOrEmpty(connectionUrl) ? buildConnectionUrl() : connectionUrl);
  }

  private void closeDialog() {
    System.exit(0);
  }

  /**
   * Opens the help URL through cmd.exe start; if the launch fails, the URL is shown so the user
   * can open it by hand.
   */
  private void openHelp() {
    String url = DriverConstants.getDriverInfo("HelpURL");
    try {
      Runtime.getRuntime().exec("cmd.exe /c start " + url);
    } catch (Exception ignore) {
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.HELP_OPEN_FAILED, url)));
    }
  }

  private void copyToClipboard(String text) {
    try {
      StringSelection selection = new StringSelection(text);
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(selection, null);
    } catch (Exception e) {
      // The message shows the full text that could not be copied.
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.COPY_FAILED, text)));
    }
  }

  /**
   * Fills hierarchyProperties and advancedProperties from the bundled JSON.
   */
  private void loadHierarchy() {
    String json = readHierarchyJson();
    parseHierarchy(json);
  }

  /**
   * Walks the parsed JSON with the document's XPath cursor. Each element of /json/basic/ becomes a
   * level-1 hierarchy entry together with its nested rules. Each element of /json/advanced/ is a
   * group whose name labels the entries in its properties array. Array items are addressed 1-based
   * as [1], [2], and so on. The cursor is set again before each item because parseProperty leaves
   * it elsewhere.
   */
  private void parseHierarchy(String json) {
    JsonDocument d = new JsonDocument();
    d.setJsonMode(true);
    d.setInput(json);
    d.parse();
    String root = "/json/" + "basic/";
    if (d.hasXPath(root)) {
      d.setXPath(root);
      // Reads back the cursor's own form of the path, so the item paths below are built from it.
      root = d.getXPath();
      int n = d.elementCount();
      for (int i = 0; i < n; i++) {
        String basicRoot = root + "/[" + (i + 1) + "]";
        if (d.hasXPath(basicRoot)) {
          d.setXPath(basicRoot);
          // The Hierarchy group passed here is replaced by the Basic tab name inside
          // parseProperty.
          parseProperty(d, "Hierarchy", true, null, null, 1);
        }
      }
    }
    String root1 = "/json/" + "advanced/";
    if (d.hasXPath(root1)) {
      d.setXPath(root1);
      root1 = d.getXPath();
      int n = d.elementCount();
      for (int j = 0; j < n; j++) {
        String advancedRoot = root1 + "/[" + (j + 1) + "]";
        if (d.hasXPath(advancedRoot)) {
          d.setXPath(advancedRoot);
          String group = "";
          // The group is only known once the name child has been read, so properties read before
          // it get an empty group.
          for (int i = 0; i < d.elementCount(); i++) {
            String key = unquote(d.getChildName(i));
            if (StringUtil2.equalsIgnoreCase("name", key)) {
              group = unquote(d.getChildValue(i));
            } else if (StringUtil2.equalsIgnoreCase("properties", key)) {
              d.setXPath(advancedRoot + "/properties/");
              int en = d.elementCount();
              for (int k = 0; k < en; k++) {
                String appendedRoot = advancedRoot + "/properties/[" + (k + 1) + "]";
                if (d.hasXPath(appendedRoot)) {
                  d.setXPath(appendedRoot);
                  parseProperty(d, group, false, null, null, 1);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Turns the object under the cursor into a ConnectionProperty, reading the known keys and
   * ignoring others. For a basic entry (active), it then parses hierarchyRules, an object whose
   * keys are parent values and whose values are arrays of child entries. Each child is parsed
   * recursively one level deeper, with this property's uuid and the key as its parent link, so
   * children are added to the list before their parent.
   */
  private void parseProperty(JsonDocument d, String group, boolean active, String parentName, String parentValue, int level) {
    ConnectionProperty p = new ConnectionProperty();
    p.group = group;
    p.level = level;
    p.parentName = parentName;
    p.parentValue = parentValue;
    // The key loop must finish before the move into hierarchyRules, while the cursor is still on
    // this object.
    for (int i = 0; i < d.elementCount(); i++) {
      String key = unquote(d.getChildName(i));
      String val = StringUtil2.unescape(unquote(d.getChildValue(i)), false);
      switch (key) {
        case PropertyKeys.NAME:
          p.displayName = val;
          break;
        case PropertyKeys.PROPERTY_NAME:
          p.propertyName = val;
          break;
        case PropertyKeys.DISPLAY:
          p.displayHint = val;
          break;
        case PropertyKeys.TYPE:
          p.typeName = val;
          break;
        case PropertyKeys.ALIAS:
          p.alias = val;
          break;
        case PropertyKeys.DESCRIPTION:
          p.description = val;
          break;
        case PropertyKeys.PLACEHOLDER:
          p.placeholder = val;
          break;
        case PropertyKeys.DEFAULT:
          p.defaultValue = val;
          break;
        case PropertyKeys.ENUM:
          // parseEnumValues moves the cursor into the enum array and restores it afterwards, so
          // this loop can go on over the same object.
          String[] values = parseEnumValues(d);
          p.choices = values;
          // A single enum value does not make a choice list: an array holding only A leaves
          // hasChoices false, and the row gets the default instead.
          p.hasChoices = values.length > 1;
          break;
        case PropertyKeys.SENSITIVITY:
          // Only a sensitivity of PASSWORD, compared without case, marks the value for masking.
          p.sensitive = StringUtil2.equalsIgnoreCase(PropertyKeys.PASSWORD_VALUE, val);
          break;
        case PropertyKeys.SESSION_PROPERTY:
          p.sessionProperty = parseBoolean(val);
          break;
        case PropertyKeys.VISIBLE:
          p.visible = parseBoolean(val);
          break;
        case PropertyKeys.CDATA_USER_CREDENTIAL:
          p.credentialProperty = parseBoolean(val);
          break;
        case PropertyKeys.ETC:
          p.etc = val;
          break;
      }
    }
    if (active) {
      // Every hierarchy entry gets the Basic tab name as its group, whatever was passed in.
      p.group = Messages.getMessage(Messages.BASIC_TAB);
      String parent = d.getXPath();
      if (d.hasXPath(parent + "/hierarchyRules/")) {
        d.setXPath(parent + "/hierarchyRules/");
        parent = d.getXPath();
        List<String> jsonPathList1 = new ArrayList<>();
        for (int i = 0; i < d.elementCount(); i++) {
          String key = unquote(d.getChildName(i));
          jsonPathList1.add(parent + "/" + key + "/");
        }
        if (jsonPathList1.size() > 0) {
          p.hasChildren = true;
          // Raised once, so the children under every rule key sit exactly one level below this
          // entry.
          level++;
        }
        for (String jsonPath : jsonPathList1) {
          if (d.hasXPath(jsonPath)) {
            d.setXPath(jsonPath);
            // The rule's key, i.e. the parent value under which these children become visible.
            String current = d.getCurrentName();
            String rulesParent = d.getXPath();
            List<String> jsonPathList2 = new ArrayList<>();
            for (int i = 0; i < d.elementCount(); i++) {
              jsonPathList2.add(rulesParent + "/[" + (i + 1) + "]/");
            }
            for (String rulePath : jsonPathList2) {
              if (d.hasXPath(rulePath)) {
                d.setXPath(rulePath);
                // Recursion moves the cursor, which is why all rule paths are collected first and
                // each is set again before use.
                parseProperty(d, group, active, p.uuid, current, level);
              }
            }
          }
        }
      }
    }
    if (active) {
      hierarchyProperties.add(p);
    } else {
      advancedProperties.add(p);
    }
  }

  /**
   * Only "true", in any letter case, gives true; any other text gives false.
   */
  private boolean parseBoolean(String val) {
    if (StringUtil2.equalsIgnoreCase(val, ("true"))) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Collects the unquoted text of each item of the current object's enum array, 1-based, then puts
   * the cursor back where it was.
   */
  private String[] parseEnumValues(JsonDocument d) {
    String parent = d.getXPath();
    String p = d.getXPath();
    d.setXPath(p + "/enum/");
    p = d.getXPath();
    List<String> list = new ArrayList<>();
    int n = d.elementCount();
    for (int j = 0; j < n; j++) {
      String s = p + "/[" + (j + 1) + "]/";
      if (d.hasXPath(s)) {
        d.setXPath(s);
        list.add(unquote(d.getCurrentText()));
      }
    }
    d.setXPath(parent);
    return list.toArray(new String[0]);
  }

  /**
   * Reads /resources/jdbc.json from the classpath as UTF-8; on failure a message is shown and null
   * is passed on to parseHierarchy.
   */
  private String readHierarchyJson() {
    String path = "/resources/" + "jdbc" + ".json";
    String json = null;
    try {
      json = StringUtil2.readResource(path, "UTF-8");
    } catch (Exception ex) {
      JOptionPane.showMessageDialog(frame, buildMessageHtml(Messages.getMessage(Messages.HIERARCHY_LOAD_FAILED, StringUtil2.getErrorMessage(ex))));
    }
    return json;
  }

  /**
   * Strips the first and last characters when the text begins with a double quote.
   */
  private String unquote(String value) {
    if (value.startsWith("\"") && value.startsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    return value;
  }

  /**
   * Matches the property name without case over the rows currently on the Basic tab; returns null
   * when none matches.
   */
  private ConnectionProperty findBasicProperty(String key) {
    for (ConnectionProperty basicProperty : basicProperties) {
      if (StringUtil2.equalsIgnoreCase(key, basicProperty.propertyName)) {
        return basicProperty;
      }
    }
    return null;
  }

  /**
   * Matches the property name without case over all advanced properties; returns null when none
   * matches.
   */
  private ConnectionProperty findAdvancedProperty(String key) {
    for (ConnectionProperty advancedProperty : advancedProperties) {
      if (StringUtil2.equalsIgnoreCase(key, advancedProperty.propertyName)) {
        return advancedProperty;
      }
    }
    return null;
  }

  /**
   * Uses every advanced property, taking the default when unchanged, and adds
   * intconfigGuiAvailable=false; unlike the other builders, it adds no URL prefix.
   */
  private String buildTestUrl() {
    ConnectionStringBuilder builder = new ConnectionStringBuilder();
    for (ConnectionProperty p : advancedProperties) {
      builder.append(p.getPropertyName(), p.getValue().toString());
    }
    builder.append("intconfigGuiAvailable", "false");
    return builder.build();
  }

  /**
   * The prefix followed by only the properties marked changed, with their real values; this is
   * what Copy puts on the clipboard before any test.
   */
  private String buildConnectionUrl() {
    StringBuilder text = new StringBuilder();
    ConnectionStringBuilder builder = new ConnectionStringBuilder();
    text.append(DriverConstants.urlPrefix);
    for (ConnectionProperty p : advancedProperties) {
      if (!p.isChanged()) {
        continue;
      }
      builder.append(p.getPropertyName(), p.getValue().toString());
    }
    text.append(builder.build());
    return text.toString();
  }

  /**
   * Selects the same properties as buildConnectionUrl, but replaces each sensitive value with one
   * asterisk per character, so secret becomes six asterisks.
   */
  private String buildMaskedConnectionString() {
    StringBuilder text = new StringBuilder();
    ConnectionStringBuilder builder = new ConnectionStringBuilder();
    text.append(DriverConstants.urlPrefix);
    for (ConnectionProperty p : advancedProperties) {
      if (!p.isChanged()) {
        continue;
      }
      Object value = p.getValue();
      if (p.sensitive) {
        int len = value.toString().length();
        StringBuilder text1 = new StringBuilder(len);
        while (len-- > 0) {
          text1.append("*");
        }
        value = text1.toString();
      }
      builder.append(p.getPropertyName(), value.toString());
    }
    text.append(builder.build());
    return text.toString();
  }

  /**
   * Collects each connection property whose name starts with _persist_ and has a non-empty value
   * as name=encoded value followed by a semicolon, so every pair already ends in its separator.
   */
  private String buildSessionParams(CDataConnection s) {
    StringBuilder text = new StringBuilder();
    for (String k : s.getPropertyNames()) {
      if (k != null && k.startsWith("_persist_")) {
        String v = s.getProperty(k);
        if (!StringUtil2.isNullOrEmpty(v)) {
          text.append(k).append("=").append(StringUtils2.encode(v)).append(";");
        }
      }
    }
    return text.toString();
  }

  /**
   * Escapes the text for HTML, turns line feeds into <br /> and fixes the paragraph width at 300px
   * so the message box wraps long errors.
   */
  private String buildMessageHtml(String s) {
    return "<html><body><p style='width: 300px;'>" + StringUtil2.escapeHtml(s).replace("\n", "<br />") + "</p></body></html>";
  }

  /**
   * JSON key names read by parseProperty, plus marker values compared against sensitivity and the
   * display hint.
   */
  static class PropertyKeys {

    public static final String NAME = "name";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String DISPLAY = "display";
    public static final String TYPE = "type";
    public static final String ALIAS = "alias";
    public static final String DESCRIPTION = "description";
    public static final String PLACEHOLDER = "placeholder";
    public static final String DEFAULT = "default";
    public static final String ENUM = "enum";
    public static final String SENSITIVITY = "sensitivity";
    public static final String SESSION_PROPERTY = "sessionProperty";
    public static final String VISIBLE = "visible";
    public static final String CDATA_USER_CREDENTIAL = "cdataUserCredential";
    public static final String ETC = "etc";
    public static final String HIERARCHY_RULES = "hierarchyRules";
    public static final String PASSWORD_VALUE = "PASSWORD";
    public static final String SENSITIVE_VALUE = "SENSITIVE";
    public static final String REQUIRED_BASIC = "RequiredBasic";
  }

  /**
   * One property definition and its current value. A value counts as changed once it is set to
   * anything that differs, without case, from the default; until then getValue returns the
   * default. The uuid, random per instance, is what children store as parentName to find their own
   * parent.
   */
  class ConnectionProperty {

    private String uuid = UUID.randomUUID().toString();
    private String parentName;
    private String parentValue;
    private int level;
    private String group;
    private String displayName;
    private String propertyName;
    private String displayHint;
    private String typeName;
    private String alias;
    private String description;
    private String placeholder;
    private String defaultValue;
    private boolean hasChoices;
    private String[] choices;
    private boolean sensitive;
    private boolean sessionProperty;
    private boolean visible;
    private boolean credentialProperty;
    private String etc;
    private Object value;
    private boolean modified;
    private boolean hasChildren;

    public ConnectionProperty() {
    }

    /**
     * modified is never set back to false here, so a value later set back to its default still
     * counts as changed and stays in the URL.
     */
    public void setValue(Object newValue) {
      this.value = newValue;
      if (!StringUtil2.equalsIgnoreCase((String) this.value, defaultValue)) {
        modified = true;
      }
    }

    public String getPropertyName() {
      return propertyName;
    }

    public boolean isChanged() {
      return modified;
    }

    public Object getValue() {
      return modified ? value : defaultValue;
    }

    /**
     * Returns the String[] of choices when there is more than one, otherwise the default string;
     * the model receives either type.
     */
    public Object getChoicesOrDefault() {
      return hasChoices ? choices : defaultValue;
    }
  }

  /**
   * A non-editable text field styled like a label. The styling lives in updateUI because a
   * look-and-feel change, as in show, calls updateUI and would otherwise reset the border, font
   * and colours.
   */
  class ReadOnlyField extends JTextField {

    public ReadOnlyField(String text) {
      super(text);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      setEditable(false);
      setBorder(UIManager.getBorder("Label.border"));
      setFont(UIManager.getFont("Label.font"));
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  /**
   * A wrapping, non-editable three-row text area styled like a label, with the highlighter removed
   * and selection colours set to black text on white. The styling is in updateUI for the same
   * reason as in ReadOnlyField.
   */
  class ReadOnlyTextArea extends JTextArea {

    public ReadOnlyTextArea(String text) {
      super(text);
      setRows(3);
    }

    @Override
    public void updateUI() {
      super.updateUI();
      setLineWrap(true);
      setWrapStyleWord(true);
      setHighlighter(null);
      setSelectedTextColor(Color.BLACK);
      setSelectionColor(Color.WHITE);
      setEditable(false);
      setBorder(UIManager.getBorder("Label.border"));
      setFont(UIManager.getFont("Label.font"));
      setBackground(UIManager.getColor("Label.background"));
      setForeground(UIManager.getColor("Label.foreground"));
    }
  }

  /**
   * Message texts keyed by their English wording. resolve returns the translated entry from the
   * table when the language is the Japanese locale and an entry exists, and otherwise returns the
   * key text itself. The {0} in a text marks where an argument is filled in.
   */
  static class Messages implements MessageSource {

    public static final String OPEN_DIALOG_FAILED = "Failed to open connection dialog.\r\nError: {0}";
    public static final String TEST_FAILED = "Test connection failed.\r\nError: {0}";
    public static final String TEST_SUCCESSFUL = "Connection successful.";
    public static final String HELP_OPEN_FAILED = "Failed to open help file, please open it manually.\r\n{0}";
    public static final String COPY_FAILED = "Failed to copy the connection string to clipboard.\r\n{0}";
    public static final String HEADLESS_MESSAGE = "Unable to display the UI in a headless machine.";
    public static final String HIERARCHY_LOAD_FAILED = "Failed to open hierarchy json file. \r\nError: {0}";
    public static final String DIALOG_DESCRIPTION = "This dialog is used to build and test a JDBC URL";
    public static final String TEST_CONNECTION_HINT = "<html><font color='#0000A0'>'Test Connection' will test and validate the entered connection properties.<br />"
        + "Click 'Copy to Clipboard' to copy the connection string for use within the application where the JDBC driver is being used.</font></html>";
    public static final String CONNECTION_PROPERTIES = "Connection Properties";
    public static final String CONNECTION_STRING = "Connection String";
    public static final String CONNECTION_TAB = "Connection";
    public static final String ABOUT_TAB = "About";
    public static final String TEST_CONNECTION_BUTTON = "Test Connection";
    public static final String COPY_BUTTON = "Copy to Clipboard";
    public static final String CLOSE_BUTTON = "Close";
    public static final String HELP_BUTTON = "Help";
    public static final String BASIC_TAB = "Basic";
    public static final String ADVANCED_TAB = "Advanced";
    /**
     * Shared instance that both static helpers pass to MessageBundle.
     */
    public static Messages INSTANCE = new Messages();
    private Hashtable<String, String> translations = null;

    protected Messages() {
      // START JA-MESSAGES
      translations = new Hashtable<>();
      translations.put(OPEN_DIALOG_FAILED, "\u63a5\u7d9a\u30c0\u30a4\u30a2\u30ed\u30b0\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\nError: {0}");
      translations.put(TEST_FAILED, "\u63a5\u7d9a\u30c6\u30b9\u30c8\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002\r\nError: {0}");
      translations.put(TEST_SUCCESSFUL, "\u63a5\u7d9a\u30c6\u30b9\u30c8\u306b\u6210\u529f\u3057\u307e\u3057\u305f\u3002");
      translations.put(HELP_OPEN_FAILED, "\u30d8\u30eb\u30d7\u30d5\u30a1\u30a4\u30eb\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\u624b\u52d5\u3067\u958b\u3044\u3066\u304f\u3060\u3055\u3044\u3002\r\n{0}");
      translations.put(COPY_FAILED, "\u63a5\u7d9a\u6587\u5b57\u5217\u3092\u30af\u30ea\u30c3\u30d7\u30dc\u30fc\u30c9\u306b\u30b3\u30d4\u30fc\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\n{0}");
      translations.put(HEADLESS_MESSAGE, "\u30d8\u30c3\u30c9\u30ec\u30b9\u30de\u30b7\u30f3\u3067\u306fUI \u3092\u8868\u793a\u3067\u304d\u307e\u305b\u3093\u3002");
      translations.put(HIERARCHY_LOAD_FAILED, "\u968e\u5c64 json \u30d5\u30a1\u30a4\u30eb\u3092\u958b\u3051\u307e\u305b\u3093\u3067\u3057\u305f\u3002\r\nError: {0}");
      translations.put(DIALOG_DESCRIPTION, "\u3053\u306e\u30c0\u30a4\u30a2\u30ed\u30b0\u306fJDBC URL \u306e\u69cb\u7bc9\u304a\u3088\u3073\u30c6\u30b9\u30c8\u306b\u4f7f\u7528\u3057\u307e\u3059");
      translations.put(TEST_CONNECTION_HINT,
          "<html><font color='#0000A0'>\uff3b\u63a5\u7d9a\u30c6\u30b9\u30c8\uff3d\u306f\u3001\u5165\u529b\u3055\u308c\u305f\u63a5\u7d9a\u30d7\u30ed\u30d1\u30c6\u30a3\u3092\u30c6\u30b9\u30c8\u304a\u3088\u3073\u691c\u8a3c\u3057\u307e\u3059\u3002<br />"
              + "JDBC \u30c9\u30e9\u30a4\u30d0\u30fc\u304c\u4f7f\u308f\u308c\u3066\u3044\u308b\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\u306e\u63a5\u7d9a\u6587\u5b57\u5217\u3068\u3057\u3066\u4f7f\u7528\u3059\u308b\u5834\u5408\u306b\u306f\u3001\uff3b\u30b3\u30d4\u30fc\uff3d\u3092\u30af\u30ea\u30c3\u30af\u3057\u3066\u3054\u4f7f\u7528\u304f\u3060\u3055\u3044\u3002</font></html>");
      translations.put(CONNECTION_PROPERTIES, "\u63a5\u7d9a\u30d7\u30ed\u30d1\u30c6\u30a3");
      translations.put(CONNECTION_STRING, "\u63a5\u7d9a\u6587\u5b57\u5217");
      translations.put(CONNECTION_TAB, "\u63a5\u7d9a");
      translations.put(ABOUT_TAB, "\u60c5\u5831");
      translations.put(TEST_CONNECTION_BUTTON, "\u63a5\u7d9a\u30c6\u30b9\u30c8");
      translations.put(COPY_BUTTON, "\u30b3\u30d4\u30fc");
      translations.put(CLOSE_BUTTON, "\u9589\u3058\u308b");
      translations.put(HELP_BUTTON, "\u30d8\u30eb\u30d7");
      translations.put(BASIC_TAB, "\u6a19\u6e96");
      translations.put(ADVANCED_TAB, "\u8a73\u7d30");
      // END JA-MESSAGES
    }

    /**
     * r is the language set through MessageBundle; any other language, or a key missing from the
     * table, yields the key text unchanged.
     */
    @Override public String resolve(String r, String key) {
      String v = key;
      if (r.equalsIgnoreCase(MessageBundle.JAPANESE_LOCALE)) {
        String s = translations.get(key);
        if (s != null) {
          v = s;
        }
      }
      return v;
    }

    /**
     * Formats through MessageBundle with the shared instance, filling placeholders such as {0}
     * from args.
     */
    public static String getMessage(String key, Object... args) {
      return MessageBundle.format(INSTANCE, key, args);
    }

    /**
     * Builds a DatabaseException for the given language from the same message table and arguments.
     */
    public static DatabaseException getFormattedText(String r, String key, Object... args) {
      return MessageBundle.createException(INSTANCE, r, key, args);
    }
  }
}
