package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The 7z archiver (write, list, extract, delete, update) and its AES coder, the gzip component
 * over its wrapper, the LZ match finder, the three-part BER sequence, the Snappy block writer, the
 * deflate bit writer, the 7z delta filter and the jar component's entry text.
 * deflate bit writer and the 7z delta filter; a profile archive's manifest read through its entries.
 */
public class ArchiveComponentsTest {

	private static ZipArchiver open(String archive) {
		ZipArchiver zip = new ZipArchiver(null, new Object());
		zip.setFilename(archive);
		zip.initialize();
		return zip;
	}

	private static List<String> names(ZipArchiver zip) {
		List<String> names = new ArrayList<String>();
		for (Object entry : zip.getEntries())
			names.add(((EntryParameters) entry).getCompressedName() + "=" + ((EntryParameters) entry).getDecompressedSize());
		return names;
	}

	@Test
	public void sevenZipWritesListsExtractsAndDeletes() throws Exception {
		Path dir = Files.createTempDirectory("arc7z");
		Path src = Files.createDirectories(dir.resolve("src").resolve("sub"));
		byte[] big = new byte[200000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i % 251);
		Files.write(src.resolve("b.bin"), big);
		Files.write(dir.resolve("src").resolve("a.txt"), "hello hello".getBytes());
		Files.write(dir.resolve("src").resolve("empty.txt"), new byte[0]);
		String archive = dir.resolve("x.7z").toString();

		ZipArchiver zip = new ZipArchiver(null, new Object());
		zip.setCompressionLevel(1);
		zip.setFilename(archive);
		zip.addFileList(dir.resolve("src") + File.separator + "*");
		zip.testArchive();

		ZipArchiver read = open(archive);
		List<String> names = names(read);
		assertEquals(4, names.size());
		assertTrue(names.contains("sub/b.bin=200000"));
		assertTrue(names.contains("a.txt=11"));
		assertTrue(names.contains("empty.txt=0"));
		Path out = Files.createDirectories(dir.resolve("out"));
		read.setPrefix(out.toString());
		read.scan();
		assertArrayEquals(big, Files.readAllBytes(out.resolve("sub").resolve("b.bin")));
		assertEquals("hello hello", new String(Files.readAllBytes(out.resolve("a.txt"))));
		assertTrue(Files.isDirectory(out.resolve("sub")));

		ZipArchiver delete = open(archive);
		delete.deleteFiles("a.txt");
		names = names(open(archive));
		assertEquals(3, names.size());
		assertFalse(names.contains("a.txt=11"));
		assertTrue(names.contains("sub/b.bin=200000"));
	}

	@Test
	public void sevenZipUpdateOverwritesAndAddsEntries() throws Exception {
		Path dir = Files.createTempDirectory("arc7u");
		Path a = dir.resolve("a.txt");
		Path b = dir.resolve("b.txt");
		Files.write(a, "old".getBytes());
		Files.write(b, "bbb".getBytes());
		String archive = dir.resolve("x.7z").toString();
		ZipArchiver zip = new ZipArchiver(null, new Object());
		zip.setCompressionLevel(1);
		zip.setFilename(archive);
		zip.addFileList(a.toString());
		zip.testArchive();

		Files.write(a, "new content".getBytes());
		ZipArchiver update = new ZipArchiver(null, new Object());
		update.setCompressionLevel(1);
		update.setFilename(archive);
		update.addFileList(a + "|" + b);
		update.updateArchive();

		ZipArchiver read = open(archive);
		List<String> names = names(read);
		assertEquals(2, names.size());
		assertTrue(names.contains("a.txt=11"));
		assertTrue(names.contains("b.txt=3"));
		Path out = Files.createDirectories(dir.resolve("out"));
		read.setPrefix(out + File.separator);
		read.scan();
		assertEquals("new content", new String(Files.readAllBytes(out.resolve("a.txt"))));
	}

	@Test
	public void fileListNamingAFileTwiceStoresItOnce() throws Exception {
		Path dir = Files.createTempDirectory("arc7d");
		Path a = dir.resolve("a.txt");
		Files.write(a, "hello".getBytes());
		Files.write(dir.resolve("b.txt"), "bye".getBytes());
		String archive = dir.resolve("x.7z").toString();
		ZipArchiver zip = new ZipArchiver(null, new Object());
		zip.setFilename(archive);
		zip.addFileList(a + "|" + a + "|" + dir + File.separator + "*.txt");
		zip.testArchive();
		List<String> names = names(open(archive));
		assertEquals(names.toString(), 2, names.size());
		assertTrue(names.contains("a.txt=5"));
	}

