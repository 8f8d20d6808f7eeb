/*
 * Fills the club screen for a visitor who is not signed in. A single button listener serves both
 * the login/join button and the providers-list button. The login button reads "join" or "login"
 * depending on register. Random provider photos are requested, and each returned URL is loaded
 * into the image view at the same index among the four shown.
 */
package garterio.royagaran.com.activity.fidiclub;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garterio.royagaran.com.R;
import garterio.royagaran.com.network.ClubRandomProviderPhotosResult;
import garterio.royagaran.com.network.NetworkCallback;
import garterio.royagaran.com.network.NetworkManager;
import garterio.royagaran.com.network.NetworkResultObject;
import garterio.royagaran.com.util.ImageLoader;

public class LoggedOut {

    public static void load(View view, boolean register, final Context context, View.OnClickListener buttonListener) {
        // Four image slots in display order; the index of a returned image picks its slot.
        final ImageView[] imageProviders = {
                (ImageView) view.findViewById(R.id.image_provider_first),
                (ImageView) view.findViewById(R.id.image_provider_second),
                (ImageView) view.findViewById(R.id.image_provider_third),
                (ImageView) view.findViewById(R.id.image_provider_forth)
        };

        TextView loginButton = (TextView) view.findViewById(R.id.button_login);

        View bottomOfferButton = view.findViewById(R.id.button_providers_list);
        bottomOfferButton.setOnClickListener(buttonListener);

        // register chooses the join label over the login label; both buttons share buttonListener,
        // so the listener must tell them apart.
        loginButton.setText(register ? R.string.fidiclub_loggedout_join : R.string.fidiclub_loggedout_login);
        loginButton.setOnClickListener(buttonListener);

        NetworkManager.getClubRandomProviderPhotos(new NetworkCallback() {
            @Override
            public void onNetworkOperationSuccess(NetworkResultObject networkResult) {
                ClubRandomProviderPhotosResult result = (ClubRandomProviderPhotosResult) networkResult;

                String[] images = result.getImages();

                for (int i = 0; i < images.length; i++) {
                    // A final copy of the loop index, so the async bitmap callback writes to the
                    // slot of this image.
                    final int index = i;
                    String image = images[i];

                    // Null entries are skipped and their slot keeps whatever the layout shows; a
                    // null bitmap is skipped the same way.
                    if (image != null) {
                        ImageLoader.loadImage(image, context, new ImageLoader.BitmapCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {
                                if (bitmap != null) {
                                    imageProviders[index].setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }
            }

            // On failure nothing changes, and the image views keep their layout content.
            @Override
            public void onNetworkOperationFailure(int errorCode, Exception e) {

            }
        });
    }

    public static void loadMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_fidiclub_loggedout, menu);
    }
}
