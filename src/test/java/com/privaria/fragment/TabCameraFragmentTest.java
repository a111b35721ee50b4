/*
 * Drives the main screen's devices tab under Robolectric against a CloudStandIn server on which
 * the signed-in user starts with one bound device, CAM00001, and checks listing, binding, sharing,
 * firmware upgrade, settings and status changes end to end. setUp agrees the policy, grants fine
 * location and signs in, and tearDown finishes through MainStarts with the controller that start()
 * sets, which every test calls first. Server replies arrive asynchronously, so each step waits on
 * a condition with CloudStandIn.waitUntil or BoundDevice.waitUntil. Screens launched by clicks are
 * caught with nextStarted and, where the test goes on inside them, built from the captured intent
 * with Robolectric.
 */
package com.privaria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.MainStarts;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.camera.BoundDevice;
import com.privaria.camera.FWUpgradeActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.SettingActivity;
import com.privaria.camera.qrcode.BondDeviceActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TabCameraFragmentTest {
    /**
     * A new server per test; tests change device state through its server field and read back what
     * the app sent.
     */
    private CloudStandIn cloud;
    /**
     * Only start() sets it, and tearDown hands it to MainStarts.finish.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        // Fine location is granted on the application's shadow before sign-in and launch, so the
        // activity starts with the permission already held.
        shadowOf(AppStarts.afterPolicyAgreed()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainStarts.signInWithCamera(cloud);
    }

    @After
    public void tearDown() throws Exception {
        MainStarts.finish(controller, cloud);
    }

    private MainActivity start() {
        // An ACTION_MAIN intent launches the main screen the way a launcher would.
        controller = MainStarts.start(new Intent(Intent.ACTION_MAIN));
        return controller.get();
    }

    /**
     * Asks the adapter for a new row view with no view to reuse, so the row reflects the adapter's
     * current data even when the ListView has not laid out its children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void boundDevicesListedSavedAndOpened() throws Exception {
        final MainActivity main = start();
        final ListView list = main.findViewById(com.belrolix.lock.R.id.maindev_listview);
        // Both the on-screen list and the local cloud storage must hold exactly one device before
        // the row and the stored deviceid are read.
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1 && CloudConfig.getCloudStorage().getAll().size() == 1);
        View row = row(list, 0);
        assertEquals("Door camera", ((TextView) row.findViewById(com.belrolix.lock.R.id.txt_name)).getText().toString());
        assertEquals(main.getString(com.belrolix.lock.R.string.device_online),
                ((TextView) row.findViewById(com.belrolix.lock.R.id.textView_MEssage_2)).getText().toString());
        assertEquals("CAM00001", CloudConfig.getCloudStorage().getAll().get(0).deviceid);

        // The row's action view opens the live preview, and the intent carries the CloudDeviceInfo
        // the row was drawn from.
        row.findViewById(com.belrolix.lock.R.id.txt_action).performClick();
        ShadowActivity shadow = shadowOf(main);
        Intent preview = nextStarted(shadow, PreviewActivity.class.getName());
        com.privaria.cloud.CloudDeviceInfo opened = (com.privaria.cloud.CloudDeviceInfo) preview.getSerializableExtra("CloudDeviceInfo");
        assertEquals("CAM00001", opened.deviceid);
        // drawing the row keeps the device's own category
        assertEquals("doorbell", opened.getCat());

        // The bind button must lead to BondDeviceActivity.
        main.findViewById(com.belrolix.lock.R.id.maindev_bind).performClick();
        nextStarted(shadow, BondDeviceActivity.class.getName());
    }

    @Test
    public void onlineDeviceListBindsOne() throws Exception {
        final MainActivity main = start();
        final ListView list = main.findViewById(com.belrolix.lock.R.id.maindev_listview);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        // the dialog asks the server for the online devices when it opens; it lists the answer from the next opening
        main.findViewById(com.belrolix.lock.R.id.maindev_adminlist).performClick();
        // Each poll dismisses this first dialog, clicks the button again and reads the list in the
        // newest dialog, found by raw resource id, until it shows one device.
        Dialog first = ShadowDialog.getLatestDialog();
        CloudStandIn.waitUntil(() -> {
            first.dismiss();
            main.findViewById(com.belrolix.lock.R.id.maindev_adminlist).performClick();
            return ((ListView) ShadowDialog.getLatestDialog().findViewById(2131296634)).getAdapter().getCount() == 1;
        });
        ListView online = ShadowDialog.getLatestDialog().findViewById(2131296634);
        // Clicking the one online device binds it: the bound list grows to two and the server
        // records MainStarts.USER as LOCK0001's owner.
        online.performItemClick(online.getAdapter().getView(0, null, online), 0, 0);

        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(MainStarts.USER, cloud.server.getDevice("LOCK0001").owner);
    }

    @Test
    public void scannedShareCodeGoesToTheAdmin() throws Exception {
        // LOCK0001 gets another owner, WX:admin, before the app starts; shareCode returns two
        // parts that go into the scanned text as its t and dstoken values.
        StandInDevice lock = cloud.server.getDevice("LOCK0001");
        lock.owner = "WX:admin";
        lock.users.add("WX:admin");
        String[] code = cloud.server.shareCode("LOCK0001");
        MainActivity main = start();
        // The scan result is fed only once the STCP connection is up.
        CloudStandIn.waitUntil(() -> CloudUtil.getInstance().getSTCPConn().isConnected());
        Fragment tab = main.getFragmentManager().findFragmentByTag(TabCameraFragment.class.getSimpleName());
        // Delivers the result as the scanner screen would, with request code 1000 and the share
        // text in the result extra, without running a real scan.
        tab.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result",
                "http://www.share.example/sharedevice/index.html?t=" + code[0] + "?deviceid=LOCK0001?time=0?dstoken=" + code[1]));
        // The outcome looked for is exactly one message queued on the server for the admin.
        CloudStandIn.waitUntil(() -> cloud.server.messageCount("WX:admin") == 1);
    }

    @Test
    public void otaButtonFindsNewerFirmwareAndTheDeviceRunsIt() throws Exception {
        MainActivity main = start();
        ListView list = main.findViewById(com.belrolix.lock.R.id.maindev_listview);
        // released while the app runs, after the devices tab's own check at the first device status
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1 && cloud.server.requests.contains("fwcheck"));
        // The firmware URL points at the server's local HTTP port, so the upgrade screen downloads
        // the 4096-byte package from it.
        cloud.server.firmwarePackage = new byte[4096];
        cloud.server.firmware = new JSONObject().put("version", 201).put("changelog", "fixes").put("url2", "")
                .put("url", "http://127.0.0.1:" + cloud.server.getHttpPort() + "/firmware/cam-201.bin");
        SettingActivity settings = openSettings(main, list);
        // Both views are addressed by raw resource id: the first must show 02:00:00:00:00:01, the
        // second must start GONE.
        assertEquals("02:00:00:00:00:01", ((TextView) settings.findViewById(2131298618)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(2131296440).getVisibility());

        // The click must start FWUpgradeActivity, which is then built and set up from that intent.
        settings.findViewById(2131296439).performClick();
        FWUpgradeActivity upgrade = Robolectric.buildActivity(FWUpgradeActivity.class,
                nextStarted(shadowOf(settings), FWUpgradeActivity.class.getName())).setup().get();
        // Version 201 is displayed as 2.0.1, one digit per level.
        assertEquals("New version: 2.0.1", ((TextView) upgrade.findViewById(com.belrolix.lock.R.id.tv_new_fw_version)).getText().toString());
        upgrade.findViewById(com.belrolix.lock.R.id.btn_fw_upgrade).performClick();
        // The upgrade screen must finish and the server must record firmware 201 for CAM00001.
        CloudStandIn.waitUntil(() -> upgrade.isFinishing() && cloud.server.getDevice("CAM00001").fw == 201);
        // A new settings screen is opened on each poll until its version view reads 2.0.1.
        CloudStandIn.waitUntil(() -> "2.0.1".contentEquals(((TextView) openSettings(main, list).findViewById(2131298623)).getText()));
    }

    @Test
    public void settingsShowTheDeviceValuesAndThePickerSendsTheAlarmDuration() throws Exception {
        StandInDevice camera = cloud.server.getDevice("CAM00001");
        camera.info.put("ssid", "HomeNet-5G").put("pirclip", 20).put("dingdongidx", 5).put("netline", 4);
        MainActivity main = start();
        ListView list = main.findViewById(com.belrolix.lock.R.id.maindev_listview);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        SettingActivity settings = openSettings(main, list);
        // the screen asks for getdevinfo on a delayed message: the looper's clock has to go on
        BoundDevice.waitUntil(() -> "HomeNet-5G".contentEquals(((TextView) settings.findViewById(2131298620)).getText()));
        assertEquals("20 seconds", ((TextView) settings.findViewById(2131296542)).getText().toString());
        assertEquals("Song 6", ((TextView) settings.findViewById(2131296554)).getText().toString());
        assertEquals("Line 2", ((TextView) settings.findViewById(2131296566)).getText().toString());
        assertEquals("Other", ((TextView) settings.findViewById(2131296376)).getText().toString());

        // Opens the ListPicker fragment; its ListView has no children until Robolectric's
        // populateItems fills it.
        settings.findViewById(2131296541).performClick();
        ListView options = ((ListPicker) settings.getFragmentManager().findFragmentById(2131296537)).getListView();
        shadowOf(options).populateItems();
        // Picking the fifth option must set the device's pirclip to 30.
        options.performItemClick(options.getChildAt(4), 4, 4);
        BoundDevice.waitUntil(() -> camera.info.optInt("pirclip") == 30);
    }

    @Test
    public void aDeviceGoingOfflineIsShown() throws Exception {
        MainActivity main = start();
        ListView list = main.findViewById(com.belrolix.lock.R.id.maindev_listview);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        // Status 0 on the server must make the row's message view visible with the
        // device_disconnect text.
        cloud.server.setDeviceStatus("CAM00001", 0);
        CloudStandIn.waitUntil(() -> row(list, 0).findViewById(com.belrolix.lock.R.id.textView_MEssage).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(com.belrolix.lock.R.string.device_disconnect),
                ((TextView) row(list, 0).findViewById(com.belrolix.lock.R.id.textView_MEssage)).getText().toString());
    }

    /** The device row's settings button, and the settings screen it starts. */
    private static SettingActivity openSettings(MainActivity main, ListView list) throws Exception {
        row(list, 0).findViewById(com.belrolix.lock.R.id.imagebtn_setting).performClick();
        // Robolectric records the launch without running it, so the settings screen is built and
        // set up from the captured intent.
        return Robolectric.buildActivity(SettingActivity.class, nextStarted(shadowOf(main), SettingActivity.class.getName())).setup().get();
    }

    /** Waits for the activity's next start of that class, passing over its other starts. */
    private static Intent nextStarted(ShadowActivity shadow, String className) throws Exception {
        // A one-element array lets the lambda hand the match back out.
        Intent[] found = new Intent[1];
        CloudStandIn.waitUntil(() -> {
            // Each poll drains queued launches until one matches; an intent for another class, or
            // one with no component, is consumed and found[0] stays null, so the scan goes on.
            for (Intent i; found[0] == null && (i = shadow.getNextStartedActivity()) != null; ) {
                found[0] = i.getComponent() != null && className.equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
