// Stand-in for the legacy Google+ entry point used by PluginActivity.
// The signed-in account comes from the system properties "googleplus.account.id", "googleplus.account.name" and
// "googleplus.account.image"; its visible people from "googleplus.people": entries "id,name,imageUrl" separated by ';'.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final People PeopleApi = new StandInPeople();

    private Plus() {
    }

    private static final class StandInPerson implements Person {
        private final String id;
        private final String displayName;
        private final String imageUrl;

        StandInPerson(String id, String displayName, String imageUrl) {
            this.id = id;
            this.displayName = displayName;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Image getImage() {
            return new Image() {
                public String getUrl() {
                    return imageUrl;
                }
            };
        }
    }

    private static final class StandInPeople implements People {
        /**
         * Built fresh from system properties on each call, not from a signed-in Google account.
         */
        private static Person account() {
            return new StandInPerson(System.getProperty("googleplus.account.id", "100000000000000000001"),
                    System.getProperty("googleplus.account.name", "Plus Player"),
                    System.getProperty("googleplus.account.image", "https://plus.example/photo/100000000000000000001.jpg"));
        }

        private static List<Person> visiblePeople() {
            List<Person> people = new ArrayList<Person>();
            String setting = System.getProperty("googleplus.people",
                    "100000000000000000002,Plus Friend A,https://plus.example/photo/100000000000000000002.jpg;"
                    + "100000000000000000003,Plus Friend B,https://plus.example/photo/100000000000000000003.jpg");
            for (String entry : setting.split(";")) {
                // With a limit of 3, an entry with fewer than two commas is skipped and extra
                // commas stay in the image URL. For example, "7, Ann ,u" gives id "7" and name
                // "Ann".
                String[] fields = entry.split(",", 3);
                if (fields.length == 3) {
                    people.add(new StandInPerson(fields[0].trim(), fields[1].trim(), fields[2].trim()));
                }
            }
            return people;
        }

        private static PendingResult<LoadPeopleResult> result(GoogleApiClient googleApiClient, List<Person> people) {
            // Status and people depend only on isConnected: a disconnected client gets
            // SIGN_IN_REQUIRED and an empty buffer.
            final Status status = new Status(googleApiClient.isConnected() ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
            final PersonBuffer buffer = new PersonBuffer(googleApiClient.isConnected() ? people : new ArrayList<Person>());
            return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
                public Status getStatus() {
                    return status;
                }

                public PersonBuffer getPersonBuffer() {
                    return buffer;
                }
            });
        }

        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            return googleApiClient.isConnected() ? account() : null;
        }

        /**
         * The page token is ignored, and the whole list comes back at once.
         */
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
            return result(googleApiClient, visiblePeople());
        }

        // People known to the stand-in (the account and its visible people) whose id is asked for, in the order asked.
        public PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, Collection<String> personIds) {
            List<Person> known = visiblePeople();
            known.add(account());
            List<Person> found = new ArrayList<Person>();
            // An unknown id is dropped without error, and an id asked for twice is returned twice.
            for (String id : personIds) {
                for (Person person : known) {
                    if (person.getId().equals(id)) {
                        found.add(person);
                        break;
                    }
                }
            }
            return result(googleApiClient, found);
        }
    }
}
