// Stand-in for a Drive custom property key (not served here): a name plus visibility (0 public, 1 private).
package com.google.android.gms.drive.metadata;

public final class CustomPropertyKey {
    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("key must not be empty");
        if (visibility != 0 && visibility != 1) throw new IllegalArgumentException("visibility must be 0 or 1");
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    public int getVisibility() {
        return visibility;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomPropertyKey)) return false;
        CustomPropertyKey other = (CustomPropertyKey) o;
        return key.equals(other.key) && visibility == other.visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }

    @Override
    public String toString() {
        return "CustomPropertyKey(" + key + "," + visibility + ")";
    }
}
