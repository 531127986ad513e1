/*
 * Holds the fields of one XML encryption element, either an EncryptedKey or an EncryptedData,
 * taken from a markup string by matchElement. matchElement builds a DOM with XmlParser and copies
 * attributes and element text from paths under the chosen root into the TextBuffer fields. It
 * passes the same parser to encryptionProperties.populate for that part. resetParse empties the
 * buffers, and clone copies their text into a new instance.
 */
package WelveVex;

class EncryptionInfo extends XmlAlgorithmMap implements Cloneable
{

	public TextBuffer id = new TextBuffer();
	public TextBuffer digestMethod = new TextBuffer();
	public TextBuffer encryptionAlgorithm = new TextBuffer();
	public TextBuffer type = new TextBuffer();
	public EncryptionProperties encryptionProperties = new EncryptionProperties();
	public TextBuffer cipherValue = new TextBuffer();
	public TextBuffer mimeType = new TextBuffer();
	public TextBuffer maskGenerationFunction = new TextBuffer();
	public TextBuffer oaepParams = new TextBuffer();
	public StringList referenceKeys = new StringList();
	public TextBuffer keyName = new TextBuffer();
	public boolean isKey;

	public EncryptionInfo()
	{
		resetParse();
	}

	/**
	 * Called from the constructor; it also clears the nested encryptionProperties through that
	 * object's own resetParse.
	 */
	public void resetParse()
	{
		id.clear();
		encryptionAlgorithm.clear();
		digestMethod.clear();
		type.clear();
		cipherValue.clear();
		keyName.clear();
		encryptionProperties.resetParse();
		maskGenerationFunction.clear();
		oaepParams.clear();
		referenceKeys.clear();
		isKey = false;
	}

	/**
	 * isKey chooses the root element and the parts that are read. Only a key reads the digest,
	 * mask generation and OAEP parameters and its reference list; only data reads MimeType.
	 */
	public void matchElement(String enc, boolean isKey)
	{
		this.isKey = isKey;
		TextBuffer tb = new TextBuffer();
		if(isKey)
		{
			// The {0} placeholder is filled by formatOne with a path suffix, which is empty for
			// the root itself.
			tb.append("/EncryptedKey{0}");
		}
		else
		{
			tb.append("/EncryptedData{0}");
		}

		// The DOM is turned on before the string is fed in; every lookup below reads from this one
		// parsed tree.
		XmlParser parser = new XmlParser(null, new Object());
		parser.setBuildDom(true);
		parser.feedString(enc);

		// copy attributes
		copyAttributeValue(parser, formatOne(tb.toString(), ""), "Id", id);

		copyAttributeValue(parser, formatOne(tb.toString(), ""), "Type", type);

		if(!isKey)
		{
			copyAttributeValue(parser, formatOne(tb.toString(), ""), "MimeType", mimeType);
		}

		copyAttributeValue(parser, formatOne(tb.toString(), "/EncryptionMethod"), "Algorithm", encryptionAlgorithm);

		if(isKey)
		{
			copyAttributeValue(parser, formatOne(tb.toString(), "/EncryptionMethod/DigestMethod"), "Algorithm", digestMethod);
			copyAttributeValue(parser, formatOne(tb.toString(), "/EncryptionMethod/MGF"), "Algorithm", maskGenerationFunction);
			copyContent(parser, formatOne(tb.toString(), "/EncryptionMethod/OAEPparams"), oaepParams);
		}
		encryptionProperties.populate(null, parser, enc, formatOne(tb.toString(), ""), null, false);
		copyContent(parser, formatOne(tb.toString(), "/CipherData/CipherValue"), cipherValue);

		if(isKey)
		{
			// The reference list is walked by 1-based child index up to getNodeIndex of the
			// selected list node. A leading '#' is stripped from each URI, so "#data1" is stored
			// as "data1", and empty URIs are skipped.
			if(parser.hasPath("/EncryptedKey/ReferenceList/DataReference"))
			{
				parser.selectPathStrict("/EncryptedKey/ReferenceList");
				int count = parser.getNodeIndex();
				for(int i = 0; i < count; i++)
				{
					TextBuffer refKey = new TextBuffer();

					copyAttributeValue(parser, formatIndex("/EncryptedKey/ReferenceList/[{0}]", i + 1), "URI", refKey);

					if(refKey.length() > 0)
					{
						if(refKey.charAt(0) == '#')
						{
							refKey.skip(1);
						}

						referenceKeys.add(refKey.toString());
					}
				}
			}
		}
	}

	/**
	 * Builds a new instance and appends the text of the listed buffers to it, so the copy shares
	 * no TextBuffer or list with the original. encryptionProperties is copied value by value,
	 * including its setting.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		EncryptionInfo encryptionInfo = new EncryptionInfo();

		encryptionInfo.id.append(id.toString());
		encryptionInfo.encryptionAlgorithm.append(encryptionAlgorithm.toString());
		encryptionInfo.digestMethod.append(digestMethod.toString());
		encryptionInfo.maskGenerationFunction.append(maskGenerationFunction.toString());
		encryptionInfo.oaepParams.append(oaepParams.toString());
		encryptionInfo.type.append(type.toString());
		encryptionInfo.cipherValue.append(cipherValue.toString());

		for(int i = 0; i < referenceKeys.size(); i++)
			encryptionInfo.referenceKeys.add(referenceKeys.get(i));

		encryptionInfo.keyName.append(keyName.toString());

		encryptionInfo.isKey = isKey;

		encryptionInfo.encryptionProperties.firstValue.append(encryptionProperties.firstValue.toString());
		encryptionInfo.encryptionProperties.secondValue.append(encryptionProperties.secondValue.toString());
		encryptionInfo.encryptionProperties.thirdValue.append(encryptionProperties.thirdValue.toString());
		encryptionInfo.encryptionProperties.fourthValue.append(encryptionProperties.fourthValue.toString());
		encryptionInfo.encryptionProperties.fifthValue.append(encryptionProperties.fifthValue.toString());
		encryptionInfo.encryptionProperties.sixthValue.append(encryptionProperties.sixthValue.toString());
		encryptionInfo.encryptionProperties.seventhValue.append(encryptionProperties.seventhValue.toString());
		encryptionInfo.encryptionProperties.eighthValue.append(encryptionProperties.eighthValue.toString());
		encryptionInfo.encryptionProperties.ninthValue.append(encryptionProperties.ninthValue.toString());
		encryptionInfo.encryptionProperties.setting = encryptionProperties.setting;

		return encryptionInfo;
	}
}
