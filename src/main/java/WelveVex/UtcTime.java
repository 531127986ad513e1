/*
 * Holds an ASN.1 time as text and records its tag: 23 for the two-digit-year form and 24 for the
 * four-digit-year form. Values come from decoding, where finish copies the bytes and the tag read,
 * from a constructor, or from setCurrentTime. getTime expands them to a four-digit-year string.
 */
package WelveVex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A class representation of the ASN.1 UTCTime and GeneralizedTime types.
 * <p/>
 * The time is kept in its original string form and written back as it was decoded.
 */
class UtcTime extends BerDecoder {
    String value;

    public UtcTime() {
        this.value = "";
        tag = 23;
        setStrictTag(false);
    }

    public UtcTime(String dateTime) {
        this.value = "";
        tag = 23;
        // The tag stays 23 whatever the length of dateTime.
        this.value = dateTime;
        setStrictTag(false);
    }

    /**
     * Sets the current UTC time.
     */
    public void setCurrentTime() {
        value = currentUtcString();
        if (value.length() == 13) {
            tag = 23;
        } else {
            tag = 24;
        }
    }

    private static String currentUtcString() {
        DateFormat utcFormat = new SimpleDateFormat("yyMMddHHmmss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s = "";
        String currentTime = utcFormat.format(new Date()) + "Z";
        utcFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        s = utcFormat.format(new Date()) + "Z";
        // Years before 2050 use the 13-character two-digit-year form and later years the
        // 15-character four-digit form, and both carry a trailing Z.
        if (s.substring(0, 4).compareTo("2050") < 0) {
            return currentTime;
        }
        return s;
    }

    /**
     * Returns a Java String representation of the time value.
     */
    public String getTime() {
        String time;
        if (tag == 23 && value.length() == 13) {
            int year = Integer.parseInt(TextCodec.substringRange(value, 0, 2));
            // Two-digit years below 50 are placed in the 2000s and the rest in the 1900s: 49 gives
            // 2049 and 50 gives 1950.
            if (year < 50) {
                time = "20" + value;
            } else {
                time = "19" + value;
            }
        } else if (tag == 24 && value.length() == 15) {
            time = value;
        } else {
            throw new SqlException("Could not parse the ASN.1 Date.");
        }
        if (time.endsWith("Z")) {
            time = TextCodec.trimChars(time, new char[]{'Z'});
        }

        return time;
    }

    @Override
    public void writeTo(AsnOutput output) throws SqlException {
        byte[] bytes = TextCodec.stringToPlatformBytes(value);
        output.writeTagged(bytes, this.tag);
    }

    @Override
    protected void finish() {
        value = TextCodec.bytesToString(data);
        // Keeping lastTag lets writeTo write the value back under the tag it was decoded with.
        tag = lastTag;
    }
}
