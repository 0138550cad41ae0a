/*
 * Pairs a read-only label with a public, mutable position; the no-argument constructor is private.
 */
package com.fenralia.common.token;

public class TaggedLabel {

    public int position;

    @SuppressWarnings("unused")
    private TaggedLabel() {
    }

    public TaggedLabel(String label) {
        this.label = label;
    }

    private String label;

    public String getLabel() {
        return label;
    }

}
