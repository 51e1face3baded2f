/*
 * Fills the description panel of a video details row from a DetailedCard. A view holder is
 * inflated from detail_view_content_video, and each bind looks up the text views through a
 * ResourceCache and writes the card's outline, rating, type, date, director, cast and reference.
 * Empty strings and a zero date are shown as "--". The rating is written as-is, and unbinding does
 * nothing.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.ResourceCache;
import com.zendavel.qmediatv.card.DetailedCard;

public class VideoDetailsDescriptionPresenter extends Presenter {
    private Context 			    mContext;
    /**
     * Used on every bind to find child views by id within the holder's view.
     */
    private ResourceCache 		    mResourceCache = new ResourceCache();

    public VideoDetailsDescriptionPresenter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // With a null parent the inflater ignores the root's XML layout parameters.
        View view = inflater.inflate(R.layout.detail_view_content_video,null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        TextView extraText = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.extra_text);
        TextView introRating = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_rating);
        TextView introFileType = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_file_type);
        TextView introFileDate = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_file_date);
        TextView introDirector = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_director);
        TextView introCast = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_cast);
        TextView introReference = (TextView) mResourceCache.getViewById(viewHolder.view, R.id.detail_intro_reference);
        // The item must be a DetailedCard, or the cast throws ClassCastException.
        DetailedCard detailedCard = (DetailedCard) item;

        // The getters must not return null, since isEmpty would then throw NullPointerException.
        if (detailedCard.getOutline().isEmpty())
        	extraText.setText("--");
        else
			extraText.setText(detailedCard.getOutline());

		// There is no placeholder for the rating, so an empty rating leaves the field blank.
		introRating.setText(detailedCard.getRating());

		if (detailedCard.getType().isEmpty())
			introFileType.setText("--");
		else
			introFileType.setText(detailedCard.getType());

		// The date is an int where zero means unknown; for example, 2015 is shown as the text
		// "2015".
		if (detailedCard.getDate() == 0)
			introFileDate.setText("--");
		else
			introFileDate.setText(Integer.toString(detailedCard.getDate()));

		if (detailedCard.getDirector().isEmpty())
			introDirector.setText("--");
		else
			introDirector.setText(detailedCard.getDirector());

		if (detailedCard.getCast().isEmpty())
			introCast.setText("--");
		else
			introCast.setText(detailedCard.getCast());

		if (detailedCard.getReference().isEmpty())
			introReference.setText("--");
		else
			introReference.setText(detailedCard.getReference());
    }

    /**
     * Nothing is held per binding, so there is nothing to release.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }
}
