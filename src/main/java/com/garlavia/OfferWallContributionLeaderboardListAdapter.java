package com.garlavia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Feeds ContributionRankUser rows to an adapter view, showing each row's rank, name and formatted
 * contribution in one inflated item layout.
 */
public class OfferWallContributionLeaderboardListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private ArrayList<ContributionRankUser> rankUser;

	public OfferWallContributionLeaderboardListAdapter(Context context, ArrayList<ContributionRankUser> rankUser) {
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		this.rankUser = rankUser == null ? new ArrayList<ContributionRankUser>() : rankUser;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return rankUser.size();
	}

	@Override
	public Object getItem(int position) {
		return rankUser.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A recycled view is reused and a new one is inflated only when none is given; every field
		// is then rewritten so no old row's text remains.
		if (view == null) {
			view = inflator.inflate(R.layout.offer_wall_contribution_leaderboard_item, viewGroup, false);
		}

		ContributionRankUser user = rankUser.get(position);
		((TextView) view.findViewById(R.id.OfferWallContributionLeaderboardItemRank)).setText(Integer.toString(user.getRank()));
		((TextView) view.findViewById(R.id.OfferWallContributionLeaderboardItemName)).setText(user.getName());
		((TextView) view.findViewById(R.id.OfferWallContributionLeaderboardItemContribution)).setText(Util.formatNumber(user.getContribution()));

		return view;
	}
}
