/*
 * Plain bean for one recharge record row; every field is a string and stays null until set.
 */
package com.dorvodex.group.model;

/**
 * One row of the recharge record list.
 */
public class DaybookItem {

    /**
     * Kept as text, so no parsing of type, status or time happens here.
     */
    private String type;
    private String name;
    private String status;
    private String time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
