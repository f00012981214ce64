/*
 * Holds one Datas value, readable through its getter and null until filled.
 */
package com.tg.transparent.repairing.json.storestatus;

public class StoreStatusRoot {
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }
}