	@Test
	public void gzipMembersAreWrittenAndEachExtracted() throws Exception {
		Path dir = Files.createTempDirectory("arcgz");
		Path first = dir.resolve("first.txt");
		Path second = dir.resolve("second.txt");
		Files.write(first, "one one one".getBytes());
		Files.write(second, "two".getBytes());
		String archive = dir.resolve("x.gz").toString();
		ArchiveCodecWrapper gzip = new ArchiveCodecWrapper();
		gzip.setCertificatePath(archive);
		gzip.setSubject(first.toString());
		gzip.stop();
		gzip.setSubject(second.toString());
		gzip.setKeyName("second.txt");
		gzip.start();
		assertEquals("one one onetwo", new String(new GZIPInputStream(new FileInputStream(archive)).readAllBytes()));

		Path out = Files.createDirectories(dir.resolve("out"));
		ArchiveCodecWrapper read = new ArchiveCodecWrapper();
		read.setCertificatePath(archive);
		read.setPassphrase(out + File.separator);
		read.close();
		assertEquals("one one one", new String(Files.readAllBytes(out.resolve("first.txt"))));
		assertEquals("two", new String(Files.readAllBytes(out.resolve("second.txt"))));
	}

	@Test
	public void gzipAppendAbortedKeepsTheArchiveAndASecondDecompressExtractsAgain() throws Exception {
		Path dir = Files.createTempDirectory("arcga");
		Path first = dir.resolve("first.txt");
		Files.write(first, "one".getBytes());
		Path archive = dir.resolve("x.gz");
		ArchiveCodecWrapper gzip = new ArchiveCodecWrapper();
		gzip.setCertificatePath(archive.toString());
		gzip.setSubject(first.toString());
		gzip.stop();
		byte[] stored = Files.readAllBytes(archive);

		final ArchiveCodecWrapper[] append = new ArchiveCodecWrapper[1];
		append[0] = new ArchiveCodecWrapper(new ProgressListener3() {
			public void onFileData(byte[] buffer, String name, long size, int percent) { append[0].clearBuffer(); }
			public void onFileList(String[] names, boolean[] types) {}
			public void onFileEntry(String name, int limit, int index, String encoding, boolean[] types) {}
			public void onFlags(int count, boolean[] flags) {}
			public void onCount(int count) {}
		});
		append[0].setCertificatePath(archive.toString());
		append[0].setSubject(first.toString());
		append[0].start();
		assertArrayEquals(stored, Files.readAllBytes(archive));

		Path out = Files.createDirectories(dir.resolve("out"));
		ArchiveCodecWrapper read = new ArchiveCodecWrapper();
		read.setCertificatePath(archive.toString());
		read.setPassphrase(out + File.separator);
		read.close();
		Files.delete(out.resolve("first.txt"));
		read.close();
		assertEquals("one", new String(Files.readAllBytes(out.resolve("first.txt"))));
	}

