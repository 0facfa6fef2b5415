// Stand-in for Drive's MetadataChangeSet (not served here): title, MIME type, description and custom properties to apply, built by MetadataChangeSet.Builder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MetadataChangeSet {
    private final String title;
    private final String mimeType;
    private final String description;
    private final Map<CustomPropertyKey, String> custom;

    private MetadataChangeSet(String title, String mimeType, String description, Map<CustomPropertyKey, String> custom) {
        this.title = title;
        this.mimeType = mimeType;
        this.description = description;
        this.custom = Collections.unmodifiableMap(new LinkedHashMap<>(custom));
    }

    String title() {
        return title;
    }

    String mimeType() {
        return mimeType;
    }

    String description() {
        return description;
    }

    Map<CustomPropertyKey, String> custom() {
        return custom;
    }

    @Override
    public String toString() {
        return "MetadataChangeSet{title=" + title + ", mime=" + mimeType + ", custom=" + custom + "}";
    }

    /** Builder. */
    public static final class Builder {
        private String title;
        private String mimeType;
        private String description;
        private final Map<CustomPropertyKey, String> custom = new LinkedHashMap<>();

        public Builder setDescription(String value) {
            description = value;
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            if (key == null) throw new IllegalArgumentException("key must not be null");
            custom.put(key, value);
            return this;
        }

        public Builder setMimeType(String value) {
            mimeType = value;
            return this;
        }

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title, mimeType, description, custom);
        }
    }
}
