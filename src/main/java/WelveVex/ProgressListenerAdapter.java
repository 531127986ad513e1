/*
 * Forwards only file-data progress to a ProgressListener as (read, total), skipping a null
 * listener; the list, entry, flag and count callbacks do nothing and leave their result arrays
 * untouched.
 */
package WelveVex;

class ProgressListenerAdapter implements ProgressListener3 
{
	ProgressListener listener;
	
	public ProgressListenerAdapter(ProgressListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onFileData(byte[] data, String target, long read, int total) 
	{
		if (listener != null)
			listener.onProgress(read, total);
	}
	
	@Override
	public void onFileList(String[] files, boolean[] folders) {}
	
	@Override
	public void onFileEntry(String name, int type, int index, String resolvedDlkeyParam, boolean[] download) {}
	
	@Override
	public void onFlags(int flags, boolean[] result) {}
	
	@Override
	public void onCount(int totalFilesCount) {}
}
