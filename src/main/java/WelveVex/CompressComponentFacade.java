/*
 * Wraps one CompressComponent behind plain getters, setters and action methods. Each checked
 * ApiException is rethrown as an unchecked WrappedDriverException. The component is built with
 * this facade as its handler, so the component's events arrive at the ExtendedHandler methods at
 * the end of the class. Those methods pass each event on to an optional listener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class CompressComponentFacade implements ExtendedHandler {

	/**
	 * Created once in the constructor and never reassigned here. Every method except commitBuffer
	 * uses it without a null check.
	 */
	private CompressComponent buffer = null; 
	private ExtendedHandler listener = null; 

	public CompressComponentFacade() {
		this(null); 
	} 

	public CompressComponentFacade(ExtendedHandler handler) {
		this(handler, null); 
	} 

	public CompressComponentFacade(ExtendedHandler handler, Object parent)
	{ 
		this.listener = handler; 
		try
		{
			// Passing this as the handler routes the component's callbacks back through the
			// forwarding methods. When no parent is given, the facade stands in as the parent too.
			buffer = new CompressComponent(this, (parent == null ? this : parent)); 
			// The initializing flag brackets the default setup calls. It is cleared afterwards
			// even if one of those calls fails, because the catch block discards the exception and
			// execution carries on.
			buffer.initializing = true; 
			buffer.setIgnoreErrors(false); 
			buffer.setFilename(""); 
			buffer.makeDirectories(""); 
		} 
		catch (ApiException ex) 
		{ 
			// An ApiException from the default setup is dropped, so construction still completes.
			;
		} 
		buffer.initializing = false; 
	} 

	public void setListener(ExtendedHandler handler)
	{ 
		listener = handler; 
	} 

	public String getText()
	{ 
		return buffer.getFilename(); 
	} 

	public void setText(String text)
	{ 
		try
		{
			buffer.setFilename(text); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public String getCharset()
	{ 
		return buffer.resetState(); 
	} 

	public void setCharset(String name)
	{ 
		try
		{
			buffer.makeDirectories(name); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public byte[] getBytes()
	{ 
		return buffer.getData(); 
	} 

	public void setBytes(byte[] data)
	{ 
		try
		{
			// A null array is passed through. Any other array is cloned, so later changes by the
			// caller do not reach the component.
			buffer.setInputData(data == null ? null : data.clone()); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void setBytesRange(byte[] data, int start, int length)
	{ 
		try
		{
			buffer.setInputData(TextCodec.copySlice(data, start, length)); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void setTextEncoded(String text)
	{ 
		try
		{
			// Encodes with the component's encoding field as it stands at the time of the call.
			buffer.setInputData(TextCodec.getBytesCharset(text, buffer.encoding)); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void appendBytes(byte[] data)
	{ 
		try
		{
			// The append methods feed setArchive, while the matching set methods feed
			// setInputData. The null and clone handling is the same in both.
			buffer.setArchive(data == null ? null : data.clone()); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void appendBytesRange(byte[] data, int start, int length)
	{ 
		try
		{
			buffer.setArchive(TextCodec.copySlice(data, start, length)); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void appendText(String text)
	{ 
		try
		{
			buffer.setArchive(TextCodec.getBytesCharset(text, buffer.encoding)); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void clearBuffer()
	{ 
		try
		{
			buffer.abort(); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void flushBuffer()
	{ 
		try
		{
			buffer.compress(); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public String readText(String name)
	{ 
		try
		{
			return buffer.config(name); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void rewindBuffer()
	{ 
		try
		{
			buffer.decompress(); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void closeBuffer()
	{ 
		try
		{
			buffer.reset(); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void readFrom(InputStream in)
	{ 
		try
		{
			buffer.setArchiveStream(in); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void writeTo(OutputStream out)
	{ 
		try
		{
			buffer.setOutputStream(out); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void appendFrom(InputStream in)
	{ 
		try
		{
			buffer.setInputStream(in); 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

	public void commitBuffer()
	{ 
		try
		{
			// This is the only method that checks for a missing component before calling it.
			if (buffer != null) 
			{ 
				buffer.dispose(); 
			} 
		} 
		catch (ApiException ex) 
		{ 
			throw new WrappedDriverException(ex); 
		} 
	} 

/////////////////////////////////////////////////////////////////////////// 
// Implements ExtendedHandler 
/////////////////////////////////////////////////////////////////////////// 

	@Override
	public void onFlags(int size, boolean[] flags)
	{ 
		// Each callback is forwarded only while a listener is set; otherwise the event is dropped.
		// setListener can change the target between events.
		if (listener != null) 
			listener.onFlags(size, flags); 
	} 

	@Override
	public void onCount(int count)
	{ 
		if (listener != null) 
			listener.onCount(count); 
	} 

	@Override
	public void onFileEntry(String name, int index, int size, String value, boolean[] flags)
	{ 
		if (listener != null) 
			listener.onFileEntry(name, index, size, value, flags); 
	} 

	@Override
	public void onFileList(String[] names, boolean[] errors)
	{ 
		if (listener != null) 
			listener.onFileList(names, errors); 
	} 

	@Override
	public void onFileData(byte[] data, String type, long size, int index)
	{ 
		if (listener != null) 
			listener.onFileData(data, type, size, index); 
	} 
}
