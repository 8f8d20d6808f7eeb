/*
 * Shows the board's posts in a list filtered by a label spinner, and the fragment itself serves as
 * the list's adapter. onStart, the reload menu item and the retry button each start
 * NetworkManager.getFidiBoard. The callback stores the full post list, then updatePosts copies the
 * posts that match the selected label into mSelectedPosts, which the adapter methods read, and
 * notifies the list's observers. updateState uses mIsLoadingPosts and whether posts were loaded to
 * switch the screen between content, a loading indicator and a failure message. The nested spinner
 * adapter puts an "all labels" entry before the label manager's labels.
 */
package garterio.royagaran.com.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.fidiboard.Label;
import garterio.royagaran.com.fidiboard.Post;
import garterio.royagaran.com.fidiboard.PostItem;
import garterio.royagaran.com.network.FidiBoardResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;

import java.util.ArrayList;
import java.util.List;

public class FidiBoardFragment extends BaseFragment implements ListAdapter,
        View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG="FidiBoardFragment";
    private View mShowLables;
    private Spinner mSpinnerLables;
    private View mDivider;
    private ListView mList;
    private TextView mFailureText;
    private View mFailureButton;
    private View mLoadingProgress;
    private View mLoadingText;

    /**
     * Set by the LablesAdapter constructor, so it is null until the spinner adapter exists;
     * updatePosts relies on it.
     */
    private Label.LabelManager mLableManager;
    /**
     * Null until the first successful load. Later failed loads and reloads keep it, so old posts
     * can be shown again.
     */
    private List<Post> mAllPosts=null;
    /**
     * Filtered subset backing this adapter; created in onCreate, before any view or load.
     */
    private List<Post> mSelectedPosts;

    /**
     * True from the start of a request until either callback runs; while true, updateState lets
     * the loading views win over content.
     */
    private boolean mIsLoadingPosts=false;

    /**
     * The ListView registers its observers here through registerDataSetObserver, and updatePosts
     * calls onChanged on each so the list redraws.
     */
    private ArrayList<DataSetObserver> mObservers=new ArrayList<>(2);
    private AdapterView.OnItemSelectedListener mLableSelectedListener=
            new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updatePosts();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
    /**
     * Both callback paths clear the loading flag before updateState, so the screen leaves the
     * loading state.
     */
    private NetworkCallback mPostsCallback=new NetworkCallback(){

        @Override
        public void onNetworkOperationSuccess(NetworkResultObject result) {
            mIsLoadingPosts=false;
            FidiBoardResult fidiboardResult = (FidiBoardResult) result;
            // A reply can arrive marked unsuccessful. mAllPosts then stays as it was, so the
            // failure text shows only if no posts were loaded before.
            if(fidiboardResult.isSuccessful()){
                mAllPosts=fidiboardResult.getPosts();

                updatePosts();
            }
            else{

                mFailureText.setText(R.string.fidiboard_failure_password);
            }
            updateState();
        }

        @Override
        public void onNetworkOperationFailure(int errorCode, Exception e) {
            Log.e(TAG, "Failed to load fidiboard", e);
            mIsLoadingPosts=false;
            // Codes 1 and 2 pick a network or content message; any other code keeps the text
            // already in the view.
            switch(errorCode){
                case 1:

                    mFailureText.setText(R.string.fidiboard_failure_network);
                    break;
                case 2:
                    mFailureText.setText(R.string.fidiboard_failure_content);
            }

            updateState();
        }
    };

    /**
     * Empty public constructor, so the framework can recreate the fragment.
     */
    public FidiBoardFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fidiboard_title);
        setHasOptionsMenu(true);
        mSelectedPosts=new ArrayList<Post>(20);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_fidiboard,container,false);
        mShowLables=v.findViewById(R.id.text_show_lables);
        mSpinnerLables=(Spinner)v.findViewById(R.id.spinner_lable);
        mDivider=v.findViewById(R.id.divider);
        mList=(ListView) v.findViewById(R.id.list);
        mLoadingProgress=v.findViewById(R.id.progress_loading);
        mLoadingText=v.findViewById(R.id.text_loading);
        mFailureText=(TextView) v.findViewById(R.id.text_failure);
        mFailureButton=v.findViewById(R.id.button_retry);


        // Setting the adapter builds LablesAdapter, which sets mLableManager. updatePosts below
        // needs it when posts are already loaded, as when the view is rebuilt after an earlier
        // load.
        mSpinnerLables.setAdapter(new LablesAdapter());
        mSpinnerLables.setOnItemSelectedListener(mLableSelectedListener);
        mSpinnerLables.setSelection(0);
        // Does nothing before the first load; after a view rebuild it refills the list from the
        // kept posts.
        updatePosts();


        mList.setAdapter(this);
        mList.setOnItemClickListener(this);
        mFailureButton.setOnClickListener(this);


        updateState();
        return v;
    }
    private void updatePosts(){
        if (mAllPosts!=null){
            // getSelectedItem returns the boxed value from LablesAdapter.getItem, either a label
            // value or the all-labels value, and it is unboxed here.
            int selectedLable=(int)mSpinnerLables.getSelectedItem();
            Log.i(TAG, "selected lable is: " + selectedLable);
            mSelectedPosts.clear();
            for(Post post: mAllPosts){
                // With the "all" entry selected every post is copied; with a label selected, only
                // posts whose hasLabel is true for it.
                if(selectedLable==mLableManager.getAllLabels()||
                        post.hasLabel(selectedLable)){
                    mSelectedPosts.add(post);
                }
            }
            for(DataSetObserver observer: mObservers){
                observer.onChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the filtered list that getView draws from.
        Post post=mSelectedPosts.get(position);
        Intent intent= PostActivity.getIntent(getActivity(),post);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, so coming back from another screen refreshes the
        // board.
        reloadPosts();
    }

    private void reloadPosts(){
        mIsLoadingPosts=true;
        updateState();
        NetworkManager.getFidiBoard(AppStatus.getIntance(getActivity()),mPostsCallback);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu so only the board's own entries show.
        menu.clear();
        inflater.inflate(R.menu.menu_fidiboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch(id){
            case R.id.menu_new_post:
                startActivity(NewPostActivity.getIntent(getActivity()));
                break;
            case R.id.menu_reload:
                reloadPosts();
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * A loaded list first turns the content on. A request in progress then overrides that with the
     * loading views, and with nothing loaded and no request, the failure text and retry button
     * show instead. Example: a reload with posts present hides the list while loading and shows it
     * again once the callback clears the flag.
     */
    private void updateState(){
        if(mAllPosts!=null){
            setContentVisibility(View.VISIBLE);
            mLoadingProgress.setVisibility(View.INVISIBLE);
            mLoadingText.setVisibility(View.INVISIBLE);
            mFailureText.setVisibility(View.INVISIBLE);
            mFailureButton.setVisibility(View.INVISIBLE);
        }
        if(mIsLoadingPosts){
            setContentVisibility(View.INVISIBLE);
            mLoadingProgress.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mFailureText.setVisibility(View.INVISIBLE);
            mFailureButton.setVisibility(View.INVISIBLE);
        }
        else if(mAllPosts==null){
            setContentVisibility(View.INVISIBLE);
            mLoadingProgress.setVisibility(View.INVISIBLE);
            mLoadingText.setVisibility(View.INVISIBLE);
            mFailureText.setVisibility(View.VISIBLE);
            mFailureButton.setVisibility(View.VISIBLE);
        }
    }
    private void setContentVisibility(int visibility) {
        mShowLables.setVisibility(visibility);
        mSpinnerLables.setVisibility(visibility);
        mDivider.setVisibility(visibility);
        mList.setVisibility(visibility);
    }

    /**
     * Returns zero while the list is not yet allocated.
     */
    @Override
    public int getCount() {
        return mSelectedPosts==null? 0: mSelectedPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return mSelectedPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and shift when the filter changes, so hasStableIds reports
        // false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Recycled rows carry their PostItem in the view tag, and a new PostItem is made only when no
     * row is given for reuse. load returns the view to show, which is tagged again for later
     * reuse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostItem item;

        if(convertView==null){
            item=new PostItem(getLayoutInflater(null)
                    ,parent,getActivity(),false,false);
        }
        else{
            item=(PostItem) convertView.getTag();
        }

        Post post=mSelectedPosts.get(position);
        View v=item.load(post);

        v.setTag(item);
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return getCount()==0;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Only the retry button uses this listener.
     */
    @Override
    public void onClick(View v) {
        // Retry button: load the board again
        mIsLoadingPosts=true;
        updateState();
        NetworkManager.getFidiBoard(AppStatus.getIntance(getActivity()), mPostsCallback);
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.fidiboard_title);
    }

    /**
     * Position 0 is the all-labels entry and position n is label n-1 from the manager. getItem and
     * getItemId return label values, not positions; with three labels the count is 4 and position
     * 2 maps to the second label.
     */
    private class LablesAdapter implements SpinnerAdapter{
        private Label[] mLables;
        public LablesAdapter(){
            mLableManager=Label.LabelManager.getInstance(getActivity());
            mLables=mLableManager.getLabels();
        }

        @Override
        public int getCount() {
            // The extra entry is the all-labels choice, so the count is never zero and isEmpty
            // returns false.
            return mLables.length + 1;
        }

        @Override
        public Object getItem(int position) {
            return position==0 ? mLableManager.getAllLabels()
                    :mLables[position-1].getValue();
        }

        @Override
        public long getItemId(int position) {
            return position==0? mLableManager.getAllLabels()
                    :mLables[position-1].getValue();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v=convertView;
            if(v==null){
                v=getLayoutInflater(null)
                .inflate(R.layout.item_fidiboard_spinner_lable,parent,false);
            }
            String name;
            if(position==0){
                name=getString(R.string.all_lables);

            }
            else{
                name=mLables[position-1].getName();
            }

            ((TextView)v).setText(name);
            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * Observers are ignored, since the label array is read once in the constructor and not
         * changed afterwards.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        /**
         * Shows the same entries as getView from the drop-down layout; both layouts need a
         * TextView root for the cast below.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v=convertView;
            if(v==null){
                v=getLayoutInflater(null)
                        .inflate(R.layout.item_fidiboard_spinner_lable_dropdown,parent,false);
            }
            String name;
            if(position==0){
                name=getString(R.string.all_lables);

            }
            else{
                name=mLables[position-1].getName();
            }

            ((TextView)v).setText(name);
            return v;
        }
    }
}
