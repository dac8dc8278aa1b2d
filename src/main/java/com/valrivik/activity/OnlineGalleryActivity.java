/*
 * Shows the online file list. On setup it sets the header title and places a
 * RecordFragmentContainer into the layout container, and the header's back action behaves like the
 * system back key.
 */
package com.valrivik.activity;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.fragment.RecordFragmentContainer;

public class OnlineGalleryActivity extends TitleBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected int createView() {
        return R.layout.activity_online_gallery;
    }

    @Override
    protected void setupViews() {
        initView();
        initData();
    }

    private void initView() {
        setHeaderTitle(R.string.online_file);
        RecordFragmentContainer recordFragment = new RecordFragmentContainer();
        FragmentManager manager = getSupportFragmentManager();
        // add puts the fragment into online_gallert_container, and commit schedules the
        // transaction rather than running it at once.
        manager.beginTransaction().
                add(R.id.online_gallert_container,recordFragment).commit();

    }

    private void initData() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onBack(View v) {
        onBackPressed();
    }
}
