/*
 * Holds the fields of the latest PK notify, overwritten in place by ChannelPKCoreImpl;
 * ChannelPKPlugin acts on the three STATE_ values.
 */
package com.yy.mobile.channelpk.coremodule.core;

public class ChannelPkInfo {
    public static final int STATE_START = 1;
    public static final int STATE_GOING = 2;
    public static final int STATE_END = 3;

    public int state;
    public int lDivision;
    public int lPhase;
    public int effectTypeV2;
    public long lgrowthValue;
    public String rnick = "";
    public boolean isRevenge;
}
