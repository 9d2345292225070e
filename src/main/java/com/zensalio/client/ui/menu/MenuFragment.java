/*
 * Turns the store's category list into scrollable tabs over a ViewPager, with one MenuListFragment
 * page per category. It requests each category's menus from the server separately. Responses
 * arrive asynchronously in any order and are routed by category id into the matching page through
 * the fragments map. The host activity must implement MenuCallback: it receives that map after the
 * tabs are built, and a single call once the tab bar's 32dp height has taken effect. setStore must
 * be called before the view is created, or no tabs are built.
 */
package com.zensalio.client.ui.menu;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zensalio.client.R;
import com.zensalio.client.adapter.FragmentAdapter;
import com.zensalio.client.base.AnalyticsFragment;
import com.zensalio.client.cache.NoticeManager;
import com.zensalio.client.http.BaseResponseList;
import com.zensalio.client.http.RetrofitUtils;
import com.zensalio.client.http.entities.Category;
import com.zensalio.client.http.entities.NearestStore;
import com.zensalio.client.http.entities.StoreMenu;
import com.zensalio.client.http.interfaces.APIServices;
import com.zensalio.client.widget.TabView;
import com.galdarel.zkyutils.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MenuFragment extends AnalyticsFragment {
    TabLayout tabLayout;
    MenuCallback callBack;
    /**
     * Stays true until the tab bar first lays out at its 32dp height. The layout listener then
     * clears it, so onTabsLaidOut fires only once.
     */
    boolean initialLayout = true;
    private ViewPager viewPager;
    private NearestStore store;
    /**
     * Pages are keyed by category_id rather than tab position, so each network response finds its
     * page by the id it was requested with. The map is created in onActivityCreated.
     */
    private SparseArray<Fragment> fragments;
    private String tag = this.getClass().getSimpleName();

    public MenuFragment() {
    }

    private TabView createTab(int position) {
        TabView view = new TabView(getContext());
        // The position indexes store.categories directly, which relies on the adapter's tabs
        // following the same order as that list.
        view.setTitle(store.categories.get(position).category_name);
        view.setIcon(store.categories.get(position).hot_icon);
        return view;
    }

    private void loadMenus(final int storeId, final int categoryId) {
        RetrofitUtils.getRetrofit().create(APIServices.class).store_menus(storeId, categoryId, false).enqueue(
                new Callback<BaseResponseList<StoreMenu>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        // Failures are only logged. The page keeps whatever menus it had, which is
                        // none on the first load.
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(Response<BaseResponseList<StoreMenu>> response, Retrofit retrofit) {
                        // Both the HTTP status and the body's own success flag must hold before
                        // menus are shown.
                        if (response.isSuccess() && response.body().isSuccess()) {
                            MenuFragment.this.showMenus(categoryId, response.body().getResponseParams());
                        }
                    }
                });
    }

    private void showMenus(int categoryId, List<StoreMenu> menuList) {
        // A category missing from the map, for example after the tabs were rebuilt, is skipped.
        MenuListFragment fragment = (MenuListFragment) fragments.get(categoryId);
        if (fragment != null) {
            fragment.setMenus(menuList);
            if (fragment.getView() != null) {
                fragment.getView().invalidate();
            }
        }
    }

    private void setupTabs() {
        if (store == null || store.categories == null) {
            return;
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        List<Fragment> fragmentList = new ArrayList<>();
        // The map is cleared before rebuilding so pages from an earlier setup are not reused. One
        // request per category goes out as each page is created.
        fragments.clear();
        for (Category category : store.categories) {
            MenuListFragment fragment = new MenuListFragment();
            fragmentList.add(fragment);
            fragments.put(category.category_id, fragment);
            loadMenus(store.store_id, category.category_id);
        }

        FragmentAdapter adapter = new FragmentAdapter(getChildFragmentManager(), fragmentList, store.categories);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The custom TabView views set below replace the default tab content, one per category.
        tabLayout.setTabsFromPagerAdapter(adapter);
        //设置自定义tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTab(i));
        }
        try {
            int tabIndex = 0;
            if (tabLayout.getTabCount() > 0) {
                // Tab 0 is marked by default. With NoticeManager reporting notice 1 and more than
                // two tabs, the third tab is marked instead. Only its custom view is set selected;
                // the pager page does not change.
                if (NoticeManager.getInstance(getContext()).hasNotice(1) && tabLayout.getTabCount() > 2) {
                    tabIndex = 2;
                }
                TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                tab.getCustomView().setSelected(true);
                //tab栏高度生效后通知回调
                tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reports once, on the first layout after the height set below takes
                        // effect. initialLayout keeps later passes from calling again, and the
                        // listener removes itself once it has reported.
                        if (initialLayout) {
                            if (tabLayout.getLayoutParams().height == DensityUtils.dipToPx(getContext(), 32)) {
                                initialLayout = false;
                                if (callBack != null) callBack.onTabsLaidOut();
                            }
                        }
                        if (!initialLayout) tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
                // Walks up two parents from the custom view to reach a LinearLayout inside
                // TabLayout, which depends on TabLayout's own view structure. Any exception in
                // this block is logged, so setFragments below still runs.
                LinearLayout linearLayout = (LinearLayout) tab.getCustomView().getParent().getParent();
                FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(linearLayoutParams);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
                // The layout listener waits for this height, comparing against the same 32dp
                // converted to pixels.
                layoutParams.height = DensityUtils.dipToPx(getContext(), 32);
                tabLayout.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The host gets the page map even when tab styling failed, but not when setupTabs returned
        // early with no store or categories.
        if (callBack != null) {
            callBack.setFragments(fragments);
        }
    }

    public MenuFragment setStore(NearestStore store) {
        this.store = store;
        return this;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    /**
     * Uses the same index rule as setupTabs, so it returns the text view of the tab that was
     * marked. Returns null when there are no tabs.
     */
    public View getTabTextView() {
        if (tabLayout.getTabCount() <= 0) {
            return null;
        }
        int index = 0;
        if (NoticeManager.getInstance(getContext()).hasNotice(1) && tabLayout.getTabCount() > 2) {
            index = 2;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        View view = tab.getCustomView();
        return view.findViewById(R.id.tv_tab_text);
    }

    public void resetTabSelection() {
        if (tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // Only the first tab's custom view stays marked; the pager page is not moved.
                tab.getCustomView().setSelected(i == 0);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map is created before setupTabs because loadMenus responses and the host both read
        // it.
        fragments = new SparseArray<>();
        tabLayout = (TabLayout) getView().findViewById(R.id.tab_layout);
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager);
        setupTabs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement MenuCallback fails at once with a
        // RuntimeException.
        if (!(context instanceof MenuCallback))
            throw new RuntimeException(context.toString() + " must implement MenuFragment.CallBack");
        callBack = (MenuCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_menu, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that later layout passes do not reach an activity that is gone.
        // Both places that use the callback check it for null.
        callBack = null;
    }
}
