/*
 * Declares one convert overload per target type, each with a default value of that type, plus a
 * form that also takes a start and end row. Java picks the overload by the static type of the
 * default argument, so a literal 0 selects the int version and 0L the long one.
 */
package WelveVex;

import java.math.BigDecimal;

public interface ValueConverter {

    String convert(Object value, String defaultValue) throws Exception;

    long convert(Object value, long defaultValue) throws Exception;

    int convert(Object value, int defaultValue) throws Exception;

    short convert(Object value, short defaultValue) throws Exception;

    byte convert(Object value, byte defaultValue) throws Exception;

    boolean convert(Object value, boolean defaultValue) throws Exception;

    double convert(Object value, double defaultValue) throws Exception;

    float convert(Object value, float defaultValue) throws Exception;

    BigDecimal convert(Object value, BigDecimal defaultValue) throws Exception;

    DateTimeValue convert(Object value, DateTimeValue defaultValue) throws Exception;

    Object convert(Object value, int startRow, int endRow, Object defaultValue) throws Exception;

}
