/*
 * Mutable holder for one setting: name, value, display label, an enabled flag that defaults to
 * false, and a list of options. The options array is stored and returned by reference.
 */
package WelveVex;

public class SettingsBean {
  private boolean enabled = false;
  private String name, value, label;
  private String[] options;

  public boolean isEnabled() {
    return enabled;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  public String[] getOptions() {
    return options;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setOptions(String[] options) {
    this.options = options;
  }
}
