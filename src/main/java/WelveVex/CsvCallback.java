package WelveVex;

/**
 * Receives the fields of delimited or fixed-width text: onText for each field of a record (null
 * for a field that holds no value), then onDone at the end of the record.
 */
public interface CsvCallback {
    void onText(String value);

    void onDone();
}
