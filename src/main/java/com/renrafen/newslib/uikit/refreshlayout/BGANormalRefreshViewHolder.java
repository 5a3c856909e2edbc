/*
 * Builds the header view once, on the first getRefreshHeaderView, and then maps each RefreshStatus
 * to its look. The spinner shows only while REFRESHING, and the text comes from the three set
 * texts. The background is applied only at build time, so it must be set before then. The texts
 * are read on each changeTo, so they can be set later.
 */
package com.renrafen.newslib.uikit.refreshlayout;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.newslib.R;

/**
 * The header a BGARefreshLayout pulls down: a text that tells what letting go will do, and a
 * spinner while refreshing. isLoadingMoreEnabled tells whether the layout asks its delegate for
 * more when its list is scrolled to the end.
 */
public class BGANormalRefreshViewHolder {
    private final Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    /**
     * -1 means no background resource; any other value is applied when the header is built.
     */
    private int mRefreshViewBackgroundColorRes = -1;
    private String mPullDownRefreshText;
    private String mReleaseRefreshText;
    private String mRefreshingText;
    private View mRefreshHeaderView;
    private TextView mHeaderStatusTv;
    private ProgressBar mHeaderProgressBar;

    public BGANormalRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public void setRefreshViewBackgroundColorRes(int colorRes) {
        mRefreshViewBackgroundColorRes = colorRes;
    }

    public void setPullDownRefreshText(String text) {
        mPullDownRefreshText = text;
    }

    public void setReleaseRefreshText(String text) {
        mReleaseRefreshText = text;
    }

    public void setRefreshingText(String text) {
        mRefreshingText = text;
    }

    boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    View getRefreshHeaderView() {
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = View.inflate(mContext, R.layout.view_refresh_header_normal, null);
            if (mRefreshViewBackgroundColorRes != -1) {
                mRefreshHeaderView.setBackgroundResource(mRefreshViewBackgroundColorRes);
            }
            mHeaderStatusTv = mRefreshHeaderView.findViewById(R.id.tv_normal_refresh_header_status);
            mHeaderProgressBar = mRefreshHeaderView.findViewById(R.id.pb_normal_refresh_header);
            // Starts in the IDLE look: spinner hidden, pull-down text, read as it stands at build
            // time.
            changeTo(BGARefreshLayout.RefreshStatus.IDLE);
        }
        return mRefreshHeaderView;
    }

    /**
     * The two child views are null until getRefreshHeaderView runs. IDLE and PULL_DOWN both show
     * the pull-down text; only RELEASE_REFRESH and REFRESHING have their own.
     */
    void changeTo(BGARefreshLayout.RefreshStatus status) {
        boolean refreshing = status == BGARefreshLayout.RefreshStatus.REFRESHING;
        mHeaderProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mHeaderStatusTv.setText(refreshing ? mRefreshingText
                : status == BGARefreshLayout.RefreshStatus.RELEASE_REFRESH ? mReleaseRefreshText : mPullDownRefreshText);
    }
}
