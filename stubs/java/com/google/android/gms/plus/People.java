// Stand-in for the legacy Google+ People API (PluginActivity's profile, friends and guests queries).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collection;

public interface People {
    interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }

    Person getCurrentPerson(GoogleApiClient googleApiClient);

    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken);

    PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, Collection<String> personIds);
}
