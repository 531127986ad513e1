package WelveVex;

/**
 * Fixed code 224 and subCode 144. clone copies state into a freshly initialised instance.
 */
public class DefaultSettings2 extends SettingsBase {
	public DefaultSettings2() {
		this.code = 224;
		this.subCode = 144;
		this.initialize();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final DefaultSettings2 clone = new DefaultSettings2();
		this.copyTo(clone);
		return clone;
	}
}
