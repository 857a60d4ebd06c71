package com.belrero.main.fragments;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.belrero.main.R;
import com.belrero.main.activities.VideoPlayer;
import com.belrero.main.framework.ContentItem;
import com.belrero.main.framework.VideoListAdapter;

/**
 * One level of the content tree. A MENU row opens its children as a new list on the back stack; a
 * downloaded video plays.
 */
public class video_list extends ListFragment {

    public static video_list newInstance(String title) {
        video_list newFragment = new video_list();
        Bundle args = new Bundle();
        args.putString("title", title);
        newFragment.setArguments(args);
        return newFragment;
    }

    public String getTitle() {
        return getArguments().getString("title");
    }

    // Also runs when Back pops this list into view again, so the parent's title comes back.
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getTitle());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ContentItem item = (ContentItem) getListAdapter().getItem(position);
        if (item.getType() == ContentItem.TypeEnum.MENU) {
            video_list newFragment = video_list.newInstance(item.getLabel());
            newFragment.setListAdapter(new VideoListAdapter(getActivity(), item.getChildren(), new Handler()));
            getFragmentManager().beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
        } else if ((item.getType() == ContentItem.TypeEnum.VIDEO || item.getType() == ContentItem.TypeEnum.CHOICE) && item.IsDownloaded(getActivity())) {
            Intent i = new Intent(getActivity(), VideoPlayer.class);
            i.putExtra("filepath", getActivity().getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + item.getVideoFilename());
            i.putExtra("textfile", item.getHtmlFilename());
            startActivity(i);
        }
    }
}
