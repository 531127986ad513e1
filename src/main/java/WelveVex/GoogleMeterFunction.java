package WelveVex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds one Google-o-meter chart img tag per input value and joins them into a single string.
 * Optional parameters give the label, width and height; without them each chart is 225x125 and is
 * labelled with its own value followed by "%".
 */
public class GoogleMeterFunction implements ConfigResolver {
	@Override
	public String getDescription() {
		return "<rsb:info title='[rss:attr | googlemeter([label][, integer_width][, integer_height])]' desc='Returns a Google-o-meter chart pointing to the specified attribute value.'>" +
				"<ns prefix='Graphic'    name='http://www.vendor.example/formatters/graphics' />"+
				"<input name='label'  desc='The optional chart label.' default='' />"+
				"<input name='width'  desc='The optional width of the chart. Default is 400.' default='400' />"+
				"<input name='height' desc='The optional height of the chart. Default is 600.' default='600' />" +
				"<output desc='Google-o-meter chart pointing to the specified attr value.'/>"+
			"</rsb:info>";
	}

	/**
	 * String.valueOf turns a null into "null" before encoding; UTF-8 is always supported, so the
	 * checked exception is rethrown unchecked.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String format(String[] value, String[] parameters) throws DatabaseException {
		String result = "";	    
	    String width = "225", height = "125";
		if (parameters.length >1)
		width = parameters[1];
		if (parameters.length >2)
		height = parameters[2];

		for (int i = 0; i < value.length; i++) {
			// A first parameter replaces this default label for every value; with no parameters,
			// value 42 gets the label "42%".
			String label = value[i] + "%";
			if (parameters.length > 0) 
				label = parameters[0];
			result += "<img src='";
			// Width and height go into the URL as given, while the value and label are
			// URL-encoded.
			result += ("http://chart.apis.google.com/chart?chs="+ width + "x"+ height + "&cht=gom&chd=t:"+ encode(value[i]) + "&chl="+ encode(label));
			result += "'>";
		}
	    
	    return result;
	}	
}
