/*
 * Robolectric tests of the periodic sync setup. The first checks that AppStatus.createSyncAccount
 * adds the account and a periodic sync for it. The second checks what the system finds in the
 * manifest: SyncService and AuthenticatorService, XML metadata naming the app's account type and
 * authority, and StubProvider as the provider for that authority. The last binds SyncService as
 * the sync framework does and runs a sync through the ISyncAdapter binder, then checks the
 * restaurant data and the saved update token.
 */
package garterio.royagaran.com.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import garterio.royagaran.com.TestSupport;
import garterio.royagaran.com.data.AppStatus;
import garterio.royagaran.com.data.restaurant.RestaurantData;

import org.junit.Before;
import org.xmlpull.v1.XmlPullParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The periodic sync: its account, its registration, and a sync run through SyncService's binder. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /**
     * A restaurant that is missing before the sync and is present after it.
     */
    private static final String NARMAK_KEBAB_HOUSE = "4c479d7d-b2c8-57d2-ac7d-77530ebd0d75";
    /**
     * A restaurant the sync leaves out of the data.
     */
    private static final String CASPIAN_FISH_HOUSE = "e0e23eae-d50b-5c21-a4fa-d58df0151e53";

    /**
     * The namespace needed to read the android:accountType and android:contentAuthority attributes
     * from the metadata XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void createSyncAccountAddsTheAccountAndItsPeriodicSync() {
        Account account = AppStatus.createSyncAccount(mApp);

        // Exactly one account of the app's type exists, and it equals the account that was
        // returned.
        assertArrayEquals(new Account[]{account},
                AccountManager.get(mApp).getAccountsByType(AppStatus.APP_ACCOUNT_TYPE));
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(account, AppStatus.APP_AUTHORITY);
        assertEquals(1, syncs.size());
        // PeriodicSync.period is in seconds: 72 * 60 * 60 = 259200 seconds, which is three days.
        assertEquals(72 * 60 * 60, syncs.get(0).period);
    }

    @Test
    public void theSystemFindsTheSyncAdapterTheAuthenticatorAndTheProvider() throws Exception {
        PackageManager pm = mApp.getPackageManager();
        String[] actions = {"android.content.SyncAdapter", "android.accounts.AccountAuthenticator"};
        String[] services = {SyncService.class.getName(), AuthenticatorService.class.getName()};
        // Index 0 is the sync adapter and index 1 the authenticator; only the sync adapter's XML
        // names a content authority.
        for (int i = 0; i < 2; i++) {
            ServiceInfo info = pm.resolveService(new Intent(actions[i]).setPackage(mApp.getPackageName()),
                    PackageManager.GET_META_DATA).serviceInfo;
            assertEquals(services[i], info.name);
            // The metadata entry keyed by the action name holds the id of the XML resource; the
            // loop below skips ahead to the root element, which carries the attributes.
            XmlResourceParser xml = mApp.getResources().getXml(info.metaData.getInt(actions[i]));
            while (xml.next() != XmlPullParser.START_TAG) ;
            assertEquals(AppStatus.APP_ACCOUNT_TYPE, xml.getAttributeValue(ANDROID, "accountType"));
            if (i == 0) assertEquals(AppStatus.APP_AUTHORITY, xml.getAttributeValue(ANDROID, "contentAuthority"));
        }
        // The content authority must resolve to StubProvider, a provider the sync adapter needs.
        assertEquals(StubProvider.class.getName(), pm.resolveContentProvider(AppStatus.APP_AUTHORITY, 0).name);
    }

    @Test
    public void syncServiceBinderRunsASyncThroughSyncAdapter() throws Exception {
        Account account = AppStatus.createSyncAccount(mApp);
        // There is no token and no Narmak Kebab House before the sync, so their presence
        // afterwards can only come from the sync.
        assertNull(AppStatus.getIntance(mApp).getSyncRestaurantsUpdateToken());
        assertNull(new RestaurantData(mApp).getRestaurantById(NARMAK_KEBAB_HOUSE));

        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        final SyncResult[] finished = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync framework calls as the system
        // The result arrives in onFinished; the one-element array lets the anonymous callback hand
        // it to waitFor and to the asserts.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            // Heartbeats need no handling here.
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, AppStatus.APP_AUTHORITY, account, new Bundle());
        TestSupport.waitFor(() -> finished[0] != null);

        // The run ended without error, added Narmak Kebab House, left Caspian Fish House out and
        // stored an update token.
        assertFalse(finished[0].hasError());
        assertEquals("Narmak Kebab House", new RestaurantData(mApp).getRestaurantById(NARMAK_KEBAB_HOUSE).getName());
        assertNull(new RestaurantData(mApp).getRestaurantById(CASPIAN_FISH_HOUSE));
        assertFalse(AppStatus.getIntance(mApp).getSyncRestaurantsUpdateToken() == null);
    }
}
