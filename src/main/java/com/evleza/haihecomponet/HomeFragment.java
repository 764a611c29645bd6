package com.evleza.haihecomponet;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evleza.haihecomponet.adapter.HomeFragmentListAdapter;
import com.evleza.haihecomponet.bean.HomeCategoryBean;
import com.evleza.haihecomponet.bean.HomePageBoxBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one category's boxes with pull-to-refresh. Loading is handed to the OnPageEvent listener,
 * which answers with setListData.
 */
public class HomeFragment extends Fragment {

    private static final String ARG_CATEGORY = "param1";

    private HomeCategoryBean category;

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private HomeFragmentListAdapter adapter;
    private List<HomePageBoxBean> list = new ArrayList<>();
    private View view;

    private boolean initFragment = true;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param category The category this page lists.
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance(HomeCategoryBean category) {
        // The category is kept in the arguments bundle, so it is still there when the system
        // recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (HomeCategoryBean) getArguments().getSerializable(ARG_CATEGORY);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(ARG_CATEGORY , category);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is kept and returned again when the view is recreated, so it is
        // inflated only once per instance.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return view;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e(">>>>>",">>>>>>>>>home onViewCreated"+category.getTitle());
        recyclerView = view.findViewById(R.id.recView);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new HomeFragmentListAdapter(list, bean -> {
            if(null != onPageEvent){
                onPageEvent.clickItem(bean);
            }
        });
        recyclerView.setAdapter(adapter);
        // The spinner stays until setListData clears it. With no listener nothing will answer, so
        // it is stopped here.
        refreshLayout.setOnRefreshListener(()->{
            isRefreshing = true;
            if(null != onPageEvent){
                onPageEvent.refresh(category.getId());
            }else{
                isRefreshing = false;
                refreshLayout.setRefreshing(false);
            }
        });

        // Only the first view creation with a listener starts a load. Later recreations reuse the
        // list already held in the field.
        if(initFragment && null != onPageEvent){
            initFragment = false;
            onPageEvent.refresh(category.getId());
        }

    }

    private OnPageEvent onPageEvent;

    public void setOnPageEvent(OnPageEvent onPageEvent) {
        this.onPageEvent = onPageEvent;
    }

    /**
     * Set while a pull-to-refresh waits for data, so setListData knows it must hide the spinner.
     */
    boolean isRefreshing = false;
    /**
     * Call only after onViewCreated, because this uses the views and adapter created there.
     */
    public void setListData(List<HomePageBoxBean> beanList, boolean hasNext) {
        if(isRefreshing){
            isRefreshing = false;
            refreshLayout.setRefreshing(false);
        }
        // The list is shown empty first, then refilled 50 ms later through a post on the
        // RecyclerView. The refill clears it again, so of two quick calls only the last one's
        // rows stay.
        list.clear();
        adapter.notifyDataSetChanged();
        recyclerView.postDelayed(()->{
            list.clear();
            list.addAll(beanList);
            Log.e(">>>>","更新"+category.getTitle());
            adapter.notifyDataSetChanged();
        },50);
    }


    public interface OnPageEvent{
        void clickItem(HomePageBoxBean bean);
        void refresh(int categoryId);
    }
}
