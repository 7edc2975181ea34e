/*
 * Adapts a list of Offer objects to rows of the offer_wall_item layout, filling each row's image,
 * titles, prize and status from the offer at that position; the list is held by reference, so
 * changes to it show up on the next redraw.
 */
package com.garlavia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OfferWallListAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private ArrayList<Offer> offerList;

	public OfferWallListAdapter(Context context, ArrayList<Offer> offerList){
		this.offerList = offerList;
		inflator = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return offerList.size();
	}

	@Override
	public Object getItem(int position) {
		return offerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Recycled rows are reused; every text, colour and visibility below is set on each call so
		// nothing from an earlier offer remains.
		if(view == null) {
			view = inflator.inflate(R.layout.offer_wall_item, null);
		}

		ImageView imageItem = (ImageView) view.findViewById(R.id.ItemImage);
		TextView titleItem = (TextView) view.findViewById(R.id.ItemTitle);
		TextView subTitle1Item = (TextView) view.findViewById(R.id.ItemSubTitle1);
		TextView statusItem = (TextView) view.findViewById(R.id.ItemStatus);
		TextView prizeItem = (TextView) view.findViewById(R.id.ItemPrize);
		TextView subTitle2Item = (TextView) view.findViewById(R.id.ItemSubTitle2);
	
		Offer offer = offerList.get(position);
		titleItem.setText(offer.getTitle());

		subTitle2Item.setText(offer.getSubTitle2());

		subTitle1Item.setText(offer.getSubTitle1());
		// An empty subtitle is removed with GONE so the row has no blank line.
		if(offer.getSubTitle1().compareTo("") == 0) {
			subTitle1Item.setVisibility(View.GONE);
		}else {
			subTitle1Item.setVisibility(View.VISIBLE);
		}


		if(offer.getSubTitle2().toString().compareTo("") == 0) {
			subTitle2Item.setVisibility(View.GONE);
		}else {
			subTitle2Item.setVisibility(View.VISIBLE);
		}

		prizeItem.setText(offer.getPrizeTag());
		if(offer.highlight == true) {
			prizeItem.setTextColor(Color.RED);
		}else {
			prizeItem.setTextColor(Color.BLACK);
		}
		prizeItem.setVisibility(View.VISIBLE);

		// Image is fetched from server and loaded by picasso libaray
		Picasso.get().load(offer.getImageUrl()).into(imageItem);

		// The cast throws ClassCastException unless the inflated view's context is an Activity.
		statusItem.setText(offer.getStatusText((Activity) view.getContext()));
		statusItem.setBackgroundColor(offer.getStatusBackgroundColor((Activity) view.getContext()));

		return view;
	}
}
