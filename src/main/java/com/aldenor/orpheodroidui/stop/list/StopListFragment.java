package com.aldenor.orpheodroidui.stop.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidmodel.tourml.Stop;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.menu.IMenuActivity;
import com.aldenor.orpheodroidui.stop.list.base.BaseStopListFragment;

/**
 * The `Poi LIST` screen: the linked stops in a vertical list, rows parted by a gap of
 * {@code list_item_divider_height} where the background shows. Inside a menu activity a linked
 * list stop opens in this same screen, on the back stack that the action bar's back walks down.
 */
public class StopListFragment extends BaseStopListFragment {

    @Override
    protected ListAdapter buildAdapter() {
        return new ListAdapter(mTour, dataPersistence);
    }

    @Override
    protected RecyclerView.LayoutManager buildLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected RecyclerView.ItemDecoration buildMarginItemDecoration() {
        int height = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = parent.getChildAdapterPosition(view) > 0 ? height : 0;
            }
        };
    }

    @Override
    protected void onListItemClicked(Stop stop) {
        if (getActivity() instanceof IMenuActivity && "Poi LIST".equals(stop.getView())) {
            mStop = stop;
            updateDataMenuFragment();
            updateList();
        } else {
            super.onListItemClicked(stop);
        }
    }
}
