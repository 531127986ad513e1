package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Signs a message with the content inside the signature: reads the whole source, signs its digest
 * as SignedMimeStream does for a detached signature, puts the content into the encapsulated
 * content info as [0] OCTET STRING and hands on the DER of the resulting CMS SignedData.
 */
class NonDetachedSignStream extends InputStream {

	private DigestVerifyingInputStream source;
	private boolean includeAttributes;
	private boolean includeCertificates;
	private boolean usePss;
	private int digestMode;
	private Vector signers;
	private boolean includeSigningTime;
	private boolean omitContent;
	private int options;
	private String contentType;
	private TraceSink logger;

	private byte[] output = null;
	private int outputPos = 0;

	NonDetachedSignStream(DigestVerifyingInputStream source,
						boolean includeAttributes,
						boolean includeCertificates,
						boolean usePss,
						int digestMode,
						Vector signers,
						boolean includeSigningTime,
						boolean omitContent,
						int options,
						String contentType,
						TraceSink logger)
	{
		this.source = source;
		this.includeAttributes = includeAttributes;
		this.includeCertificates = includeCertificates;
		this.usePss = usePss;
		this.digestMode = digestMode;
		this.signers = signers;
		this.includeSigningTime = includeSigningTime;
		this.omitContent = omitContent;
		this.options = options;
		this.contentType = contentType;
		this.logger = logger;
	}

	@Override
	public int read() throws IOException
	{
		build();
		return outputPos < output.length ? (output[outputPos++] & 0xff) : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		build();
		if (outputPos >= output.length)
			return -1;
		int count = Math.min(length, output.length - outputPos);
		System.arraycopy(output, outputPos, buffer, offset, count);
		outputPos += count;
		return count;
	}

	@Override
	public void close() throws IOException
	{
		source.close();
	}

	private void build() throws IOException
	{
		if (output != null)
			return;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] chunk = new byte[65536];
		int count;
		// The digest covers everything read through the source, so it is drained first.
		while ((count = source.read(chunk)) > 0)
			content.write(chunk, 0, count);
		byte[] digest = null;
		if (digestMode != 0)
			digest = source.getDigest();
		byte[] signedData = SignedMimeStream.buildSignedData(digest, signers, digestMode, includeAttributes,
			includeCertificates, usePss, includeSigningTime, omitContent, options, contentType, logger, "");
		output = embedContent(signedData, content.toByteArray());
		if (logger != null && logger.getLogLevel() >= 1 && logger.supportsLogging())
			logger.logMessage(1, "Signing complete", "INFO");
	}

	/**
	 * ContentInfo { type, [0] SignedData { version, digestAlgorithms, encapContentInfo { type },
	 * ... } } with [0] OCTET STRING content added to the encapsulated content info.
	 */
	private static byte[] embedContent(byte[] contentInfo, byte[] content)
	{
		Vector top = elements(contentInfo, 0, contentInfo.length);
		int[] ci = (int[]) top.get(0);
		Vector ciParts = elements(contentInfo, ci[1], ci[2]);
		int[] type = (int[]) ciParts.get(0);
		int[] explicit = (int[]) ciParts.get(1);
		int[] sd = (int[]) elements(contentInfo, explicit[1], explicit[2]).get(0);
		Vector sdParts = elements(contentInfo, sd[1], sd[2]);
		int[] encap = (int[]) sdParts.get(2);
		int[] encapType = (int[]) elements(contentInfo, encap[1], encap[2]).get(0);

		ByteArrayOutputStream encapBody = new ByteArrayOutputStream();
		encapBody.write(contentInfo, encapType[0], encapType[2] - encapType[0]);
		byte[] octets = tlv(0x04, content);
		byte[] wrapped = tlv(0xA0, octets);
		encapBody.write(wrapped, 0, wrapped.length);

		ByteArrayOutputStream sdBody = new ByteArrayOutputStream();
		for (int i = 0; i < sdParts.size(); i++)
		{
			if (i == 2)
			{
				byte[] newEncap = tlv(0x30, encapBody.toByteArray());
				sdBody.write(newEncap, 0, newEncap.length);
			}
			else
			{
				int[] part = (int[]) sdParts.get(i);
				sdBody.write(contentInfo, part[0], part[2] - part[0]);
			}
		}

		ByteArrayOutputStream ciBody = new ByteArrayOutputStream();
		ciBody.write(contentInfo, type[0], type[2] - type[0]);
		byte[] newExplicit = tlv(0xA0, tlv(0x30, sdBody.toByteArray()));
		ciBody.write(newExplicit, 0, newExplicit.length);
		return tlv(0x30, ciBody.toByteArray());
	}

	// The definite-length elements between start and end, each as {element start, content start,
	// element end}.
	private static Vector elements(byte[] der, int start, int end)
	{
		Vector list = new Vector();
		int pos = start;
		while (pos < end)
		{
			int p = pos + 1;
			int first = der[p++] & 0xff;
			int length = first;
			if ((first & 0x80) != 0)
			{
				length = 0;
				for (int i = 0; i < (first & 0x7f); i++)
					length = (length << 8) | (der[p++] & 0xff);
			}
			list.add(new int[] { pos, p, p + length });
			pos = p + length;
		}
		return list;
	}

	private static byte[] tlv(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 128)
		{
			out.write(length);
		}
		else
		{
			int bytes = 0;
			for (int l = length; l > 0; l >>>= 8)
				bytes++;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				out.write((length >>> (8 * i)) & 0xff);
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}
}
