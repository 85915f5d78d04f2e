/*
 * Checks on Robolectric that the box store saves boxes with their content rows and deletes expired
 * boxes along with their contents, and that the policy DAO saves a policy parsed from a server
 * response. store() opens a BoxStore over a Room LinkShareDatabase. addBox() fills in a box and
 * its contents and saves them through onIo, which runs the work on the RxJava io scheduler and
 * blocks until it returns a result. The worker tests import both helpers, so the row shapes made
 * here are also the ones those tests use.
 */
package com.samsung.android.app.simplesharing.newest;

import static com.samsung.android.app.simplesharing.newest.NewestTestApplication.onIo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import com.google.gson.Gson;
import com.samsung.android.app.simplesharing.data.entity.BoxEntity;
import com.samsung.android.app.simplesharing.data.entity.ContentEntity;
import com.samsung.android.app.simplesharing.data.repository.BoxStore;
import com.samsung.android.app.simplesharing.data.source.local.LinkShareDatabase;
import com.samsung.android.app.simplesharing.domain.model.EntityTypes;
import com.samsung.android.mobileservice.policy.data.entity.PolicyEntity;
import com.samsung.android.mobileservice.policy.data.source.local.PolicyDao;
import com.samsung.android.mobileservice.policy.data.source.local.PolicyDatabase;
import com.samsung.android.mobileservice.policy.data.source.remote.network.response.GetServicePolicyResponse;

import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The Room databases create their tables; the DAOs store and read rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewestTestApplication.class)
public class NewestStoreTest {
    /**
     * Builds a new Room database object for the named database on each call; callers in this file
     * reach the store only through onIo.
     */
    static BoxStore store() {
        Application app = RuntimeEnvironment.getApplication();
        return new BoxStore(app, Room.databaseBuilder(app, LinkShareDatabase.class, LinkShareDatabase.NAME).build());
    }

    static long addBox(BoxStore store, EntityTypes.BoxType type, long expireTime, String... files) {
        BoxEntity box = new BoxEntity();
        box.type = type.getValue();
        box.expireTime = expireTime;
        box.contentCount = files.length;
        ContentEntity[] contents = new ContentEntity[files.length];
        for (int i = 0; i < files.length; i++) {
            contents[i] = new ContentEntity();
            contents[i].fileName = files[i].substring(files[i].lastIndexOf('/') + 1);
            contents[i].localUri = files[i];
            contents[i].remoteUri = files[i].startsWith("http") ? files[i] : null;
            contents[i].fileSize = 3;
        }
        return onIo(() -> store.addBox(box, Arrays.asList(contents)));
    }

    @Test
    public void boxesAndContentsAreStoredAndExpiredOnesDeletedWithTheirContents() {
        BoxStore store = store();
        // Both boxes have expiry 1; the checks below expect deleteExpired(false) to remove only
        // the RECEIVED box and leave the SENT one.
        long expired = addBox(store, EntityTypes.BoxType.RECEIVED, 1, "file:///a.jpg", "file:///b.jpg");
        long kept = addBox(store, EntityTypes.BoxType.SENT, 1, "file:///c.jpg");
        // Contents come back in insertion order, so index 1 is the second path.
        assertEquals("b.jpg", onIo(() -> store.getContents(expired)).get(1).fileName);

        // The returned count is the number of boxes removed.
        assertEquals(1, (int) onIo(() -> store.deleteExpired(false)));
        // The deleted box's content rows go with it.
        assertTrue(onIo(() -> store.getContents(expired)).isEmpty());
        assertEquals(kept, onIo(store::getBoxes).get(0).id);
    }

    @Test
    public void policyDaoStoresTheServersPolicy() {
        Application app = RuntimeEnvironment.getApplication();
        PolicyDao dao = Room.databaseBuilder(app, PolicyDatabase.class, PolicyDatabase.NAME).build().policyDao();
        // The response carries revision 7, a poll period of 24 and one service with one policy
        // value; toPolicy binds it all to the id "app-id", which the reads below use.
        PolicyEntity policy = new Gson().fromJson("{\"app\":{\"app_name\":\"share\",\"app_version\":\"1\","
                + "\"poll_period\":24,\"app_use\":\"Y\"},\"revision\":7,\"svc\":[{\"svc_cd\":1,\"svc_nm\":\"link\","
                + "\"svc_use\":\"Y\",\"policy\":[{\"plc_nm\":\"quota\",\"plc_val\":\"5\"}]}]}",
                GetServicePolicyResponse.class).toPolicy("app-id");

        // The three inserts are chained with andThen so they run one after another on the io
        // scheduler, and blockingAwait holds the test until the last one completes.
        dao.insertAppPolicy(policy.getAppPolicyEntity())
                .andThen(dao.insertServiceFeatures(Arrays.asList(policy.getServicePolicyEntityList().get(0).getServiceFeatureEntity())))
                .andThen(dao.insertServiceFeaturePolicies(policy.getServicePolicyEntityList().get(0).getServiceFeaturePolicyList()))
                .subscribeOn(Schedulers.io()).blockingAwait();

        assertEquals(7, (int) dao.getRevision("app-id").subscribeOn(Schedulers.io()).blockingGet());
        // The response's poll_period of 24 is read back in milliseconds: 24 × 60 × 60 × 1000 =
        // 86,400,000.
        assertEquals(24L * 60 * 60 * 1000, dao.getAppPolicy("app-id").subscribeOn(Schedulers.io()).blockingGet().getPoll_period());
    }
}
