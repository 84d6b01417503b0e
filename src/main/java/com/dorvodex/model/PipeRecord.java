/*
 * Immutable holder for one grab record; money is kept as display text, while
 * HongbaoConfig.addRecord takes the amount in fen separately.
 */
package com.dorvodex.model;

/**
 * One grabbed red packet: sender, remark, money and time, shown in that order by RecordAdapter.
 */
public class PipeRecord {

    private String sender;
    private String remark;
    private String money;
    private String time;

    /**
     * All four values are stored as given, nulls included.
     */
    public PipeRecord(String sender, String remark, String money, String time) {
        this.sender = sender;
        this.remark = remark;
        this.money = money;
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public String getRemark() {
        return remark;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
