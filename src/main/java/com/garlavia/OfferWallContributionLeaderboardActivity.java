/*
 * Shows the ranking list handed over by the contribution screen. onCreate reads the "rankUser"
 * extra, and buildLeaderboard puts a bold, non-selectable column-title row above an adapter over
 * that list.
 */
package com.garlavia;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class OfferWallContributionLeaderboardActivity extends GarlaviaSdkBaseActivity {

	private ArrayList<ContributionRankUser> rankUser = new ArrayList<ContributionRankUser>();
	
	private OfferWallContributionLeaderboardListAdapter listAdapter;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(GarlaviaSdk.isInit == false){
			finish();
			return;
		}

		setContentView(R.layout.offer_wall_contribution_leaderboard);
		
		((ImageView)findViewById(R.id.OfferWallHeadBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {				
				onBackPressed();
			}
		});

		((TextView)findViewById(R.id.OfferWallHeadTitle)).setText(Language.show(R.string.offer_contribution_leaderboard));
		
		list = (ListView) findViewById(R.id.OfferWallContributionLeaderboardList);
		// The extra is cast without a check, so it must be the list the contribution screen put
		// under "rankUser".
		rankUser = (ArrayList<ContributionRankUser>) getIntent().getSerializableExtra("rankUser");
		
		buildLeaderboard();
	}

	private void buildLeaderboard(){
		
		// The header reuses the row layout so its columns line up with the entries; the list is
		// passed for layout params only and is not attached.
		View header = getLayoutInflater().inflate(R.layout.offer_wall_contribution_leaderboard_item, list, false);
		
		TextView rank = (TextView)header.findViewById(R.id.OfferWallContributionLeaderboardItemRank);
		TextView name = (TextView)header.findViewById(R.id.OfferWallContributionLeaderboardItemName);
		TextView contribution = (TextView)header.findViewById(R.id.OfferWallContributionLeaderboardItemContribution);
		
		rank.setText(Language.show(R.string.offer_contribution_leaderboard_rank));
		name.setText(Language.show(R.string.offer_contribution_leaderboard_name));
		contribution.setText(Language.show(R.string.offer_contribution_leaderboard_point));
		
		rank.setTypeface(null, Typeface.BOLD);
		name.setTypeface(null, Typeface.BOLD);
		contribution.setTypeface(null, Typeface.BOLD);
		
		//build list
		listAdapter = new OfferWallContributionLeaderboardListAdapter(this, rankUser);
		
		// The header is added before setAdapter, as older Android versions require, and marked
		// non-selectable so taps on it do nothing.
		list.addHeaderView(header, null, false);
		list.setAdapter(listAdapter);
	}
}
