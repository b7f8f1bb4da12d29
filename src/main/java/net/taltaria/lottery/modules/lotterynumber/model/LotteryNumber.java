/*
 * Plain data object for one draw or one banner. Every field is a String, amounts and counts
 * included, so callers parse numbers themselves and treat a missing value as null. It is
 * Serializable through BaseModel, so it can travel in an intent. Only lotid, jiangchi, sjhIssue,
 * sjnum and xs have setters; the other fields have getters only.
 */
package net.taltaria.lottery.modules.lotterynumber.model;

/**
 * One draw as the lottery server sends it (latest draws, history, detail), or one banner (pic).
 * j1..j3 are the first tiers' amounts and z1..z7 the tiers' winner counts; xs or touzhu is the
 * sales; a detail answer adds lastIssue/nextIssue, or status "-1" with a message.
 */
public class LotteryNumber extends BaseModel {
    /**
     * The fixed id keeps serialized objects readable after compatible changes, such as added
     * fields, under standard Java serialization rules.
     */
    private static final long serialVersionUID = 1L;

    private String lotid;
    private String lotteryName;
    private String issue;
    private String riqi;
    private String kjnum;
    private String jiangchi;
    private String sjh;
    private String sandan;
    private String sjhIssue;
    private String sjnum;
    private String pic;
    private String xs;
    private String touzhu;
    private String buchong;
    private String lastIssue;
    private String nextIssue;
    private String status;
    private String message;
    /**
     * The tiers are fixed fields, not lists, so an award tier past j3 or a winner count past z7
     * has no place here.
     */
    private String j1, j2, j3;
    private String z1, z2, z3, z4, z5, z6, z7;

    public String getLotid() { return lotid; }
    public void setLotid(String lotid) { this.lotid = lotid; }
    public String getLotteryName() { return lotteryName; }
    public String getIssue() { return issue; }
    public String getRiqi() { return riqi; }
    public String getKjnum() { return kjnum; }
    public String getJiangchi() { return jiangchi; }
    public void setJiangchi(String jiangchi) { this.jiangchi = jiangchi; }
    public String getSjh() { return sjh; }
    public String getSandan() { return sandan; }
    public String getSjhIssue() { return sjhIssue; }
    public void setSjhIssue(String sjhIssue) { this.sjhIssue = sjhIssue; }
    public String getSjnum() { return sjnum; }
    public void setSjnum(String sjnum) { this.sjnum = sjnum; }
    public String getPic() { return pic; }
    public String getXs() { return xs; }
    public void setXs(String xs) { this.xs = xs; }
    public String getTouzhu() { return touzhu; }
    public String getBuchong() { return buchong; }
    public String getLastIssue() { return lastIssue; }
    public String getNextIssue() { return nextIssue; }
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getJ1() { return j1; }
    public String getJ2() { return j2; }
    public String getJ3() { return j3; }
    public String getZ1() { return z1; }
    public String getZ2() { return z2; }
    public String getZ3() { return z3; }
    public String getZ4() { return z4; }
    public String getZ5() { return z5; }
    public String getZ6() { return z6; }
    public String getZ7() { return z7; }
}
