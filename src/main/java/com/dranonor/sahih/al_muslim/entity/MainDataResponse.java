package com.dranonor.sahih.al_muslim.entity;

import java.util.List;

/**
 * An answer holding the chapters: status "true" when data holds them.
 */
public class MainDataResponse {
    /**
     * Starts as "", so an answer without a status reads as not "true" rather than null.
     */
    private String status = "";
    /**
     * Null when the answer carries no data.
     */
    private List<HomeObject> data;

    public String getStatus() {
        return status;
    }

    public List<HomeObject> getData() {
        return data;
    }
}
