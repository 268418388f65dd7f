/*
 * Robolectric tests that drive the worker through its wrapper and the request classes. They act as
 * the device by calling the captured GATT callback directly and advancing the main looper to fire
 * the requests' timers. A Recorder stands in for the app and for listeners: each test takes the
 * recorded events in order with next() and checks with pending() that nothing else is left. setUp
 * builds one primary service whose notify characteristic carries the CCCD, so reads, writes, MTU,
 * descriptor writes and notifications all have a target.
 */
package com.dorrelix.ble;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;

import com.dorrelix.ble.connect.request.DorreLixBleConnectRequest;
import com.dorrelix.ble.connect.request.DorreLixBleReadRequest;
import com.dorrelix.ble.connect.request.DorreLixBleRequestMtu;
import com.dorrelix.ble.connect.request.DorreLixBleWriteDescriptorRequest;
import com.dorrelix.ble.connect.request.DorreLixWriteRequestWithUUID;
import com.dorrelix.ble.connect.wrapper.DorreLixBleWorkerWrapper;
import com.dorrelix.ble.params.BleParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/** The GATT worker behind the wrapper, driven by the request classes; Robolectric plays the device. */
@RunWith(RobolectricTestRunner.class)
public class BleWorkerTest {
    /**
     * The UUIDs come from BleParams, so the fake service built in setUp uses the same UUIDs the
     * tests pass to the requests.
     */
    private static final UUID SERVICE = BleParams.Companion.getEZ_SERVER_UUID();
    private static final UUID READ = BleParams.Companion.getEZ_CHARACTERISTICS_READ();
    private static final UUID WRITE = BleParams.Companion.getEZ_CHARACTERISTICS_WRITE();
    private static final UUID NOTIFY = BleParams.Companion.getEZ_CHARACTERISTICS_NOTIFY();
    private static final UUID CCCD = BleParams.Companion.getEZ_CHARACTERISTICS_NOTIFY_DESCRIPTOR();

    private final Recorder mApp = new Recorder();
    private BluetoothDevice mDevice;
    private DorreLixBleWorkerWrapper mWorker;
    private BluetoothGattService mService;
    private BluetoothGattCharacteristic mRead;
    private BluetoothGattCharacteristic mWrite;
    private BluetoothGattCharacteristic mNotify;

    @Before
    public void setUp() {
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        // The last constructor argument is a no-op here; these tests only look at GATT traffic and
        // what the requests report.
        mWorker = new DorreLixBleWorkerWrapper(mDevice, RuntimeEnvironment.getApplication(),
                (sequenceNumber, messageId, isSuccess, callback) -> { });
        mService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mRead = new BluetoothGattCharacteristic(READ, PROPERTY_READ, PERMISSION_READ);
        mWrite = new BluetoothGattCharacteristic(WRITE, PROPERTY_WRITE, PERMISSION_WRITE);
        mNotify = new BluetoothGattCharacteristic(NOTIFY, PROPERTY_NOTIFY, PERMISSION_READ);
        mNotify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        mService.addCharacteristic(mRead);
        mService.addCharacteristic(mWrite);
        mService.addCharacteristic(mNotify);
    }

    @After
    public void tearDown() {
        mWorker.close();
    }

    private void startConnect() {
        DorreLixBleConnectRequest request = new DorreLixBleConnectRequest(mWorker);
        request.setConnectCallback(mApp);
        request.connect();
    }

