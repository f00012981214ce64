/*
 * Login kinds with their int codes; the only kind shown maps to 1.
 */
package com.zentalix.yuanjian.family.Utils.constant;

public enum TGLoginType {
    TGLOGIN_Company(1);

    private int type;

    TGLoginType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
