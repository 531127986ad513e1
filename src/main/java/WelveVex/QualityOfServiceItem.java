package WelveVex;

/**
 * One QualityOfServiceElement of an RNIF service header: a quality of service classification code
 * and its value.
 */
public class QualityOfServiceItem {
    private String classificationCode;
    private String value;

    public QualityOfServiceItem(String classificationCode, String value) {
        this.classificationCode = classificationCode == null ? "" : classificationCode;
        this.value = value == null ? "" : value;
    }

    public String getClassificationCode() {
        return classificationCode;
    }

    public String getValue() {
        return value;
    }
}
