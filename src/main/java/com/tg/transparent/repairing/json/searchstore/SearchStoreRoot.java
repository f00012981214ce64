/*
 * Holds a list of RecordList entries that starts empty; the class has no setter, so getRecordList
 * returns the live list itself.
 */
package com.tg.transparent.repairing.json.searchstore;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreRoot {
    private List<RecordList> recordList = new ArrayList<RecordList>();

    public List<RecordList> getRecordList() {
        return recordList;
    }
}
