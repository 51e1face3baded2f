/*
 * Binds the logo image of a details overview row. The ImageView is sized as a portrait or
 * landscape box depending on poster mode, and the card's image is loaded from the current video
 * session's server through Glide with the session's headers. The mIsDefaultImage flag controls the
 * source. While it is true, each bind starts a Glide load. A successful load flips it to false, so
 * later binds show the row's own drawable instead, while a failure keeps it true so the next bind
 * retries. Every bind ends by notifying the parent presenter that the logo is bound.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.DetailedCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

public class VideoDetailsOverviewLogoPresenter extends DetailsOverviewLogoPresenter {
	/**
	 * True means the next bind loads the image through Glide, and false means it reuses the row's
	 * drawable.
	 */
	private boolean mIsDefaultImage = true;
	private boolean mIsShowPosterMode = false;

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		DetailsOverviewRow row = (DetailsOverviewRow) item;
		ImageView imageView = (ImageView) viewHolder.view;
		if (row != null) {
			DetailsOverviewLogoPresenter.ViewHolder vh = (DetailsOverviewLogoPresenter.ViewHolder) viewHolder;
			Resources res = viewHolder.view.getResources();
			// In poster mode the view's width gets the lower size and its height the higher one,
			// giving a tall box; otherwise the box is wide and short.
			int senderViewHeight = res.getDimensionPixelSize(mIsShowPosterMode ? R.dimen.video_details_logo_lower_size : R.dimen.video_details_logo_higher_size);
			int senderViewWidth = res.getDimensionPixelSize(mIsShowPosterMode ? R.dimen.video_details_logo_higher_size : R.dimen.video_details_logo_lower_size);
			// The layout size is changed here only when the holder reports its size comes from the
			// drawable; otherwise the view keeps its existing layout parameters.
			if (vh.isSizeFromDrawableIntrinsic()) {
				ViewGroup.LayoutParams lp = imageView.getLayoutParams();
				lp.width = senderViewHeight;
				lp.height = senderViewWidth;
				imageView.setLayoutParams(lp);
			}

			if (mIsDefaultImage) {
				DetailedCard card = (DetailedCard) (row.getItem());
				if (card != null) {
					// A new result controller is created for each bind to fetch the shared video
					// session.
					QCL_Session session = QmediaConnectionHelper.getSingletonObject().getVideoSession(new QBW_CommandResultController());
					// Decoding is limited to the same width and height as the view box, and
					// centerInside scales the image without cropping. The placeholder is chosen by
					// poster mode.
					GlideApp.with(viewHolder.view.getContext())
							.load(new ServerUrlWrapper(session.getServer().getUniqueID(), card.getImageUrl(), card.getImageUid(), QmediaShareResource.getHeaderMap(session)))
							.override(senderViewHeight, senderViewWidth)
							.centerInside()
                            .placeholder(mIsShowPosterMode ? R.drawable.video_default_poster : R.drawable.video_default_video)
                            .listener(new DefaultImageListener())
							.into(imageView);
				}
			} else {
				// This branch is reached only after an earlier load succeeded, or when a caller
				// cleared the flag.
				imageView.setImageDrawable(row.getImageDrawable());
			}

			// The parent row presenter is told the logo is bound so it can lay the logo out.
			vh.getParentPresenter().notifyOnBindLogo(vh.getParentViewHolder());
		}
	}

	public void setIsShowPosterMode(boolean isPosterMode) {
		mIsShowPosterMode = isPosterMode;
	}

	/**
	 * Both callbacks return false so Glide still delivers the image or the failure to the target
	 * view.
	 */
	private class DefaultImageListener implements RequestListener {
		@Override
		public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
			mIsDefaultImage = true;
			return false;
		}

		@Override
		public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
			mIsDefaultImage = false;
			return false;
		}
	}

	/**
	 * Setting this to true forces the next bind to load from the server again.
	 */
	public void setIsDefaultImage(boolean value) {
		mIsDefaultImage = value;
	}
}
