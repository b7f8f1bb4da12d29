package net.taltaria.lottery.modules.lotterynumber.model;

/** The push server's answer to a read: msg holds the subscribed lotids, comma-joined. */
public class LotteryNumberReadJpush {

    private Msg msg;

    public Msg getMsg() { return msg; }

    public static class Msg {
        private String lotids;

        public String getLotids() { return lotids; }
    }
}
