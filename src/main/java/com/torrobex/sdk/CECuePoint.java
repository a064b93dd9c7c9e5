/*
 * Immutable cue type and params as CEAdBreak parses them; the params list is kept as passed in,
 * not copied, so getMidParams returns that same list.
 */
package com.torrobex.sdk;

import java.util.List;

/**
 * Where an ad break falls in the content: type 1 pre-roll, 2 every N ms (the first param), 3 at
 * fixed times in ms, 4 at percentages of the duration, 5 post-roll.
 */
public class CECuePoint {
    private final int type;
    private final List<Long> midParams;

    public CECuePoint(int type, List<Long> midParams) {
        this.type = type;
        this.midParams = midParams;
    }

    public int getType() {
        return type;
    }

    public List<Long> getMidParams() {
        return midParams;
    }
}