    /**
     * Each connectGatt call adds a new BluetoothGatt to the shadow device, so after a retry or
     * reconnect the newest one is last.
     */
    private BluetoothGatt lastGatt() {
        List<BluetoothGatt> gatts = shadowOf(mDevice).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /** Connects as an app does; the device accepts and offers its service. */
    private BluetoothGatt connectDevice() throws InterruptedException {
        startConnect();
        BluetoothGatt gatt = lastGatt();
        // The service is added before the connected event, because the connect request goes on to
        // discover services and reports success only when discovery finishes.
        shadowOf(gatt).addDiscoverableService(mService);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The app hears connectSuccess before the state change to 2.
        assertEquals("connectSuccess 0", mApp.next());
        assertEquals("state " + BluetoothProfile.STATE_CONNECTED, mApp.next());
        return gatt;
    }

    @Test
    public void connectDiscoversServicesAndStopsTheTimeout() throws InterruptedException {
        connectDevice();
        assertTrue(mWorker.getMDorreLixBleWorker().isConnected());
        // 21 s passes the 20 s connect timeout seen in the timeout test, and nothing fires, so
        // success stopped that timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(mApp.pending());
    }

    @Test
    public void connectRetriesTwiceThenFailsWithTheGattStatus() throws InterruptedException {
        startConnect();
        for (int i = 0; i < 3; i++) {
            BluetoothGatt gatt = lastGatt();
            // Status 133 with a disconnect on each of the three GATTs fails the first attempt and
            // both retries. Each 200 ms of looper time lets the request open the next connection.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(3, shadowOf(mDevice).getBluetoothGatts().size());
        // no state change reaches the app while the connect is retried
        assertEquals("connectFailed 133 ", mApp.next());
        assertEquals("state " + BluetoothProfile.STATE_DISCONNECTED, mApp.next());
        assertNull(mApp.pending());
    }

    @Test
    public void discoveryThatKeepsFailingIsRetriedTwiceThenFailsOnce() throws InterruptedException {
        startConnect();
        for (int i = 0; i < 3; i++) {
            BluetoothGatt gatt = lastGatt();
            BluetoothGattCallback worker = shadowOf(gatt).getGattCallback();
            // the device connects, but its service discovery fails
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override public void onServicesDiscovered(BluetoothGatt g, int status) { worker.onServicesDiscovered(g, 129); }
            });
            shadowOf(gatt).addDiscoverableService(mService);
            worker.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(3, shadowOf(mDevice).getBluetoothGatts().size());
        assertTrue(shadowOf(lastGatt()).isClosed());
        // Each attempt did connect, so the app sees state 2 three times, with the single failure
        // 700034 reported ahead of the third.
        assertEquals("state 2", mApp.next());
        assertEquals("state 2", mApp.next());
        assertEquals("connectFailed 700034 ", mApp.next());
        assertEquals("state 2", mApp.next());
        // no fourth connect, and the timeout reports nothing more
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(3, shadowOf(mDevice).getBluetoothGatts().size());
        assertNull(mApp.pending());
    }

    @Test
    public void reconnectClosesTheOldConnectionAndKeepsTheWrappersListeners() throws InterruptedException {
        Recorder listener = new Recorder();
        // The listeners are registered on the wrapper before any connection exists, to check that
        // they survive the switch to a new GATT.
        mWorker.registerCharacterChangeListener(listener);
        mWorker.registerConnectChange(listener);
        BluetoothGatt first = connectDevice();
        assertTrue(mWorker.isConnected());
        assertEquals("connectChange 0 2", listener.next());

        // A second connect while the first link is open closes the first GATT. The listener sees
        // this as connectChange 0 0, before the new link's 0 2.
        startConnect();
        assertTrue(shadowOf(first).isClosed());
        assertFalse(mWorker.isConnected());
        BluetoothGatt second = lastGatt();
        shadowOf(second).addDiscoverableService(mService);
        shadowOf(second).getGattCallback().onConnectionStateChange(second, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(mWorker.isConnected());
        // The notification is sent on the second GATT only, so its arrival shows the change
        // listener still hears the new connection.
        shadowOf(second).getGattCallback().onCharacteristicChanged(second, mNotify, "report".getBytes());
        assertEquals("connectChange 0 0", listener.next());
        assertEquals("connectChange 0 2", listener.next());
        assertEquals("changed report", listener.next());
    }

    @Test
    public void connectWithNoAnswerTimesOutAfter20s() throws InterruptedException {
        startConnect();
        // This is registered on the inner worker after the connect starts, so mApp also records
        // the disconnect caused by the timeout.
        mWorker.getMDorreLixBleWorker().registerConnectChange(mApp);
        // No GATT event is sent: 19 999 ms pass in silence, and the next millisecond fires the
        // timeout at exactly 20 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(19_999));
        assertNull(mApp.pending());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        // The timeout shows up first as a disconnect with status 257 on the worker's listeners,
        // then as failure 700011 to the app, and the GATT is closed.
        assertEquals("connectChange 257 0", mApp.next());
        assertEquals("connectFailed 700011 ", mApp.next());
        assertTrue(shadowOf(lastGatt()).isClosed());
    }

    @Test
    public void readHandsOverTheDeviceValue() throws InterruptedException {
        connectDevice();
        // The device's answer is the value set here, and the read reports it with status 0.
        mRead.setValue("v1.2".getBytes());
        assertTrue(new DorreLixBleReadRequest(mWorker).readCharacteristic(SERVICE, READ, mApp));
        assertEquals("read 0 v1.2", mApp.next());
        // Nothing more arrives past the 5 s read timeout, so the answer cancelled that timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(mApp.pending());
    }

    @Test
    public void readWithNoAnswerTimesOutAfter5s() throws InterruptedException {
        connectDevice();
        assertTrue(new DorreLixBleReadRequest(mWorker).readCharacteristic(SERVICE, READ, mApp));
        // No read callback reaches the worker here, so the read request's own timer reports 700011
        // after exactly 5 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4_999));
        assertNull(mApp.pending());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("error 700011", mApp.next());
    }

    @Test
    public void requestMtuReportsAndKeepsTheGrantedSize() throws InterruptedException {
        connectDevice();
        assertEquals(23, mWorker.getMtu());
        new DorreLixBleRequestMtu(mWorker).requestMtu(185, mApp);
        // The shadow grants the full 185 with status 0, and the worker keeps it as its MTU.
        assertEquals("mtu 185 0", mApp.next());
        assertEquals(185, mWorker.getMtu());
    }

    @Test
    public void writeDescriptorTurnsNotificationsOnAndReportsARefusal() throws InterruptedException {
        BluetoothGatt gatt = connectDevice();
        shadowOf(gatt).allowCharacteristicNotification(mNotify);
        assertTrue(mWorker.setCharacteristicNotification(SERVICE, NOTIFY, true));
        // Notifications need both steps, the local switch above and this CCCD write, whose bytes
        // reach the device unchanged.
        new DorreLixBleWriteDescriptorRequest(mWorker).writeDescriptor(SERVICE, NOTIFY, CCCD,
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, mApp);
        assertEquals("descriptorWrite 0", mApp.next());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // the device refuses the next write
        shadowOf(gatt).getGattCallback().onDescriptorWrite(gatt, mNotify.getDescriptor(CCCD), BluetoothGatt.GATT_WRITE_NOT_PERMITTED);
        // A non-success status in onDescriptorWrite reaches the app as onError with that status,
        // not as descriptorWrite.
        assertEquals("error " + BluetoothGatt.GATT_WRITE_NOT_PERMITTED, mApp.next());
    }

    @Test
    public void writeReachesTheCharacteristicAndNotificationsReachListeners() throws InterruptedException {
        BluetoothGatt gatt = connectDevice();
        DorreLixWriteRequestWithUUID request = new DorreLixWriteRequestWithUUID(mWorker);
        request.writeCharacteristic(SERVICE, WRITE, "hello".getBytes(), mApp);
        assertEquals("success", mApp.next());
        assertArrayEquals("hello".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        // This write reuses the service and characteristic named by the first call on the same
        // request.
        request.writeCharacteristic("again".getBytes());
        assertEquals("success", mApp.next());
        assertArrayEquals("again".getBytes(), shadowOf(gatt).getLatestWrittenBytes());

        Recorder other = new Recorder();
        // Both recorders are registered on the wrapper, and one notification reaches each of them
        // with the same bytes.
        mWorker.registerCharacterChangeListener(mApp);
        mWorker.registerCharacterChangeListener(other);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, mNotify, "report".getBytes());
        assertEquals("changed report", mApp.next());
        assertEquals("changed report", other.next());

        // the device stops acknowledging writes
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() { });
        request.writeCharacteristic("late".getBytes());
        // With no acknowledgement, the write request's timer fires at exactly 20 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(19_999));
        assertNull(mApp.pending());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("error 700011 ", mApp.next());
    }

    @Test
    public void writeThatFailsGivesOnError() throws InterruptedException {
        BluetoothGatt gatt = connectDevice();
        // This makes writeCharacteristic return the code at once, so the worker releases its write
        // permit and passes the code on to the request.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED);
        new DorreLixWriteRequestWithUUID(mWorker).writeCharacteristic(SERVICE, WRITE, "hello".getBytes(), mApp);
        assertEquals("error " + BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED + " ", mApp.next());

        // the device answers a write with a failing status
        shadowOf(gatt).getGattCallback().onCharacteristicWrite(gatt, mWrite, BluetoothGatt.GATT_FAILURE);
        // A failing status in the acknowledgement reaches the app the same way, so both kinds of
        // code come through one error path.
        assertEquals("error " + BluetoothGatt.GATT_FAILURE + " ", mApp.next());
    }
}
