/*
 * Shows a splash screen with a progress bar while a background task opens the app database and
 * calls each data class's getInstance in a fixed order, reporting a percentage after each step.
 * Progress values reach the bar on the UI thread through onProgressUpdate. When the task ends, the
 * activity starts MainActivity and finishes itself.
 */
package garterio.royagaran.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import garterio.royagaran.com.R;
import garterio.royagaran.com.data.DatabaseHelper;
import garterio.royagaran.com.data.FeaturedData;
import garterio.royagaran.com.data.PopularRestaurantData;
import garterio.royagaran.com.data.coffeeshop.CoffeeshopLocationData;
import garterio.royagaran.com.data.coffeeshop.type.coffeeshoptype.CoffeeshopTypeData;
import garterio.royagaran.com.data.restaurant.RecentRestaurants;
import garterio.royagaran.com.data.restaurant.RestaurantLocationData;
import garterio.royagaran.com.data.restaurant.type.restauranttype.RestaurantTypeData;
import garterio.royagaran.com.data.type.cityregion.CityRegionData;
import garterio.royagaran.com.data.type.foodtype.FoodTypeData;
import garterio.royagaran.com.data.type.pricetype.PriceTypeData;

public class SplashActivity extends Activity {

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        // Runs off the main thread so opening the database does not block the UI; the anonymous
        // task keeps a reference to this activity until it finishes.
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Context context = getApplicationContext();
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                publishProgress(15);
                // Opening the database takes the largest share of the bar, from 15 to 50, and the
                // loaders below that take db need this handle, so it comes first.
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                publishProgress(50);
                // Each return value is discarded, so these calls are kept only for what
                // getInstance itself does; the ones taking db run before the three that take only
                // a context.
                RestaurantTypeData.getInstance(db);
                publishProgress(55);
                RestaurantLocationData.getInstance(db);
                publishProgress(60);
                CoffeeshopTypeData.getInstance(db);
                publishProgress(65);
                CoffeeshopLocationData.getInstance(db);
                publishProgress(70);
                CityRegionData.getInstance(db);
                publishProgress(75);
                FoodTypeData.getInstance(db);
                publishProgress(80);
                PriceTypeData.getInstance(db);
                publishProgress(85);
                FeaturedData.getInstance(context);
                publishProgress(90);
                PopularRestaurantData.getInstance(context);
                publishProgress(95);
                RecentRestaurants.getInstance(context);
                publishProgress(100);
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                mProgressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Finishing after starting MainActivity removes the splash from the back stack, so
                // Back from the main screen does not return here.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }.execute();
    }
}
