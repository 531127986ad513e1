/*
 * Error record holding a code, severity, SQL state, short and long descriptions, details and a
 * retry flag, with each value stored by its setter exactly as given. The no-argument constructor
 * keeps the field defaults: empty strings, severity 0, component "Communication", system "ebms"
 * and retryable true.
 */
package WelveVex;

public class EbmsError extends AbstractOptions{

	private String errorCode = "";
	private String description = "";
	private String shortDescription = "";
	private String sqlState = "";
	private String component = "Communication";
	private String system = "ebms";
	private String details = "";
	private int severity = 0;
	private boolean retryable = true;

	public EbmsError(){
	}

	public EbmsError(String code, int severity){
		// Delegates with an empty SQL state and an empty short description.
		this(code, severity, "", "");
	}

	public EbmsError(String code, int severity, String sqlState, String shortDescription){
		super();
		setErrorCode(code);
		setSeverity(severity);
		setSqlState(sqlState);
		setShortDescription(shortDescription);
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSqlState() {
		return sqlState;
	}

	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public boolean isRetryable() {
		return retryable;
	}

	public void setRetryable(boolean retryable) {
		this.retryable = retryable;
	}

	@Override
	public String toString(){
		// Only the code, the severity name and the two descriptions appear; component, system, SQL
		// state, details and the retry flag are left out. A description is dropped when null or
		// empty, so code "E1" with empty descriptions yields "errorCode: E1, severity: " followed
		// by the name severityName returns.
		return "errorCode: " + this.getErrorCode() 
				+ ", severity: " + EbmsMessageComponent.severityName(this.getSeverity())
				+ (TextCodec.isNullOrEmpty(this.getShortDescription())? "" : (", ShortDescription: " + this.getShortDescription()))
				+ (TextCodec.isNullOrEmpty(this.getDescription())? "" : ", Description: " + this.getDescription());
	}

}
