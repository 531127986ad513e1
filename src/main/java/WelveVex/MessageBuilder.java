package WelveVex;

/**
 * Builds an error message from a header line and detail parts: "header detail detail".
 */
class MessageBuilder {
	private final StringBuilder header = new StringBuilder();
	private final StringBuilder details = new StringBuilder();

	public MessageBuilder appendHeader(String text) {
		if (text != null) {
			this.header.append(text);
		}
		return this;
	}

	public MessageBuilder append(String text) {
		if (text != null && text.length() > 0) {
			if (this.details.length() > 0) {
				this.details.append(' ');
			}
			this.details.append(text);
		}
		return this;
	}

	public String build() {
		if (this.details.length() == 0) {
			return this.header.toString();
		}
		if (this.header.length() == 0) {
			return this.details.toString();
		}
		return this.header + " " + this.details;
	}
}
