/*
 * Builds the presenter selector for home content rows from two OneListRowPresenter instances, each
 * with shadow, select effect and child foreground turned off. The first gets a header presenter
 * built with 17 and is paired with five item presenter classes. The second gets one built with 15
 * and is paired with ChannelPresenter and TvlivePresenter.
 */
package com.cydetia.gztvvideo.contract.home.presenter;

import androidx.leanback.widget.ListRow;

public class ContentPresenterSelector extends BasePresenterSelector {
	
	public ContentPresenterSelector() {

		OneListRowPresenter rowPresenter = new OneListRowPresenter();
		rowPresenter.setShadowEnabled(false);
		rowPresenter.setSelectEffectEnabled(false);
		rowPresenter.setKeepChildForeground(false);
		rowPresenter.setHeaderPresenter(new VideoRowHeaderPresenter("", 17));
		addClassPresenter(ListRow.class, rowPresenter, BannerOneContentPresenter.class);
		addClassPresenter(ListRow.class, rowPresenter, BannerTwoContentPresenter.class);
		addClassPresenter(ListRow.class, rowPresenter, BannerTwoContentPresenter2.class);
		addClassPresenter(ListRow.class, rowPresenter, VideoTagContentPresenter.class);
		addClassPresenter(ListRow.class, rowPresenter, VideoSixContentPresenter.class);


		// A separate instance lets channel and live rows carry their own header presenter, apart
		// from the content rows.
		OneListRowPresenter rowchannelPresenter = new OneListRowPresenter();
		rowchannelPresenter.setShadowEnabled(false);
		rowchannelPresenter.setSelectEffectEnabled(false);
		rowchannelPresenter.setKeepChildForeground(false);
		rowchannelPresenter.setHeaderPresenter(new VideoRowHeaderPresenter("", 15));
		addClassPresenter(ListRow.class, rowchannelPresenter, ChannelPresenter.class);
		addClassPresenter(ListRow.class, rowchannelPresenter, TvlivePresenter.class);



	}
}
