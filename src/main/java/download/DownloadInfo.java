package download;

/**
 * 下载任务的状态，as read from the system DownloadManager by update.DownloadManager.query.
 */
public class DownloadInfo {

    /** DownloadManager.STATUS_*: 1 pending, 2 running, 4 paused, 8 successful, 16 failed */
    public int status;

    /** the downloaded file's URI ("file://..."), empty until the system names the file */
    public String localUrl = "";

    /** bytes downloaded so far */
    public long downloaded;

    /** total bytes, -1 or 0 while unknown */
    public long total;

    /**
     * @return the downloaded percentage 0..100, 0 while the total is unknown
     */
    public int progress() {
        if (total <= 0) {
            return 0;
        }
        long percent = downloaded * 100 / total;
        return (int) Math.max(0, Math.min(100, percent));
    }
}
