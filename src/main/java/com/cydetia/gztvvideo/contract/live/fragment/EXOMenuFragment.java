/*
 * One settings page of the live menu, with a title over a list of rows. Setters may run before or
 * after the view exists: the values are always kept in fields, and they are also pushed to the
 * adapter while it exists. onCreateView builds a new adapter from those fields, so the values
 * survive the view being torn down and built again. The listener and key are passed to the
 * adapter, which reports each row with the key.
 */
package com.cydetia.gztvvideo.contract.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetia.gztvvideo.bean.TvLiveNewBean;
import com.cydetia.gztvvideo.contract.live.SourceAdapter;
import com.hrsptv.hrtvvideo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the live menu box: a title over the rows of one setting (key 0 source, 1 player,
 * 2 decoder, 3 screen ratio). Data and the row in use may be set before the page is shown; the
 * listener (the activity) gets each row's focus and click with the key.
 */
public class EXOMenuFragment extends Fragment {
    private SourceAdapter.OnClickListener listener;
    private String title;
    private int key;
    /**
     * Starts empty so that an adapter built before setDataList still gets a non-null list.
     */
    private List<TvLiveNewBean.DataBean.SubBean.ResourceList> dataList = new ArrayList<>();
    /**
     * -1 means no row is in use. It is handed to the adapter unchanged.
     */
    private int currentSourcePosition = -1;
    private SourceAdapter mSourceAdapter;

    public EXOMenuFragment(SourceAdapter.OnClickListener listener, String title, int key) {
        this.listener = listener;
        this.title = title;
        this.key = key;
    }

    public void setDataList(List<TvLiveNewBean.DataBean.SubBean.ResourceList> dataList) {
        // Null is replaced with an empty list, so the adapter never sees null.
        this.dataList = dataList != null ? dataList : new ArrayList<TvLiveNewBean.DataBean.SubBean.ResourceList>();
        if (mSourceAdapter != null) {
            mSourceAdapter.setData(this.dataList);
        }
    }

    public void setCurrentSourcePosition(int position) {
        this.currentSourcePosition = position;
        if (mSourceAdapter != null) {
            mSourceAdapter.setCurrentPosition(position);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_menu, container, false);
        ((TextView) view.findViewById(R.id.menu_title)).setText(title);
        RecyclerView list = view.findViewById(R.id.menu_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mSourceAdapter = new SourceAdapter(getContext(), dataList, key, listener);
        mSourceAdapter.setCurrentPosition(currentSourcePosition);
        list.setAdapter(mSourceAdapter);
        // Row 0 is already at the top, so scrolling runs only for later rows; -1 does not scroll.
        if (currentSourcePosition > 0) {
            list.scrollToPosition(currentSourcePosition);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view. Setters called after this only store their values,
        // and the values are applied when onCreateView runs again.
        mSourceAdapter = null;
    }
}
