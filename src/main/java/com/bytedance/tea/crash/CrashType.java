/*
 * Labels the kind of crash; getName() gives the lowercase label, not the constant's own name.
 */
package com.bytedance.tea.crash;

public enum CrashType {
    JAVA("java");

    private final String name;

    CrashType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
