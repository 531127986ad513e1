package WelveVex;

/** A progress listener. **/
public interface ProgressListener8 {
    /** The onProgress event method. **/
    void onProgress(long val, long total);
}
