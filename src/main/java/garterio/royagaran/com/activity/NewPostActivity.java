/*
 * Builds a post from typed text, an optional photo from the camera or the gallery, and a bitmask
 * of chosen labels, then hands them to NetworkManager.sendNewPost. The photo and gallery buttons
 * start other apps for a result. onActivityResult decodes the returned image on a background
 * thread, center-crops it to 3:4, scales it to 600x800 and writes a JPEG, storing the file in
 * mImageFile. displaySelectedImage then shows that file in the preview. The labels list and
 * onItemClick share mLables: clicks flip bits, and LablesAdapter reads the same bits to draw check
 * marks. The send callback dismisses the progress dialog and closes the screen once the server
 * reports success.
 */
package garterio.royagaran.com.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.Place;
import garterio.royagaran.com.fidiboard.Label;
import garterio.royagaran.com.fidiboard.LabelItem;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.network.NewPostResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that lets the user create a new post.
 * 
 */
public class NewPostActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "NewPostActivity";

	/**
	 * Request codes that tell onActivityResult which started app is returning.
	 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	private static final int REQUEST_GALLERY = 1;

	private static final int DESIRED_PHOTO_WIDTH = 600;
	private static final float DESIRED_PHOTO_RATIO = 0.75f;
	/**
	 * 600 / 0.75 gives 800, so the target image is 600 wide by 800 high, and the ratio is width
	 * over height.
	 */
	private static final int DESIED_PHOTO_HEIGHT = (int) (DESIRED_PHOTO_WIDTH / DESIRED_PHOTO_RATIO);

	/**
	 * The extra holds the place id string, which onCreate reads back into mPlaceId.
	 */
	private static final String KEY_PLACE = "place";
	private static final String KEY_TEMP_IMAGE_FILE = "temp_image_file";

	public static Intent getIntent(Context context) {
		return new Intent(context, NewPostActivity.class);
	}

	/**
	 * Without a place no extra is added, so mPlaceId stays null and the post is sent with a null
	 * place.
	 */
	public static Intent getIntent(Context context, final Place place) {
		final Intent intent = new Intent(context, NewPostActivity.class);
		if (place != null) {
			intent.putExtra(KEY_PLACE, place.getId());
		}
		return intent;
	}

	private EditText mContentEdit;
	private ImageView mContentImage;
	private View mButtonTakePhoto;
	private View mButtonGallery;
	private View mButtonLables;
	private ListView mListLabels;

	private String mPlaceId;

	/**
	 * The file sent with the post, or null for none. The background tasks in onActivityResult set
	 * it, and displaySelectedImage and the send action read it.
	 */
	private File mImageFile;
	/**
	 * Path the camera writes its full photo to. It is set before the capture starts and kept in
	 * the saved state.
	 */
	private String mTempImageFile;

	private ProgressDialog mProgressDialog;

	/**
	 * Lets showLabelsList and hideLabelsList act, and animate, only when visibility actually
	 * changes.
	 */
	private boolean mIsShowingLabelsList = false;

	/**
	 * Bitmask of the selected label values, sent as is with the post; 0 means no labels.
	 */
	private int mLables = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Open animation for this screen; finish and onBackPressed play the matching close
		// animation.
		overridePendingTransition(R.anim.newpost_open, 0);

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayUseLogoEnabled(false);

		setContentView(R.layout.activity_newpost);

		mContentEdit = (EditText) findViewById(R.id.edit_content);
		mContentImage = (ImageView) findViewById(R.id.image);
		mButtonTakePhoto = findViewById(R.id.button_takephoto);
		mButtonGallery = findViewById(R.id.button_gallery);
		mButtonLables = findViewById(R.id.button_lables);

		mListLabels = (ListView) findViewById(R.id.list_lables);

		// Touching the text box closes the label list. Passing the event to the box's own
		// onTouchEvent keeps normal editing working.
		mContentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideLabelsList();
				return mContentEdit.onTouchEvent(event);
			}
		});

		// If the font asset fails to load, the box keeps its default typeface and only a log entry
		// is written.
		try {
			Typeface typeface = Typeface.createFromAsset(getAssets(), "WebRoya.ttf");
			mContentEdit.setTypeface(typeface);
		} catch (Exception e) {
			Log.e(TAG, "Could not set typeface for content edit box.", e);
		}

		// The preview stays hidden until displaySelectedImage has a file to show.
		mContentImage.setVisibility(View.GONE);
		mButtonTakePhoto.setOnClickListener(this);
		mButtonGallery.setOnClickListener(this);
		mButtonLables.setOnClickListener(this);

		mListLabels.setAdapter(new LablesAdapter());
		mListLabels.setOnItemClickListener(this);

		// Checks whether any installed app handles image capture; if none does, the photo button
		// cannot be pressed.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			// Disable the take photo button.
			mButtonTakePhoto.setEnabled(false);
		}

		mPlaceId = getIntent().getStringExtra(KEY_PLACE);
		// The camera may have outlived the instance that started it; its photo is at this path.
		if (savedInstanceState != null) {
			mTempImageFile = savedInstanceState.getString(KEY_TEMP_IMAGE_FILE);
		}

		// The dialog is built once here, shown on send, and dismissed by the callback or
		// onDestroy. It cannot be cancelled, so the user waits for the result.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.newpost_progress));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_TEMP_IMAGE_FILE, mTempImageFile);
	}

	@Override
	protected void onDestroy() {
		// A post still being sent must not leave its dialog on a window that is gone.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_newpost, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean done;
		// Any menu action closes the label list first.
		hideLabelsList();
		switch (item.getItemId()) {
		case R.id.menu_cancel:
			finish();
			done = true;
			break;
		case R.id.menu_send:
			// Trimming means text made only of whitespace counts as empty and gets the no-content
			// message.
			final String content = mContentEdit.getText().toString().trim();
			if (content.length() > 0) {
				final AppStatus appStatus = AppStatus.getIntance(this);
				if (appStatus.hasNetwork()) {
					mProgressDialog.show();
					// The image path is null when no image was chosen. The result arrives in
					// mSendPostCallback.
					NetworkManager.sendNewPost(content, mPlaceId, mImageFile == null ? null : mImageFile.getAbsolutePath(), mLables, appStatus,
							mSendPostCallback);
				} else {
					Toast.makeText(this, R.string.newpost_error_no_internet, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.newpost_error_no_content, Toast.LENGTH_SHORT).show();
			}
			// Send reports the item as handled even when validation stops it.
			done = true;
			break;
		default:
			done = false;
			break;
		}
		return done;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_takephoto:
			hideLabelsList();

			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

			// If the temp file cannot be created, no capture starts and only a log entry is left.
			File imageFile;
			try {
				imageFile = createImageFile();
				// The path is stored before the camera starts, because onActivityResult reads it,
				// possibly in a new instance restored from saved state.
				mTempImageFile = imageFile.getAbsolutePath();
				// With EXTRA_OUTPUT the camera writes the full image to this file, so the photo
				// branch of onActivityResult does not read the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTempImageFile)));
				startActivityForResult(intent, REQUEST_TAKE_PHOTO);
			} catch (IOException e) {
				Log.e(TAG, "Could not create a file for the photo.", e);
			}

			break;
		case R.id.button_gallery:
			hideLabelsList();

			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			// Asks the picker for images stored on the device.
			galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			startActivityForResult(galleryIntent, REQUEST_GALLERY);

			break;
		case R.id.button_lables:
			if (mIsShowingLabelsList) {
				hideLabelsList();
			} else {
				showLabelsList();
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.newpost_close);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.newpost_close);
	}

	/**
	 * Hiding sets INVISIBLE, so the list keeps its layout space.
	 */
	private void hideLabelsList() {
		if (mIsShowingLabelsList) {
			mListLabels.setVisibility(View.INVISIBLE);
			mListLabels.startAnimation(AnimationUtils.loadAnimation(this, R.anim.newpost_list_fadeout));
			mIsShowingLabelsList = false;
		}
	}

	private void showLabelsList() {
		if (!mIsShowingLabelsList) {
			mListLabels.setVisibility(View.VISIBLE);
			mListLabels.startAnimation(AnimationUtils.loadAnimation(this, R.anim.newpost_list_fadein));
			mIsShowingLabelsList = true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri selectedImage;
		String[] filePathColumn;
		Cursor cursor;
		String imagePath;

		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "Take photo was successful");
				// Decoding, cropping and writing happen off the UI thread; onPostExecute runs on
				// the UI thread to update the preview.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// A bounds-only decode fills outWidth and outHeight without loading
						// pixels.
						BitmapFactory.decodeFile(mTempImageFile, options);

						int sampleWidth = options.outWidth;
						int sampleHeight = options.outHeight;
						// The smaller of the width and height ratios, so neither side drops under
						// 600x800: 3264x2448 gives 3, which the decoder rounds down to a power of
						// two, 2, so 1632x1224. Photos under 600x800 give 0, which decodes at full
						// size.
						int sampleSize = Math.min(sampleWidth / DESIRED_PHOTO_WIDTH, sampleHeight / DESIED_PHOTO_HEIGHT);

						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeFile(mTempImageFile, options);
						if (bitmap == null) {
							mImageFile = null;
							Log.e(TAG, "Image file not found from capture!!");
						} else {
							sampleWidth = bitmap.getWidth();
							sampleHeight = bitmap.getHeight();
							int cropWidth = sampleWidth;
							int cropHeight = sampleHeight;
							int offsetX = 0;
							int offsetY = 0;
							float ratio = (float) sampleWidth / sampleHeight;
							// If either side is under 600x800 after sampling, there is no crop and
							// the camera file is sent unchanged.
							if (sampleWidth < DESIRED_PHOTO_WIDTH || sampleHeight < DESIED_PHOTO_HEIGHT) {
								// Photo not large enough, use it as it is.
								mImageFile = new File(mTempImageFile);
							} else {
								// A wide image keeps its height and trims the sides. For 1632x1224
								// the ratio is 1.33, so cropWidth is 0.75 * 1224 = 918, offsetX is
								// (1632 - 918) / 2 = 357, and the centered 918x1224 area is scaled
								// to 600x800.
								if (ratio >= DESIRED_PHOTO_RATIO) {
									cropWidth = (int) (DESIRED_PHOTO_RATIO * sampleHeight);
									offsetX = (sampleWidth - cropWidth) / 2;
								} else {
									// A tall image keeps its width and trims top and bottom. For
									// 600x1000, cropHeight is 600 / 0.75 = 800 and offsetY is
									// (1000 - 800) / 2 = 100.
									cropHeight = (int) (sampleWidth / DESIRED_PHOTO_RATIO);
									offsetY = (sampleHeight - cropHeight) / 2;
								}
								bitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, cropWidth, cropHeight);
								// Passing false turns off filtering while scaling to exactly
								// 600x800.
								bitmap = Bitmap.createScaledBitmap(bitmap, DESIRED_PHOTO_WIDTH, DESIED_PHOTO_HEIGHT, false);
								try {
									// Overwrites the temp file with the 600x800 JPEG at quality
									// 80. If the file cannot be written, mImageFile keeps its
									// previous value.
									FileOutputStream out = new FileOutputStream(mTempImageFile);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
									out.close();
									// The file is assigned only after the JPEG has been fully
									// written and closed.
									mImageFile = new File(mTempImageFile);
								} catch (IOException e) {
									// Couldn't save image to file.
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// Shows mImageFile, or hides the preview when the decode failed and left
						// it null.
						displaySelectedImage();
					}
				}.execute((Void[]) null);
			} else {
				Log.i(TAG, "Take photo was not successful");
			}
			break;
		case REQUEST_GALLERY:
			// A cancelled pick, or one with no URI, leaves the current image as it is.
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				selectedImage = data.getData();
				filePathColumn = new String[] { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				// Reads the file path from the first row; a null or empty cursor gives null.
				imagePath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
				if (cursor != null) {
					cursor.close();
				}
				// An image with no local file, as from a cloud provider, leaves the current image.
				if (imagePath == null) {
					break;
				}

				// The picked file is used until the crop below succeeds. Images under 600x800 are
				// sent as picked.
				mImageFile = new File(imagePath);

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);

						int sampleWidth = options.outWidth;
						int sampleHeight = options.outHeight;
						// Same sampling as the camera branch: the smaller side ratio, with 0
						// meaning full size.
						int sampleSize = Math.min(sampleWidth / DESIRED_PHOTO_WIDTH, sampleHeight / DESIED_PHOTO_HEIGHT);

						options.inSampleSize = sampleSize;
						options.inJustDecodeBounds = false;

						Bitmap bitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
						if (bitmap == null) {
							mImageFile = null;
							Log.e(TAG, "Image file not found in gallery!!");
						} else {
							sampleWidth = bitmap.getWidth();
							sampleHeight = bitmap.getHeight();
							int cropWidth = sampleWidth;
							int cropHeight = sampleHeight;
							int offsetX = 0;
							int offsetY = 0;
							float ratio = (float) sampleWidth / sampleHeight;
							// The picked file stays as mImageFile.
							if (sampleWidth < DESIRED_PHOTO_WIDTH || sampleHeight < DESIED_PHOTO_HEIGHT) {
								// Photo not large enough, use it as it is.
							} else {
								if (ratio >= DESIRED_PHOTO_RATIO) {
									cropWidth = (int) (DESIRED_PHOTO_RATIO * sampleHeight);
									offsetX = (sampleWidth - cropWidth) / 2;
								} else {
									cropHeight = (int) (sampleWidth / DESIRED_PHOTO_RATIO);
									offsetY = (sampleHeight - cropHeight) / 2;
								}
								bitmap = Bitmap.createBitmap(bitmap, offsetX, offsetY, cropWidth, cropHeight);
								bitmap = Bitmap.createScaledBitmap(bitmap, DESIRED_PHOTO_WIDTH, DESIED_PHOTO_HEIGHT, false);
								try {
									// The cropped JPEG goes to a new file in the cache, so the
									// picked photo itself stays as it is.
									File croppedFile = File.createTempFile("JPEG_", ".jpg", getCacheDir());
									FileOutputStream out = new FileOutputStream(croppedFile);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
									out.close();
									mImageFile = croppedFile;
								} catch (IOException e) {
									// Couldn't save image to file.
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						displaySelectedImage();
					}
				}.execute((Void[]) null);
			}
			break;
		}
	}

	private void displaySelectedImage() {
		// Null here means no image or a failed decode, so the preview is hidden.
		if (mImageFile == null) {
			mContentImage.setVisibility(View.GONE);
		} else {
			// Make the file viewable to gallery apps.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(mImageFile.getAbsolutePath());
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			// Asks the media scanner to index the file so gallery apps list it.
			sendBroadcast(mediaScanIntent);

			// Set the image to image view
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					Bitmap bitmap;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
						// The sample size is the square root of the pixel count over 480000, as it
						// applies to each side. A 600x800 image gives 1. A 3264x2448 image gives
						// 4, so it decodes at 816x612.
						options.inSampleSize = (int) Math.sqrt((options.outWidth * options.outHeight) / (DESIRED_PHOTO_WIDTH * DESIED_PHOTO_HEIGHT));
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(mImageFile.getAbsolutePath(), options);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						bitmap = null;
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					// Runs on the UI thread. A failed decode passes null, which clears the image
					// while the view still becomes visible.
					mContentImage.setImageBitmap(result);
					mContentImage.setVisibility(View.VISIBLE);
				}
			}.execute((Void[]) null);
		}
	}

	/**
	 * Rows come from LabelManager's label array in order; each position serves as both item and
	 * id, and each check mark is read from mLables.
	 */
	private class LablesAdapter implements ListAdapter {
		private Label.LabelManager mLableManager;

		public LablesAdapter() {
			mLableManager = Label.LabelManager.getInstance(NewPostActivity.this);
		}

		@Override
		public int getCount() {
			return mLableManager.getLabels().length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			LabelItem lableItem;

			// The LabelItem is stored as the row's tag, so recycled rows reuse it and onItemClick
			// can read it back.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_lable, parent, false);
				lableItem = new LabelItem(view);
				view.setTag(lableItem);
			} else {
				view = convertView;
				lableItem = (LabelItem) view.getTag();
			}

			Label label = mLableManager.getLabels()[position];
			lableItem.load(label);

			// A row is checked when any bit of its label value is set in mLables. With mLables 5
			// (binary 101), a label of value 4 is checked and one of value 2 is not.
			if ( (mLables&label.getValue()) == 0) {
				lableItem.setChecked(false);
			}
			else {
				lableItem.setChecked(true);
			}

			return view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which stay stable because the label array is read in a fixed
			// order.
			return true;
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}

	/*
	 * Listener and callback for a new post callback.
	 */
	private NetworkCallback mSendPostCallback = new NetworkCallback() {

		// Both outcomes dismiss the progress dialog first, so it never stays up after a reply.
		@Override
		public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
			mProgressDialog.dismiss();
			NewPostResult newPostResult = (NewPostResult) networkResult;
			// The request can complete yet report failure; the screen then stays open with its
			// content, so the user can send again.
			if (newPostResult.isSuccessful()) {
				Toast.makeText(NewPostActivity.this, R.string.newpost_successful, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(NewPostActivity.this, R.string.newpost_unsuccessful, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onNetworkOperationFailure(int errorCode, Exception exception) {
			mProgressDialog.dismiss();
			Log.e(TAG, "Unable to send new post", exception);
			switch (errorCode) {
			// Error code 2 shows the content error message; every other code shows the network
			// error message.
			case 2:
				Toast.makeText(NewPostActivity.this, R.string.newpost_error_content, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(NewPostActivity.this, R.string.newpost_error_network, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag set in LablesAdapter.getView gives the row's LabelItem and its label.
		LabelItem lableItem = (LabelItem) view.getTag();
		Label label = lableItem.getLabel();
		if (lableItem.isChecked()) {
			// Clears the label's bits: with mLables 6 and value 2, 6 & ~2 gives 4.
			mLables &= (~(label.getValue()));
			lableItem.setChecked(false);
		}
		else {
			// Sets the label's bits: with mLables 4 and value 1, 4 | 1 gives 5.
			mLables |= label.getValue();
			lableItem.setChecked(true);
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// The photo goes to the shared Pictures directory. If the file cannot be created,
		// createTempFile throws IOException, which onClick catches.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(imageFileName, /* prefix */
		".jpg", /* suffix */
		storageDir /* directory */
				);

		return image;
	}

	@Override
	protected String getScreenName() {
		// The screen name is this screen's title string.
		return getString(R.string.newpost_title);
	}
}
