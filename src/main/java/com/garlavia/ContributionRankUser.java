/*
 * Holds one leaderboard row whose rank, name and contribution are set once by the constructor and
 * only read afterwards; the fixed serialVersionUID of 1 is what Java serialization compares when
 * the object is read back.
 */
package com.garlavia;

import java.io.Serializable;

// Sent to the leaderboard screen inside an Intent extra.
public class ContributionRankUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private int rank;
    private String name;
    private int contribution;

    public ContributionRankUser(int rank, String name, int contribution) {
        this.rank = rank;
        this.name = name;
        this.contribution = contribution;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public int getContribution() {
        return contribution;
    }
}
