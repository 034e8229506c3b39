package network;

/**
 * The log upload's answer: {"code":"200","data":{"status":0}}; status 0 means the log was taken.
 */
public class UploadLogResponse {

    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
