package net.taltaria.lottery.modules.lotterynumber.model;

/** One award tier of a draw: its name, winner count and amount per winner. */
public class LotteryNumberAward extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String awards;
    private String number;
    private String amount;

    public String getAwards() { return awards; }
    public void setAwards(String awards) { this.awards = awards; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
}
