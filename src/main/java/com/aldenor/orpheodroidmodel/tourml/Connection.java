/*
 * Holds one directed edge between two stop ids, read only through getNextStops.
 */
package com.aldenor.orpheodroidmodel.tourml;

/**
 * A link from one stop to another; lower priorities come first.
 */
public class Connection {

    private String srcId;
    private String destId;
    /**
     * 0 when the file gives none or a non-number. getNextStops sorts in ascending order, and ties
     * keep file order.
     */
    private int priority;

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getDestId() {
        return destId;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
