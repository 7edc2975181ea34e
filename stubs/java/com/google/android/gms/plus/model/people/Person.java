// Stand-in for the legacy Google+ Person (a signed-in account or one of its people).
package com.google.android.gms.plus.model.people;

public interface Person {
    interface Image {
        String getUrl();
    }

    String getId();

    String getDisplayName();

    Image getImage();
}
