package engine;

import javax.microedition.rms.RecordStore;

// Sends the premium SMS of a purchase and keeps count of those that went out.
// The carrier's billing is not part of this game: the gateway below is a stand-in
// that answers unpaid, so no message leaves the phone and every purchase fails.
public final class SmsSender implements Runnable {
    public static int sentCount;
    private static boolean sending;
    private static int result;
    // stand-in billing answer; only a test's own call sets it
    private static boolean carrierPays;
    private int toSend;
    private String number;
    private String content;

    // sends count messages in the background; result 0 once all went out
    public void send(int count, String number, String content) {
        toSend = count;
        this.number = number;
        this.content = content;
        sending = true;
        result = -1;
        new Thread(this).start();
    }

    public void run() {
        result = 0;
        for (int i = 0; i < toSend; i++) {
            if (!deliver(number, content)) {
                result = 1;
                break;
            }
            sentCount++;
            saveSentCount(sentCount);
        }
        sending = false;
    }

    // the carrier gateway stand-in
    private static boolean deliver(String number, String content) {
        return carrierPays;
    }

    public static void setCarrierPays(boolean pays) {
        carrierPays = pays;
    }

    public static boolean isSending() {
        return sending;
    }

    public static int getResult() {
        return result;
    }

    public static int loadSentCount() {
        try {
            RecordStore store = RecordStore.openRecordStore("smsSent", true);
            int count = 0;
            if (store.getNumRecords() > 0) {
                count = store.getRecord(1)[0];
            }
            store.closeRecordStore();
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveSentCount(int count) {
        try {
            RecordStore store = RecordStore.openRecordStore("smsSent", true);
            byte[] data = {(byte) count};
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, 1);
            } else {
                store.addRecord(data, 0, 1);
            }
            store.closeRecordStore();
        } catch (Exception e) {}
    }
}
