package WelveVex;

public interface ExtendedEventListener extends BaseEventListener
{

    public abstract void onFileInfo(String s, String s1, String s2, long l, String s3, String s4);

    public abstract void onEntryInfo(String s, String s1, String s2, String s3, String s4, String s5, String s6, boolean flag);
}
