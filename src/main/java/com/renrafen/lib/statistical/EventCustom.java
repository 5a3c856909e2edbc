/*
 * Equality and hash code both come from the private hash field. equals compares hash for
 * EventCustom arguments and falls back to identity otherwise, so null is never equal.
 */
package com.renrafen.lib.statistical;

public final class EventCustom implements Cloneable {
    private static int counter = 0;

    private int hash;

    private EventCustom() {
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        return o == null || !(o instanceof EventCustom) ? super.equals(o) : matches((EventCustom) o);
    }

    public boolean matches(EventCustom eventCustom) {
        return eventCustom != null && eventCustom.hash == hash;
    }

    public interface OnEventCustomSend {
    }

    public static final class Builder {
        private EventCustom event = new EventCustom();

    }
}
