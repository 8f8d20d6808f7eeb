/*
 * Reads a parcelled Post from the intent. A PostItem renders the post as a non-selectable header
 * of the comment list. CommentAdapter binds the post's comments below it. The adapter reads
 * mComments, which onCreate sets before the adapter is attached.
 */
package garterio.royagaran.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.fidiboard.Comment;
import garterio.royagaran.com.fidiboard.CommentItem;
import garterio.royagaran.com.fidiboard.Post;
import garterio.royagaran.com.fidiboard.PostItem;

import java.util.List;

/**
 * Shows one board post in full, with its cover, as the list header, and its comments as the rows.
 * Taps on the cover, the place name and the like/dislike counts are handled by PostItem.
 */
public class PostActivity extends BaseActivity {

    /**
     * Extra key for the Post, which must be present; onCreate calls getComments on it without a
     * null check.
     */
    private static final String KEY_POST = "post";

    private List<Comment> mComments;

    public static Intent getIntent(Context context, Post post){
        final Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(KEY_POST, post);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        setTitle(R.string.post_title);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        final Post post = getIntent().getParcelableExtra(KEY_POST);
        // May be null; the adapter then reports zero rows and only the header shows.
        mComments = post.getComments();

        final ListView list = (ListView) findViewById(R.id.list_comments);
        final PostItem postItem = new PostItem(getLayoutInflater(), list, this, false, true);
        // Null data and false make the header a non-selectable list entry, so taps reach only the
        // views PostItem handles itself.
        list.addHeaderView(postItem.load(post), null, false);
        list.setAdapter(new CommentAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.post_title);
    }

    /**
     * Comment rows only display; each recycled row keeps its CommentItem in the view tag.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null comments give an empty list instead of a NullPointerException.
            return mComments == null ? 0 : mComments.size();
        }

        @Override
        public Object getItem(int position) {
            return mComments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; comments carry no id of their own.
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false, no comment row can be selected or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CommentItem item;
            if (convertView == null) {
                item = new CommentItem(getLayoutInflater(), parent, PostActivity.this);
            } else {
                item = (CommentItem) convertView.getTag();
            }

            // A recycled CommentItem is rebound here with the comment at this position.
            final View view = item.load(mComments.get(position));
            view.setTag(item);
            return view;
        }
    }
}
