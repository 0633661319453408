/*
 * Lets a pager page refresh its content in place on request.
 */
package com.lorvavex.ezlinkreader.adapters;

public interface UpdatablePagerFragment {
    void update();
}
