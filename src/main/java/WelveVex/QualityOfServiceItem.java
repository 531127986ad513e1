package WelveVex;

/**
 * One QualityOfServiceElement of an RNIF service header: a quality of service classification code
 * (the name) and its value.
 */
public class QualityOfServiceItem extends Header {
    public QualityOfServiceItem() {
        super();
    }

    public QualityOfServiceItem(String classificationCode, String value) {
        super(classificationCode, value);
    }

    public String getClassificationCode() {
        return getName();
    }
}
