/*
 * Formats each input value as an HTML img tag whose source address asks a chart service to render
 * that value as a QR code.
 */
package WelveVex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoogleQrCodeFormatter implements Function2 {
  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | googleqrcode([integer_width][, integer_height][, encoding])]' desc='Returns a QR code that encodes the attribute value.'><ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' /><input name='width'  desc='The optional width of the output. Default is 400.' default='400' /><input name='height' desc='The optional height of the output. Default is 600.' default='600' /><input name='encoding' desc='The optional encoding of the output. Available encodings are Shift_JIS, UTF-8, or ISO-8859-1. Default is UTF-8.' /><output desc='Google-o-meter chart pointing to the specified attr value.'/></rsb:info>";
  }
  
  @Override
  public String format(String[] values, String[] parameters) throws DatabaseException {
    // Unless parameters override them by position, the image is 150 by 150 and the output encoding
    // is UTF-8.
    String result = "";
    String enc = "UTF-8";
    String wid = "150";
    String heg = "150";
    if (parameters.length > 0)
      wid = parameters[0]; 
    if (parameters.length > 1)
      heg = parameters[1]; 
    if (parameters.length > 2)
      enc = parameters[2]; 
    // Tags are joined with no separator, so an empty values array gives an empty string; a null
    // value becomes the text null before encoding.
    for (int i = 0; i < values.length; i++) {
      result = result + "<img src='";
      // Only the value is URL-encoded; width, height and encoding are inserted as given.
      result = result + "http://chart.apis.google.com/chart?chs=" + wid + "x" + heg + "&cht=qr&chl=" + urlEncode(String.valueOf(values[i])) + "&choe=" + enc;
      result = result + "'>";
    } 
    return result;
  }

  private static String urlEncode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Java requires every runtime to support UTF-8, so this branch is not expected to run.
      throw new IllegalStateException(e);
    }
  }
}
