package WelveVex;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Decodes one folder of a 7z archive with the coders that ArchiveReader.setupDecoders put in its
 * session. Each coder reads its input through its out link and writes through its in link; a
 * coder fed by another coder (a bind pair) gets that coder's output, buffered in a TempFileStream,
 * and a coder fed by a packed stream gets the bytes of that stream's range of the archive. The
 * coder whose output no bind pair takes writes to the folder's output.
 *
 * Only coders with one input and one output are chained, as every Coder here has just link 0.
 */
class FolderDecoder
{
  private String password = "";
  private final ArrayList<TempFileStream> buffers = new ArrayList<TempFileStream>();

  /**
   * The password for coders that need one and were given none by setupDecoders.
   */
  public void setPassword(String password)
  {
    this.password = (password == null) ? "" : password;
  }

  /**
   * Drops the buffers of an earlier folder, so each decode starts empty.
   */
  public void initialize()
  {
    close();
  }

  /**
   * packRanges holds, in the order of folder.queue, the archive range of each packed stream:
   * startOffset is its position and endOffset its length.
   */
  public void decode(TableState folder, ItemList packRanges, RandomAccessArchive input, SinkStream output)
  {
    int coderCount = folder.session.size();
    if (coderCount == 0 || coderCount != folder.versions.size())
    {
      throw new SqlException(250, "The folder has no decoders.");
    }
    for (int i = 0; i < coderCount; i++)
    {
      CompressionConfig version = folder.versions.getItem(i);
      if (version.minorVersion != 1 || version.majorVersion != 1)
      {
        throw new SqlException(250, "Unsupported method: " + version.codec);
      }
    }

    // the main coder is the one whose output no bind pair takes
    int mainCoder = -1;
    for (int i = 0; i < coderCount; i++)
    {
      if (folder.findIndexByKey(i) < 0)
      {
        mainCoder = i;
        break;
      }
    }
    if (mainCoder < 0)
    {
      throw new SqlException(101, "Invalid folder: no main stream.");
    }
    runCoder(folder, mainCoder, packRanges, input, output, 0);
    output.flush();
  }

  /**
   * Runs the coder at index after the coders that feed it; depth stops bind pairs that loop.
   */
  private void runCoder(TableState folder, int index, ItemList packRanges, RandomAccessArchive input,
    SinkStream target, int depth)
  {
    if (depth > folder.session.size())
    {
      throw new SqlException(101, "Invalid folder: the bind pairs form a loop.");
    }
    SeekableInput source;
    int bindPair = folder.findIndexById(index);
    if (bindPair >= 0)
    {
      TempFileStream buffer = newBuffer();
      runCoder(folder, folder.entries.getItem(bindPair).end, packRanges, input, buffer, depth + 1);
      source = buffer;
    }
    else
    {
      source = readPackedStream(folder, index, packRanges, input);
    }

    Coder coder = folder.session.getItem(index);
    if (coder.needsFinish() && (coder.label == null || coder.label.length() == 0))
    {
      applyPassword(coder);
    }
    // the coders read the expected output length from the sink
    if (index < folder.timeline.size())
    {
      target.setSize(folder.timeline.get(index));
    }
    coder.setOutLink(0, source);
    coder.setInLink(0, target);
    coder.process();
    coder.validate();
  }

  private void applyPassword(Coder coder)
  {
    if (password.length() == 0)
    {
      throw new SqlException(105, "A password is required, but was not supplied.");
    }
    coder.setLabel(password);
    if (coder instanceof AesStreamCipher)
    {
      try
      {
        ((AesStreamCipher) coder).deriveKey();
      }
      catch (ProviderException e)
      {
        throw new SqlException(e);
      }
    }
  }

  /**
   * Copies the packed stream that feeds the coder at index into a buffer.
   */
  private SeekableInput readPackedStream(TableState folder, int index, ItemList packRanges, RandomAccessArchive input)
  {
    int packIndex = -1;
    for (int i = 0; i < folder.queue.size(); i++)
    {
      if (folder.queue.getValue(i) == index)
      {
        packIndex = i;
        break;
      }
    }
    if (packIndex < 0 || packIndex >= packRanges.size())
    {
      throw new SqlException(101, "Invalid folder: missing packed stream.");
    }
    TransferState range = packRanges.get(packIndex);
    TempFileStream buffer = newBuffer();
    RangeInputStream2 in = new RangeInputStream2(input, range.startOffset, range.endOffset);
    byte[] chunk = new byte[65536];
    long remaining = range.endOffset;
    try
    {
      while (remaining > 0)
      {
        int n = in.read(chunk, 0, (int) Math.min(chunk.length, remaining));
        if (n <= 0)
        {
          throw new SqlException(102, "Unexpected end of the packed stream.");
        }
        buffer.write(chunk, 0, n);
        remaining -= n;
      }
    }
    catch (IOException e)
    {
      throw new SqlException(e);
    }
    return buffer;
  }

  private TempFileStream newBuffer()
  {
    TempFileStream buffer = new TempFileStream("");
    buffers.add(buffer);
    return buffer;
  }

  /**
   * Frees the buffers of the last decode.
   */
  public void close()
  {
    for (int i = 0; i < buffers.size(); i++)
    {
      buffers.get(i).reset();
    }
    buffers.clear();
  }
}
