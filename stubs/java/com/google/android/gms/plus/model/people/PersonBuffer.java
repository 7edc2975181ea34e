// Stand-in for the legacy Google+ PersonBuffer (the people of a LoadPeopleResult); close() releases them.
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer {
    private List<Person> persons;

    public PersonBuffer(List<Person> persons) {
        this.persons = new ArrayList<Person>(persons);
    }

    public int getCount() {
        return persons.size();
    }

    public Person get(int position) {
        return persons.get(position);
    }

    public void close() {
        persons = new ArrayList<Person>();
    }
}