	@Test
	public void sevenZipAesCoderEncryptsWithTheDerivedKeyAndTheStoredIv() throws Exception {
		byte[] key = new byte[32];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) i;
		byte[] plain = "sixteen bytes!!!".getBytes();
		AesStreamCipher coder = new AesStreamCipher(true);
		coder.setKey(key);
		// Work factor 19 and an 8-byte IV, which the coder pads with zeros to a block.
		coder.setSettings(new byte[] { 0x40 | 19, 0x07, 1, 2, 3, 4, 5, 6, 7, 8 });
		TempFileStream in = new TempFileStream(null);
		in.write(plain, 0, plain.length);
		TempFileStream out = new TempFileStream(null);
		coder.setOutLink(0, in);
		coder.setInLink(0, out);
		coder.process();
		Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, 16)));
		assertArrayEquals(aes.doFinal(plain), Arrays.copyOf(out.getBuffer(), 16));
	}

	@Test
	public void gzipBodyWithALongExtraFieldAndACommentIsDecoded() throws Exception {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput("hello gzip".getBytes());
		deflater.finish();
		byte[] raw = new byte[64];
		int length = deflater.deflate(raw);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// FLG 0x14: an extra field of 200 bytes, then a zero-ended comment.
		body.write(new byte[] { 31, (byte) 0x8b, 8, 0x14, 0, 0, 0, 0, 0, 3, (byte) 200, 0 });
		body.write(new byte[200]);
		body.write("note\0".getBytes());
		body.write(raw, 0, length);
		ContentDecoder decoder = new ContentDecoder();
		decoder.setContentEncoding("gzip");
		assertTrue(decoder.decode(body.toByteArray(), 0, body.size()));
		assertEquals("hello gzip", new String(decoder.getDecodedBuffer()));
	}

	@Test
	public void profileArchiveReadsTheAttributesOfItsManifest() throws Exception {
		Path jar = Files.createTempDirectory("arcjar").resolve("profile.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Title", "Orders");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile()), manifest);
		out.putNextEntry(new JarEntry("orders.rsd"));
		out.write("<api:script/>".getBytes());
		out.close();
		JarProfile profile = new JarProfile(jar.toString());
		assertEquals("[orders.rsd]", profile.getNames().toString());
		assertEquals("Orders", profile.getProperties().get("Title"));
	}

	@Test
	public void matchFinderFindsTheLongestRepeat() {
		MatchFinderBase finder = MatchFinderBase.create(1 << 16, 1, 272, 32, 273, MatchFinderBase.MF_HC4, 0);
		byte[] data = "abcdefgh--abcdefgh--abcdXYZ".getBytes();
		finder.fillWindow(data, 0, data.length);
		finder.setFinishing();
		for (int i = 0; i < 10; i++)
			assertEquals(0, finder.findMatches().count);
		MatchList matches = finder.findMatches();
		assertEquals(14, matches.lengths[matches.count - 1]);
		assertEquals(9, matches.distances[matches.count - 1]);
		finder.skip(9);
		matches = finder.findMatches();
		assertEquals(4, matches.lengths[matches.count - 1]);
		assertEquals(9, matches.distances[matches.count - 1]);
	}

	@Test
	public void threePartSequenceKeepsEachPartAndStopsAtAShortOne() {
		byte[] encoded = { 0x30, 0x0A, 0x02, 0x01, 0x05, 0x04, 0x02, 'h', 'i', (byte) 0x80, 0x01, 0x07 };
		MultiStageCodec codec = new MultiStageCodec();
		assertEquals(encoded.length, codec.parse(encoded, 0));
		assertTrue(codec.thirdStage.valid);
		assertArrayEquals(encoded, codec.getEncodedBytes());

		MultiStageCodec shortCodec = new MultiStageCodec();
		byte[] cut = { 0x30, 0x07, 0x02, 0x01, 0x05, 0x04, 0x02, 'h', 'i' };
		shortCodec.parse(cut, 0);
		assertTrue(shortCodec.secondStage.valid);
		assertFalse(shortCodec.thirdStage.valid);
	}

	@Test
	public void snappyWriterCompressesEveryBlockOfOneLargeWrite() throws Exception {
		// two blocks in one write; 0x16fa615a, repeated late in the first block, and 0x7c9ace36,
		// early and late in the second, both hash to the last slot of the match table
		byte[] data = new byte[131072];
		new Random(0).nextBytes(data);
		for (int p = 60000; p < 65500; p += 7) {
			putInt(data, p, 0x16fa615a);
			putInt(data, 65536 + p, 0x7c9ace36);
		}
		putInt(data, 65537, 0x7c9ace36);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BlockCompressOutputStream writer = new BlockCompressOutputStream(out, null, data.length);
		writer.writeHeader();
		writer.write(data, 0, data.length);
		assertArrayEquals(data, new CompressionReader(new ByteArrayInputStream(out.toByteArray())).readAllBytes());
	}

	private static void putInt(byte[] data, int pos, int value) {
		for (int i = 0; i < 4; i++)
			data[pos + i] = (byte) (value >> (8 * i));
	}

	@Test
	public void bitWriterStartsEmptyAfterReset() {
		BitWriter bits = new BitWriter();
		bits.writeBits(5, 3);
		bits.reset();
		bits.writeBits(0x1234, 16);
		byte[] out = new byte[2];
		assertEquals(2, bits.readBytes(out, 0, 2));
		assertArrayEquals(new byte[] { 0x34, 0x12 }, out);
	}

	@Test(timeout = 10000)
	public void deflateCodecInflatesEachMessageOfOneStream() {
		DeflateCodec sender = new DeflateCodec();
		DeflateCodec receiver = new DeflateCodec();
		for (String message : new String[] { "first message, first message", "second message" }) {
			byte[] packed = sender.compress(message.getBytes());
			assertEquals(message, new String(receiver.decompress(packed, 0, packed.length)));
		}
	}

	@Test(timeout = 10000)
	public void deltaFilterTakesDistancesAbove128() {
		// the property byte holds the distance less one: 199 is a distance of 200
		byte[] data = new byte[500];
		new Random(3).nextBytes(data);
		byte[] coded = data.clone();
		ByteShuffleCipher encoder = new ByteShuffleCipher();
		encoder.writeBuffer(new byte[] { (byte) 199 });
		encoder.write(coded, coded.length, true);
		assertEquals(data[0], coded[0]);
		assertEquals((byte) (data[200] - data[0]), coded[200]);
		ByteShuffleCipher decoder = new ByteShuffleCipher();
		decoder.writeBuffer(encoder.readBuffer());
		decoder.write(coded, coded.length, false);
		assertArrayEquals(data, coded);
	}

	@Test
	public void jarEntryTextIsStoredInTheArchiveEncoding() throws Exception {
		FileSet jar = new FileSet();
		jar.resolvePath("Encoding=ISO-8859-1");
		jar.addEntry("a.txt");
		jar.setEntryText(0, "caf\u00e9");
		assertEquals("caf\u00e9", jar.getEntryText(0));
	}

	@Test(timeout = 10000)
	public void snappyFramesSkipPaddingAndEndWithMinusOne() throws Exception {
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		ChunkedWriter writer = new ChunkedWriter(framed, null);
		writer.writeHeader();
		framed.write(new byte[] { (byte) 0xFE, 2, 0, 0, 0, 0 });
		writer.write("hello".getBytes(), 0, 5);
		writer.close();
		SnappyInputStream in = new SnappyInputStream(new ByteArrayInputStream(framed.toByteArray()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[16];
		for (int n; (n = in.read(buf, 0, buf.length)) != -1;)
			out.write(buf, 0, n);
		assertEquals("hello", out.toString());
	}

	@Test
	public void zipUpdateOfEntriesWithDataDescriptorsKeepsEveryEntry() throws Exception {
		File archive = File.createTempFile("upd", ".zip");
		archive.deleteOnExit();
		String[] names = {"a.txt", "b.txt", "c.txt"};
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				out.write(("text of " + name).getBytes("UTF-8"));
			}
		}
		ZipArchive2 zip = new ZipArchive2(null, new Object());
		zip.setFilename(archive.getAbsolutePath());
		zip.initialize();
		zip.updateFiles("b.txt");
		try (ZipFile read = new ZipFile(archive)) {
			for (String name : names)
				assertEquals("text of " + name, new String(read.getInputStream(read.getEntry(name)).readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void anEncryptedEntryWrittenWithADataDescriptorReadsBack() throws Exception {
		File text = File.createTempFile("plain", ".txt");
		File archive = new File(text.getPath() + ".zip");
		text.deleteOnExit();
		archive.deleteOnExit();
		Files.write(text.toPath(), "some text".getBytes("UTF-8"));
		ZipArchive2 zip = new ZipArchive2(null, new Object());
		zip.config("UseFileModifiedByte=true");
		zip.withSeparator("secret");
		zip.setFilename(archive.getAbsolutePath());
		zip.addFileList(text.getAbsolutePath());
		zip.saveArchive();
		ZipArchive2 read = new ZipArchive2(null, new Object());
		read.setFilename(archive.getAbsolutePath());
		read.withSeparator("secret");
		assertTrue(read.testEntry(0));
	}

	@Test
	public void gzipOutputWritesTheFileNameFieldBeforeTheComment() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GzipOutput out = new GzipOutput(bytes);
		out.setFileName("a.txt");
		out.setComment("note");
		out.write("x".getBytes());
		out.close();
		byte[] gz = bytes.toByteArray();
		// FLG 0x18 is FNAME (8) and FCOMMENT (0x10); the name field comes first.
		assertEquals(0x18, gz[3]);
		assertEquals("a.txt\0note\0", new String(gz, 10, 11));
		assertEquals("x", new String(new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes()));
	}

	@Test
	public void gzipInputReadsTheFileNameFromTheFnameField() throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(new byte[] { 31, (byte) 0x8b, 8, 0x18, 0, 0, 0, 0, 0, 3 });
		body.write("a.txt\0note\0".getBytes());
		GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(body.toByteArray()));
		in.readHeader("");
		assertEquals("a.txt", in.getFileName());
		assertEquals("note", in.getComment());
	}
}
