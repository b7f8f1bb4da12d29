package net.taltaria.lottery.modules.lotterynumber.model;

/** The push server's answer to a save: a negative status means it failed. */
public class LotteryNumberSaveJpush {

    private int status;

    public int getStatus() { return status; }
}
