package WelveVex;

/**
 * A named option of an SSH client session that can be switched on or off.
 */
class TextOption {
   private String text;
   private boolean enabled;

   public TextOption() {
      this("", false);
   }

   public TextOption(String text, boolean enabled) {
      this.text = text == null ? "" : text;
      this.enabled = enabled;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text) {
      this.text = text == null ? "" : text;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
