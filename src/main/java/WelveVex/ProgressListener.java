package WelveVex;

public interface ProgressListener
{
    public void onProgress(long l, int i);
    public void onStatus(int i, String s);
}
