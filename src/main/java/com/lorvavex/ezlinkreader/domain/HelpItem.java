/*
 * Holds one help topic for a list: a name and a title, plus either text content or an action to
 * run, and a flag for whether the entry is shown expanded, which starts as collapsed.
 */
package com.lorvavex.ezlinkreader.domain;

/**
 * A item in the help topics
 */
public class HelpItem {
    private final String name;
    private final String title;
    private String content;
    private Runnable onClickListener;
    private boolean expanded;

    public HelpItem(String name, String title, String content) {
        this.name = name;
        this.title = title;
        this.content = content;
        this.expanded = false;
    }

    /**
     * Action form of the item. Content stays null here, just as onClickListener stays null in the
     * text form, so null tells callers which kind an item is.
     */
    public HelpItem(String name, String title, Runnable onClickListener) {
        this.name = name;
        this.title = title;
        this.onClickListener = onClickListener;
        this.expanded = false;
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public Runnable getOnClickListener() {
        return this.onClickListener;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void toggle() {
        // XOR with true flips the flag on each call.
        this.expanded ^= true;
    }
}
