package com.garlavia;

/**
 * Holds a friend's id, name and image URL, replacing each null argument with an empty string, so
 * none of the three getters ever returns null.
 */
public class GoogleUser {
    private String id;
    private String name;
    private String imageUrl;

    public GoogleUser(String id, String name, String imageUrl) {
        this.id = id == null ? "" : id;
        this.name = name == null ? "" : name;
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
