/*
 * Stand-in for ActionBar of the Android appcompat-v7 support library, which no registry here
 * serves. Written from the app's calls only: each call is handed on to the framework
 * android.app.ActionBar of the activity.
 */
package android.support.v7.app;

import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Unlike appcompat, where ActionBar is abstract and can draw its own bar on older platforms, this
 * class only passes each call on to the activity's framework android.app.ActionBar.
 */
public class ActionBar {
    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;
    private final android.app.ActionBar mActionBar;
    private final FragmentActivity mActivity;

    ActionBar(android.app.ActionBar actionBar, FragmentActivity activity) {
        mActionBar = actionBar;
        mActivity = activity;
    }

    public void show() {
        mActionBar.show();
    }

    public void hide() {
        mActionBar.hide();
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mActionBar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        mActionBar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mActionBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setCustomView(View view) {
        mActionBar.setCustomView(view);
    }

    public void setNavigationMode(int mode) {
        mActionBar.setNavigationMode(mode);
    }

    public void setSelectedNavigationItem(int position) {
        mActionBar.setSelectedNavigationItem(position);
    }

    public Tab newTab() {
        return new Tab(mActionBar.newTab(), mActivity);
    }

    public void addTab(Tab tab) {
        mActionBar.addTab(tab.mTab);
    }

    public void addTab(Tab tab, boolean setSelected) {
        mActionBar.addTab(tab.mTab, setSelected);
    }

    public static class Tab {
        private final android.app.ActionBar.Tab mTab;
        private final FragmentActivity mActivity;

        private Tab(android.app.ActionBar.Tab tab, FragmentActivity activity) {
            mTab = tab;
            mActivity = activity;
        }

        public Tab setText(int resId) {
            mTab.setText(resId);
            return this;
        }

        public int getPosition() {
            return mTab.getPosition();
        }

        /**
         * The listener gets a transaction of the activity's support fragment manager, which is
         * committed after the call if anything was added to it.
         */
        public Tab setTabListener(final TabListener listener) {
            mTab.setTabListener(new android.app.ActionBar.TabListener() {
                @Override
                public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
                    android.support.v4.app.FragmentTransaction supportFt = beginTransaction();
                    listener.onTabSelected(Tab.this, supportFt);
                    commit(supportFt);
                }

                @Override
                public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
                    android.support.v4.app.FragmentTransaction supportFt = beginTransaction();
                    listener.onTabUnselected(Tab.this, supportFt);
                    commit(supportFt);
                }

                @Override
                public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
                    android.support.v4.app.FragmentTransaction supportFt = beginTransaction();
                    listener.onTabReselected(Tab.this, supportFt);
                    commit(supportFt);
                }
            });
            return this;
        }

        private android.support.v4.app.FragmentTransaction beginTransaction() {
            return mActivity.getSupportFragmentManager().beginTransaction()
                    .disallowAddToBackStack();
        }

        private void commit(android.support.v4.app.FragmentTransaction ft) {
            if (!ft.isEmpty()) {
                ft.commit();
            }
        }
    }

    public interface TabListener {
        void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft);
    }
}
