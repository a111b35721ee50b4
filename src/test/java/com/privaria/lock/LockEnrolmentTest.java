/*
 * Exercises the lock hub's fingerprint, face, palm and card screens against the lock bound through
 * LockRig. One test enrols entries directly on the device, then checks the hub's static lists and
 * the face list screen. Four tests share the add, rename and delete path in addRenameDelete,
 * differing only in view ids, the device's list command and answer key, and the prefix the device
 * puts before a name. Each test builds a fresh rig, and close destroys its screens and the cloud
 * connection afterwards.
 */
package com.privaria.lock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.CloudStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockEnrolmentTest {
    /**
     * Created anew for each test: a signed-in owner, lock LOCK0001 bound, and the screens it
     * opened, kept for close.
     */
    private LockRig rig;

    @Before
    public void bind() throws Exception {
        rig = new LockRig();
    }

    @After
    public void close() throws Exception {
        // LockRig.close accepts null, so a constructor that failed in bind does not add a second
        // error here.
        LockRig.close(rig);
    }

    @Test
    public void hubListsFingerprintsFacesCardsAndPalmsOfTheDevice() throws Exception {
        // Each kind is relayed with the name Mine and its enrolment is finished at once, so the
        // device holds one entry of every kind before the hub opens.
        for (String msg : new String[]{"su-fingeradd", "su-faceadd", "su-handadd", "su-cardadd"}) {
            rig.lock.relay(msg, new JSONObject().put("name", "Mine"));
            rig.lock.finishEnrolment();
        }
        FingerprintActivity hub = rig.hub();
        // The hub keeps these lists in static fields. The wait is on palm and card, and the other
        // lists are asserted after it.
        CloudStandIn.waitUntil(() -> FingerprintActivity.handList.size() == 1 && FingerprintActivity.cardList.size() == 1);
        // Fingerprint and face names come back with the device's "1-" before the name, and cards
        // come back with the bare name.
        assertEquals(Arrays.asList("1-Mine"), FingerprintActivity.fingerList);
        assertEquals(Arrays.asList("1-Mine"), FingerprintActivity.faceList);
        assertEquals(Arrays.asList("Mine"), FingerprintActivity.cardList);

        hub.findViewById(R.id.layoutFace).performClick();
        // rig.next waits for the hub to start an activity, then builds that activity from its
        // intent.
        Activity faces = rig.next(hub);
        ListView list = faces.findViewById(R.id.facelist);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The face list screen shows the name without the "1-" the device adds.
        assertEquals("Mine", list.getAdapter().getItem(0));
    }

    @Test
    public void fingerprintIsAddedRenamedAndDeleted() throws Exception {
        addRenameDelete(R.id.layoutFp, R.id.list, R.id.ivRight, R.id.update_nick_nmae_nick_name,
                R.id.update_nick_name_save, R.id.update_nickname_delete, R.id.tv_finger_status, "su-fingerlist", "finger", "1-");
    }

    @Test
    public void faceIsAddedRenamedAndDeleted() throws Exception {
        addRenameDelete(R.id.layoutFace, R.id.facelist, R.id.cm_extend_bt, R.id.name_input,
                2131296352, 2131296619, R.id.tv_face_status, "su-facelist", "face", "1-");
    }

    @Test
    public void cardIsAddedRenamedAndDeleted() throws Exception {
        addRenameDelete(R.id.layoutDoorCard, R.id.cardlist, R.id.cm_extend_bt, R.id.name_input,
                R.id.save_button, R.id.delete_button, R.id.tv_card_status, "su-cardlist", "card", "");
    }

    @Test
    public void palmIsAddedRenamedAndDeleted() throws Exception {
        addRenameDelete(R.id.layoutHand, R.id.listHand, R.id.ivRight, R.id.update_nick_nmae_nick_name,
                R.id.update_nick_name_save, R.id.update_nickname_delete, R.id.tv_hand_status, "su-handlist", "hand", "1-");
    }

    /**
     * From the hub's row: the list screen's add button, a name, the enrolment screen until the sensor has read
     * it; then the list's entry renamed and deleted. prefix: how the device lists an entry before its name.
     */
    private void addRenameDelete(int row, int listId, int addId, int nameId, int saveId, int deleteId, int statusId,
                                 String listMsg, String key, String prefix) throws Exception {
        // Each rig.hub call opens a new hub and records it so close can destroy it.
        FingerprintActivity hub = rig.hub();
        hub.findViewById(row).performClick();
        Activity listScreen = rig.next(hub);
        listScreen.findViewById(addId).performClick();
        // The list's add button leads to a naming screen first, and saving the name opens the
        // enrolment screen.
        Activity naming = rig.next(listScreen);
        ((EditText) naming.findViewById(nameId)).setText("Home");
        naming.findViewById(saveId).performClick();

        Activity adding = rig.next(naming);
        TextView status = adding.findViewById(statusId);
        // The status text as first shown is kept so the wait below can notice when it changes.
        String waiting = status.getText().toString();
        // Asks the cloud server to complete the sensor read for this lock's device id; the wait
        // then expects the status to change.
        rig.cloud.server.enrol(rig.lock.deviceid);
        CloudStandIn.waitUntil(() -> !status.getText().toString().equals(waiting));
        // rig.ask relays listMsg with action 1 and reads key: one entry named Home gives "1-Home"
        // for fingerprints and plain "Home" for cards.
        assertEquals(prefix + "Home", rig.ask(listMsg, key));

        // Pausing and resuming the list screen stands for coming back to it, and the wait after it
        // expects the new entry to be listed.
        rig.back(listScreen);
        ListView list = listScreen.findViewById(listId);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Clicking row 0 opens the edit screen, which uses the same name, save and delete ids as
        // the naming screen.
        list.performItemClick(null, 0, 0);
        Activity editing = rig.next(listScreen);
        ((EditText) editing.findViewById(nameId)).setText("Office");
        // Rename and delete both answer with the same info_has_updated alert.
        String updated = editing.getString(R.string.info_has_updated);
        assertEquals(updated, rig.alert(editing.findViewById(saveId)));
        assertEquals(prefix + "Office", rig.ask(listMsg, key));

        assertEquals(updated, rig.alert(editing.findViewById(deleteId)));
        // Once the entry is deleted, optString finds no value under key and yields the empty
        // string.
        assertEquals("", rig.ask(listMsg, key));
    }
}
